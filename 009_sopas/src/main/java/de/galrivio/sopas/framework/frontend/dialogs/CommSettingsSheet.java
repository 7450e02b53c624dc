/*
 * Builds a property sheet with a single page where the user views device catalog details, picks
 * the download mode and edits the device's name labels. The page's createControls makes the
 * read-only HTML pane and two grouped radio buttons. createLayout places the fixed rows at grid
 * rows 0 to 4, and load then appends one label and text-field row per device name prefix from row
 * 5 on. load keeps the text fields in m_names so that store can write back only the values the
 * user changed.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.html.SynchronousLoadingHTMLEditorKit;
import de.galrivio.sopas.framework.frontend.help.HelpDriver;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.util.html.DeviceCatalogHTMLTable;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The <code>CommSettingsSheet</code> is responsible for displaying the form
 * for the device communication settings. It contains a single
 * <code>CommSettingsPage</code>, and is using a <code>DeviceCatalogHTMLTable</code>
 * to show the information specific to the underlying device.
 *
 */
public class CommSettingsSheet extends DefaultPropertySheet {

	/**
	 * Resource driver for this class, supplying the page title, the radio and label texts and the
	 * notice shown for read-only names.
	 */
	static private final ResourceDriver RES = ResourceDriver
			.getResourceDriver(CommSettingsSheet.class);

	/**
	 * Device read by load and written by store; the inner page reaches it through the enclosing
	 * sheet.
	 */
	final transient IDeviceObject m_device;

	
	private class CommSettingsPage extends AbstractPropertyPage {

		/**
		 * Maps each device name prefix to the text field that load created for it, so store can
		 * compare each field's text with the device's current label.
		 */
		private final Map<String, JTextField> m_names = new HashMap<String, JTextField>();

		private JEditorPane m_infoPane;

		private JRadioButton m_immediate;

		private JRadioButton m_requested;

		public CommSettingsPage() {
			super(RES.getString("comm.settings.page.title"));
		}

		protected void createControls() {
			
			m_infoPane = new JEditorPane();
			m_infoPane.setName( "device_info" );
			m_infoPane.setEditorKit( new SynchronousLoadingHTMLEditorKit() );
			// Removing the drop target keeps content from being dropped into the info pane.
			m_infoPane.setDropTarget(null);
			m_infoPane.setEditable( false );

			m_immediate = new JRadioButton(
					RES.getString("comm.settings.page.immediate.title"));
			m_requested = new JRadioButton(
					RES.getString("comm.settings.page.requested.title"));

			// Grouping the two buttons makes the choice exclusive, though neither is selected
			// until load finds a matching mode.
			ButtonGroup l_group = new ButtonGroup();
			l_group.add(m_immediate);
			l_group.add(m_requested);
		}

		protected void createLayout() {
			
			setLayout(new GridBagLayout());
			GridBagConstraints l_gbc = new GridBagConstraints();
			l_gbc.gridy = 0;
			l_gbc.anchor = GridBagConstraints.LINE_START;
			l_gbc.fill = GridBagConstraints.BOTH;
			l_gbc.gridwidth = GridBagConstraints.REMAINDER;
			l_gbc.weightx = 1.0;
			l_gbc.weighty = 1.0;
			l_gbc.insets = new Insets(5, 5, 0, 5);
			// The info pane takes all spare vertical space (weighty 1.0); each later row resets
			// weighty to 0 so it keeps its natural height.
			add(new JScrollPane(m_infoPane), l_gbc);

			l_gbc.weighty = 0.0;
			l_gbc.gridy++;
			l_gbc.fill = GridBagConstraints.NONE;
			add(new JLabel(RES.getString("comm.settings.page.update.label")),
					l_gbc);
			l_gbc.gridy++;
			// Radio rows are indented 20 pixels under the update label; only the first has a
			// 3-pixel top gap, so the two buttons sit close together.
			l_gbc.insets = new Insets(3, 20, 0, 5);
			add(m_immediate, l_gbc);
			l_gbc.gridy++;
			l_gbc.insets = new Insets(0, 20, 0, 5);
			add(m_requested, l_gbc);

			l_gbc.gridy++;
			l_gbc.insets = new Insets(10, 5, 3, 5);
			add(new JLabel(RES.getString("comm.settings.page.title.label")),
					l_gbc);
		}

