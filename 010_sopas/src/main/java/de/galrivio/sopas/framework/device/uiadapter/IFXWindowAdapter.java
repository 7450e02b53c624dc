package de.galrivio.sopas.framework.device.uiadapter;

/**
 * Realizes an adapter interface with minimal methods to deal with the
 * device's own application window.
 *
 */
public interface IFXWindowAdapter extends IDeviceWindowAdapter {

}
