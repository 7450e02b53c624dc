/*
 * Builds the context a hook action receives in initialize from the device and that hook's info.
 */
package de.galrivio.sopas.etlogic.hooks;

import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;

public interface IHookContextFactory {

  IDAActionContext createHookContext( IETDevice device, HookInfo hi);
}
