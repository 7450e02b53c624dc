package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;

import java.awt.Component;
import java.awt.Container;

/**
 * This implementation of the IComponentFilter interface simply accepts all components using the identical
 * column settings as the reference component within a GroupLayout layout.
 */
final class GroupLayoutFilter implements IComponentFilter
{
    /**
     * the reference column to test all components for.
     */
    private final int m_referenceColumn;

    /**
     * the group layout container to work on.
     */
    private final Container m_container;

    /**
     * construct a new filter.
     *
     * @param container         the group layout controlled container.
     * @param referenceComponent the reference component to test all components' column value against.
     */
    GroupLayoutFilter(Container container, Component referenceComponent)
    {
        m_container = container;
        // The reference column is computed once, so the filter reflects the layout as it was at
        // construction.
        m_referenceColumn = GroupLayout.getVisibleColumnForComponent(m_container, referenceComponent);
    }

    /**
     * {@inheritDoc}
     */
    public boolean accept(Component component)
    {
        boolean l_result = false;
        // Hidden components are rejected without querying the layout.
        if (component.isVisible())
        {
            int l_column = GroupLayout.getVisibleColumnForComponent(m_container, component);
            // A reference column of -1 matches nothing, so two components that both report -1 are
            // not grouped.
            l_result = ((m_referenceColumn != -1) && (m_referenceColumn == l_column));
        }
        return l_result;
    }
}
