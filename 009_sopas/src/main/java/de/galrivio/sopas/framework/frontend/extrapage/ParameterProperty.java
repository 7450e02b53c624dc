/*
 * Presents one device parameter as a row of the property tree. The row's name is the device's
 * localized name for the parameter, its value is an empty string, and it reports itself read-only.
 * When an edit is accepted, the typed text is parsed by the parameter's type and written to the
 * device through the writer taken from the application context. A parse error is shown in the
 * shared error label instead.
 */
package de.galrivio.sopas.framework.frontend.extrapage;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParameterProperty extends Property {
	private IDeviceObject device;
	private IDeviceParameter parameter;
	private JLabel errorLabel;
	private IParameterWriter pw;
	
	public ParameterProperty(IDeviceObject device, IDeviceParameter parameter, JLabel errorLabel) {
		this.device = device;
		this.parameter = parameter;
		this.errorLabel = errorLabel;
		pw = (IParameterWriter) AppContext.getBean("ParameterWriter"); 
	}
	
	public String getName() {
		return DeviceUtils.getLocalizedParameterName(device, parameter.getFullName());	
	}

	public Object getValue() {
		return "";
	}

	public Component getEditor() {
		// Clears any message left by an earlier failed parse before a new editor is built.
		errorLabel.setText("");
		
		JTextField editor = new JTextField((String)getValue());
		Dimension minSize = editor.getPreferredSize();
		// Makes the field four times the preferred width it computed for its initial text.
		minSize.width *= 4;
		editor.setPreferredSize(minSize);
				
		return editor;
	}

	public void acceptValueFromEditor(Component editor)  {
		try {
			// This requires the parameter to implement IParameter and the editor to be a
			// JTextField. Only TypeCheckException is caught here, so any other failure goes to the
			// caller.
			Object v = ((IParameter)parameter).getType().fromString(((JTextField)editor).getText()); 
			pw.writeParameter(device, parameter, null, v, null);
		} catch (TypeCheckException e) {
			errorLabel.setText(e.getLocalizedMessage());
		}
	}

	public boolean isEditable() {
		return false; // parameters are shown read-only in the tree
	}
}
