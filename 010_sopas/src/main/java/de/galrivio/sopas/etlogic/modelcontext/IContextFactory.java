package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;

/**
 * Factory for creating instances of {@link ETSlotModelContext}
 * 
 */
public interface IContextFactory {

    /**
     * Creates a new instance of {@link ETSlotModelContext}.
     * 
     * @param system
     *            the system, this slot is attached to
     * @param slotDef
     *            the slot definition
     * @return the created instance of {@link ETSlotModelContext}.
     */
    ETSlotModelContext createSlotModelContext(IETSystem system, SlotDefType slotDef);

    /**
     * Creates a new instance of {@link ETSlotModelContext}.
     * 
     * @param system
     *            the system, this slot is attached to
     * @param slotDef
     *            the slot definition
     * @param slotIndex
     *            index of the slot
     * @return the created instance of {@link ETSlotModelContext}.
     */
    ETSlotModelContext createSlotModelContext(IETSystem system, SlotDefType slotDef, long slotIndex);
}
