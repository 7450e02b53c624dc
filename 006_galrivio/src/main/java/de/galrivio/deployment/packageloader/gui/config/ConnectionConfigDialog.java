/*
 * Edits connection settings in a modal dialog whose tabs are pages, each moving its part of one
 * settings repository to and from its widgets. A caller hands a repository to
 * setSettingRepository, which pushes it into every page. open then shows the dialog and waits
 * until OK, Cancel or the window's close button ends it. Afterwards isValid tells whether OK was
 * pressed, and getSettingRepository reads every page back into the repository and returns it.
 */
package de.galrivio.deployment.packageloader.gui.config;

import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.SettingsRepository;
import de.galrivio.deployment.packageloader.gui.config.pages.AnyPage;
import de.galrivio.deployment.packageloader.gui.config.pages.ConnectionPage;
import de.galrivio.deployment.packageloader.gui.config.pages.Page;
import de.galrivio.deployment.packageloader.gui.config.pages.ProtocolPage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConnectionConfigDialog extends JDialog {

	private boolean _valid		= false;
	private JTabbedPane 			_tabbedPanel;
	private SettingsRepository		_settingsRepository;
	private ResourceBundle			_bundle;
	/**
	 * Holds the pages in the order they were added, which matches the tab order; both
	 * setSettingRepository and getSettingRepository walk it.
	 */
	private List<Page>				_list;
	
	public ConnectionConfigDialog(Frame frm, ResourceBundle bundle)  {
		super (frm,true);
		
		_list = new Vector<Page>();
		
		_bundle = bundle;
		setSize(420, 340);
		setLocation(MouseInfo.getPointerInfo().getLocation());
		setTitle(_bundle.getString("CONNECTION_CONFIG_TITLE"));
		Container c = getContentPane();
		_tabbedPanel = new JTabbedPane();
		
		this.addPage(new ConnectionPage());
		this.addPage(new ProtocolPage());
		// The tabs appear in the order of these calls: connection, protocol, then broker.
		this.addPage(new AnyPage("Broker", "broker"));
		
		
		JPanel buttonPanel = createControlPanel();

		c.add(_tabbedPanel, BorderLayout.CENTER);
		c.add(buttonPanel, BorderLayout.SOUTH);
		
		setLocationRelativeTo(frm);
	}
	
	
	/**
	 * adds an page to Tab panel and transport containers.
	 * @param page page with data inside the host dialog
	 */
	
	public void addPage(Page page) {
		_tabbedPanel.addTab(page.getTitle(), null,page.getPanel());
		_list.add(page);
	}

	private JPanel createControlPanel() {
		JPanel buttonPanel = new JPanel();

		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
				
			}
		});

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});

		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);
		
		return buttonPanel;
	}

	public void open() {
		// Reset before showing, so closing through the window frame, which skips close, leaves the
		// result false.
		_valid = false;
		// Waits here while the modal dialog is visible.
		setVisible(true);
	}

	private void close(boolean valid) {
		_valid = valid;
		setVisible(false);

	}
	
	
	/**
	 * creates a new setting Repository with new Broker setting.
	 * @return settingsRepository object
	 */
	public SettingsRepository getSettingRepository() {
		// If no repository was set earlier, a new one is created holding one communication group
		// built from an empty string.
		if(_settingsRepository==null){
			_settingsRepository = new SettingsRepository();
			_settingsRepository.addSettingGroup(CommunicationSettingsBuilder.createFromString(""));
		}
		
		// This runs on every call, so the result reflects what the pages show now. When a
		// repository was set earlier, that same object is updated in place and returned.
		for (Page page : _list){
			page.getFromPage(_settingsRepository);
		}

		return _settingsRepository;
	}

	public void setSettingRepository(SettingsRepository settingsIn) {
		this._settingsRepository = settingsIn;
		
		for (Page page : _list){
			page.setToPage(settingsIn);
		}
	}

	@Override
	public boolean isValid() {
		// True only when the last open was ended by OK.
		return _valid;
	}

}
