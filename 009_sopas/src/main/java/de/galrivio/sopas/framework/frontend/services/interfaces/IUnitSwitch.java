package de.galrivio.sopas.framework.frontend.services.interfaces;

import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

/**
 * Offers a choice of unit systems and holds the one applied globally.
 */
public interface IUnitSwitch {

    /**
     * Returns an array of unit systems that are available for the unit switch.
     * 
     * @return an array of available unit systems
     */
    public IUnitSystem[] getAvailableUnitSystems();
    
    public IUnitSystem getGlobalUnitSystem();
    
    public void setGlobalUnitSystem(IUnitSystem unitSystem);

}
