/*
 * Extends the window adapter contract with one extra request to reload parameters.
 */
package de.galrivio.sopas.framework.device.uiadapter;

public interface IFXWebUiBrowserWindowAdapter extends IFXWindowAdapter {

    void reloadParameters();

}
