package de.galrivio.sopas.terminalfx.internal.view.macroeditor;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Window;

/**
 * Dialog representation of a macro profile editor.
 */
public class MacroProfileEditorDialog extends Dialog {
	private static final Logger LOG = Logger.getLogger(MacroProfileEditorDialog.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MacroProfileEditorDialog.class);

	@FXML private Text helpText;
	@FXML private TextField txtfieldMacroprofilename;
	@FXML private CheckBox createMacroOption;

	private final MacroProfileEditorDialogModel m_model;

	/**
	 * Creates a new macro profile editor dialog.
	 * 
	 * @param owner
	 *            Owner window
	 * @param createMacroOptionProp
	 *            Flag indicating to create a new macro after profile creation or not (default: false)
	 */
	public MacroProfileEditorDialog(final Window owner, final Property<Boolean> createMacroOptionProp) {
		this(owner, new MacroProfileEditorDialogModel(createMacroOptionProp));
	}

	/**
	 * Opens the profile editor to edit an existing profile.
	 * <p>
	 * The create-macro option is hidden.
	 *
	 * @param owner
	 *            Owner window
	 * @param profile
	 *            the profile to edit (not {@code null}).
	 * @param createMacroOptionProp
	 *            Flag indicating to create a new macro after profile creation or not (default: false)
	 */
	public MacroProfileEditorDialog(final Window owner, final MacroProfile profile, final Property<Boolean> createMacroOptionProp) {
		this(owner, new MacroProfileEditorDialogModel(profile, createMacroOptionProp));
	}

	/**
	 * Creates a new macro profile editor dialog.
	 * 
	 * @param owner
	 *            Owner window
	 * @param model
	 *            MacroProfileEditorDialogModel to be displayed
	 */
	public MacroProfileEditorDialog(final Window owner, final MacroProfileEditorDialogModel model) {
		// The subtitle key depends on the opening mode: "newprofile" for NEW, "editprofile" for
		// EDIT. It is read from the passed model because m_model is not assigned yet.
		super(owner, true, false, RES.getString("macroprofileeditor.dialog.title"),
				RES.getString("macroprofileeditor.dialog.subtitle." + (model.getOpeningMode().equals(OpeningMode.NEW) ? "newprofile" : "editprofile")));
		m_model = model;
	}

	/** {@inheritDoc} */
	@Override
	protected Node createContent() {
		Node content = null;
		try {
			// Loading failures are rethrown unchecked because createContent cannot declare
			// IOException.
			content = FXUtil.loadFXML(this).getRoot();
		} catch (final IOException e) {
			LOG.log(Level.SEVERE, "Unable to load FXML for MacroProfileEditorDialog!", e);
			throw new RuntimeException("Unable to load FXML for MacroProfileEditorDialog!", e);
		}

		// The dialog is valid only while the model is, which requires a name that is non-empty and
		// different from the profile's starting label.
		validProperty().bind(m_model.validProperty());
		txtfieldMacroprofilename.textProperty().bindBidirectional(m_model.profileNameProperty());
		txtfieldMacroprofilename.setPromptText(RES.getString("macroprofileeditor.profilename.placeholder"));
		// Focus is requested on a later pulse because the field is not yet part of a shown scene
		// while the content is being built.
		Platform.runLater(() -> txtfieldMacroprofilename.requestFocus());

		// In EDIT mode, setManaged(false) also drops the help text from layout, so no empty gap is
		// left.
		helpText.setManaged(m_model.getOpeningMode().equals(OpeningMode.NEW));
		helpText.setVisible(m_model.getOpeningMode().equals(OpeningMode.NEW));
		helpText.setWrappingWidth(400);

		createMacroOption.setManaged(m_model.getOpeningMode().equals(OpeningMode.NEW));
		createMacroOption.setVisible(m_model.getOpeningMode().equals(OpeningMode.NEW));
		createMacroOption.selectedProperty().bindBidirectional(m_model.createMacroOptionProperty());

		return content;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean applyChanges() {
		return m_model.applyChanges();
	}

	/**
	 * Shows the dialog.
	 *
	 * @param consumer
	 *            Consumer to handle the created profile
	 * @return the dialog option chosen by the user
	 */
	public DialogOption showModal(final Consumer<MacroProfile> consumer) {
		final DialogOption option = showModal();

		// The consumer runs only on OK and receives the same profile instance the model modified.
		if (option == DialogOption.OK) {
			consumer.accept(m_model.getProfile());
			// The checkbox stays bound in EDIT mode even though it is hidden, so the mode check
			// stops a stored true from opening the macro editor. runLater opens it only after this
			// modal dialog has returned.
			if (m_model.getOpeningMode() == OpeningMode.NEW && createMacroOption.isSelected())
				Platform.runLater(() -> new MacroEditorDialog(getOwner(), m_model.getProfile()).showModal(m_model.getProfile()::addMacro));
		}

		return option;

	}

}
