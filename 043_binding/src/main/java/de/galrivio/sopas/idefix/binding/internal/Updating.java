/*
 * Starts and stops an update from a set of boolean conditions: their AND forms a binding, and each
 * false-to-true edge calls register while each true-to-false edge calls unregister. The creator
 * must call init once after construction so that an already true binding registers. dispose forces
 * a final unregister, releases the binding and hands this item to the dispose handler.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXCyclicUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXEventRegistration;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdating;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * functional base of updating
 */
abstract class Updating implements IDFXUpdating, ChangeListener<Boolean>
{

    private IDFXHandler<IDFXUpdating> m_disposeHandler;
    private BooleanBinding m_binding;
    private WeakChangeListener<Boolean> m_weakBindingListener;


    /**
     * @param disposeHandler
     *            action handler triggered on dispose
     * @param conditions
     *            dependencies for automatic start and stop of the updating - empty conditions mean it runs all the time
     */
    protected Updating(final IDFXHandler<IDFXUpdating> disposeHandler, final ObservableBooleanValue... conditions)
    {
        // A null condition array is treated like an empty one.
        final ObservableBooleanValue[] l_dependencies = conditions == null ? new ObservableBooleanValue[0]
                : conditions;

        m_disposeHandler = disposeHandler;
        m_binding = Bindings.createBooleanBinding(() -> {
            // Starts at true so the AND of no conditions is true and the updating runs all the
            // time; with conditions true and false the loop yields false.
            boolean l_state = true;

            for (final ObservableBooleanValue l_booleanValue : l_dependencies)
            {
                l_state &= l_booleanValue.get();
            }

            return l_state;
        }, l_dependencies);
        // The binding holds this item only weakly, so listening does not keep it reachable.
        m_weakBindingListener = new WeakChangeListener<>(this);
        m_binding.addListener(m_weakBindingListener);
    }


    /**
     * Each is query here answers false and each to conversion throws
     * UnsupportedOperationException, so callers should check the matching query before converting.
     */
    @Override
    public boolean isCyclicUpdating()
    {
        return false;
    }


    @Override
    public boolean isEventRegistration()
    {
        return false;
    }


    @Override
    public boolean isOnChangeUpdating()
    {
        return false;
    }


    @Override
    public IDFXCyclicUpdating toCyclicUpdating()
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public IDFXEventRegistration toEventRegistration()
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public IDFXOnChangeUpdating toOnChangeUpdating()
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public final ObservableBooleanValue runningProperty()
    {
        if (m_binding == null)
            throw new IllegalStateException("The updating item is already disposed.");

        return m_binding;
    }


    /**
     * Registration is not done in the constructor, since calling the abstract register there would
     * run subclass code before its fields are set; init replays a change from false to the current
     * state, which registers only if all conditions already hold.
     */
    final void init()
    {
        if (m_binding == null)
            throw new IllegalStateException("The updating item is already disposed.");

        // initially
        this.changed(m_binding, false, m_binding.get());
    }


    @Override
    public final void dispose()
    {
        // A second dispose does nothing, because a null binding marks the item as disposed.
        if (m_binding == null)
            return;

        // Removing the listener first keeps condition changes from reaching changed during
        // teardown; the forced change then unregisters only if the updating was running.
        m_binding.removeListener(m_weakBindingListener);

        // finally stop the updating
        this.changed(m_binding, m_binding.get(), false);

        m_binding.dispose();
        m_binding = null;

        m_disposeHandler.handle(this);
        m_disposeHandler = null;
    }


    @Override
    public final void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                              final Boolean newValue)
    {
        if (m_binding == null)
            throw new IllegalStateException("The updating item is already disposed.");

        // Only real edges act; an unchanged state calls neither method.
        if (!oldValue && newValue)
        {
            register();
        }
        else if (oldValue && !newValue)
        {
            unregister();
        }
    }


    /**
     * registers the updating
     */
    protected abstract void register();


    /**
     * unregisters the updating
     */
    protected abstract void unregister();

}
