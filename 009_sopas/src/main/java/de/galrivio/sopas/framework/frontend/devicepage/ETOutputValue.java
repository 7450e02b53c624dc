/*
 * Shows a device parameter's value in a read-only text field followed by a unit label. Numbers can
 * first be multiplied by the value of a resolution parameter and by a fixed correction factor.
 * initialize() reads the arguments, runs the parent setup, connects to the parameter and shows the
 * current value. printValueToGUI() builds the displayed text, and getXML() wraps that text with
 * the label into a print fragment.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.unit.LinearUnit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ETOutputValue extends ETEditField {

	private final static Logger LOG = Logger.getLogger(ETOutputValue.class.getName());

	/** Argument values */
	public static final String KEY_UNITLABEL = "KEY_UNITLABEL"; // text (e.g. "m/s")

	/**
	 * Its value is read as an Integer, not a string.
	 */
	public static final String KEY_TEXTFIELDWIDTH = "KEY_TEXTFIELDWIDTH";

	// parameter name from which the actual resolution is taken and used
	// to multiply in order to get the physical value from the given raw value
	public static final String KEY_PROCRESOLUTION = "KEY_PROCRESOLUTION";

	/**
	 * Its value is cast to Double, so it must be stored as a Double, not as text.
	 */
	public static final String KEY_CORRECTIONFACTOR = "KEY_CORRECTIONFACTOR"; // e.g. "60"

	public static final String KEY_TEXTALIGNMENT = "KEY_TEXTALIGNMENT"; // text (e.g.
	// ETEF_TRAILING|ETEF_LEADING)

	public static final String ETEF_TRAILING = "ETEF_TRAILING";

	public static final String ETEF_LEADING = "ETEF_LEADING";

	public static final String ETEF_CENTER = "ETEF_CENTER";

	/*
	 * ---------------------------------------------------------------- data members
	 * ----------------------------------------------------------------
	 */

	protected int textFieldAlignment;

	/**
	 * Column count used when KEY_TEXTFIELDWIDTH is absent.
	 */
	private static final int DEFAULT_TEXTFIELDWIDTH = 7; // default number of displayed characters

	// in a text

	private static final Dimension GRID_SIZE = new Dimension(2, 1);

	protected String unitText; // holds the unit to be used

	protected int textFieldWidth; // field size on screen

	protected IDeviceParameter procResolution; // reference

	// to parameter thats
	// value is the
	// resolution to use

	protected Double correctionFactor;

	/**
	 * The Label element is written only for a non-null label. The Value element is always written,
	 * and it is empty when the field shows no text.
	 */
	public String getXML() {
		StringBuffer l_xmlBuffer = new StringBuffer();
		String l_strLabel = getLabel();
		String l_strValue;

		if (l_strLabel != null) {
			l_xmlBuffer.append("<Label>");
			l_xmlBuffer.append(StringHelper.escapeXML(l_strLabel));
			l_xmlBuffer.append("</Label>");
		}

		l_strValue = editField.getText();

		l_xmlBuffer.append("<Value>");
		if ((l_strValue != null) && (l_strValue.length() > 0)) {
			l_xmlBuffer.append(StringHelper.escapeXML(l_strValue));
		}
		l_xmlBuffer.append("</Value>");

		if (l_xmlBuffer.length() > 0) {
			// PrintCell is inserted at position 0 before EditElementContrib, so EditElementContrib
			// ends up as the outer element.
			l_xmlBuffer.insert(0, "<PrintCell>");
			l_xmlBuffer.append("</PrintCell>");

			l_xmlBuffer.insert(0, "<EditElementContrib>");
			l_xmlBuffer.append("</EditElementContrib>");
		}

		return l_xmlBuffer.toString();
	}

	/**
	 * to configure GUI components
	 */
	public void adjustLayout() {
		// Fonts grow relative to their current size, e.g. a 12 pt caption becomes 21 pt and a 12
		// pt field becomes 27 pt.
		scaleFont(captionLabel, 1.75f);
		scaleFont(editField, 2.25f);

		// The field is display-only; saveValue() is empty, so nothing typed here would reach the
		// device.
		editField.setEditable(false);
		editField.setBackground(Color.WHITE);
		editField.setColumns(textFieldWidth);
		editField.setHorizontalAlignment(textFieldAlignment);
	}

	/**
	 * reads values from parent (ETEditField) and accesses device object
	 */
	public void initialize() {
		extractValuesFromArguments();

		// Extraction must come first because unitText and correctionFactor come from it. A
		// LinearUnit is built from them only when no unit exists yet, and this happens before the
		// parent initialization runs.
		if (correctionFactor != null && unit == null) {
			unit = new LinearUnit("dummy", unitText, null, correctionFactor, 0.0);
		}

		super.initialize();
		connectToParameter();
		updateValue();
	}

	/**
	 * saves the current value to the device object
	 */
	public void saveValue() {
		/*
		 * NOT USED
		 */
	}

	/** fetch mandatory values from argument list */
	public void extractValuesFromArguments() {
		super.extractValuesFromArguments();

		String l_strAlignment = (String) arguments.getValue(KEY_TEXTALIGNMENT);
		// A missing alignment argument means trailing alignment.
		if (l_strAlignment == null) {
			l_strAlignment = ETEF_TRAILING;
		}

		// Any value other than trailing or center, including ETEF_LEADING and unknown strings,
		// gives LEADING.
		if (l_strAlignment.equals(ETEF_TRAILING)) {
			textFieldAlignment = JTextField.TRAILING;
		} else if (l_strAlignment.equals(ETEF_CENTER)) {
			textFieldAlignment = JTextField.CENTER;
		} else {
			textFieldAlignment = JTextField.LEADING;
		}

		unitText = (String) arguments.getValue(KEY_UNITLABEL);

		// The resolution parameter is looked up only when its name is given; otherwise
		// procResolution is left as it was.
		if (arguments.getValue(KEY_PROCRESOLUTION) != null) {
			procResolution = device.getParameter((String) arguments.getValue(KEY_PROCRESOLUTION));
		}

		correctionFactor = (Double) arguments.getValue(KEY_CORRECTIONFACTOR);

		if (arguments.getValue(KEY_TEXTFIELDWIDTH) != null) {
			textFieldWidth = ((Integer) arguments.getValue(KEY_TEXTFIELDWIDTH)).intValue();
		} else {
			textFieldWidth = DEFAULT_TEXTFIELDWIDTH;
		}
	}

	protected void scaleFont(JComponent comp, float factor) {
		Font oldFont = comp.getFont();
		// The cast truncates: 2.25 * 13 = 29.25 gives a 29 pt font.
		Font newFont = new Font(oldFont.getName(), oldFont.getStyle(),
		        (int) (factor * oldFont.getSize()));
		comp.setFont(newFont);
	}

	public Dimension getGridSize() {
		return GRID_SIZE;
	}

	protected void printValueToGUI(Object newValue) {
		StringBuffer l_output = new StringBuffer(); // temporary buffer for output

		// Only numbers with a format available are scaled and formatted; every other value is
		// shown through toString().
		if ((newValue instanceof Number) && theNumberFormat != null) {
			// format specific data
			double l_nValue = ((Number) newValue).doubleValue(); // the basic value

			try {
				if (null != procResolution) {
					// Example: raw 120, resolution 0.5 and factor 60 give 120 * 0.5 * 60 = 3600.
					// If the resolution read throws TypeCheckException, the warning is logged and
					// the value is shown unscaled.
					l_nValue *= ((Number) procResolution.getValue()).doubleValue();
				}
				if (null != correctionFactor) {
					l_nValue *= correctionFactor.doubleValue();
				}

			} catch (TypeCheckException e) {
				LOG.log(Level.WARNING, e.getMessage());
			}
			// Formatted numbers are always right-aligned, whatever alignment was configured.
			editField.setHorizontalAlignment(JTextField.RIGHT);
			l_output.append(theNumberFormat.format(l_nValue));
		} else {
			l_output.append(newValue.toString());
		}

		// A unit from the parameter helper overwrites unitText itself, so its label is also kept
		// for later updates.
		if (paramHelper != null) {
			IUnit l_unit = paramHelper.getUnit();
			if (l_unit != null) {
				unitText = l_unit.getLabel();
			}
		}

		// The unit follows after one space, e.g. "3600 m/s".
		if (unitText != null) {
			l_output.append(" ");
			l_output.append(unitText);
		}
		editField.setText(l_output.toString());
	}
}
