/*
 * Window base for system models that builds bindings scoped to one system slot. The slot's device
 * context is combined with the window's cleanup stack and context menu factory, so bindings made
 * for different slots share this window's cleanup.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXSystemModel;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.idefix.ui.internal.DFXBindingsImpl;

public abstract class DFXSystemWindow<T extends DFXSystemModel> extends DFXWindow<T> {
    
    public final IDFXBindings createBindings(IDFXSystemSlot systemSlot) {
        IDFXWindowContext<? extends DFXModel> l_windowContext = getWindowContext();
        IDFXDeviceContext l_slotDeviceContext = systemSlot.getSlotDeviceContext();
        IDFXCleanupStack l_cleanupStack = l_windowContext.getCleanupStack();
        IDFXContextMenuFactory l_contextMenuFactory = l_windowContext.getContextMenuFactory();
        return new DFXBindingsImpl(l_slotDeviceContext, l_contextMenuFactory, l_cleanupStack);
    }
    
    public final IDFXBindings createBindings(String slotId) {
        // Looks the slot up by id in the system model, then delegates to the slot-based overload.
        return createBindings(getModel().getSystemSlotById(slotId));
    }
}
