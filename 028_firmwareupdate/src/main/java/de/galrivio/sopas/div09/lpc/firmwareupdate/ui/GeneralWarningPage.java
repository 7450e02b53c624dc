package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Wizard page that blocks going on until the user ticks the confirmation checkbox. It has nothing
 * to load or store; the checkbox is its only state.
 */
final class GeneralWarningPage extends AbstractPropertyPage {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GeneralWarningPage.class);

	// defines the standard height of the scrollbars
	private static final int SCROLLBAR_PREF_HEIGHT = 180;

	/**
	 * Created in createControls and used by createLayout, load and validateControls, so
	 * createControls must run before any of them.
	 */
	private JCheckBox m_chkConfirmed;
	
	public GeneralWarningPage() {
		// empty constructor
	}
	
	@Override
	protected void createControls() {
		// Checkbox to confirm the "I have read..."-message
		m_chkConfirmed = new JCheckBox(RES.getString("GeneralWarning.Confirm"));

		// register checkbox to enable validation mechanism of the property sheet
		registerValidatedControl(m_chkConfirmed);
	}

	@Override
	protected void createLayout() {
		// property sheet title/subtitle
		setTitle(RES.getString("GeneralWarning.Title"));
		setSubTitle(RES.getString("GeneralWarning.SubTitle"));

		// standard layout is GridBagLayout
		setLayout(new GridBagLayout());

		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);
		l_constraints.fill = GridBagConstraints.NONE;
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		// This overrides the NONE set a few lines above, so the icon cell fills in both
		// directions.
		l_constraints.fill = GridBagConstraints.BOTH;
		this.add(new JLabel(new ImageIcon(RES.getImage("GeneralWarning.Warning"))), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		JTextPane l_textArea = new JTextPane();
		l_textArea.setEditable(false);

		// Create a scrollpane for the area
		JScrollPane l_ScrollPane = new JScrollPane(l_textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// limit the preferred height of the scroll pane
		l_ScrollPane.setPreferredSize(new Dimension(l_ScrollPane.getPreferredSize().width, SCROLLBAR_PREF_HEIGHT));

		// append the text to the text area
		l_textArea.setText(RES.getString("GeneralWarning.Text"));
		this.add(l_ScrollPane, l_constraints);

		// Second row. A gridwidth of 2 lets the checkbox span both the icon column and the text
		// column.
		l_constraints.gridwidth = 2;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		this.add(m_chkConfirmed, l_constraints);
	}

	@Override
	protected void load() {
		// not needed
	}

	@Override
	public void load(int reason) {
		super.load(reason);
		
		// when entering the property sheet always reset the checkbox to
		// unchecked
		if (reason == REASON_PAGE_ACTIVATE) {
			// Validation reads only this box, so clearing it blocks the page again until the user
			// confirms once more on this pass.
			m_chkConfirmed.setSelected(false);
		}
	}

	@Override
	protected void store() {
		// not needed
	}

	public String getHelpItemId() {
		return null;
	}

	@Override
	protected boolean validateControls() {
		// the only control is the checkbox, therefore return true if the
		// checkbox is selected
		return m_chkConfirmed.isSelected();
	}

}
