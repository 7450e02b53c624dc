package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import java.awt.Component;

/**
 * This interface should be implemented by all filters, which filter for types of components.
 */
interface IComponentFilter
{
    /**
     * return true if the filter accepts a component, otherwise return false.
     *
     * @param component the component to check.
     *
     * @return true for accepted components, false otherwise.
     */
    boolean accept(Component component);
}
