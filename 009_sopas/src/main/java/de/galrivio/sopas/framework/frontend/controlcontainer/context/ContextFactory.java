/*
 * Builds the context objects for controls, control groups and hooks. Each method wraps an
 * InternalCommonContext, which carries the device object and sometimes a container, together with
 * a configuration or property map in an adapter. Control contexts take their device object and
 * device from the enclosing group context. Hook contexts find their device object through the
 * application's device wrapper repository and have no container.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.InternalControlConfiguration;
import de.galrivio.sopas.device.integration.adapter.DAActionContextAdapter;
import de.galrivio.sopas.device.integration.adapter.DAControlContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.etlogic.hooks.IHookContextFactory;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;

import java.awt.Container;
import java.util.Map;

/**
 * Creates control, control group and hook contexts.
 * 
 */
public final class ContextFactory implements IContextFactory, IHookContextFactory {

    @Override
    public IDAControlContext createControlContext(final IControlGroupContext groupContext, final Container container,
            final ControlInfo userControlInfo) {
        // The control shares the group's device object but gets its own container; the two
        // trailing arguments are left null.
        InternalCommonContext l_commonContext = new InternalCommonContext(container, groupContext.getDeviceObject(),
                null, null);
        // Taken from the group context, so the control's configuration resolves against the same
        // device as its group.
        IDADevice l_device = groupContext.getDevice();
        InternalControlConfiguration l_configuration = new InternalControlConfiguration(userControlInfo, l_device);
        return new DAControlContextAdapter(l_commonContext, l_configuration);
    }

    @Override
    public IControlGroupContext createControlGroupContext(final ControlGroupInfo info, final Container container,
            final IDeviceObject deviceObject) {
        InternalCommonContext l_commonContext = new InternalCommonContext(container, deviceObject, null, null);
        // The device comes from the common context built from the given device object, not from a
        // separate argument.
        IControlGroupConfiguration l_configuration = new ControlGroupConfiguration(info, l_commonContext.getDevice());
        return new ControlGroupContext(l_commonContext, l_configuration);
    }

    public IDAActionContext createHookContext(final IETDevice device, final HookInfo hookInfo) {
        // Looks up the repository bean by name "DeviceWrapperRepository" and maps the view-level
        // device to its core wrapper object.
        IDeviceObject l_do = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class)
                .getCoreDeviceWrapper(device);
        InternalCommonContext l_commonContext = new InternalCommonContext(l_do, null, null);
        Map<String, Object> l_properties = hookInfo.getProperties();
        // The hook's properties go straight into the internal context; no configuration is passed.
        InternalContext l_internalContext = new InternalContext(l_commonContext, null, l_properties);
        return new DAActionContextAdapter(l_internalContext);
    }

}
