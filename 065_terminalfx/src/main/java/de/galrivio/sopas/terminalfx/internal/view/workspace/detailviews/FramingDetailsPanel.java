/*
 * Lets the user pick one of five framings with radio buttons and edit the start and end bytes of
 * the custom one, keeping the choice in sync with the model's framing. initialize creates one
 * Framing per type in m_framings and stores each as its radio button's user data. Selecting a
 * toggle writes that user data into m_currentFraming, which is bound both ways to the model. A
 * framing arriving from the model selects the matching button instead. Changes of the model's data
 * representation are pushed into every framing in the map. The call order inside initialize
 * matters, as noted at each step.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.one.toolkit.fx.validation.HexInputFilter;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.data.framing.CustomFraming;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.data.framing.FramingType;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

/*
 * The panel for framing settings.
 */
public class FramingDetailsPanel extends AnchorPane implements Initializable {

    // region [Logging] -------------------------------------------------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(FramingDetailsPanel.class.getName());

    // endregion

    // region [Fields] --------------------------------------------------------------------------------------------------------------------------

    // initialized resource bundle
    private ResourceBundle m_res = null;

    // view model
    private IFramingModel m_model;

    // the available framings
    private final Map<FramingType, Framing> m_framings;

    // the currently used framing
    private final ObjectProperty<Framing> m_currentFraming;

    // controls
    @FXML private GridPane grid;
    /**
     * Holds the five radio buttons, so at most one framing is selected at a time.
     */
    @FXML private ToggleGroup framingToggleGroup;
    @FXML private RadioButton noFraming;
    @FXML private RadioButton colaAFraming;
    @FXML private RadioButton colaBFraming;
    @FXML private RadioButton cola2Framing;
    @FXML private RadioButton customFraming;
    @FXML private TextField startCustom;
    @FXML private TextField endCustom;

    // listener
    private ChangeListener<DataRepresentation> m_dataRepresentationChanged;

    // endregion

    // region [Construction & Init] -------------------------------------------------------------------------------------------------------------

