package de.galrivio.sopas.framework.common;

/**
 * Extends IDeviceListener with label changes; the language code tells which localized label
 * changed.
 */
public interface IDeviceListener2 extends IDeviceListener {
    /**
     * Called when the label has been changed.
     *
     * @param source       The virtual device where the label changed.
     * @param newLabel     The new label of the device.
     * @param languageCode Language code of the new label.
     */
    public void labelChanged(Object source, String newLabel, String languageCode);
}
