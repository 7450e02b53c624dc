package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.DefaultStringParameterHelper;
import de.galrivio.sopas.utils.Assert;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Implementation of a slider element for user interactions.
 *
 */
public class ETSlider extends ETEditElement {

	private static final transient Logger LOG = Logger.getLogger(ETSlider.class.getName());

	private static final String PARAMETER_POSTFIX = "_DeviceParameter";

	private static final String LOCATION_POSTFIX = "_Location";

	/**
	 * Binding to device parameter. Read together with parameter helper postfix its location in XML
	 * definition file (xml.key = argument key)
	 * 
	 */
	public static final String BEANARGUMENT_SLIDER_VALUE = "Parameter";

	/**
	 * Minimal distance between two ticks. 
	 * Binding to resource xml.
	 */
	private static final String KEY_MINOR_TICK_SPACING = "KEY_MINOR_TICK_SPACING";

	/**
	 * Value of each major tick. 
	 * Binding to resource xml.
	 */
	private static final String KEY_MAJOR_TICK_SPACING = "KEY_MAJOR_TICK_SPACING";


	/**
	 * Determines whether ticks are shown or not. 
	 * Binding to resource xml.
	 */
	private static final String KEY_SHOW_TICKS = "KEY_SHOW_TICKS";
	
	/**
	 * Determines whether explanation labels are shown or not. 
	 * Binding to resource xml.
	 */
	private static final String KEY_SHOW_LABELS = "KEY_SHOW_LABELS";
	
	/**
	 * A single instance lets terminate remove exactly the listener that initialize added.
	 */
	private final MouseListener mouseListener = new MouseListener();

	/** argument values */

	/** the name of the parameter (argument value) */
	private String m_argParameterName;

	/** the location of the parameter (argument value) */
	private String m_argParameterLocation;

	/** reference to parameter helper for proper handling of the parameter */
	private StringParameterHelper m_parameterHelper;

	/** caption label of the slider */
	private JLabel m_captionLabel;

	/** reference to the slider element */
	private JSlider m_slider;

	/** minimum slider value, taken from the parameter helper */
	private int m_iMinValue = 0;

	/** maximum slider value, taken from the parameter helper */
	private int m_iMaxValue = 100;

	/** @see KEY_MAJOR_TICK_SPACING */
	private int m_iMajorTickSpacing = 10;

	/** @see KEY_MINOR_TICK_SPACING */
	private int m_iMinorTickSpacing = 5;

	/** @see KEY_SHOW_TICKS */
	private boolean m_bShowTicks = true;

	/** @see KEY_SHOW_LABELS */
	private boolean m_bShowLabels = true;

	/** orientation of the slider element "0" = Horizontal; "1" = Vertical */
	private int m_iOrientation = 0;

	/** default constructor */
	public ETSlider() {
		super();
		// The slider is created here, not in initialize, so enableEditElement, getXML and
		// terminate always have an instance.
		m_slider = new JSlider();
	}

	public void initialize() {
		// Arguments must be read first because the parameter name and location are needed below.
		extractValuesFromArguments();
		super.initialize();

		this.parameter = device.getParameter(m_argParameterName);
		m_parameterHelper =
		        createParameterHelper(device, parameter, m_argParameterLocation);
		
		// The helper's minimum and maximum must be Strings holding decimal integers. Otherwise the
		// cast or parseInt throws.
		m_iMinValue = Integer.parseInt((String)m_parameterHelper.getMinValue());
		m_iMaxValue = Integer.parseInt((String)m_parameterHelper.getMaxValue());

		// Removed again in terminate. Without that, the listener keeps this element reachable from
		// the parameter.
		this.parameter.addParameterListener(this);

		m_captionLabel = new JLabel(this.label);
		m_captionLabel.setHorizontalAlignment(JLabel.LEFT);
		add(m_captionLabel);

		m_slider.setName(this.getLabel());
		m_slider.setMinimum(m_iMinValue);
		m_slider.setMaximum(m_iMaxValue);
		m_slider.setMajorTickSpacing(m_iMajorTickSpacing);
		m_slider.setMinorTickSpacing(m_iMinorTickSpacing);
		m_slider.setPaintTicks(m_bShowTicks);
		m_slider.setPaintLabels(m_bShowLabels);
		// The values 0 and 1 match JSlider.HORIZONTAL and JSlider.VERTICAL.
		m_slider.setOrientation(m_iOrientation);
		// A released thumb snaps to the tick marks, so saved values follow the configured tick
		// spacing.
		m_slider.setSnapToTicks(true);
		m_slider.addMouseListener(mouseListener);
		m_slider.addKeyListener(mouseListener);
		add(m_slider);

		// set initial to parameter value
		updateValue(null);

		// With an enable condition, the condition-based provider drives the enabled state;
		// otherwise the parameter's own status provider does.
		if (enableCondiName != null) {
			ICondition l_enableCondi = device.getCondition(enableCondiName);
			this.statusProvider = new CondiStatusProvider(this, this.parameter,
			        this.device, l_enableCondi);
		} else {
			this.parameterStatusProvider = new StatusProvider(this, this.parameter,
			        this.device);
		}
	}

