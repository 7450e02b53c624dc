package de.galrivio.sopas.et.systemconfig;

import com.google.common.base.Strings;

import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import javax.annotation.Nonnull;

/**
 * User control that displays the content of a CAN slot in the connected device, i.e. a controller.
 *
 */
public class DFXSlotControl extends VBox implements ChangeListener<Boolean> {

	private static final Logger LOG = Logger.getLogger(DFXSlotControl.class.getName());

	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
	public static final double SLOT_WIDTH = 255;

	@FXML
	private Label slotLabel;
	@FXML
	private MenuButton slotContextMenu;
	@FXML
	private AnchorPane slot;
	@FXML
	private TrafficLight lights;
	@FXML
	private Button editSettingsButton;

	private IETSystemSlot m_slot = null;
	private DFXSlotDeviceControl m_slotDevice = null;
	private String m_slotID = null;
	private final BooleanProperty m_selected = new SimpleBooleanProperty(false);
	private ChangeListener<Boolean> m_selectedChangedListener;

	public DFXSlotControl() {

	}

	/**
	 * Creates new DFX slot user control and initializes the component.
	 *
	 * @param slotID ID of the slot
	 */
	public DFXSlotControl(String slotID) {

		m_slotID = slotID;

		try {
			// This control is both root and controller of its FXML. FXMLLoader injects the @FXML
			// fields and then calls initialize().
			FXUtil.loadFXML(this, this);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Initializes the slot UI component
	 */
	public void initialize() {
		// Called by FXMLLoader once the @FXML fields are injected, so it must not be called before
		// loadFXML.
		setPrefWidth(SLOT_WIDTH);
		// context menu only visible if it has items
		FXUtil.bindManagedAndVisible(
				Bindings.isEmpty(slotContextMenu.getItems()).not(),
				slotContextMenu);
		// edit settings button only visible if it has a handler
		FXUtil.bindVisible(
				editSettingsButton.onActionProperty().isNotNull(),
				editSettingsButton);
		// Kept in a field because WeakChangeListener holds it only weakly. Without this reference
		// it could be garbage collected and the "selected" pseudo class would stop updating.
		m_selectedChangedListener = (observable, oldValue, newValue) -> {
			slot.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, newValue);
		};

		m_selected.addListener(new WeakChangeListener<>(m_selectedChangedListener));
	}

	/**
	 * Unbinds the slot UI component
	 */
	public void unbind() {

		// Does nothing when no slot is bound, so repeated calls are harmless.
		if (m_slot == null) {
			return;
		}

		if (m_slotDevice != null) {
			FXUtil.runLaterAndWait(() -> slot.getChildren().remove(m_slotDevice));
			m_slotDevice.unbind();
			m_slotDevice = null;
		}

		// Undoes every binding made in bind, so the control can be bound again. m_slotID is kept;
		// only the node id is cleared.
		m_selected.unbindBidirectional(m_slot.selectedProperty());
		slotLabel.textProperty().unbind();
		m_slot.assignedProperty().removeListener(this);
		editSettingsButton.disableProperty().unbind();
		lights.statusProperty().unbind();
		setId("");
		m_slot = null;
	}

	/**
	 * Sets the handler for edit settings button
	 *
	 * @param handler event handler
	 */
	public void setOnEditSettingsClickedHandler(EventHandler<ActionEvent> handler) {
		editSettingsButton.setOnAction(handler);
	}

	/**
	 * @return system slot bound to <code>this</code> slot control, see {@link #bind}.
	 */
	public IETSystemSlot getSystemSlot() {
		return m_slot;
	}
	
	/**
	 * Binds this component to model
	 *
	 * @param slot the referenced slot
	 */
	public void bind(@Nonnull IETSystemSlot slot) {

		// One slot per control; unbind must be called before binding another slot.
		if (m_slot != null) {
			throw new IllegalStateException("Cause slot already bound");
		}

		m_slot = slot;
		m_slotID = slot.getId();
		setId(slot.getId());

		slotLabel.textProperty().bind(slot.labelProperty());

		// changed() reacts to later assignment changes by adding or removing the slot device
		// control.
		m_slot.assignedProperty().addListener(this);

		editSettingsButton.disableProperty().bind(m_slot.assignedProperty().not());

		m_selected.bindBidirectional(slot.selectedProperty());

		// the Traffic lights status should change even when the model state did not changed
		// but it part of the system such as "synchronized".
		lights.statusProperty().bind(Bindings.createObjectBinding(() -> {
			// Depends on both model state and synchron, so an ONLINE slot switches between YELLOW
			// (not synchronized) and GREEN without a state change. Unlisted states show OFF.
			switch (m_slot.getModelState()) {
				case COMMUNICATION_SET:
					return TrafficLight.Status.RED;
				case GOING_ONLINE:
				case CHECK_CONNECTION:
				case GOING_OFFLINE:
					return TrafficLight.Status.YELLOW;
				case ONLINE:
					if (!m_slot.isSynchron()) {
						return TrafficLight.Status.YELLOW;
					}
					return TrafficLight.Status.GREEN;
				default:
					return TrafficLight.Status.OFF;
			}

		}, m_slot.modelStateProperty(), m_slot.synchronProperty()));

		// The listener fires only on later changes, so a slot that is already assigned gets its
		// device control here.
		if (m_slot.isAssigned()) {
			createAndAddSlotDevice(m_slot);
		}
	}

	/**
	 * @return get CAN node id of the slot
	 */
	public String getSlotId() {
		return m_slotID;
	}

	/**
	 * Sets the id of the slot.
	 * <p>
	 * The <code>slotId</code> can be set only once as we consider it as constant for one controller model and therefore it can not change.
	 *
	 * @param slotId id associated with slot, e.g. CAN-ID for DFX-1
	 */
	public void setSlotId(String slotId) {

		// An empty string counts as unset and may be replaced. A second non-empty ID is logged and
		// ignored. bind() sets m_slotID directly without this check.
		if (Strings.emptyToNull(m_slotID) != null) {
			LOG.log(Level.SEVERE, "SlotId already set for slot " + m_slotID);
		} else {
			m_slotID = slotId;
		}
	}

	/**
	 * @return slot label
	 */
	public String getSlotLabel() {
		return slotLabel.getText();
	}

	/**
	 * @param label set this label
	 */
	public void setSlotLabel(String label) {
		slotLabel.setText(label);
	}

	/**
	 * @return slot label property
	 */
	public StringProperty slotLabelProperty() {
		return slotLabel.textProperty();
	}

	/**
	 * @return slot context menu
	 */
	public ObservableList<MenuItem> getSlotContextMenu() {
		return slotContextMenu.getItems();
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		// A null value is ignored.
		if (newValue != null) {
			if (newValue) {
				createAndAddSlotDevice(m_slot);
			} else {
				// slot is not assigned (anymore)
				FXUtil.runLaterAndWait(() -> slot.getChildren().remove(m_slotDevice));
				// m_selected is bidirectionally bound to the model, so this also clears the
				// model's selection of the now empty slot.
				m_selected.set(false);
				m_slotDevice.unbind();
				m_slotDevice = null;
			}
		}
	}

	/**
	 * Creates the slot device.
	 * When slot is not assigned, slot device has not been created
	 */
	private void createAndAddSlotDevice(IDFXSystemSlot slot) {

		m_slotDevice = new DFXSlotDeviceControl();

		// find a good anchoring for positioning the slot device
		AnchorPane.setLeftAnchor(m_slotDevice, 10d);
		// Places the device control 10 px from the left and top edges of the slot pane.
		AnchorPane.setTopAnchor(m_slotDevice, 10d);

		m_slotDevice.bind(m_slot);

		// The scene change runs on the FX application thread. Waiting ensures the control is shown
		// before this method returns and before a later removal in changed().
		FXUtil.runLaterAndWait(() -> this.slot.getChildren().add(m_slotDevice));
	}

	/**
	 * @return true when <code>this</code> slot is selected
	 */
	public boolean isSelected() {
		return m_selected.get();
	}

	/**
	 * @return boolean property which is bound to the selection status of <code>this</code> slot
	 */
	public BooleanProperty selectedProperty() {
		return m_selected;
	}

	/**
	 * Sets the selection state.
	 *
	 * @param selected if true, this slot is selected  by default selected is false
	 */
	public void setSelected(boolean selected) {
		m_selected.set(selected);
	}

	/**
	 * Determine the availability of slot control of the DFX device
	 * @return true when <code>this</code> slot has slot device assigned
	 */
	public boolean hasSlotDeviceAssigned() {
		// True from assignment until the slot is unassigned or the control is unbound.
		if (m_slotDevice != null) {
			return true;
		} else {
			return false;
		}
	}
}
