package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.awt.Container;

/**
 * This implementation of the label alignment strategy is somewhat different from the usual label alignment helpers used for the layout of ControlContainer instances.
 * It aligns the labels of the elements placed within the inner container of a {@link de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup}.
 */
public class DeviceGroupAlignmentHelper extends AbstractLabelAlignmentHelper
{
    /**
     * the device group reference.
     */
    private final DeviceGroup m_group;

    /**
     * construct a new instance of the DeviceGroupAlignmentHelper.
     *
     * @param group the group to align labels within.
     */
    public DeviceGroupAlignmentHelper(DeviceGroup group)
    {
        m_group = group;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Container getContainer()
    {
        // The children of the inner container are scanned, not those of the group itself.
        return m_group.getInnerContainer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component labeledComponentToLayoutComponent(Component component)
    {
        // The reference may sit deep inside a wrapper; it is climbed up to the child directly
        // below the inner container, which is what the layout filters know about.
        return findAncestorWithinContainer(component, getContainer());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component layoutComponentToLabeledComponent(Component component)
    {
        // Every child that passed the filters is expected to be an ETEditElement.
        Assert.evalAssertion(component instanceof ETEditElement);

        Component l_result = component;
        if (component instanceof DAControlWrapper)
        {
            // For wrappers, the control's own component is returned, so visibility and label
            // measurement use the inner component. Other edit elements are returned as they are.
            l_result = ((DAControlWrapper) component).getDAControl().getComponent();
        }
        return l_result;
    }

    /**
     * returns the {@link de.galrivio.sopas.control.api.DAControl} instance for the given component or null if the component has
     * no control.
     *
     * @param component the component to retrieve the DAControl for.
     *
     * @return a {@link de.galrivio.sopas.control.api.DAControl} instance or null.
     */
    public DAControl getComponentControl(Component component)
    {
        // Only wrappers resolve to a control. ButtonLayoutFilter therefore sees buttons only when
        // they sit behind a wrapper.
        if (component instanceof DAControlWrapper)
        {
            return ((DAControlWrapper) component).getDAControl();
        }
        return null;
    }

    /**
     * find the first ancestor directly below the given container in the component hierarchy.
     *
     * @param component the component in parent's child hierarchy.
     * @param container the container to descend.
     *
     * @return the first ancestor component directly below the given container.
     *
     * @throws IllegalArgumentException if container is not within components parenthood.
     */
    private static Component findAncestorWithinContainer(Component component, Container container)
    {
        Component l_component = component;
        // Returns the component itself if its parent is already the container. A null component
        // returns null, and reaching the root without meeting the container throws.
        while (l_component != null)
        {
            if (l_component.getParent() == container)
            {
                break;
            }
            l_component = l_component.getParent();
            if (l_component == null)
            {
                throw new IllegalArgumentException("Container is not an ancestor of Component!");
            }
        }
        return l_component;
    }
}
