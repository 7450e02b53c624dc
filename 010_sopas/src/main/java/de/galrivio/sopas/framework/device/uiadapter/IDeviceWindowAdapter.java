/*
 * Declares how callers drive a device's window: opening and closing it, a cancellable busy
 * overlay, progress reported as a percentage, a message or a bindable value, and message box
 * access.
 */
package de.galrivio.sopas.framework.device.uiadapter;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import javafx.beans.property.DoubleProperty;

public interface IDeviceWindowAdapter {

    void open() throws Exception;

    void close();

    void startGlassPane(BusyGlassPane.ICancelListener listener);

    void stopGlassPane();

    void setProgress(int percentage);

    void setProgress(String message);

    DoubleProperty progressProperty();

    Object getWindow();

    IMessageBoxHandler getMessageBoxHandler();

}
