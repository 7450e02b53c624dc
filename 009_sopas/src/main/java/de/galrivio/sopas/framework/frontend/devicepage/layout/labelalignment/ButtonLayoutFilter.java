package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.standardcontrols.ButtonControlBase;

import java.awt.Component;

/**
 * A layout filter for button controls.
 */
class ButtonLayoutFilter implements IComponentFilter
{
    /**
     * reference button.
     */
    private final ButtonControlBase m_button;

    /**
     * helper for control resolution.
     */
    private final IControlResolver m_controlResolver;

    /**
     * construct a new instance.
     *
     * @param button the button reference instance.
     * @param controlResolver a helper instance for resolution of other components.
     */
    ButtonLayoutFilter(ButtonControlBase button, IControlResolver controlResolver)
    {
        m_button = button;
        m_controlResolver = controlResolver;
    }

    /**
     * {@inheritDoc}
     */
    public boolean accept(Component component)
    {
        // resolve the control of the given component
        DAControl l_control = m_controlResolver.getComponentControl(component);

        boolean l_ret;

        // A button with a user defined size aligns only with itself. Buttons without one align
        // with every other button that has none.
        if (m_button.hasUserDefinedSize())
        {
            // check whether the given component has the same instance

            if ((l_control != null) && (l_control instanceof ButtonControlBase))
            {
                // Identity comparison: a different button with equal settings is still rejected.
                l_ret = ((ButtonControlBase) l_control) == m_button;
            }
            else
            {
                // Components that do not resolve to a button control, including those that resolve
                // to null, are never accepted.
                l_ret = false;
            }
        }
        else
        {
            // otherwise, check whether the given component has no user defined size either.
            if ((l_control != null) && (l_control instanceof ButtonControlBase))
            {
                l_ret = !((ButtonControlBase) l_control).hasUserDefinedSize();
            }
            else
            {
                l_ret = false;
            }
        }
        return (l_ret);
    }
}
