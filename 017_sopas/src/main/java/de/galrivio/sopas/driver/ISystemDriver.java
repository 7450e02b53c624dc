package de.galrivio.sopas.driver;

import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;

import java.util.List;

/**
 * A system driver.
 */
public interface ISystemDriver extends IDriver {

    /**
     * Get slots.
     * 
     * @return list of system slots
     */
	List<SlotDefType> getSlots();
}
