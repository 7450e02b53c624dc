package de.galrivio.sopas.et.compare.edit;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;

/**
 * Implementation of an editor for choice values.
 */
public class IDANodeChoiceEditor extends IDANodeEditor {
    private final ComboBox<String> m_combobox = new ComboBox<String>();

    /**
     * Constructor for the IDANodeChoiceEditor, creates the combo box.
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
    protected IDANodeChoiceEditor(final IDANode node, final ICoreDevice coreDevice, final ICoreVariable coreVariable,
        final ICommittedCallback<String> commitCb, final ICancelledCallback cancelCb,
        final IMessageBoxHandler messageBoxHandler) {
        super(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler);

    }

    /** {@inheritDoc} */
    @Override
    protected void doInitialize() throws DAInvalidTypeException {
        // create a list of labels belonging to the choices given in the IDAChoices object
        ObservableList<String> l_choices = FXCollections.observableArrayList();
        // The label order follows the order of the choices, and doCommit maps the selected index
        // back through getChoice(index). The combo box items must therefore keep exactly this
        // order and must not be sorted or filtered.
        for (IDAChoice l_choice : getIDANode().getChoiceAttributes().getEnum().getChoices()) {
            l_choices.add(l_choice.getLabel());
        }

        // now set these labels in the combo box and set the preselected choice given also in the IDANode
        m_combobox.setItems(l_choices);
        // The node's choice is selected by label equality. This label is also the text captured as
        // the original value.
        m_combobox.getSelectionModel().select(getIDANode().getChoice().getLabel());
    }

    /** {@inheritDoc} */
    @Override
    public String getValue() {
        // The value is the label, not the index, so the unchanged check in the base class compares
        // labels.
        return m_combobox.getSelectionModel().getSelectedItem();
    }

    /** {@inheritDoc} */
    @Override
    public void setValue(final String value) {
        // The value should be one of the labels from doInitialize to match an item.
        m_combobox.getSelectionModel().select(value);
    }

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        Platform.runLater(m_combobox::requestFocus);
    }

    /** {@inheritDoc} */
    @Override
    public Node getFXNode() {
        return m_combobox;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean doCommit() throws DAException {
        // The selected index is used as the position in the enum's choices, which relies on the
        // list order built in doInitialize.
        getIDANode().setChoice(getIDANode().getChoiceAttributes().getEnum().getChoice(
            m_combobox.getSelectionModel().getSelectedIndex()));
        return true;
    }
}
