/*
 * Reads the output values of a device method call and shows each one as a caption/value row in a
 * Swing panel. initialize() gets the active device through the ViewControllerHost bean, takes the
 * method name from the arguments and reads values from that method's ".MethodResult" parameter at
 * the locations named in the arguments. Locations and captions come either from the plain keys or
 * from numbered keys starting at index 0. setArguments must run before initialize, because
 * initialize reads the arguments right away.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple dialog displaying all output parameter values of a method call
 */

public class SimpleMethodResultDialog extends JPanel implements IViewElement {

	public IViewElement parentView = null;

	public final static String METHOD_RESULT_DIALOG_TITLE = "KEY_RESULT_TITLE_RES";
	public final static String METHOD_RESULT_DIALOG_LABEL = "KEY_RESULT_VALUE_RES";
	public final static String METHOD_RESULT_DIALOG_LOCATION = "KEY_RESULT_LOCATION";
	/**
	 * Numbered keys are built as prefix + index + suffix, so index 2 gives "KEY_RESULT2_VALUE_RES"
	 * for the caption and "KEY_RESULT2_LOCATION" for the location.
	 */
	public final static String METHOD_RESULT_DIALOG_begin = "KEY_RESULT";
	public final static String METHOD_RESULT_DIALOG_LABEL_end = "_VALUE_RES";
	public final static String METHOD_RESULT_DIALOG_LOCATION_end = "_LOCATION";
	private INamedValues arguments = null;
	private INamedValues results = null;
	private String name = null;
	private String label = null;
	private String helpID = "";

	public void setParentView(IViewElement viewElem) {
		parentView = viewElem;
	}

	public IViewElement getParentView() {
		return parentView;
	}

	/**
	 * Holds the two labels of one displayed row: the caption and the value read from the result
	 * register.
	 */
	private static class LabelSet {
		public LabelSet(String location, String label, String value) {
			this.label = new JLabel(label);
			this.value = new JLabel(value);
		}
		public JLabel label;
		public JLabel value;
	}

	/**
	 * The cast assumes that any value stored under the numbered key is a String.
	 */
	private String try2GetLabel(int index) {
		return (String) getArguments().getValue(METHOD_RESULT_DIALOG_begin + index + METHOD_RESULT_DIALOG_LABEL_end);
	}

	private String try2GetLocation(int index) {
		return (String) getArguments().getValue(METHOD_RESULT_DIALOG_begin + index + METHOD_RESULT_DIALOG_LOCATION_end);
	}

	private Vector<LabelSet> locSetVector = null;

	@Override
	public void initialize() {
		// A new vector on every call keeps a repeated initialize from adding rows twice.
		locSetVector = new Vector<LabelSet>();
		ViewControllerHost viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		IDeviceObject dev = viewControllerHost.getViewController().getActiveDevice();
		String methodName = (String) this.getArguments().getValue("KEY_DEVICEMETHOD_DeviceMethod");
		IDeviceParameter resultRegister = dev.getParameter(methodName + ".MethodResult");
		String l_label = (String) this.getArguments().getValue(METHOD_RESULT_DIALOG_LABEL);

		// try the simple version first
		String location = (String) this.getArguments().getValue(METHOD_RESULT_DIALOG_LOCATION);
		// If the plain location key is missing, the numbered scheme at index 0 takes over, and the
		// caption is taken from the matching index as well.
		if (location == null) {
			location = try2GetLocation(0);
			l_label = try2GetLabel(0);
		}

		try {
			if (location != null) {
				locSetVector.add(new LabelSet(location, l_label, resultRegister.getValue(location).toString()));
			}
			// The probed index is the current row count, so rows stay contiguous. With keys for
			// indices 0 and 1 only, the fallback adds index 0, the loop adds 1, then probes 2,
			// gets no location and stops. If the plain key was used, the first probe is index 1.
			do {
				location = try2GetLocation(locSetVector.size());
				l_label = try2GetLabel(locSetVector.size());
				if (location != null) {
					locSetVector.add(new LabelSet(location, l_label, resultRegister.getValue(location).toString()));
				}
			} while (location != null);
		} catch (TypeCheckException e1) {
			e1.printStackTrace();
		}

		// Clears the panel so that a repeated initialize rebuilds the layout instead of stacking a
		// second copy.
		this.removeAll();
		setLayout(new BorderLayout());

		JPanel titlePanel = new JPanel();
		add(titlePanel, BorderLayout.NORTH);
		JPanel panel = new JPanel(new FlowLayout());
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.LINE_START;
		// The heading depends on whether any result rows were found.
		if (locSetVector.size() > 0)
		{
			titlePanel.add(new JLabel(FrontendResources.getText("TOOL_DEV_METHOD_RETURNED_VALUES")));
		}
		else
		{
			titlePanel.add(new JLabel(FrontendResources.getText("TOOL_DEV_METHOD_RETURNED")));
		}
		for (int i = 0; i < locSetVector.size(); ++i) {
			LabelSet set = locSetVector.elementAt(i);

			// The caption sits in column 0 with no stretch, and the value takes the rest of the
			// row with weightx 1, so any extra width goes to the values.
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panel.add(set.label, c);
			c.gridx = GridBagConstraints.RELATIVE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(set.value, c);
		}
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Set only after the layout is built. terminate() clears it again.
		m_bInitialized = true;
	}

	private boolean m_bInitialized;

	public boolean isInitialized() {
		return m_bInitialized;
	}

	@Override
	public String getCurrentHelpID() {
		if (helpID != null) {
			return helpID;
		} else {
			return parentView.getCurrentHelpID();
		}
	}

	@Override
	public void setDevice(IDeviceObject deviceObject) {

	}

	@Override
	public void terminate() {
		m_bInitialized = false;
	}

	@Override
	public void setEnvironment() {
		// nothing
	}

	@Override
	public java.awt.Dimension getDimension() {
		return this.getSize();
	}

	@Override
	public INamedValues getArguments() {
		return arguments;
	}

	@Override
	public void setArguments(INamedValues param) {
		arguments = param;
	}

	@Override
	public INamedValues getResults() {
		return results;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