	/** fetch mandatory values from argument list */
	public void extractValuesFromArguments() {
		super.extractValuesFromArguments();

		// The keys are "Parameter_DeviceParameter" and "Parameter_Location".
		m_argParameterName = (String) arguments
		        .getValue(BEANARGUMENT_SLIDER_VALUE + PARAMETER_POSTFIX);
		m_argParameterLocation = (String) arguments
		        .getValue(BEANARGUMENT_SLIDER_VALUE + LOCATION_POSTFIX);

		// if location is not set set it to ""
		if (m_argParameterLocation == null) {
			// A missing location becomes the empty string.
			m_argParameterLocation = "";
		}

		String l_strMajTickSp = (String) arguments.getValue(KEY_MAJOR_TICK_SPACING);
		// Both tick spacings are mandatory, because parseInt throws NumberFormatException on null
		// or non-numeric text.
		m_iMajorTickSpacing = Integer.parseInt(l_strMajTickSp);

		String l_strMinTickSp = (String) arguments.getValue(KEY_MINOR_TICK_SPACING);
		m_iMinorTickSpacing = Integer.parseInt(l_strMinTickSp);

		String l_strShowTicks = (String) arguments.getValue(KEY_SHOW_TICKS);
		// parseBoolean yields false for null or anything other than "true" (any case), so missing
		// keys hide ticks and labels despite the field defaults.
		m_bShowTicks = Boolean.parseBoolean(l_strShowTicks);

		String l_strShowLabels = (String) arguments.getValue(KEY_SHOW_LABELS);
		m_bShowLabels = Boolean.parseBoolean(l_strShowLabels);

	}

	@Override
	public void terminate() {
		// Undoes the registrations from initialize before the parent terminates.
		m_slider.removeMouseListener(mouseListener);
		m_slider.removeKeyListener(mouseListener);
		this.parameter.removeParameterListener(this);
		super.terminate();
	}

	@Override
	public void addActionListener(ActionListener actionListener) {
		// dummy - won't do
	}

	@Override
	protected void enableEditElement(boolean state) {
		this.m_slider.setEnabled(state);
	}

	@Override
	public Dimension getGridSize() {
		return new java.awt.Dimension(2, 1); // width: 2, height: 1
	}

	@Override
	protected void saveValue() {
		try {
			// The value is written as a decimal string. A false return and a ParseException are
			// both only logged, and the relayout below runs either way.
			if (!m_parameterHelper.setStringValue(Integer.toString(m_slider
			        .getValue()))) {
				LOG.log(Level.SEVERE, "can't write parameter");
			}
		} catch (ParseException e) {
			LOG.log(Level.SEVERE, "can't write parameter");
		}
		LOG.log(Level.FINE, "new value: " + m_slider.getValue());
		layoutOnValueChange();
	}

	@Override
	protected void updateValue(Object newValue) {
		try {
			// The argument is ignored. The slider always re-reads the current value from the
			// helper, which must be a Number.
			m_slider.setValue(((Number) (m_parameterHelper.getParameterValue()))
			        .intValue());
		} catch (TypeCheckException e) {
			LOG.log(Level.SEVERE, "TypeCheckException on updating parameter value");
		}
	}

	@Override
	public String getXML() { // create XML string for print action
		StringBuffer l_xmlBuffer = new StringBuffer();
		String l_strLabel = getLabel();

		if (l_strLabel != null) {
			l_xmlBuffer.append("<Label>");
			l_xmlBuffer.append(StringHelper.escapeXML(l_strLabel));
			l_xmlBuffer.append("</Label>");
		}

		l_xmlBuffer.append("<Value>");
		l_xmlBuffer.append(Integer.toString(m_slider.getValue()));
		l_xmlBuffer.append("</Value>");

		if (l_xmlBuffer.length() > 0) {
			l_xmlBuffer.insert(0, "<PrintCell>");
			l_xmlBuffer.append("</PrintCell>");

			l_xmlBuffer.insert(0, "<EditElementContrib>");
			l_xmlBuffer.append("</EditElementContrib>");
		}

		return l_xmlBuffer.toString();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// empty - not used
	}

	@Override
	public void focusLost(FocusEvent e) {
		// empty - not used
	}

	@Override
	protected void initPopupMenu() {
		// Only force to initialize the popup menu of the parent element
		super.initPopupMenu();
	}

	private static StringParameterHelper createParameterHelper(IDeviceObject device,
	        IDeviceParameter parameter, String location) {
		IParameterWriter l_parameterWriter = (IParameterWriter) AppContext
		        .getBean("ParameterWriter");
		// Without a ParameterWriter bean, the assertion fails and no helper is built.
		Assert.evalAssertion(l_parameterWriter != null,
		        "Could not create parameter writer");
		return new DefaultStringParameterHelper(l_parameterWriter, device, parameter,
		        location, null, null);
	}

	private class MouseListener extends MouseAdapter implements KeyListener {

		@Override
		public void mouseReleased(MouseEvent e) {
			// Writes once the drag has finished. Keyboard moves are written on key release below.
			if (!m_slider.getValueIsAdjusting()) {
				saveValue();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (!m_slider.getValueIsAdjusting()) {
				saveValue();
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// empty - not used
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// empty - not used
		}
	}
}
