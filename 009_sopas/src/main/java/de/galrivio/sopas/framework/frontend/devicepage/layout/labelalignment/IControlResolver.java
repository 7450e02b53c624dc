package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;

import java.awt.Component;

/**
 * This interface should be implemented by all classes which are capable of resolving components to their corresponding DAControl
 * objects.
 */
interface IControlResolver
{
    /**
     * returns the DAControl instance corresponding to the component specified, or null if no control is reachable.
     *
     * @param component the component to search a control for.
     *
     * @return a {@link DAControl} instance.
     */
    DAControl getComponentControl(Component component);
}
