/*
 * Narrows the device window contract to Swing JFrame windows and supplies a do-nothing
 * implementation for cases where no real window exists.
 */
package de.galrivio.sopas.framework.device.uiadapter;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import javax.swing.JFrame;

/**
 * Realizes a generic adapter interface with minimal methods to deal with a
 * <code>JFrame</code> based device user interface window.
 *
 */
public interface IJFrameAdapter extends IDeviceWindowAdapter {

    /**
     * Every open, close, overlay and progress call is ignored, so this adapter can be passed
     * wherever an IJFrameAdapter is required without showing anything.
     */
    public class NullJFrameAdapter implements IJFrameAdapter {

        /**
         * This is a real property object, so listeners and bindings can attach to it, but it never
         * changes from its initial value because neither setProgress overload writes to it.
         */
        private final DoubleProperty m_progress = new SimpleDoubleProperty();

        @Override
        public void open() throws Exception {}

        @Override
        public void close() {}

        @Override
        public void startGlassPane(final BusyGlassPane.ICancelListener listener) {}

        @Override
        public void stopGlassPane() {}

        @Override
        public void setProgress(final int percentage) {}

        @Override
        public void setProgress(final String message) {}

        @Override
        public DoubleProperty progressProperty() {
            return m_progress;
        }

        /**
         * This narrows the return type to JFrame but returns null, and getMessageBoxHandler also
         * returns null, so callers must handle a missing window and a missing handler.
         */
        @Override
        public JFrame getWindow() {
            return null;
        }

        @Override
        public IMessageBoxHandler getMessageBoxHandler() {
            return null;
        }

    }

}
