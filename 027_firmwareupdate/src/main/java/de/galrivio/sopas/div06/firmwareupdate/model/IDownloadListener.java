package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * The listener interface for receiving progress updates of a firmware download. The download may run in a different
 * thread than the listener's UI, so UI listeners have to post their updates to the GUI-Thread.
 */
public interface IDownloadListener {

    /**
     * The Steps of a Firmware Download, listed in the order of their appearance.
     */
    static enum Step {
        /** The device is getting cleared. */
        ERASE,
        /** Firmware data is being transferred. */
        TRANSFER,
        /** data is stored into the device persistent memory. */
        STORE,
        /** firmware data is validated after transfer. */
        VALIDATE,
        /** download finished. */
        DONE;
    }

    /**
     * reports the state of the download.
     * 
     * @param step
     *            the step at the moment.
     * @param percent
     *            a percent value going from 0 to 100 reporting the progress of this step.
     * @param current
     *            the Status of the transfer path.
     */
    void state(Step step, int percent, Status current);

}
