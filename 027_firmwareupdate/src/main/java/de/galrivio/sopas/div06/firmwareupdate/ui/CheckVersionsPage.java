/*
 * Builds a wizard page that, when activated, compares the connected device against the loaded
 * service pack and shows one row per check. The device type and hardware number are checked first.
 * Then each stored firmware entry whose board and component appear in the pack header is checked.
 * Each check yields a CheckResult of type OK, WARNING or FORBIDDEN. Each result becomes a status
 * icon beside a ResultPanel inside m_panel, which createLayout wraps in a scroll pane. A FORBIDDEN
 * result, or an exception before all rows are built, leaves the sheet not validated.
 */
package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.div06.firmwareupdate.Util;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwStored;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.HwNumber;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IHwRange;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class CheckVersionsPage extends AbstractFirmwareUpdatePage {
	
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CheckVersionsPage.class);
	
	public CheckVersionsPage(IFwUpdateModel model) {
		super(model);
		
		// The panel exists from construction, and createControls replaces it with a fresh one.
		// createLayout must therefore run after createControls, so the scroll pane wraps the same
		// panel that load later fills.
		m_panel = new JPanel();
	}

	@Override
	protected void createControls() {
		m_panel = new JPanel();
	}

	@Override
	protected void createLayout() {
		setLayout(new GridLayout());
		// Only vertical scrolling is offered, so content wider than the page is cut off instead of
		// scrolled.
		JScrollPane l_scrollPane = new JScrollPane(m_panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(l_scrollPane);
		
		
		
	}

	@Override
	protected void load() {
		
	}

	/**
	 * Forwards progress text to the model's task; without a task the text is dropped.
	 */
	private void updateMessage(String string) {
		// Task may be null
		if(getModel().getTask()!=null) getModel().getTask().updateMessage(string);
	}

	@Override
	public void load(int state) {
		super.load(state);
		
		// Only page activation rebuilds the rows and the validation state; every call, whatever
		// its reason, resets the title and subtitle.
		if(state==REASON_PAGE_ACTIVATE) {

			updateMessage(RES.getMessage("CheckVersion.ShowDeviceInfoDescription"));			
			
			// l_sheetValid is updated with &&, so once any check is FORBIDDEN it stays false for
			// the rest of the run.
			boolean l_sheetValid = true;
			boolean l_completed = false;
			
			try {
				ArrayList<CheckResult> l_checkResults = new ArrayList<CheckResult>();
				
				{
					String l_deviceDeviceType = getModel().getDeviceStatus().getDevType();
					List<String> l_sspDeviceTypes = getModel().getServicePack().getHeader().getDeviceTypes();
										
					// For example, a device type with no match in the pack's device type list
					// gives FORBIDDEN and an unsupported-type message; any match gives OK with no
					// message.
					Type l_resultType = checkDeviceType(l_deviceDeviceType, l_sspDeviceTypes);
					
					l_checkResults.add(new CheckResult(l_resultType, RES.getString("CheckVersion.DeviceType"),
							l_deviceDeviceType,
							l_sspDeviceTypes,
							l_resultType==Type.FORBIDDEN ? RES.getString("Error.DeviceTypeNotSupported") : null));

					l_sheetValid = l_sheetValid && (l_resultType!=Type.FORBIDDEN);
				}

				{
					// The raw hardware update number is wrapped in HwNumber so it can be tested
					// against the pack's ranges.
					HwNumber l_deviceHwNumber = new HwNumber(getModel().getDeviceStatus().getHwUpdateNumber());
					List<IHwRange> l_sspHwNumbers = getModel().getServicePack().getHeader().getHwUpdateNumber();
										
					Type l_resultType = checkHwCompatibility(l_deviceHwNumber, l_sspHwNumbers);
					
					l_checkResults.add(new CheckResult(l_resultType, RES.getString("CheckVersion.Hardware"),
							l_deviceHwNumber.toString(),
							toString(l_sspHwNumbers),
							l_resultType==Type.FORBIDDEN ? RES.getString("Error.HardwareNotSupported") : null));

					l_sheetValid = l_sheetValid && (l_resultType!=Type.FORBIDDEN);
				}
				
				
				// Entries whose board and component pair is not found in the pack header are
				// skipped, so they add no row and cannot invalidate the sheet.
				for(IFwStored l_fwStored : getModel().getDeviceStatus().getFwStored()) {
					IComponent l_component = Util.getComponent(getModel().getServicePack().getHeader(), l_fwStored.getIBoard(), l_fwStored.getIComponent());
					if(l_component==null) {
						continue;
					}
					
					AbstractVersion l_sspVersion = l_component.getVersion();
					
					String l_deviceVersionString;
					Type l_resultType;
					String l_resultMessage;

					// An uninitialized entry has no version to compare, so it is shown as OK with
					// an empty device version.
					if(Util.isInitialized(l_fwStored)==false) {
						l_deviceVersionString = "";
						l_resultType = Type.OK;
						l_resultMessage = null;
					}
					else {
						try {
							String l_versionInt = l_fwStored.getVersionInt();
							AbstractVersion l_deviceVersion = AbstractVersion.parse(l_versionInt);
							
							l_resultType = checkFwCompatibility(l_deviceVersion, l_sspVersion, getModel().getServicePack().getHeader().getDownloaderVersion());
							
							l_deviceVersionString = l_deviceVersion.toShortString();
							switch(l_resultType) {
							case WARNING:
								// the warning text is looked up but not shown
								RES.getString("Error.OldFirmware");
								l_resultMessage = null;
								break;
							case FORBIDDEN:
								l_resultMessage = RES.getString("Error.IncompatibleVersion");
								break; 
							case OK:
								l_resultMessage = null;
								break;
							default:
								l_resultMessage = null;
								break;
							}
							
							l_sheetValid = l_sheetValid && (l_resultType!=Type.FORBIDDEN);
						}
						catch (IllegalArgumentException e) {
							l_resultType = Type.WARNING;
							l_deviceVersionString = l_fwStored.getVersionInt();
							l_resultMessage = RES.getString("Error.InvalidVersion");
						}
					}
					

					l_checkResults.add(new CheckResult(l_resultType,
							componentToString(l_fwStored.getIBoard(), l_fwStored.getIComponent()),
							l_deviceVersionString,
							Collections.singletonList(l_sspVersion.toShortString()),
							l_resultMessage));
				}
				
				
				m_panel.setLayout(new GridBagLayout());
				// Clearing first keeps repeated activations from stacking duplicate rows.
				m_panel.removeAll();
				
				GridBagConstraints l_gbc = new GridBagConstraints();
				l_gbc.gridwidth = 1;
				l_gbc.gridheight = 1;
				l_gbc.ipadx = 10;
				l_gbc.ipady = 10;
				
				// Row i holds result i, with the centered icon in column 0 and the left-aligned
				// detail panel in column 1. Reusing one constraints object is fine because
				// GridBagLayout copies it on each add.
				for(int i=0; i<l_checkResults.size(); i++) {
					CheckResult l_checkResult = l_checkResults.get(i);
					
					l_gbc.gridy = i;
					
					l_gbc.gridx = 0;
					l_gbc.anchor = GridBagConstraints.CENTER;
					m_panel.add(new JLabel(l_checkResult.getIcon()), l_gbc);
					
					l_gbc.gridx = 1;
					l_gbc.anchor = GridBagConstraints.WEST;
					m_panel.add(new ResultPanel(l_checkResult), l_gbc);
				}			
				l_completed = true;
			}
			finally {
				// Runs even when a check throws; the sheet is then marked invalid.
				getSheet().setValidated(this, l_sheetValid && l_completed);
			}			
		}
		
		setTitle(RES.getString("CheckVersion.ShwoDeviceInfoTitle"));
		setSubTitle(RES.getString("CheckVersion.ShowDeviceInfoDescription"));
	}
	
	
	/**
	 * For board 2 and component 1 this gives the localized Firmware and Board words, then "2 / ",
	 * then the Component word and "1".
	 */
	private static String componentToString(int iBoard, int iComponent) {
		return RES.getString("CheckVersion.Firmware") + " "
				+ RES.getString("CheckVersion.Board") + " " + iBoard + " / " + RES.getString("CheckVersion.Component") + " " + iComponent;
	}
	
	/**
	 * Converts each hardware range to its string form, keeping the pack's order.
	 */
	private List<String> toString(List<IHwRange> hwNumbers) {
		ArrayList<String> l_ret = new ArrayList<String>();
		for(IHwRange l_range : hwNumbers) {
			l_ret.add(l_range.toString());
		}
		return l_ret;
	}

	/**
	 * compareTo is called with the downloader version as a third argument. Integer.MAX_VALUE gives
	 * FORBIDDEN, any other result of zero or above gives WARNING, and a negative result gives OK.
	 * For example, 0 gives WARNING and -1 gives OK.
	 */
	private Type checkFwCompatibility(AbstractVersion deviceVersion, AbstractVersion sspVersion, AbstractVersion downloaderVersion) {
		if(deviceVersion.compareTo(sspVersion, downloaderVersion)==Integer.MAX_VALUE) {
			return Type.FORBIDDEN;
		}
		else if(deviceVersion.compareTo(sspVersion, downloaderVersion)>=0) {
			return Type.WARNING;
		}
		else {
			return Type.OK;
		}
	}
	
	/**
	 * Returns OK at the first range that contains the device number. If no range matches,
	 * including when the list is empty, the hardware is FORBIDDEN.
	 */
	private Type checkHwCompatibility(HwNumber deviceVersion, List<IHwRange> sspVersions) {
		for(IHwRange l_range : sspVersions) {
			if(l_range.contains(deviceVersion)==true) {
				return Type.OK;
			}
		}
		return Type.FORBIDDEN;
	}
	
	/**
	 * OK when Util.matchProductCode returns a non-empty match; an empty match means FORBIDDEN.
	 */
	private static Type checkDeviceType(String deviceDeviceType, List<String> sspDeviceTypes) {
		return Util.matchProductCode(deviceDeviceType, sspDeviceTypes).isEmpty() ? Type.FORBIDDEN : Type.OK;
	}
	
	
	/**
	 * Among these types only FORBIDDEN invalidates the sheet; WARNING and OK only change the icon
	 * and message shown.
	 */
	enum Type {
		OK,
		WARNING,
		FORBIDDEN;
	}
	
	/**
	 * Holds the data for one displayed row: the type, caption, device value, pack values and a
	 * message that is null when there is nothing to say.
	 */
	private static final class CheckResult {
		
		/**
		 * Loaded once when the class is initialized and shared by every row.
		 */
		private static final ImageIcon ICON_OK = new ImageIcon(RES.getImage("ShowVersions.OK"));
		private static final ImageIcon ICON_WARNING = new ImageIcon(RES.getImage("ShowVersions.Warning"));
		private static final ImageIcon ICON_FORBIDDEN = new ImageIcon(RES.getImage("ShowVersions.Forbidden"));
				
		
		private final Type m_type;
		private final String m_component;
		private final String m_deviceVersion;
		private final List<String> m_sspVersion;
		private final String m_message;

		CheckResult(Type type, String component, String deviceVersion, List<String> sspVersion, String message) {
			m_type = type;
			m_component = component;
			m_deviceVersion = deviceVersion;
			m_sspVersion = sspVersion;
			m_message = message;
		}

		
		/**
		 * Maps each type to its icon; the null branch is reached only when the type is null.
		 */
		Icon getIcon() {
			if(m_type==Type.OK) {
				return ICON_OK;
			}
			else if(m_type==Type.WARNING) {
				return ICON_WARNING;
			}
			else if(m_type==Type.FORBIDDEN) {
				return ICON_FORBIDDEN;
			}
			else {
				return null;
			}
		}
		
		String getComponent() {
			return m_component;
		}

		String getDeviceVersion() {
			return m_deviceVersion;
		}

		List<String> getSspVersion() {
			return m_sspVersion;
		}

		String getMessage() {
			return m_message;
		}

		/**
		 * Gives the type and message only, not the versions.
		 */
		@Override
		public String toString() {
			return m_type + " /// " + m_message;
		}
	}
		
	/**
	 * Lays out one result in four grid rows: a bold caption spanning two columns, the device
	 * caption and value, the pack caption and value, then the message spanning both columns.
	 */
	private final class ResultPanel extends JPanel {
		private final JLabel m_lblComponent;
		private final JLabel m_lblDeviceVersion;
		private final JLabel m_lblSspVersion;
		private final JLabel m_lblMessage;
		
		public ResultPanel(CheckResult result) {
			m_lblComponent = new JLabel();
			m_lblComponent.setFont(m_lblComponent.getFont().deriveFont(Font.BOLD));
			m_lblDeviceVersion = new JLabel();
			m_lblSspVersion = new JLabel();
			m_lblMessage = new JLabel();
			
			m_lblComponent.setText(result.getComponent());
			m_lblDeviceVersion.setText(result.getDeviceVersion());
			m_lblSspVersion.setText(format(result.getSspVersion()));
			// A null message leaves the label empty.
			m_lblMessage.setText(result.getMessage());
			
			layoutComponents();
		}
		
		
		/**
		 * The anchor is set to FIRST_LINE_START before the first add, replacing LINE_START, so
		 * every cell is anchored to the top leading corner. The same constraints object is reused,
		 * since each add copies it.
		 */
		private void layoutComponents() {
			setLayout(new GridBagLayout());

			GridBagConstraints l_constraints;
			
			l_constraints = new GridBagConstraints();
			l_constraints.anchor = GridBagConstraints.LINE_START;
			l_constraints.insets = new Insets(0, 0, 0, 0);			
			
			l_constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			l_constraints.gridwidth = 2;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 0;
			l_constraints.gridy = 0;
			
			add(m_lblComponent, l_constraints);
			
			l_constraints.gridwidth = 1;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 0;
			l_constraints.gridy = 1;
			
			add(new JLabel(RES.getString("CheckVersion.CaptionDevice") + " "), l_constraints);

			l_constraints.gridwidth = 1;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 1;
			l_constraints.gridy = 1;

			add(m_lblDeviceVersion, l_constraints);


			l_constraints.gridwidth = 1;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 0;
			l_constraints.gridy = 2;
			
			add(new JLabel(RES.getString("CheckVersion.CaptionSSP") + " "), l_constraints);

			l_constraints.gridwidth = 1;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 1;
			l_constraints.gridy = 2;

			add(m_lblSspVersion, l_constraints);
			
			l_constraints.gridwidth = 2;
			l_constraints.gridheight = 1;
			l_constraints.gridx = 0;
			l_constraints.gridy = 3;

			add(m_lblMessage, l_constraints);
		}
		
		
		/**
		 * Wraps the items in HTML paragraphs so the label shows each on its own line; for example,
		 * two ranges appear as two stacked lines.
		 */
		private String format(List<String> items) {
			StringBuilder l_ret = new StringBuilder();
			
			l_ret.append("<html>");
			
			for(String l_item : items) {
				l_ret.append("<p>");
				l_ret.append(l_item);
				l_ret.append("</p>");
			}

			l_ret.append("<html>");
			
			return l_ret.toString();
		}
	}

	@Override
	protected void store() {
		
	}
	
	public String getHelpItemId(){
		return null;
	}	
	
	/**
	 * Holds the result grid that load fills and the scroll pane from createLayout displays.
	 */
	private JPanel	m_panel;
	
}
