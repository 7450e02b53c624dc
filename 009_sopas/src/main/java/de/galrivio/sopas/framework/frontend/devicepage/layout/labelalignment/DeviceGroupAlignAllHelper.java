package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.util.DADefaultControl;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.standardcontrols.PassiveControl;

import java.awt.Component;

/**
 * alignment helper which aligns all components within a group.
 */
public class DeviceGroupAlignAllHelper extends DeviceGroupAlignmentHelper
{
    /**
     * accepts all default and passive control types.
     */
    private static class AllFilter implements IComponentFilter
    {
        /**
         * {@inheritDoc}
         */
        public boolean accept(Component component)
        {
            // The reference component plays no part: any default or passive control joins the
            // group, so controls of different types share one label column.
            Class<?> l_referenceClass = getComponentClass(component);
            if (DADefaultControl.class.isAssignableFrom(l_referenceClass) || PassiveControl.class.isAssignableFrom(l_referenceClass))
            {
                return true;
            }
            return false;
        }

        /**
         * retrieve the component class for passed components.
         *
         * @param component the reference component.
         *
         * @return the reference component class for the given component.
         */
        private Class<?> getComponentClass(Component component)
        {
            // A wrapper is judged by the class of the control it holds, not by its own class.
            if (component instanceof DAControlWrapper)
            {
                return ((DAControlWrapper) component).getDAControl().getClass();
            }
            if (component instanceof ETEditElement)
            {
                return component.getClass();
            }
            // Components that are neither wrappers nor edit elements resolve to null.
            return null;
        }
    }

    /**
     * construct a new instance for a given device group.
     *
     * @param group the device group.
     */
    public DeviceGroupAlignAllHelper(DeviceGroup group)
    {
        // Container, layout filter and component conversions are inherited unchanged; only the
        // type filter differs.
        super(group);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IComponentFilter createTypeFilter(Component component)
    {
        // The reference component is ignored because AllFilter does not depend on it.
        return new AllFilter();
    }
}
