/*
 * Base type for configuration pages. Each page supplies a title and a Swing component, and moves
 * values between its widgets and a SettingsRepository through setToPage and getFromPage.
 * setCombobox is the shared helper that selects a combo box entry by its text.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.broker.settings.SettingsScope;

import java.awt.Component;

import javax.swing.JComboBox;

public abstract class Page{
	
	public SettingsScope getSettings() {
		return null;
	}
		
	public abstract String getTitle();	
	public abstract Component getPanel();
	public abstract void setToPage(SettingsRepository settingsIn);
	public abstract void getFromPage(SettingsRepository settingsIn);


	protected static void setCombobox(JComboBox<String> box, String text) {
		boolean found = false;		 
		int count = box.getItemCount();
		// The loop does not stop at the first match, so if several items have equal text, the last
		// one ends up selected.
		for (int i = 0; i < count; i++) {
			Object boxitem = box.getItemAt(i);
			if (boxitem != null && boxitem.toString().equals(text)) {				
				box.setSelectedIndex(i);
				found = true;
			}
		}
		// An editable box shows text that is not in its list through its editor; a box that is not
		// editable keeps its previous selection.
		if (box.isEditable() & !found) {
			box.getEditor().setItem(text);
		}
	}


}
