package de.galrivio.sopas.et.compare.edit;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * The abstract base class for all editors of IDANodes. Implemented subclasses are responsible to create and handle the
 * FX Nodes (controls) to edit the data in the corresponding IDANode. The IDANodeEditor is not able to enter any edit
 * mode, so the corresponding FXNodes (components, controls, views, ...) have to be set into this mode by other
 * components. It acts just as a container for FXNodes with extended steering means for the user experience required
 * during editing phases. Another important part is the wrapping of various required features needed to properly commit
 * the edited values (containing a value write which is done asynchronously because of the potential communication call
 * to the device).
 */
public abstract class IDANodeEditor {
    /**
     * Supplies the texts of the error dialogs shown when committing fails.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(IDANodeEditor.class);

    /** The Node representing an internal tree node object from the whole IDA tree */
    private final IDANode m_node;

    /** The core device responsible e.g. for initiating value commands needed for committing the edited value. */
    private final ICoreDevice m_coreDevice;

    /** The variable used to write the edited root node back into the device. */
    private final ICoreVariable m_coreVariable;

    /** Handler for message boxes responsible for e.g. showing user interaction dialogs or error messages. */
    private final IMessageBoxHandler m_messageBoxHandler;

    /** The callback which is invoked on successful commit. */
    private final ICommittedCallback<String> m_commitCb;

    /** The callback which is invoked on edit cancellation. */
    private final ICancelledCallback m_cancelCb;

    /** The original value of the node which is edited. */
    private String m_originalValue;

    /** Listener to react on focus lost. */
    private final ChangeListener<Boolean> m_focusedChangedListener;

