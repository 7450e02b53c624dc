/*
 * Builds a login page for the firmware download wizard: an editable user level combo, a password
 * field and a login button, placed in a two-row grid with the button under the fields.
 * createControls makes the widgets and createLayout adds them, so the fields must exist before
 * layout runs or null components would be added. load and store add nothing beyond the base class.
 */
package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

final class LoginPage extends AbstractFwDownloadPage {
	private static final long serialVersionUID = -7551097729117569570L;
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoginPage.class);
	/**
	 * Column count given to the JPasswordField: it sets the preferred width, not a limit on how
	 * many characters may be typed.
	 */
	private static final int PASSWORD_LENGTH = 12;

	private JComboBox<?> m_cmbUserLevel;
	private JPasswordField m_txtPassword;
	private JButton m_btnLogin;

	public LoginPage(final InternalModel model) {
		super(model);
	}

	@Override
	protected void createControls() {
		m_cmbUserLevel = new JComboBox<Object>();
		// The combo is created with no items, so being editable is what lets a level be entered at
		// all.
		m_cmbUserLevel.setEditable(true);
		m_txtPassword = new JPasswordField(PASSWORD_LENGTH);
		// The button takes its text from LoginAction's name, read from the resource bundle.
		m_btnLogin = new JButton(new LoginAction());
	}

	@Override
	protected void createLayout() {
		setTitle(RES.getString("Login.Title"));
		setSubTitle(RES.getString("Login.SubTitle"));

		setLayout(new GridBagLayout());

		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		// One constraints object is reused for every add; GridBagLayout copies the constraints on
		// add, so each block below sets every field it needs again.
		l_constraints.insets = new Insets(10, 10, 10, 10);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Login.Userlevel")), l_constraints);

		// Width 2 makes the combo span columns 1 and 2 beside its label in column 0.
		l_constraints.gridwidth = 2;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_cmbUserLevel, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Login.Password")), l_constraints);

		l_constraints.gridwidth = 2;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_txtPassword, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		// Column 1, row 2 puts the button under the input fields, one column wide.
		l_constraints.gridx = 1;
		l_constraints.gridy = 2;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_btnLogin, l_constraints);
	}

	@Override
	protected void load() {
	}

	@Override
	public void load(final int reason) {
		super.load(reason);
	}

	@Override
	protected void store() {
	}

	private final class LoginAction extends AbstractAction {
		private static final long serialVersionUID = -4017132630286851380L;

		LoginAction() {
			// The resource string becomes the action's name, which JButton shows as its label.
			super(RES.getString("Login.Login"));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
		}
	}

}