    public FramingDetailsPanel(IFramingModel model) {
        setId("settings-panel");

        // Created before the FXML load because initialize fills the map and binds the property.
        m_framings = new HashMap<>();
        m_currentFraming = new SimpleObjectProperty<>();
        m_model = model;

        // Kept in a field because only a WeakChangeListener wraps it on the model; this strong
        // reference keeps the listener alive as long as the panel.
        m_dataRepresentationChanged = (observable, oldRepresentation, newRepresentation) ->
                dataRepresentationChanged(observable, oldRepresentation, newRepresentation);

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            // Logged and rethrown unchecked, so construction fails rather than yielding a panel
            // with uninjected controls.
            LOG.log(Level.SEVERE, "Unable to creat framing details panel: " + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Needed later by toSopasContentView for the "title" text.
        m_res = resources;

        // -------------------------------------------------------------------------------------------------------------
        // data representation
        // -------------------------------------------------------------------------------------------------------------

        m_model.dataRepresentationProperty().addListener(new WeakChangeListener<>(m_dataRepresentationChanged));

        // -------------------------------------------------------------------------------------------------------------
        // custom framing
        // -------------------------------------------------------------------------------------------------------------

        FXUtil.bindEnabled(customFraming.selectedProperty(), startCustom);
        // Both hex fields follow the custom radio button's selection state.
        FXUtil.bindEnabled(customFraming.selectedProperty(), endCustom);

        startCustom.setTextFormatter(new TextFormatter<>(new HexInputFilter()));
        // Spaces are stripped and only an even digit count is pushed, so each pair is one byte: "0
        // 2" becomes "02" and is applied, while a lone "0" is ignored and the previous start frame
        // stays. An empty field has length 0 and so sets an empty start frame. The CUSTOM map
        // entry must be a CustomFraming, or the cast throws.
        startCustom.textProperty().addListener((observable, oldStart, newStart) -> {
            String startFrame = startCustom.getText().replace(" ", "");
            if (startFrame.length() % 2 == 0) {
                ((CustomFraming) m_framings.get(FramingType.CUSTOM)).setStartFrame(startFrame);
            }
        });

        endCustom.setTextFormatter(new TextFormatter<>(new HexInputFilter()));
        // Same rule as the start field: only whole byte pairs after removing spaces reach
        // setEndFrame.
        endCustom.textProperty().addListener((observable, oldEnd, newEnd) -> {
            String endFrame = endCustom.getText().replace(" ", "");
            if (endFrame.length() % 2 == 0) {
                ((CustomFraming) m_framings.get(FramingType.CUSTOM)).setEndFrame(endFrame);
            }
        });

        // -------------------------------------------------------------------------------------------------------------
        // framings
        // -------------------------------------------------------------------------------------------------------------

        // create predefined framings

        m_framings.put(FramingType.EMPTY, Framing.createEmptyFraming());
        // One instance per type; these same objects become radio button user data and the sources
        // of the sample labels below.
        m_framings.put(FramingType.COLA_A, Framing.createColaAFraming());
        m_framings.put(FramingType.COLA_B, Framing.createColaBFraming());
        m_framings.put(FramingType.COLA_2, Framing.createCola2Framing());
        m_framings.put(FramingType.CUSTOM, Framing.createCustomFraming());

        // set data representation of all framings

        dataRepresentationChanged(m_model.dataRepresentationProperty(), null, m_model.dataRepresentationProperty().get());

        // empty framing
        noFraming.setUserData(m_framings.get(FramingType.EMPTY));
        // Placed at column 1, row 0 of the grid. The sample shares this framing object, so its
        // labels follow later frame changes such as a new data representation.
        grid.add(new FramingSample(
                (Framing) noFraming.getUserData(), "sRN DeviceIdent"), 1, 0);

        // cola a framing
        colaAFraming.setUserData(m_framings.get(FramingType.COLA_A));
        grid.add(new FramingSample(
                (Framing) colaAFraming.getUserData(), "sRN DeviceIdent"), 1, 1);

        // cola b framing
        colaBFraming.setUserData(m_framings.get(FramingType.COLA_B));
        // COLA_B and COLA_2 get empty sample text, so only their frames are shown; the custom
        // framing gets no sample row.
        grid.add(new FramingSample((Framing) colaBFraming.getUserData(), ""), 1, 2);

        // cola 2 framing
        cola2Framing.setUserData(m_framings.get(FramingType.COLA_2));
        grid.add(new FramingSample((Framing) cola2Framing.getUserData(), ""), 1, 3);

        // custom framing
        customFraming.setUserData(m_framings.get(FramingType.CUSTOM));

        // add listener for framing changes

        m_currentFraming.addListener((observable, oldFraming, newFraming) -> framingChanged(observable, oldFraming, newFraming));

        // bind the current framing to the model

        m_currentFraming.bindBidirectional(m_model.framingProperty());

        // listen to toggle changes

        framingToggleGroup.selectedToggleProperty().addListener(
                (observable, oldToggle, newToggle) -> toggleChanged(observable, oldToggle, newToggle)
        );
    }

    // endregion

    // region [Private helper methods] ----------------------------------------------------------------------------------------------------------

    private void toggleChanged(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
        // A null toggle, when the group has no selection, leaves the current framing unchanged.
        if (newToggle != null) {
            // This listener is added last in initialize. Selecting a button during the
            // bidirectional bind therefore does not write the map's instance back over the model's
            // framing.
            m_currentFraming.set((Framing) newToggle.getUserData());
        }
    }

    private void framingChanged(ObservableValue<? extends Framing> observable, Framing oldFraming, Framing newFraming) {
        // A null framing from the model is ignored and the current button stays selected.
        if (newFraming != null) {
            // Each case selects a radio button, and that button's toggle listener then sets
            // m_currentFraming to its user data.
            switch (newFraming.getType()) {
                case EMPTY:
                    noFraming.setSelected(true);
                    break;
                case COLA_A:
                    colaAFraming.setSelected(true);
                    break;
                case COLA_B:
                    colaBFraming.setSelected(true);
                    break;
                case COLA_2:
                    cola2Framing.setSelected(true);
                    break;
                case CUSTOM:
                    // The incoming framing becomes the panel's custom framing, so the text
                    // listeners and toggleChanged use the same instance as the model.
                    m_framings.put(FramingType.CUSTOM, newFraming);
                    // User data is replaced before the button is selected. The toggle listener
                    // then sets the same instance the model holds, so no different framing is
                    // written back.
                    customFraming.setUserData(newFraming);
                    // Setting the text fires the field's listener, which writes the same hex back
                    // into the framing now stored under CUSTOM.
                    startCustom.setText(TerminalByteArrayUtil.arrayToHexString(newFraming.getStartFrame()));
                    endCustom.setText(TerminalByteArrayUtil.arrayToHexString(newFraming.getEndFrame()));
                    customFraming.setSelected(true);
                    break;
            }
        }
    }

    private void dataRepresentationChanged(ObservableValue<? extends DataRepresentation> observable,
                                           DataRepresentation oldRepresentation,
                                           DataRepresentation newRepresentation) {
        // A null representation is skipped, so each framing keeps its last representation.
        if (newRepresentation != null) {
            // Only framings currently in the map are updated; a custom framing put there later
            // keeps its own setting until the next change.
            m_framings.values().forEach(framing -> framing.setDataRepresentation(newRepresentation));
        }
    }

    // endregion

    public IView toSopasContentView() {
        // Throws MissingResourceException if the bundle lacks "title", and fails before initialize
        // has stored m_res.
        return View.Builder.create(m_res.getString("title"), this).build();
    }
}
