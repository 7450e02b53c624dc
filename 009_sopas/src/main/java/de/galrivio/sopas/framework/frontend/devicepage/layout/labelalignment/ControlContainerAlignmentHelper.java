package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;

import java.awt.Component;
import java.awt.Container;

/**
 * An alignment helper for component within a {@link ControlContainer} instance.
 */
public class ControlContainerAlignmentHelper extends AbstractLabelAlignmentHelper
{
    /**
     * the control container reference.
     */
    private final ControlContainer m_controlContainer;

    /**
     * construct a new instance.
     *
     * @param controlContainer the control container.
     */
    public ControlContainerAlignmentHelper(ControlContainer controlContainer)
    {
        m_controlContainer = controlContainer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Container getContainer()
    {
        // The children of this Swing component are scanned, and its layout picks the column
        // filter.
        return m_controlContainer.getComponent();
    }

    /**
     * {@inheritDoc}
     */
    public DAControl getComponentControl(Component component)
    {
        // May return null for components without a control; ButtonLayoutFilter rejects those.
        return m_controlContainer.getControlForComponent(component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IComponentFilter createTypeFilter(Component component)
    {
        // The control container lets the type filter resolve plain children that are neither
        // wrappers nor edit elements.
        return new TypeFilter(component, m_controlContainer);
    }
}
