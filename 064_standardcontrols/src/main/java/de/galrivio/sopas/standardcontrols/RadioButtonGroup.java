/*
 * Shows one radio button per choice of a choice-typed variable and keeps the selection and the
 * variable in step in both directions. In initialization, an EnumModel is built from the context
 * resources before the superclass runs, and the buttons are wired up afterwards. Updates from the
 * device arrive through update or the model's choiceChanged; both go to setFieldValue, which
 * lowers the propagation flag while it selects. A user click reaches RadioButtonActionListener,
 * which maps the button text back to its choice and hands it to the model. Visibility and enabled
 * state come from the policy listener.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.EnumModel;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IEnumModelListener;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A group of radio buttons.
 */
public final class RadioButtonGroup extends ActiveControl {

	private static final Logger LOG = Logger.getLogger(RadioButtonGroup.class
			.getName());

	/**
	 * Created at the start of initializeControl and needed by createMainComponent, so the model
	 * must exist before the superclass initialization runs.
	 */
	private EnumModel m_model;

	private JPanel m_component;

	/**
	 * Stays null until createMainComponent runs; terminateControl checks for null so it still
	 * works when the buttons were never built.
	 */
	private Map<IDAChoice, JRadioButton> m_buttons = null;

	private ButtonGroup m_buttonGroup;

	private ActionListener m_radioButtonActionListener;

	private final IEnumModelListener m_enumListener;

	private final DAControlPolicyListener m_radioButtonViewConditionListener;

	private boolean m_bPropagateSelectionChanges = true; // ensures that a
															// propagated
															// change will not
															// be written back
															// to the node.

	public RadioButtonGroup() {
		m_enumListener = new EnumModelListener();
		m_radioButtonViewConditionListener = new RadioButtonViewConditionListener();
	}

	public RadioButtonGroup(IControlExceptionHandler errorHandler,
			StrategyFactory factory) {
		super(errorHandler, factory);

		m_enumListener = new EnumModelListener();
		m_radioButtonViewConditionListener = new RadioButtonViewConditionListener();
	}

	/**
	 * The model listener is added here, before the superclass runs, so choice changes already
	 * reach setFieldValue once the buttons exist.
	 */
	protected void initializeControl() {
		IDAResources l_resources = getContext().getResources();
		DefaultEnumAccess l_enumAccess = new DefaultEnumAccess(l_resources);
		m_model = new EnumModel(l_enumAccess);
		m_model.addEnumModelListener(m_enumListener);

		super.initializeControl();

		getPopupMenu().registerComponent(m_component);

		// At this point m_buttons and m_radioButtonActionListener must already have been set by
		// createMainComponent, or this loop fails on null.
		for (Map.Entry<IDAChoice, JRadioButton> l_entry : m_buttons.entrySet()) {
			JRadioButton l_radio = l_entry.getValue();
			l_radio.addActionListener(m_radioButtonActionListener);
			getPopupMenu().registerComponent(l_radio);
		}
	}

	protected void terminateControl() {
		if (getPopupMenu() != null && m_component != null) {
			getPopupMenu().unregisterComponent(m_component);
		}
		if (m_buttons != null) {
			for (Map.Entry<IDAChoice, JRadioButton> l_entry : m_buttons.entrySet()) {
				JRadioButton l_radio = l_entry.getValue();
				if (l_radio != null && getPopupMenu() != null) {
					getPopupMenu().unregisterComponent(l_radio);
				}
				// Action listeners are removed only when the shared listener was created, and
				// popup registration is undone for each non-null button.
				if (m_radioButtonActionListener != null) {
					l_radio.removeActionListener(m_radioButtonActionListener);
				}
			}
		}
		if (m_model != null && m_enumListener != null) {
			m_model.removeEnumModelListener(m_enumListener);
		}
		super.terminateControl();
	}

