/*
 * Edits an integer value of a number-typed variable with a JSlider whose range comes from the
 * variable's number attributes and whose ticks come from control properties. The range is read in
 * initializeVariables, the properties in initializeControl before the superclass builds the
 * slider, and the mouse and key listeners are attached after it. Device updates move the slider
 * through update; user changes are written only when a left or right mouse button is released, or
 * the left or right arrow key is released, while the slider is not adjusting.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An active slider control.
 */
public final class Slider extends ActiveControl {
	private static final Logger LOG = Logger.getLogger(Slider.class.getName());

	protected static final String PROP_STEP_SIZE = "StepSize";

	protected static final String PROP_MAJOR_TICK_SPACE = "MajorTickSpace";

	protected static final String PROP_SHOW_TICKS = "ShowTicks";
	
	protected static final String PROP_SHOW_LABEL = "ShowLabel";

	private JSlider m_slider;
	
	private int m_stepSize = 0;

	private int m_minValue = 0;

	private int m_maxValue = 0;

	private int m_majorTickSpacing = 0;

	private boolean m_showTicks = false;

	private boolean m_showLabels = false;

	private int m_iOrientation = JSlider.HORIZONTAL;

	private SliderChangeListener m_sliderChangeListener;

	private SliderMouseAdapter m_sliderMouseAdapter;
	
	private SliderKeyboardAdapter m_sliderKeyAdapter;

	public Slider() {
	}

	public Slider(IControlExceptionHandler errorHandler, StrategyFactory factory) {
		super(errorHandler, factory);
	}

	protected void initializeVariables() {
		super.initializeVariables();
		IDANode l_value;
		try {
			l_value = m_strategy.createTemplateNode();
			// Bounds are truncated by intValue, so limits 0.5 and 100.9 give a slider range of 0
			// to 100; on a type error both bounds stay 0.
			m_minValue = l_value.getNumberAttributes().getMinValue().intValue();
			m_maxValue = l_value.getNumberAttributes().getMaxValue().intValue();
		} catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, "Variable is not of type Number");
			m_errorHandler.logException(this, getContext(), "Variable is not of type Number");
		}
	}

	protected void initializeControl() {
		Map<String, String> l_properties = getContext().getConfiguration().getProperties();
		String l_stepSize = l_properties.get(PROP_STEP_SIZE);
		// Missing properties default to a step of 5 and a major spacing of 10; a value that is not
		// an integer makes parseInt throw NumberFormatException.
		m_stepSize = (l_stepSize != null ? Integer.parseInt(l_stepSize) : 5);
		String l_majorTickSpacing = l_properties.get(PROP_MAJOR_TICK_SPACE);
		m_majorTickSpacing = (l_majorTickSpacing != null ? Integer.parseInt(l_majorTickSpacing) : 10);
		// parseBoolean gives true only for "true" in any case, so a missing property turns ticks
		// and labels off.
		m_showTicks = Boolean.parseBoolean(l_properties.get(PROP_SHOW_TICKS));
		m_showLabels = Boolean.parseBoolean(l_properties.get(PROP_SHOW_LABEL));

		super.initializeControl();

		// These listeners need m_slider, so they are added only after the superclass
		// initialization has created it.
		m_sliderMouseAdapter = new SliderMouseAdapter();
		m_slider.addMouseListener(m_sliderMouseAdapter);
		m_sliderKeyAdapter = new SliderKeyboardAdapter();
		m_slider.addKeyListener(m_sliderKeyAdapter);
	}

	protected void terminateControl() {
		if (m_slider != null) {
			if (getPopupMenu() != null) {
				getPopupMenu().unregisterComponent(m_slider);
			}
			if (m_sliderMouseAdapter != null) {
				m_slider.removeMouseListener(m_sliderMouseAdapter);
			}
			if (m_sliderChangeListener != null) {
				m_slider.removeChangeListener(m_sliderChangeListener);
			}
		}
		super.terminateControl();
	}

	protected JComponent createMainComponent() {
		m_slider = new JSlider();
		m_slider.setName(getLabel().getText());
		m_slider.setMinimum(m_minValue);
		m_slider.setMaximum(m_maxValue);
		m_slider.setMajorTickSpacing(m_majorTickSpacing);
		// With snap to ticks on, the minor spacing acts as the step: with minimum 0 and step 5, a
		// drag released near 12 settles at 10.
		m_slider.setMinorTickSpacing(m_stepSize);
		m_slider.setPaintTicks(m_showTicks);
		m_slider.setPaintLabels(m_showLabels);		
		m_slider.setOrientation(m_iOrientation);
		m_slider.setSnapToTicks(true);
		m_slider.setOpaque(false);
		m_sliderChangeListener = new SliderChangeListener();
		m_slider.addChangeListener(m_sliderChangeListener);
		return m_slider;
	}
	
	private void writeValue(Number number) {
		try {
			if (getVariable() != null) {
				// The slider's int is converted to the class of the template node's current
				// number, so the written node keeps the variable's numeric type.
				IDANode l_node = m_strategy.createTemplateNode();
				
				Number l_newValue = DAUtils.convertNumber(number, l_node.getNumber().getClass());
				
				l_node.setNumber(l_newValue);
				m_strategy.write(l_node);
			}
		} catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
			m_errorHandler.logException(this, getContext(), getName(),"Variable is not compatible with Control type.", e);
		} catch (DAException e) {
			LOG.log(Level.SEVERE, "Error writing back the variable value.");
			m_errorHandler.logException(this, getContext(), getName(),"Error writing back the variable value.", e);
		}
	}

	public void update(IDANode value) {
		try {
			// JSlider clamps the value to its range, and the empty change listener means this
			// programmatic change is not written back.
			m_slider.setValue(value.getNumber().intValue());
		} catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, "Variable is not of type Number");
			m_errorHandler.logException(this, getContext(), getName(),"Variable is not of type Number", e);
		}
		layoutOnValueChange();
	}
	
	public boolean checkType(IDANode value) {
		return value.isNumber();
	}
	
	protected String getPrintValue() {
		String l_result = null;
		// Reads the last node held by the superclass rather than the slider, and returns null when
		// that node is not a number.
		if (m_previousNode.isNumber()) {
			try {
				Number l_number = m_previousNode.getNumber();
				l_result = String.valueOf(l_number.intValue());
			} catch (DAInvalidTypeException e) {
				throw new RuntimeException(
						"Internal Error: caught DAInvalidTypeException although we checked the type in advance.");
			}
		}
		return l_result;
	}
	
	private final class SliderMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// The popup is registered on a right click rather than at initialization.
			if (e.getButton() == MouseEvent.BUTTON3) {
				getPopupMenu().registerComponent(m_slider);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)
					&& !m_slider.getValueIsAdjusting()) {
				writeValue(m_slider.getValue());
			}
		}
		
	}
	
	private final class SliderKeyboardAdapter extends KeyAdapter {
		
		public void keyReleased(KeyEvent e) {
			// Only the left and right arrows write; other keys that move the slider change it
			// without a write.
			if ((e.getKeyCode() == KeyEvent.VK_LEFT
					|| e.getKeyCode() == KeyEvent.VK_RIGHT)
					&& !m_slider.getValueIsAdjusting()) {
				writeValue(m_slider.getValue());
			}
		}
	};

	private final class SliderChangeListener implements ChangeListener {
		/**
		 * Left empty, so values passed through during a drag are never written; writes happen only
		 * from the mouse and key adapters.
		 */
		public void stateChanged(ChangeEvent changeEvent) {
		}
	}
}
