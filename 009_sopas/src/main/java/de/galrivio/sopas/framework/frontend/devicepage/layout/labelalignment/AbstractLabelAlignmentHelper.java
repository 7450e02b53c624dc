package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;
import de.galrivio.sopas.standardcontrols.ButtonControlBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This is a base class for implementations of the {@link ILabelAlignmentHelper}.
 * Extend this class and implement {@link AbstractLabelAlignmentHelper#getContainer()} to create a custom aligmnent helper.
 */
abstract class AbstractLabelAlignmentHelper implements ILabelAlignmentHelper, IControlResolver
{
    /**
     * constant value used in toArray() calls.
     */
    private static final Component[] COMPONENT_ARRAY = new Component[0];

    /**
     * {@inheritDoc}
     */
    public final Component[] getAlignmentGroup(Component component)
    {
        // The container is fetched once and used for both the descendant check and the filters, so
        // every step of one call works on the same container.
        Container l_container = getContainer();

        // Components outside the container have no constraints or column in its layout, so they
        // are rejected before any filter is built.
        if (!SwingUtilities.isDescendingFrom(component, l_container))
        {
            throw new IllegalArgumentException("component is not a valid component within container!");
        }

        // The filters inspect direct children of the container, so the reference is first mapped
        // to the child that the layout actually places.
        Component l_layoutComponent = labeledComponentToLayoutComponent(component);

        // A child joins the group only if it passes both filters; both are built anew on every
        // call from the mapped reference.
        IComponentFilter l_layoutFilter = createLayoutFilter(l_container, l_layoutComponent);
        IComponentFilter l_typeFilter = createTypeFilter(l_layoutComponent);

        List<Component> l_result = new ArrayList<Component>();

        // iterate all child components of the container and filter out all components needed.
        Component[] l_components = l_container.getComponents();
        // Only direct children are scanned; anything deeper is reached only through
        // layoutComponentToLabeledComponent.
        for (int i = 0; i < l_components.length; i++)
        {
            if (l_layoutFilter.accept(l_components[i]) && l_typeFilter.accept(l_components[i]))
            {
                Component l_labelledComponent = layoutComponentToLabeledComponent(l_components[i]);
                // Visibility is checked on the labeled component rather than the child, so a
                // visible wrapper around a hidden component contributes no label width.
                if (l_labelledComponent.isVisible())
                {
                    l_result.add(l_labelledComponent);
                }
            }
        }
        // An empty group yields a zero-length array, never null. The empty constant only supplies
        // the array type, so a new array is allocated on each call.
        return l_result.toArray(COMPONENT_ARRAY);
    }

    /**
     * Create the type filter.
     * The type filter makes sure that only the correct type of Component (or the correct types in case of buttons)
     * will be included in the alignment group.
     *
     * @param component a reference component.
     *
     * @return the type filter.
     */
    protected IComponentFilter createTypeFilter(Component component)
    {
        // Without a control container, this filter resolves only wrappers and ETEditElement
        // instances.
        return new TypeFilter(component);
    }

    /**
     * Create a layout filter.
     * The layout filter makes sure that only components using the same layout characteristics as <code>component</code> are accepted.
     *
     * @param container the container.
     * @param component the reference component.
     *
     * @return a filter.
     */
    protected IComponentFilter createLayoutFilter(Container container, Component component)
    {
        DAControl l_control = getComponentControl(component);
        // Buttons are grouped by their size setting, not by layout position, so this check must
        // come before the layout check.
        if (l_control instanceof ButtonControlBase)
        {
            return new ButtonLayoutFilter((ButtonControlBase) l_control, this);
        }
        else
        {
            // The container's own layout decides which column filter applies.
            LayoutManager l_layout = container.getLayout();
            if (l_layout instanceof GroupLayout)
            {
                return new GroupLayoutFilter(container, component);
            }
            else if (l_layout instanceof GridBagLayout)
            {
                return new GridBagLayoutFilter(container, component);
            }
            // Only GroupLayout and GridBagLayout are supported; any other layout, including no
            // layout at all, fails here.
            throw new IllegalArgumentException(new StringBuilder("Container uses unknown Layout ").append(l_layout).toString());
        }
    }

    /**
     * Retrieve the container component responsible for the labels of controls.
     *
     * @return the container instance.
     */
    protected abstract Container getContainer();

    /**
     * Convert a labeledComponent to a layoutComponent.
     * That means, that the component used in the layout can be the same as the component has
     * or a wrapping component thereof. Consider the following snippet:
     *
     * <pre>
     *      JPanel
     *          |
     *          |---JLabel   [+]
     *          |
     *          |---JWrapper [+]
     *          |       |
     *          |       |--JComponent
     * </pre>
     *
     * As can be seen, the <code>JComponent</code> is contained within a wrapper which in turn is contained within the <code>JPanel</code>.
     * The reference (e.g. this instance of the AbstractLabelAlignmentHelper) holds the JComponent - the components used within the layout will be the
     * JLabel and the JWrapper (see the components marked with [+]). Therefore we have to convert the JComponent to the corresponding JWrapper
     * to correctly apply the filters etc.
     * Default implementation is a no-op.
     *
     * @param component a component used in order to mark a label/ControlContainer combination as part of the alignment group.
     *
     * @return a wrapping component.
     */
    protected Component labeledComponentToLayoutComponent(Component component)
    {
        // Subclasses that wrap components must override this and layoutComponentToLabeledComponent
        // as a matching pair.
        return component;
    }

    /**
     * Convert a layoutComponent to a labeledComponent.
     * That means, that the component used in the layout can be the same as the component has
     * or a wrapping component thereof. Consider the following snippet:
     *
     * <pre>
     *      JPanel
     *          |
     *          |---JLabel   [+]
     *          |
     *          |---JWrapper [+]
     *          |       |
     *          |       |--JComponent
     * </pre>
     *
     * As can be seen, the <code>JComponent</code> is contained within a wrapper which in turn is contained within the <code>JPanel</code>.
     * The reference (e.g. this instance of the AbstractLabelAlignmentHelper) holds the JComponent - the components used within the layout will be the
     * JLabel and the JWrapper (see the components marked with [+]). Therefore we have to convert the JWrapper to the corresponding JComponent
     * to accept the correct components within {@link AbstractLabelAlignmentHelper#getAlignmentGroup(java.awt.Component)}.
     * Default implementation is a no-op.
     *
     * @param component a wrapping component.
     *
     * @return a wrapped component.
     */
    protected Component layoutComponentToLabeledComponent(Component component)
    {
        return component;
    }
}
