package de.galrivio.sopas.div06.firmwareupdate.model;

import java.util.List;

/**
 * Result of the device status request.
 */
public interface IDeviceStatus {

    /** @return device Type name. */
    String getDevType();

    /** @return the serial number. */
    String getSerialNumber();

    /** @return the device specific HW update Number. */
    String getHwUpdateNumber();

    /** @return <code>true</code> if the external firmware section is consistent. */
    boolean getConsistentExt();

    /** @return <code>true</code> if the internal firmware section is consistent. */
    boolean getConsistentInt();

    /** reports the Status code of the device. */
    Status getStatus();

    /** @return the list of FwStoredEntries. */
    List<IFwStored> getFwStored();

}
