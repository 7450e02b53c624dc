/*
 * Shows the content bytes of the model's selected data record in a ByteBufferViewer, and hides the
 * viewer unless that record is a received or sent one. The constructor stores the model and then
 * loads the FXML, with this panel passed as both arguments. initialize then wires three things to
 * the model. It builds a visibility binding on the selection and adds a selection listener that
 * pushes the record's bytes into the viewer. It also binds the viewer's row width, display mode
 * and offset format. canDisplay is the one test shared by the visibility binding and the listener.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

/*
 * The view for showing the raw bytes of the selected sent or received data record.
 */
public class DataRawView extends AnchorPane implements Initializable {

    // region [Logging] -------------------------------------------------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(DataRawView.class.getName());

    // endregion

    // region [Fields] --------------------------------------------------------------------------------------------------------------------------

    // controls
    @FXML
    private ByteBufferViewer byteBufferView;

    // view model
    private final IDataModel m_model;

    // endregion

    // region [Construction & Init] -------------------------------------------------------------------------------------------------------------

    public DataRawView(IDataModel model) {
        // Assigned before the FXML load, because initialize reads m_model as soon as it runs.
        m_model = model;

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            // The failure is logged and rethrown unchecked, so no view without its injected
            // controls is ever returned.
            LOG.log(Level.SEVERE, "Unable to create DataRawView: " + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Depends only on selectedDataRecordProperty, so it is recomputed when a different record
        // is selected, not when fields inside the same record change.
        ObservableBooleanValue canDisplayBinding = Bindings.createBooleanBinding(
                () -> canDisplay(m_model.getSelectedDataRecord()),
                m_model.selectedDataRecordProperty()
        );

        // Ties the viewer's visibility and layout participation to the binding, so for a null
        // record or another com type the viewer is hidden.
        FXUtil.bindManagedAndVisible(canDisplayBinding, byteBufferView);

        // Runs on every selection change and replaces the viewer's data. The visibility binding
        // alone would leave stale bytes in a hidden viewer.
        m_model.selectedDataRecordProperty().addListener(
                (ObservableValue<? extends DataRecord> observable, DataRecord oldData, DataRecord newData) ->
                        selectionChanged(observable, oldData, newData)
        );

        // These three are one-way binds, so the viewer follows the model's options, and setting
        // them directly on the viewer would throw while bound.
        byteBufferView.bytePerRowProperty().bind(m_model.bytesPerLineProperty());
        byteBufferView.displayModeProperty().bind(m_model.displayModeProperty());
        byteBufferView.offsetFormatProperty().bind(m_model.offsetFormatProperty());
    }

    // endregion

    // region [Display checks] ------------------------------------------------------------------------------------------------------------------

    private void selectionChanged(ObservableValue<? extends DataRecord> observable,
                                  DataRecord oldData, DataRecord newData) {
        // The null cast picks the ByteBuffer overload of setData and clears the viewer for records
        // canDisplay rejects.
        if (!canDisplay(newData)) {
            byteBufferView.setData((ByteBuffer) null);
        } else {
            // ByteBuffer.wrap does not copy the array returned by getContent; the buffer reads
            // that array directly.
            byteBufferView.setData(ByteBuffer.wrap(newData.getContent()));
        }
    }

    /**
     * Returns true only for a non-null record whose com type is RECEIVED or SEND; every other com
     * type is rejected.
     */
    private boolean canDisplay(DataRecord record) {
        if (record == null || (record.getComType() != DataRecord.ComType.RECEIVED
                && record.getComType() != DataRecord.ComType.SEND)) {
            return false;
        } else {
            return true;
        }
    }

    // endregion

}
