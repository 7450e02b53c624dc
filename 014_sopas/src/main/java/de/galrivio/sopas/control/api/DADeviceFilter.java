package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.IDADevice;

/**
 * DADeviceFilter allows implementors to define custom logic for
 * single-select and multi-select device wizard.
 */
public class DADeviceFilter
{
    /**
     * Test a detected device for acceptance.
     * Base implementation accepts every device.
     * @param candiate the found <code>IDADevice</code>
     * @return <code>true</code> for accept, <code>false</code> otherwise
     */
    public boolean accept( IDADevice candiate )
    {
        // Accepting everything means the wizard lists all detected devices unless a subclass
        // narrows them.
        return true;
    }
}
