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
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Implementation of a text editor for number and string values. The value is presented as its string representation,
 * the passed converter transforms it between the editor and the IDANode. The converter is chosen by the corresponding
 * factory component which is able to identify the type of the passed node.
 */
public class IDANodeTextEditor extends IDANodeEditor {
    /**
     * Supplies the titles of the error dialog shown when the entered text is rejected.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(IDANodeTextEditor.class);

    /** The JavaFx Graphical Control / Node representing the editor */
    private final TextField m_textField;

    /** The converter to be transform the value between IDANode and the editor */
    private final StringConverter<? super Object> m_converter;

    /**
     * Constructor for the IDANodeTextEditor, sets the given properties, creates the editor (TextField).
     *
     * @param node The internal node represented by this editor.
     * @param coreDevice The core device feature needed to write values to the physical device.
     * @param coreVariable The variable needed for writing back into device. Hint: There is only one / root variable
     *            which is able to write an IDANode to the device successfully.
     * @param commitCb The callback which is invoked on successful commit.
     * @param cancelCb The callback which is invoked on edit cancellation.
     * @param messageBoxHandler Handler for message boxes responsible for e.g. showing user interaction dialogs or error
     *            messages.
     * @param converter The string converter able to be used for both directions between editor and IDANode.
     */
    protected IDANodeTextEditor(final IDANode node, final ICoreDevice coreDevice, final ICoreVariable coreVariable,
                                final ICommittedCallback<String> commitCb, final ICancelledCallback cancelCb,
                                final IMessageBoxHandler messageBoxHandler, final StringConverter<Object> converter) {
        super(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler);
        // The converter is used in both directions: toString when filling the field and fromString
        // on commit.
        m_converter = converter;
        m_textField = new TextField();
    }

    /** {@inheritDoc} */
    @Override
    protected void doInitialize() throws DAInvalidTypeException {
        // The converter's text for the node value is also the original value the base class
        // compares against on commit.
        m_textField.setText(m_converter.toString(getIDANode().getValue()));
    }

    /** {@inheritDoc} */
    @Override
    public void setValue(final String value) {
        m_textField.setText(value);
    }

    /** {@inheritDoc} */
    @Override
    public String getValue() {
        return m_textField.getText();
    }

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        // The focus request runs later on the FX application thread, not within this call.
        Platform.runLater(m_textField::requestFocus);
    }

    /** {@inheritDoc} */
    @Override
    public Node getFXNode() {
        return m_textField;
    }

    /** {@inheritDoc} */
    @Override
    public boolean doCommit() throws DAException {
        try {
            // Validation and parse failures in the converter all arrive as
            // IllegalArgumentException, NumberFormatException included.
            getIDANode().setValue(m_converter.fromString(m_textField.getText()));
            return true;
        } catch (IllegalArgumentException e) {
            MessageBoxContent.ErrorBuilder l_errorBuilder =
                    MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("errors.dialogtitle"))
                                                                     .title(RES.getString("errors.title"))
                                                                     .message(e.getMessage());

            // Parse failures carry the original exception as cause; range and length errors have
            // none, so no details are added for them.
            if (e.getCause() != null) {
                l_errorBuilder.details(e.getCause());
            }

            getMessageBoxHandler().handleAndWait(l_errorBuilder.build());

            // A false result makes the base commit restart the focus listener, so the user can
            // correct the value.
            return false;
        }
    }
}
