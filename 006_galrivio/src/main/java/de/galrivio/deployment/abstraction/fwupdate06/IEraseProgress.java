package de.galrivio.deployment.abstraction.fwupdate06;

/**
 * Progress and status of an erase step during a firmware update.
 */
public interface IEraseProgress {

    public abstract int getPercent();

    /**
     * Returns the current status of the FW Update
     */
     public abstract Status6 getStatus();

}