		protected void load() {  

			final DeviceCatalogHTMLTable l_table = new DeviceCatalogHTMLTable();
			// add information of current row
			l_table.addIdent( m_device.getIdent() );

			final String l_infoText = l_table.toString();
			m_infoPane.setText(l_infoText);
			
			
			// A null mode, or one matching neither constant, leaves both buttons unselected.
			DownloadMode l_mode = m_device.getDownloadMode();
			if (l_mode != null) {
				if (l_mode.equals(DownloadMode.ON_DEMAND)) {
					m_requested.setSelected(true);
				} else if(l_mode.equals(DownloadMode.IMMEDIATE)){
					m_immediate.setSelected(true);
				}
			}

			GridBagConstraints l_gbc = new GridBagConstraints();
			// Set to 4 because createLayout filled rows 0 to 4, and the loop increments before
			// adding, so the first name row lands in row 5.
			l_gbc.gridy = 4;
			l_gbc.anchor = GridBagConstraints.LINE_START;

			boolean l_hasUnchangeableNames = false;
			for (Iterator<?> it = m_device.getDeviceNames().iterator(); it.hasNext();) {
				String l_strPrefix = (String) it.next();
				String l_strName = m_device.getLabel(l_strPrefix);
				boolean l_isEditable = m_device
						.isLabelChangeable(l_strPrefix);
				int l_maxLength = m_device.getLocationNameLength(l_strPrefix);
				
				// Accumulates over all prefixes, so one read-only name is enough to show the
				// notice once below the rows.
				l_hasUnchangeableNames |= !l_isEditable;

				l_gbc.gridy++;
				l_gbc.gridx = 0;
				l_gbc.gridwidth = 1;
				l_gbc.weightx = 0.0;
				// The bottom inset is 5 only for the last name row, which adds spacing before
				// whatever follows.
				l_gbc.insets = new Insets(0, 20, it.hasNext() ? 0 : 5, 5);
				l_gbc.fill = GridBagConstraints.NONE;
				add(new JLabel(l_strPrefix), l_gbc);

				JTextField l_name = new JTextField(l_strName, 5);
				// A length of -1 means no limit, so the default document is kept.
				if (l_maxLength != -1) {
					l_name.setDocument(new JTextFieldLimit(l_maxLength));
				}
				// setDocument replaced the document that held the constructor's text, so the label
				// has to be set again, now passing through the length limit.
				l_name.setText(l_strName);
				l_name.setEditable(l_isEditable);
				l_name.setName( "device_label" );
				l_gbc.gridx++;
				l_gbc.gridwidth = GridBagConstraints.REMAINDER;
				// A weightx of 100 against the label's 0 gives the text field nearly all extra
				// horizontal space.
				l_gbc.weightx = 100.0;
				l_gbc.insets = new Insets(0, 5, it.hasNext() ? 0 : 5, 5);
				l_gbc.fill = GridBagConstraints.HORIZONTAL;
				add(l_name, l_gbc);
				m_names.put(l_strPrefix, l_name);
			}

			if (l_hasUnchangeableNames) {
				JLabel l_locationNameNotice = new JLabel(
						RES.getString("comm.settings.page.locationname.notice"));
				l_gbc.gridx = 0;
				l_gbc.gridy++;
				l_gbc.gridwidth = GridBagConstraints.REMAINDER;
				l_gbc.weightx = 100.0;
				l_gbc.insets = new Insets(5, 20, 5, 5);
				l_gbc.fill = GridBagConstraints.HORIZONTAL;
				add(l_locationNameNotice, l_gbc);
			}
		}

		protected void store() {
			
			// If neither button is selected, the result is ON_DEMAND; a device with a null mode
			// then gets ON_DEMAND set, because equals with null is false.
			DownloadMode l_new = m_immediate.isSelected() ? DownloadMode.IMMEDIATE
					: DownloadMode.ON_DEMAND;
			if (!l_new.equals(m_device.getDownloadMode())) {
				boolean l_bSetDownloadMode = true;
				// Only a switch to IMMEDIATE on an online device runs the DownloadModifiedAction
				// bean; if execute returns false, the old mode stays.
				if (l_new.equals(DownloadMode.IMMEDIATE) && m_device.isOnline()) {
					IToolAction l_action = (IToolAction) FrontendResources.getBean("DownloadModifiedAction");
					l_bSetDownloadMode = l_action.execute(); 
				}
				if ( l_bSetDownloadMode ) {
					m_device.setDownloadMode(l_new);
				}
			}

			for (Iterator<Map.Entry<String, JTextField>> it = m_names.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry<String, JTextField> l_entry = it.next();
				String l_strPrefix = l_entry.getKey();
				JTextField l_name = l_entry.getValue();
				String l_strLabel = l_name.getText();

				// Labels are written only when they differ from the device's current label, so
				// untouched fields cause no setLabel call.
				if (!l_strLabel.equals(m_device.getLabel(l_strPrefix)))
					m_device.setLabel(l_strPrefix, l_strLabel);
			}
		}

		public String getHelpItemId() {
			return HelpDriver.getHelpID("comm.settings.page");
		}
	}

	
	public CommSettingsSheet(final IDeviceObject device) {
		super(0, null);
		m_device = device;
		this.addPage(new CommSettingsPage());
	}

	/**
	 * Document that rejects any insert that would push the length past the limit. With limit 8 and
	 * 6 characters present, pasting 3 characters inserts nothing; it does not truncate.
	 */
	private class JTextFieldLimit extends PlainDocument {
		private int limit;

		JTextFieldLimit(int limit) {
			this.limit = limit;
		}

		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			if (str == null)
				return;
			if ((getLength() + str.length()) <= limit) {
				super.insertString(offset, str, attr);
			}
		}
	}
}
