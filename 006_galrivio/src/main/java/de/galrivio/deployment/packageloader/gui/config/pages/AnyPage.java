/*
 * Displays one settings scope, chosen by name, as an editable key/value table and copies values
 * between that scope and the table. setToPage fills the table from the scope's keys, and
 * getFromPage writes back only the keys the scope already holds. When the repository has no scope
 * of that name, both calls leave everything as it is.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.broker.settings.SettingsScope;

import java.awt.Component;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AnyPage extends Page {
	private String _title;
	private String _settingsName;
	private JScrollPane _table;

	private AnyPageTableModel anyTableModel = new AnyPageTableModel();

	
	public AnyPage(String title, String settingsName){		
		_table = new JScrollPane(new JTable(anyTableModel));
		_title = title;
		_settingsName = settingsName;
	}
	
	public String getTitle(){
		return _title;
	}
	
	
	public Component getPanel(){
		return _table;
	}
	
	
	public void setToPage(SettingsRepository settingsIn) {
		SettingsScope settings = settingsIn.getSettingsScopeByName(_settingsName);
		if (settings != null) {
			Set<String> set = settings.getKeySet();
			// Clearing first drops rows left from an earlier load, so the table shows only the
			// current scope's keys.
			anyTableModel.clear();
			for(String s:set){								
				anyTableModel.set(s, settings.get(s));
			}
		}
	}

	public void getFromPage(SettingsRepository settingsIn) {
		SettingsScope settings = settingsIn.getSettingsScopeByName(_settingsName); 
		if (settings != null) {
			Set<String> set = settings.getKeySet();
			for(String s:set){
				settings.set(s, anyTableModel.get(s));
			}
		}
	}
}
