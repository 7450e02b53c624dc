/*
 * Mirrors one device variable as JavaFX properties for its value, writability, visibility, sync
 * state and last write error. initialize reads the device value, seeds the properties and then
 * hooks two listeners. Edits to the value property are handed to the device executor and written
 * to the device. Device-side changes arrive through the inner listener and are applied on the FX
 * thread without being written back. Visibility is a binding that compares the current user level
 * with the level the variable demands; terminate removes these hooks, after which getModelVariable
 * returns null.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Acts as its own ChangeListener on the value property; that listener is what turns a local value
 * change into a device write.
 */
class DFXVariable extends DFXCidItem implements IDFXVariable, ChangeListener<IDANode> {

    private static final Logger LOG = Logger.getLogger(DFXVariable.class.getName());
    /**
     * While this object is attached as its listener, any change to this property, through setValue
     * or a binding, becomes a device write.
     */
    private final ObjectProperty<IDANode> m_valueProperty = new CloningObjectProperty(null);
    /**
     * Holds the exception of the most recent failed write, or null once a new write starts; both
     * assignments run on the FX thread.
     */
    private final ReadOnlyObjectWrapper<Exception> m_writeExceptionProperty = new ReadOnlyObjectWrapper<>(null);
    private final ReadOnlyBooleanWrapper m_writableProperty = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanWrapper m_visibleProperty = new ReadOnlyBooleanWrapper(false);
    /**
     * Starts true; afterwards only the device listener changes it.
     */
    private final ReadOnlyBooleanWrapper m_synchronProperty = new ReadOnlyBooleanWrapper(true);

    private IDAVariable m_modelVariable;
    private SingleThreadedExecutor m_deviceExecutor;
    private BooleanBinding m_visibleBinding;
    private DFXVariableListener m_dfxVariableListener;

    /**
     * intializes this instance accordingly
     *
     * @param modelVariable object providing the model equivalent of this object
     * @param executor executor to delegate access to the DA variable to
     * @param userLevelProperty The user level property to check the visibility
     * against
     */
    void initialize(final IDAVariable modelVariable, final SingleThreadedExecutor executor, final ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty) {
        this.setName(modelVariable.getName());
        m_modelVariable = modelVariable;
        m_deviceExecutor = executor;
        IDANode l_value;
        try {
            // The first read can fail with a DAException; the variable then starts from the
            // model's default node instead of leaving the property empty.
            l_value = m_modelVariable.read();
        } catch (DAException e) {
            //fallback to default Value
            LOG.log(Level.WARNING, "Error while reading the variable {0}, fallback to default value.", m_modelVariable.getName());
            l_value = m_modelVariable.createValue();
        }
        // The value is set before this object subscribes as listener, so the initial read is not
        // written straight back to the device.
        m_valueProperty.set(l_value);
        m_writableProperty.set(m_modelVariable.isWritable());

        //attach to pojoVariable changes
        this.m_valueProperty.addListener(this);
        // Kept in a field so terminate can remove exactly this instance from the model variable.
        m_dfxVariableListener = new DFXVariableListener();
        m_modelVariable.addVariableListener(m_dfxVariableListener);

        m_visibleBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Visible when the user level ranks at or above the required level by enum
                // ordinal: a user ordinal of 2 against a required ordinal of 1 gives true, against
                // 3 gives false. The binding is re-evaluated only when userLevelProperty changes.
                if (userLevelProperty.get().ordinal() >= DFXUserLevel.fromDA(m_modelVariable.getVisibilityUserLevel()).ordinal()) {
                    return true;
                }
                return false;
            }
        }, userLevelProperty);
        m_visibleProperty.bind(m_visibleBinding);

    }

    /**
     * terminates the binding of this model variable
     *
     */
    void terminate() {
        // Unbinds before disposing the binding so the property no longer depends on it; listeners
        // are then removed on both sides before the references are cleared.
        m_visibleProperty.unbind();
        m_visibleBinding.dispose();
        m_visibleBinding = null;
        m_modelVariable.removeVariableListener(m_dfxVariableListener);
        //detach from property changes
        this.m_valueProperty.removeListener(this);
        m_deviceExecutor = null;
        m_modelVariable = null;
    }

    @Override
    public ReadOnlyBooleanProperty writableProperty() {
        return m_writableProperty.getReadOnlyProperty();
    }

    @Override
    public boolean isWritable() {
        return m_writableProperty.get();
    }

    @Override
    public ReadOnlyBooleanProperty visibleProperty() {
        return m_visibleProperty.getReadOnlyProperty();

    }

    @Override
    public boolean isVisible() {
        return m_visibleProperty.get();
    }

    @Override
    public ReadOnlyBooleanProperty synchronProperty() {
        return m_synchronProperty.getReadOnlyProperty();
    }

    @Override
    public boolean isSynchron() {
        return m_synchronProperty.get();
    }

    @Override
    public ObjectProperty<IDANode> valueProperty() {
        return m_valueProperty;
    }

    @Override
    public IDANode getValue() {
        return m_valueProperty.get();
    }

    @Override
    public void setValue(final IDANode value) {
        m_valueProperty.set(value);
    }

    @Override
    public IDANode createDefaultValue() {
        return m_modelVariable.createValue();
    }

    @Override
    public ReadOnlyObjectProperty<Exception> writeExceptionProperty() {
        return m_writeExceptionProperty.getReadOnlyProperty();
    }

    @Override
    public Exception getWriteException() {
        return m_writeExceptionProperty.get();
    }

    /**
     * @return the model variable for this variable
     */
    IDAVariable getModelVariable() {
        return m_modelVariable;
    }

    /**
     * Returns at once on whichever thread changed the property; the write itself is queued as a
     * task on the device executor.
     */
    @Override
    public synchronized void changed(final ObservableValue<? extends IDANode> property, final IDANode oldValue, final IDANode newValue) {
        m_deviceExecutor.invokeLater(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    // Clears a previous error on the FX thread and waits for that, so observers
                    // see null before the outcome of this write.
                    FXUtil.runLaterAndWait(() -> {
                        m_writeExceptionProperty.setValue(null);
                    });
                    //write the node
                    LOG.log(Level.FINE, new StringBuilder("write the variable: ").append(newValue).toString());
                    m_modelVariable.write(newValue);
                } catch (final Exception ex) {
                    //notify error
                    FXUtil.runLaterAndWait(() -> {
                        m_writeExceptionProperty.setValue(ex);
                    });
                }
                return null;
            }
        });
    }

    /**
     * Class listen to value and state changes on the model and propagates them
     * to the appropiate properties.
     */
    private class DFXVariableListener extends DAVariableListener {

        @Override
        public synchronized void valueChanged(final IDAVariable source, final IDANode newValue) {
            // The device value is applied on the FX thread; detaching this object around the set
            // keeps a value that came from the device from being written back as a fresh write.
            Platform.runLater(() -> {
                //detach from property changes
                m_valueProperty.removeListener(DFXVariable.this);
                //alter value of normal property
                m_valueProperty.setValue(newValue);
                //attach again
                m_valueProperty.addListener(DFXVariable.this);
            });
        }

        @Override
        public void writableChanged(final IDAVariable variable, final boolean isWritable) {
            // Blocks the calling thread until the FX thread has applied the flag.
            FXUtil.runLaterAndWait(() -> {
                m_writableProperty.set(isWritable);
            });
        }

        @Override
        public void synchronChanged(final IDAVariable variable, final boolean isSynchron) {
            FXUtil.runLaterAndWait(() -> {
                m_synchronProperty.set(isSynchron);
            });
        }
    }

}
