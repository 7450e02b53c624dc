package de.galrivio.sopas.device.apiimpl.interfaces;

/**
 *
 * allows object to be called when an improtant change happened, like first listener
 * added, or all listeners where removed.
 */
public interface IHasListenerCallback
{

    /**
     * True when the first listener is added, false when the last is removed.
     */
    void hasListenerChanged(boolean hasListeners);
}