    /**
     * Constructor of the abstract base class IDANodeEditor.
     *
     * @param node The internal node represented by this editor.
     * @param coreDevice The core device feature needed to write values to the physical device.
     * @param coreVariable The variable needed for writing back into device. Hint: There is only one / root variable
     *            which is able to write an IDANode to the device successfully.
     * @param commitCb The callback which is invoked on successful commit.
     * @param cancelCb The callback which is invoked on edit cancellation.
     * @param messageBoxHandler Handler for message boxes responsible for e.g. showing user interaction dialogs or error
     *            messages.
     */
    protected IDANodeEditor(final IDANode node, final ICoreDevice coreDevice, final ICoreVariable coreVariable,
                            final ICommittedCallback<String> commitCb, final ICancelledCallback cancelCb,
                            final IMessageBoxHandler messageBoxHandler) {
        m_node          = node;
        m_coreDevice    = coreDevice;
        m_coreVariable  = coreVariable;
        m_commitCb      = commitCb;
        m_cancelCb      = cancelCb;
        m_messageBoxHandler = messageBoxHandler;
        // Losing focus counts as finishing the edit. The listener is removed and re-added around
        // commit and cancel so the same edit is not handled twice.
        m_focusedChangedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                                final Boolean newValue) {
                // Gaining focus is ignored; only the change to unfocused commits.
                if (! newValue) {
                    commit();
                }
            }
        };
    }

    /**
     * Asks the implementing class for initialization and does some common steering setup independent of concrete
     * implementations.
     *
     * @return the editor object this method has been called for
     * @throws DAInvalidTypeException if the internal node has any type problems on getting the values
     */
    protected IDANodeEditor initialize() throws DAInvalidTypeException {
        // The control must be filled first, because the next line captures its text as the
        // baseline for the unchanged check.
        doInitialize();
        m_originalValue = getValue();

        // setOnKeyPressed replaces any key-pressed handler already set on the control, and the
        // handler reacts to presses, not releases.
        getFXNode().setOnKeyPressed(this::handleKeyReleased);
        // The listener is attached last, so focus changes while the control is being filled cannot
        // trigger a commit.
        startFocusListener();

        return this;
    }

    /**
     * The concrete implementation has to handle his own initialization, depending on the type of / the underlying IDA
     * specific node and the type of the FX Node he wants to use for presentation of the value.
     *
     * @throws DAInvalidTypeException if the internal node has any type problems on getting the values
     */
    protected abstract void doInitialize() throws DAInvalidTypeException;

    /**
     * Method to request the IDANode of this editor.
     *
     * @return the IDANode used to edit.
     */
    protected IDANode getIDANode() {
        return m_node;
    }

    /**
     * Method to request the root IDANode of the edited node.
     *
     * @return the topmost parent of the edited IDANode.
     */
    private IDANode getRootIDANode() {
        // Walks up to the topmost parent; the result is null only if the edited node itself is
        // null.
        IDANode l_rootNode = getIDANode();
        while (l_rootNode != null && l_rootNode.getParent() != null) {
            l_rootNode = l_rootNode.getParent();
        }
        return l_rootNode;
    }

    /**
     * Method to request the {@link IMessageBoxHandler} instance of this editor.
     *
     * @return the handler used to communicate with the user.
     */
    protected IMessageBoxHandler getMessageBoxHandler() {
        return m_messageBoxHandler;
    }

    /**
     * Method to request the {@link ICoreDevice} instance of this editor.
     *
     * @return the core device to give to the user.
     */
    protected ICoreDevice getCoreDevice() {
        return m_coreDevice;
    }

    /**
     * Raised on key press-events; cancels the editor when escape is pressed and commits it when enter is pressed, as
     * long as no modifier key is held.
     *
     * @param event the key event
     */
    private void handleKeyReleased(final KeyEvent event) {
        // Keys are only handled with no Ctrl, Alt or Shift, so e.g. Shift+Enter neither commits
        // nor cancels.
        if (!event.isControlDown() && !event.isAltDown() && !event.isShiftDown()) {
            if (event.getCode() == KeyCode.ESCAPE) {
                // Consuming stops the key from reaching enclosing controls, which could otherwise
                // react to the same Escape or Enter.
                event.consume();
                cancel();
            } else if (event.getCode() == KeyCode.ENTER) {
                event.consume();
                commit();
            }
        }
    }

    /**
     * Cancels the editor and calls the cancelCb to pass the event to the external handler.
     */
    private void cancel() {
        // The listener is removed first so the focus loss that follows cancelling does not also
        // commit.
        stopFocusListener();
        m_cancelCb.cancelled();
    }

    /**
     * Stopping the focus listener on this component.
     */
    private void stopFocusListener() {
        getFXNode().focusedProperty().removeListener(m_focusedChangedListener);
    }

    /**
     * Starting the focus listener on this component.
     */
    private void startFocusListener() {
        getFXNode().focusedProperty().addListener(m_focusedChangedListener);
    }

    /**
     * Commit the edited value to the internal node. If the value is unchanged, the editor is cancelled. Otherwise the
     * implementation specific commit step is done; if it fails, the focus listener is restarted so the user stays in
     * the editor. If it succeeds, the root node is written to the device on the device model executor and the commit
     * callback is invoked on the FX application thread (Platform.runLater). Write errors are reported in a message
     * box.
     */
    private void commit() {
        // Removed before any work so a focus loss during commit, e.g. while a message box is
        // shown, does not re-enter commit.
        stopFocusListener();

        try {
            // The comparison is on text, so "1.0" against an original "1" counts as a change,
            // while retyping the same text is treated as a cancel.
            if (! m_originalValue.equals(getValue())) {
                // A false result means the value was rejected and the user stays in the editor.
                if (doCommit()) {
                    // The editor root node is just needed temporary, so it can be used as local closure object.
                    final IDANode l_root = getRootIDANode();

                    // The device model executor is used to write the value to the device.
                    m_coreDevice.getDeviceModelExecutor().invokeLater(() -> {
                        try {
                            // The whole root node is written, not the edited child, since only the
                            // root variable can write an IDANode to the device. This runs on the
                            // device model executor, off the FX thread.
                            m_coreVariable.write(l_root);
                            // Reached only after a successful write. The callback runs on the FX
                            // application thread and receives the editor's text as it is at that
                            // moment.
                            Platform.runLater(() -> m_commitCb.committed(getValue()));
                        } catch (DAException e) {
                            // On a write error the dialog appears, then the original value is put
                            // back into the node and the edit ends through the cancel callback.
                            getMessageBoxHandler().handleAndWait(
                                MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("errors.dialogtitle"))
                                    .title(RES.getString("errors.title")).message(RES.getString("errors.message"))
                                    .details(e).build());
                            Platform.runLater(() -> {
                                setValue(m_originalValue);
                                try {
                                    doCommit();
                                } catch (final DAException restoreError) {
                                    // The original value could not be set back; the edit still ends.
                                }
                                cancel();
                            });
                        }
                        return null;
                    });
                } else {
                    // Re-arms the listener so the next focus loss tries to commit again.
                    startFocusListener();
                }
            } else {
                // An unchanged value ends the edit through the cancel path, so only the cancel
                // callback fires.
                cancel();
            }
        } catch (final DAException e) {
            // A DAException from doCommit is reported here; the focus listener is not restarted
            // and no callback fires.
            getMessageBoxHandler().handleAndWait(
                MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("errors.dialogtitle"))
                    .title(RES.getString("errors.title")).message(RES.getString("errors.message")).details(e).build());
        }
    }

    /**
     * The specific implementation as part of the commit step. If the implementing class can set the value synchronously
     * this can be done in this part of the routine.
     *
     * @return <code>true</code> if and only if the value has been set successfully, <code>false</code> otherwise.
     * @throws DAException if setting the value on the node wasn't successful.
     */
    protected abstract boolean doCommit() throws DAException;

    /**
     * The FX node which is presenting the edit component to the user. This is used internally to add key listeners and
     * focus listeners.
     *
     * @return the responsible FX node.
     */
    public abstract Node getFXNode();

    /**
     * Method to request the actual value from the presenting node (the FX node it depends on). This will be used for
     * actually editing state purposes and for setting the values.
     *
     * @return the value as a String representing the value.
     */
    public abstract String getValue();

    /**
     * Method to set the actual value to the presenting node (the FX node it depends on).
     *
     * @param value the new value
     */
    public abstract void setValue(final String value);

    /**
     * Sets the focus to the component.
     */
    public abstract void requestFocus();
}
