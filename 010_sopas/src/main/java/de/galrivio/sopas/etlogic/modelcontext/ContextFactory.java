/*
 * A single, lazily created factory that turns a slot description under a parent system into the
 * model context of a new system slot. Both create methods build the slot through
 * ETSystemSlot.createSystemSlot. They fetch the global task manager and the unit system switch
 * from the application context by bean name, and take the message box handler from the parent.
 * They then return only the slot's context; the second overload also passes a caller-supplied uid.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.view.ETSystemSlot;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;

/**
 * Singleton ContextFactory
 */
public class ContextFactory implements IContextFactory {

    /**
     * Null until the first getInstance call creates it.
     */
    private static ContextFactory ms_instance;

    /**
     * Private constructor for singleton
     */
    private ContextFactory() {
    }

    @Override
    public ETSlotModelContext createSlotModelContext(IETSystem parent, SlotDefType slotDescription) {
        // The factory does not keep the slot; only its context is handed back.
        ETSystemSlot l_slot = ETSystemSlot.createSystemSlot(parent,
                                                            slotDescription,
                                                            AppContext.getBean("GlobalTaskManager",
                                                                               IGlobalTaskManager.class),
                                                            parent.getMessageBoxHandler(),
                                                            AppContext.getBean("UnitSystemSwitch",
                                                                               UnitSystemSwitch.class));
        return l_slot.getContext();
    }

    @Override
    public ETSlotModelContext createSlotModelContext(IETSystem parent, SlotDefType slotDescription, long uid) {
        // Same as the overload above, except that the uid is passed through to slot creation.
        ETSystemSlot l_slot = ETSystemSlot.createSystemSlot(parent,
                                                            slotDescription,
                                                            AppContext.getBean("GlobalTaskManager",
                                                                               IGlobalTaskManager.class),
                                                            parent.getMessageBoxHandler(),
                                                            uid,
                                                            AppContext.getBean("UnitSystemSwitch",
                                                                               UnitSystemSwitch.class));
        return l_slot.getContext();
    }

    /**
     * Get ContextFactory instance
     *
     * @return Instance
     */
    public static ContextFactory getInstance() {
        // Created on demand, so the instance exists only after the first call.
        if (ms_instance == null) {
            ms_instance = new ContextFactory();
        }
        return ms_instance;
    }
}
