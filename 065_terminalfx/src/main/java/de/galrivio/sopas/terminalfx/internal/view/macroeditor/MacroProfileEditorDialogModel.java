package de.galrivio.sopas.terminalfx.internal.view.macroeditor;

import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Model implementation of a macro profile editor.
 */
public class MacroProfileEditorDialogModel {
	private final OpeningMode m_openingMode;
	private final MacroProfile m_profile;
	/**
	 * Starts as null and is replaced by the profile's label in the constructor.
	 */
	private final StringProperty m_profileName = new SimpleStringProperty(null);
	private final BooleanProperty m_createMacroOption = new SimpleBooleanProperty();
	private final BooleanProperty m_validProperty = new SimpleBooleanProperty();

	/**
	 * Creates a new macro profile editor model with an empty profile.
	 * 
	 * @param createMacroOption
	 *            Flag whether a new macro shall be added after profile creation (default: false)
	 */
	public MacroProfileEditorDialogModel(final Property<Boolean> createMacroOption) {
		// A new profile starts with an empty label, so the name is "" and the model stays invalid
		// until the user types a name.
		this(new MacroProfile(""), OpeningMode.NEW, createMacroOption);
	}

	/**
	 * Creates a new macro profile editor model with a maroprofile. The macroprofile will be edited and changes will be applied to the macroprofile
	 * instance itself.
	 *
	 * @param profile
	 *            the profile to edit (not {@code null}).
	 * @param createMacroOption
	 *            Flag whether a new macro shall be added after profile creation (default: false)
	 */
	public MacroProfileEditorDialogModel(final MacroProfile profile, final Property<Boolean> createMacroOption) {
		this(profile, OpeningMode.EDIT, createMacroOption);
	}

	/**
	 * Creates a new macro profile editor model with a macroprofile. The macroprofile will be edited and changes will be applied to the macroprofile
	 * instance itself.
	 *
	 * @param profile
	 *            the profile to edit (not {@code null}).
	 * @param openingMode
	 *            the opening mode
	 * @param createMacroOption
	 *            Flag whether a new macro shall be added after profile creation (default: false)
	 */
	private MacroProfileEditorDialogModel(final MacroProfile profile, final OpeningMode openingMode, final Property<Boolean> createMacroOption) {
		m_profile = profile;
		m_openingMode = openingMode;
		// Binding bidirectionally copies the caller's value into this property first. Later
		// toggles are written back to the caller's property, so the choice outlives this model.
		m_createMacroOption.bindBidirectional(createMacroOption);

		// An EDIT dialog opens with the current label filled in, which leaves it invalid until the
		// name is changed.
		setProfileName(m_profile.getLabel());

		// The label is captured once, here. For the label "Main": "Main" and "" are invalid and
		// "Main2" is valid. The comparison keeps using "Main" even after applyChanges.
		m_validProperty.bind(m_profileName.isNotEmpty().and(m_profileName.isNotEqualTo(m_profile.getLabel())));
	}

	/**
	 * Gets the macro profile which is edited by this dialog.
	 *
	 * @return the macro profile.
	 */
	public MacroProfile getProfile() {
		return m_profile;
	}

	/**
	 * Gets opening mode
	 * 
	 * @return the opening mode
	 */
	public OpeningMode getOpeningMode() {
		return m_openingMode;
	}

	/**
	 * Gets the string property for macro profile name.
	 * 
	 * @return the property
	 */
	public StringProperty profileNameProperty() {
		return m_profileName;
	}

	/**
	 * Gets the name of the profile.
	 * 
	 * @return the profile name
	 */
	public String getProfileName() {
		return m_profileName.get();
	}

	/**
	 * Sets the name of the profile.
	 * 
	 * @param name
	 *            the profile name
	 */
	public void setProfileName(String name) {
		m_profileName.set(name);
	}

	/**
	 * Gets the create-macro option.
	 * 
	 * @return the create-macro option property
	 */
	public BooleanProperty createMacroOptionProperty() {
		return m_createMacroOption;
	}

	/**
	 * Gets the valid property for the macro profile editor.
	 * 
	 * @return the property telling whether the current settings are valid
	 */
	public ReadOnlyBooleanProperty validProperty() {
		return m_validProperty;
	}

	/**
	 * Gets the current validity state of the macro profile editor.
	 * 
	 * @return TRUE if the current settings are valid, else FALSE
	 */
	public boolean isValid() {
		return m_validProperty.get();
	}

	/**
	 * Apply the changes of this model to the profile.
	 * 
	 * @return TRUE if the changes are valid and applied successfully, else FALSE
	 */
	public boolean applyChanges() {
		// The passed profile instance is changed in place. When invalid, it is left untouched and
		// false is returned.
		if (isValid()) {
			m_profile.setProfileLabel(getProfileName());
			return true;
		}

		return false;
	}

}
