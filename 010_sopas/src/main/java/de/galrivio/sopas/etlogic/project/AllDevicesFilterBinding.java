/*
 * Maintains a filtered view of a project's devices: subclasses decide which devices pass accept
 * and which device observable the binding depends on through bind and unbind. The binding listens
 * to the project's device list, binding each added device and unbinding each removed one, and
 * invalidates itself so computeValue rebuilds the list on the next read. Any change of a bound
 * device observable likewise invalidates it through the inherited binding mechanism.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.binding.ListBinding;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Binding that observes a list of devices and binds listeners on device property changes
 * in order to filter a "view" on them.<p>
 *
 */
abstract class AllDevicesFilterBinding extends ListBinding<IETDevice> implements ListChangeListener<IETDevice> {

    private final Project m_project;
    
    protected AllDevicesFilterBinding(Project a_project) {
        super();
        
        m_project = a_project;
        
        // Devices already in the project are bound here; later ones through onChanged.
        m_project.getDevices().addListener(this);
        for (IETDevice l_device : m_project.getDevices()) {
            bind(l_device);
        }
    }
    
    protected abstract boolean accept(IETDevice a_device);
    
    protected abstract void bind(IETDevice a_device);
    
    protected abstract void unbind(IETDevice a_device);
    
    @Override
    protected final ObservableList<IETDevice> computeValue() {

        // A new list is built on every recomputation, keeping project order, so the result is
        // rebuilt from scratch rather than patched.
        ObservableList<IETDevice> l_ret = FXCollections.observableArrayList();
        
        for(IETDevice l_device : m_project.getDevices()) {
            if(accept(l_device)) {
                l_ret.add(l_device);
            }
        }
        
        return l_ret;
    }

    @Override
    public final void onChanged(Change<? extends IETDevice> a_change) {
        while (a_change.next()) {
            if (a_change.wasAdded()) {
                for (IETDevice l_device : a_change.getAddedSubList()) {
                    bind(l_device);
                    // Invalidating an already invalid binding does nothing further, so one
                    // recomputation follows however many devices changed.
                    invalidate();
                }
            }

            if (a_change.wasRemoved()) {
                for (IETDevice l_device : a_change.getRemoved()) {
                    unbind(l_device);
                    invalidate();
                }
            }
        }

        // Rewinds the change so it can be walked again from its start after this listener has
        // consumed it.
        a_change.reset();
    }
}