	protected JComponent createMainComponent() {

		m_buttons = new HashMap<IDAChoice, JRadioButton>();
		m_buttonGroup = new ButtonGroup();
		m_component = new JPanel();
		m_component.setOpaque(false);
		m_radioButtonActionListener = new RadioButtonActionListener();

		IDAChoice[] l_choices = m_model.getChoices();
		// One row per choice in a single column; with no choices rows is 0, which GridLayout
		// accepts because columns is 1.
		m_component.setLayout(new GridLayout(l_choices.length, 1));
		for (int i = 0; i < l_choices.length; i++) {
			JRadioButton l_button = new JRadioButton(m_model
					.getLabelForChoice(l_choices[i]));
			// For a control labelled "Mode" and a choice labelled "Auto", the button name becomes
			// "Mode_Auto_NEW".
			l_button.setName(getLabel().getText() + "_" + l_button.getText()
					+ "_NEW");
			l_button.setOpaque(false);
			m_buttons.put(l_choices[i], l_button);
			m_buttonGroup.add(l_button);
			m_component.add(l_button);
		}
		return m_component;
	}

	public void update(IDANode value) {
		try {
			// A node that is not a choice is logged and leaves the current selection as it was.
			IDAChoice l_choice = value.getChoice();
			setFieldValue(l_choice);
		} catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, "Variable is not of type Choice");
			m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type Choice", e);
		}
	}
	
	public boolean checkType(IDANode value) {
		return value.isChoice();
	}

	/**
	 * A choice that is not one of the keys the buttons were built from yields no button, and the
	 * selection is cleared.
	 */
	private void setFieldValue(IDAChoice choice) {
		// The flag is lowered around the selection change so that a listener seeing it does not
		// write the value back to the node; it is raised again before layout.
		JRadioButton l_radio = m_buttons.get(choice);
		m_bPropagateSelectionChanges = false;
		if (l_radio != null) {
			l_radio.setSelected(true);
		} else {
			m_buttonGroup.clearSelection();
		}
		m_bPropagateSelectionChanges = true;
		layoutOnValueChange();
	}

	protected DAVariableListener getVariableListener() {
		return m_model.getVariableListener();
	}

	protected String getPrintValue() {
		// Only one button of the ButtonGroup can be selected, so the first selected entry found
		// gives the label; after clearSelection none is selected and the empty string is returned.
		for (Map.Entry<IDAChoice, JRadioButton> l_entry : m_buttons.entrySet()) {
			JRadioButton l_radio = l_entry.getValue();
			if (l_radio.isSelected()) {
				return m_model.getLabelForChoice(l_entry.getKey());
			}
		}
		return ""; // no option active? strange..
	}
	
	@Override
	protected DAControlPolicyListener getControlPolicyListener() {
		return m_radioButtonViewConditionListener;
	}
	
	private final class RadioButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent actionEvent) {
			// Swing gives a button's text as its action command when none is set, so the text is
			// matched against each button; if several choices share a label, each match is passed
			// on in turn, in HashMap order.
			if (m_bPropagateSelectionChanges) {
				String l_command = actionEvent.getActionCommand();
				for (Map.Entry<IDAChoice, JRadioButton> l_entry : m_buttons
						.entrySet()) {
					if (l_entry.getValue().getText().equals(l_command)) {
						m_model.setSelectedChoice(l_entry.getKey());
					}
				}
			}
		}
	}

	private final class EnumModelListener implements IEnumModelListener {

		/**
		 * Buttons are built once in createMainComponent, so a change in the available choices does
		 * not rebuild them.
		 */
		public void availableChoicesChanged(IDAChoice[] choices) {
		}

		public void choiceChanged(IDAChoice choice) {
			setFieldValue(choice);
		}
	}

	private class RadioButtonViewConditionListener extends
			DAControlPolicyListener {

		public void visibleChanged(final boolean isVisible) {
			SwingUtil.invokeThreadSafeDontWait(new Runnable() {
				public void run() {
					getComponent().setVisible(isVisible);
				}
			});
		}

		@Override
		public void enabledChanged(boolean isEnabled) {
			// Read-only configuration overrides the policy: with isEnabled true and read-only set,
			// every button is disabled.
			final boolean l_newState = !getContext().getConfiguration()
					.isReadOnly()
					&& isEnabled;
			SwingUtil.invokeThreadSafeDontWait(new Runnable() {
				public void run() {
					for (Map.Entry<IDAChoice, JRadioButton> l_entry : m_buttons
							.entrySet()) {
						JRadioButton l_radio = l_entry.getValue();
						l_radio.setEnabled(l_newState);
					}
				}
			});
		}
	}
}
