/*
 * Gives access to the Device root of an unmarshalled device description.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.udd.jaxb.cid.Device;

public interface IJaxbDeviceDescription
{

    /*
     * <p>
     * Returns the currently loaded device description (result from CID). 
     * </p>
     */
    Device getJaxbDevice();

}
