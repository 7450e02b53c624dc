/*
 * Lists every device of the project, selected or not, whose isAvailable is true, and recomputes
 * whenever any device's available property changes.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For available devices.
 * 
 *
 */
class AvailableDevicesBinding extends AllDevicesFilterBinding {
    
    AvailableDevicesBinding(Project a_project) {
        super(a_project);
    }
    
    @Override
    protected boolean accept(IETDevice a_device) {
        return a_device.isAvailable();
    }
    
    @Override
    protected void bind(IETDevice a_device) {
        // Resolves to the inherited Binding.bind because the argument is an observable, not a
        // device.
        bind(a_device.availableProperty());
    }
    
    @Override
    protected void unbind(IETDevice a_device) {
        unbind(a_device.availableProperty());
    }
}
