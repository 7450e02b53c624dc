package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceProperties;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;

/**
 * This class represents the UI part a single CAN DFX-1 device in a specific slot.
 *
 */
public class DFXSlotDeviceControl extends AnchorPane {

	/**
	 * Used only by the direct constructor; controls bound to a slot keep the look defined in the
	 * FXML.
	 */
	private static final Color SLOT_BG_STROKE = Color.web("#565E63");
	private static final Color SLOT_BG_FILL = Color.web("#EAF0F3");

	@FXML
	private Path backgroundShape;
	@FXML
	private ImageView deviceImageView;
	@FXML
	private Label deviceTitle;
	@FXML
	private Label version;
	@FXML
	private Label serialNumber;
	@FXML
	private MenuButton contextMenuButton;

	/**
	 * Creates a new slot device control from its fxml, to be bound to a slot later
	 */
	DFXSlotDeviceControl() {
		// Leaves the labels empty until bind() connects them to a slot.
		try {
			FXUtil.loadFXML(this, this);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Creates a new slot device control directly
	 *
	 * @param ident the device identifier
	 * @param versionNum the firmware version
	 * @param serialNum the serial number
	 * @param image the representative device image
	 */
	@SuppressFBWarnings("UR_UNINIT_READ")
	public DFXSlotDeviceControl(String ident, String versionNum, String serialNum, Image image) {
		try {
			FXUtil.loadFXML(this, this);
		} catch (IOException ex) {

			throw new RuntimeException(ex);
		}

		// The fields are injected by loadFXML above, so they are set here despite the
		// UR_UNINIT_READ warning that is suppressed.
		deviceTitle.setText(ident);
		version.setText(versionNum);
		serialNumber.setText(serialNum);
		deviceImageView.setImage(image);

		// A directly created control has no slot to supply menu items, so the menu button is
		// hidden.
		contextMenuButton.setVisible(false);
		backgroundShape.setFill(SLOT_BG_FILL);
		backgroundShape.setStroke(SLOT_BG_STROKE);
	}

	/**
	 * Binds the device control to a specific slot assigned with a devices
	 *
	 * @param slot the referenced slot
	 */
	public void bind(IETSystemSlot slot) {

		IDFXDeviceProperties l_properties = slot.getSlotDeviceContext().getProperties();

		deviceTitle.textProperty().bind(l_properties.deviceIdentNameProperty());
		version.textProperty().bind(l_properties.deviceIdentVersionProperty());
		serialNumber.textProperty().bind(l_properties.serialNumberProperty());
		deviceImageView.imageProperty().bind(slot.imageProperty());

		// The items are copied once; later changes to the slot's context menu are not mirrored.
		// The button is shown only while items exist.
		contextMenuButton.getItems().setAll(slot.getContextMenu());
		FXUtil.bindManagedAndVisible(
				Bindings.isEmpty(contextMenuButton.getItems()).not(),
				contextMenuButton);
	}

	/**
	 * Unbinds the current device from the control
	 */
	public void unbind() {

		// Labels and image keep their last values after unbinding. Clearing the items hides the
		// context menu button through the binding set up in bind().
		deviceTitle.textProperty().unbind();
		version.textProperty().unbind();
		serialNumber.textProperty().unbind();
		deviceImageView.imageProperty().unbind();

		contextMenuButton.getItems().clear();
	}
}
