/*
 * Adapts a Swing BusyGlassPane to the ITaskDisplay interface through JavaFX properties. Task
 * progress code writes the title, progress and submitted properties, and listeners forward each
 * change to the glass pane of the window that holds the given container. The constructor reuses a
 * BusyGlassPane that is already installed, or installs a new one. It throws if the container's
 * window is not a RootPaneContainer. acceptTask limits the display to DeviceTasks whose device is
 * the same object as the one given here. Only the title, progress and submitted properties have
 * listeners; message, cancelled, cancelable and visible only hold their values.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * The MDWizard Glasspane.
 */
public class MDWGlassPane implements ITaskDisplay {

    // -------------------------------------------------------------------------------------------
    //
    // Member variables. Private and final if possible!
    //
    // -------------------------------------------------------------------------------------------
    private final StringProperty m_title;

    /**
     * Nothing listens to this property, so values written to it do not reach the glass pane.
     */
    private final StringProperty m_message;

    private final DoubleProperty m_progress;

    private final BooleanProperty m_submitted;

    private final BooleanProperty m_cancelled;

    private final BooleanProperty m_cancelable;

    private final BooleanProperty m_visible;

    /** The busy glass pane. */
    private final BusyGlassPane m_glassPane;

    /** The device this glass pane is working for. */
    private final IETDevice m_device;


    // -------------------------------------------------------------------------------------------
    //
    // Constructors / destructor
    //
    // -------------------------------------------------------------------------------------------
    public MDWGlassPane(IETDevice device, Container container) {
        super();

        m_title = new SimpleStringProperty(null);
        m_message = new SimpleStringProperty(null);
        // Progress is a fraction, so 0 means nothing done yet.
        m_progress = new SimpleDoubleProperty(0);
        // The pane starts only when this property changes to true.
        m_submitted = new SimpleBooleanProperty(false);
        m_cancelled = new SimpleBooleanProperty(false);
        m_cancelable = new SimpleBooleanProperty(false);
        m_visible = new SimpleBooleanProperty(false);
        m_device = device;

        // find the busy glasspane
        Window l_window = container instanceof Window ? (Window) container : SwingUtilities.getWindowAncestor(container);
        // A Window container is used directly; otherwise its window ancestor is used. If there is
        // no ancestor the result is null, which fails this check and leads to the exception below.
        if (l_window instanceof RootPaneContainer) {
            Component l_comp = ((RootPaneContainer) l_window).getGlassPane();
            if (l_comp instanceof BusyGlassPane) {
                // Reusing the installed pane means several instances on the same window drive one
                // shared glass pane.
                m_glassPane = (BusyGlassPane) l_comp;
            } else {
                m_glassPane = new BusyGlassPane();
                ((RootPaneContainer) l_window).setGlassPane(m_glassPane);
            }

            // add listeners
            m_title.addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String message) {
                    // The title text is shown as the pane's message.
                    m_glassPane.setMessage(message);
                }

            });

            m_progress.addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    // The value is converted to a whole percentage, e.g. 0.425 becomes 42.5 and
                    // the int cast truncates it to 42.
                    double l_percent = newValue.doubleValue() * 100;
                    m_glassPane.setProgress((int) l_percent);
                }

            });
            m_submitted.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // JavaFX fires this listener only on a real change, so each start or stop runs
                    // once per transition.
                    if (newValue) {
                        m_glassPane.start(500, null);
                    }
                    else {
                        m_glassPane.stop();
                    }
                }

            });

        } else {
            // The constructor fails here, before any listener is attached.
            throw new IllegalArgumentException("The given container doesn't have a RootPaneContainer");
        }
    }

    // -------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    // -------------------------------------------------------------------------------------------
    public StringProperty titleProperty() {
        return m_title;
    }

    public StringProperty messageProperty() {
        return m_message;
    }

    public DoubleProperty progressProperty() {
        return m_progress;
    }

    public BooleanProperty submittedProperty() {
        return m_submitted;
    }

    public BooleanProperty cancelledProperty() {
        return m_cancelled;
    }

    public BooleanProperty cancelableProperty() {
        return m_cancelable;
    }

    public BooleanProperty visibleProperty() {
        return m_visible;
    }

    // -------------------------------------------------------------------------------------------
    //
    // Interface ITaskDisplay
    //
    // -------------------------------------------------------------------------------------------
    public boolean acceptTask(LocalTask<?> task) {
        // Casting to Object first lets the instanceof test and the cast compile regardless of how
        // LocalTask and DeviceTask relate statically.
        if ((Object) task instanceof DeviceTask) {
            DeviceTask l_devTask = (DeviceTask) (Object) task;
            // The device is matched by identity, not by equals.
            if (l_devTask.getDevice() == m_device) {
                return true;
            }
        }
        // Tasks that are not DeviceTasks, and tasks for other devices, are rejected.
        return false;
    }


}
