package de.galrivio.sopas.et.compare.edit;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Implementation of an editor for bool values. The value contained in the node is just a boolean value, so the
 * {@link CheckBox} is reactive.The changed state is just committed when editing has been ended (clicked somewhere else
 * in the list, pressed enter or escape).
 */
public class IDANodeBoolEditor extends IDANodeEditor {
    private final CheckBox m_checkBox = new CheckBox();

    /**
     * Constructor for the IDANodeBoolEditor, creates and initializes the checkbox.
     *
     * @param node The internal node represented by this editor.
     * @param coreDevice The core device feature needed to write values to the physical device.
     * @param coreVariable The variable needed for writing back into device. Hint: There is only one / root variable
     *            which is able to write an IDANode to the device successfully.
     * @param commitCb The callback which is invoked on successful commit.
     * @param cancelCb The callback which is invoked on edit cancellation request.
     * @param messageBoxHandler Handler for message boxes responsible for e.g. showing user interaction dialogs or error
     *            messages.
     */
    protected IDANodeBoolEditor(final IDANode node, final ICoreDevice coreDevice, final ICoreVariable coreVariable,
                                final ICommittedCallback<String> commitCb, final ICancelledCallback cancelCb,
                                final IMessageBoxHandler messageBoxHandler) {
        super(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler);
        // The text is bound to the selected state, so getValue always yields "true" or "false".
        // The base class stores that text as the original value and compares it on commit, so the
        // text must keep tracking the selection for unchanged values to be detected.
        m_checkBox.textProperty().bind(Bindings.createStringBinding(() -> Boolean.toString(m_checkBox.isSelected()),
                                                                    m_checkBox.selectedProperty()));
    }

    /** {@inheritDoc} */
    @Override
    protected void doInitialize() throws DAInvalidTypeException {
        // A type problem on the node propagates to the factory, which then returns no editor.
        m_checkBox.setSelected(getIDANode().getBoolean());
    }

    /** {@inheritDoc} */
    @Override
    public Node getFXNode() {
        return m_checkBox;
    }

    /** {@inheritDoc} */
    @Override
    public String getValue() {
        return m_checkBox.getText();
    }

    /** {@inheritDoc} */
    @Override
    public void setValue(final String value) {
        // Boolean.parseBoolean ignores case, and any other string, null included, selects false.
        m_checkBox.setSelected(Boolean.parseBoolean(value));
    }

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        // The focus request runs later on the FX application thread, not within this call.
        Platform.runLater(m_checkBox::requestFocus);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean doCommit() throws DAException {
        // This only updates the in-memory node; the base class writes the root node to the device
        // afterwards. Returning true always proceeds to that write.
        getIDANode().setBoolean(m_checkBox.isSelected());
        return true;
    }
}
