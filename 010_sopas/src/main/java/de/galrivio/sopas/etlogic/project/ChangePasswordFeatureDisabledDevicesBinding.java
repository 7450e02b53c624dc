package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For devices where the change password support has been disabled.
 * 
 */
public class ChangePasswordFeatureDisabledDevicesBinding extends SelectedDevicesFilterBinding {

    public ChangePasswordFeatureDisabledDevicesBinding(Project a_project) {
        super(a_project);
    }

    @Override
    protected boolean accept(IETDevice a_device) {
       // Keeps devices whose change-password support is disabled. Binding the matching property
       // recomputes the list when that flag changes.
       return a_device.isChangePasswordSupportDisabled();
    }

    @Override
    protected void bind(IETDevice a_device) {
         bind(a_device.changePasswordSupportDisableProperty());
    }

    @Override
    protected void unbind(IETDevice a_device) {
        unbind(a_device.changePasswordSupportDisableProperty());
    } 
}
