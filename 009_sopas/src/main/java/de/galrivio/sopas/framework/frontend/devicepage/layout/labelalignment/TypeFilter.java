package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.util.DADefaultControl;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.standardcontrols.ActionButton;
import de.galrivio.sopas.standardcontrols.MethodButton;
import de.galrivio.sopas.standardcontrols.PassiveControl;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This implementation of the IComponentFilter interface simply accepts all components using the identical control
 * implementation as the reference component.
 */
class TypeFilter implements IComponentFilter
{
    /**
     * standard button classes.
     */
    private static final Set<Class<?>> STANDARDBUTTONS;

    static
    {
        // ActionButton and MethodButton form one family, so mixed buttons align together.
        Set<Class<?>> l_standardButtons = new HashSet<Class<?>>();
        l_standardButtons.add(ActionButton.class);
        l_standardButtons.add(MethodButton.class);
        // Kept unmodifiable because this shared set may become the reference set of every button
        // filter.
        STANDARDBUTTONS = Collections.unmodifiableSet(l_standardButtons);
    }

    /**
     * the reference set of accepted controls.
     */
    private final Set<Class<?>> m_referenceSet;

    /**
     * used to resolve the controls of components placed directly within a control container.
     */
    private final ControlContainer m_controlContainer;

    /**
     * Construct a new filter.
     *
     * @param component the reference component to test all components for.
     */
    TypeFilter(Component component)
    {
        this(component, null);
    }

    /**
     * construct a new instance.
     *
     * @param component        the reference component to test all components for.
     * @param controlContainer a ControlContainer instance to be used for resolution of complex components.
     *                         May be null.
     */
    TypeFilter(Component component, ControlContainer controlContainer)
    {
        // Must be assigned before getComponentClass runs, since that method falls back on it to
        // resolve plain children.
        m_controlContainer = controlContainer;
        Class<?> l_referenceClass = getComponentClass(component);
        // Any other reference type leaves the set empty, so the filter rejects everything and the
        // group comes out empty.
        Set<?> l_referenceSet = Collections.emptySet();
        if (l_referenceClass != null && (DADefaultControl.class.isAssignableFrom(l_referenceClass) || PassiveControl.class.isAssignableFrom(l_referenceClass)))
        {
            // Default and passive controls match only their exact class; a subclass of the
            // reference class is a different entry and is rejected.
            l_referenceSet = Collections.singleton(l_referenceClass);
        }
        else if (STANDARDBUTTONS.contains(l_referenceClass))
        {
            // Button membership is also by exact class, so subclasses of either button are not in
            // the family.
            l_referenceSet = STANDARDBUTTONS;
        }
        m_referenceSet = Collections.unmodifiableSet((Set<Class<?>>) l_referenceSet);
    }

    /**
     * {@inheritDoc}
     */
    public boolean accept(Component component)
    {
        Class<?> l_controlClass = getComponentClass(component);
        // Components whose class cannot be resolved yield null, which none of these sets contains.
        return m_referenceSet.contains(l_controlClass);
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
        // Order matters: wrappers are judged by their control, edit elements by their own class,
        // and only the rest go through the container lookup.
        if (component instanceof DAControlWrapper)
        {
            return ((DAControlWrapper) component).getDAControl().getClass();
        }
        if (component instanceof ETEditElement)
        {
            return component.getClass();
        }
        if (m_controlContainer != null)
        {
            DAControl l_control = m_controlContainer.getControlForComponent(component);
            if (l_control != null)
            {
                return (l_control.getClass());
            }
        }
        return null;
    }
}
