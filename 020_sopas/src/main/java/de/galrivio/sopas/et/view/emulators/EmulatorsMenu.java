package de.galrivio.sopas.et.view.emulators;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * The menu for the {@link EmulatorsPane}.
 * Operates on the selected Emulators.
 */
public class EmulatorsMenu {

	@FXML
	private MenuButton menuButton;
	@FXML
	private MenuItem menuAddEmulator;

	private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
	private EmulatorsPane m_emulatorsPane;

	/**
	 * Loads the menu from its FXML and enables the add item only while an emulator is selected.
	 * @param emulatorsPane the pane the menu operates on
	 */
	public EmulatorsMenu(final EmulatorsPane emulatorsPane) {
		try {
			// Must run first: it injects menuButton and menuAddEmulator, which the lines below
			// dereference. IOException is rethrown unchecked, so the constructor declares no
			// checked exception.
			FXUtil.loadFXML(this);
		}
		catch (IOException l_ex) {
			throw new RuntimeException(l_ex);
		}

		m_emulatorsPane = emulatorsPane;
		// The exposed list mirrors the button's items and stays in step when they change.
		m_menuItemsProperty.bindContent(menuButton.getItems());

		// listen to changes
		FXUtil.bindEnabled(m_emulatorsPane.getEmulatorSelectedProperty(), menuAddEmulator);
	}

	/**
	 * Callers get a read-only view and cannot change the items through it.
	 */
	public ReadOnlyListProperty<MenuItem> menuItemsProperty() {
		return m_menuItemsProperty.getReadOnlyProperty();
	}
	
	@FXML
	public void onAddEmulator(final ActionEvent event) {
		m_emulatorsPane.onAddEmulator(event);
	}
}
