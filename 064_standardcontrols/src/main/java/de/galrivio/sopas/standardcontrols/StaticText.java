/*
 * Shows a fixed text, taken from resources, as read-only HTML in a JEditorPane wrapped in a
 * left-aligned transparent panel. The text comes from the caption of the ResourceKey property or
 * else from the resource named by the Text property, and a missing pair of both stops
 * initialization with an exception. Plain text is wrapped in HTML that copies the pane's font, and
 * the background is either a named color or fully transparent. A policy listener drives visibility
 * and enabled state, and printing contributes the raw text.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.standardcontrols.common.ControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.PrintUtil;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A static text on the screen. It is a simple decoration without value.
 */
public final class StaticText extends DAControl {
	
	private static final Logger LOG = Logger.getLogger(StaticText.class.getName());
	
	private static final String PROP_TEXT = "Text";
	
	private static final String PROP_RESOURCE_KEY = "ResourceKey";
	
	private static final String PROP_BG_COLOR = "BGColor";
	
	private String m_text = null;
	
	private String m_bgColor = null;
	
	private JEditorPane m_editorPane;
	
	private JPanel m_component;
	
	private final DAControlPolicyListener m_viewConditionListener = new ViewConditionListener();
	
	/**
	 * This class extends DAControl directly, so it keeps its own handler; the no-argument
	 * constructor takes the shared ControlExceptionHandler instance.
	 */
	private final IControlExceptionHandler m_errorHandler;
	
	public StaticText() {
		 m_errorHandler = ControlExceptionHandler.instance();
	}
	
	public StaticText(IControlExceptionHandler errorHandler) {
		 m_errorHandler = errorHandler;
	}

	protected void initializeControl() {
		String l_textKey = getContext().getConfiguration().getProperties().get(PROP_TEXT);
		String l_resourceKey = getContext().getConfiguration().getProperties().get(PROP_RESOURCE_KEY);
		// Both properties missing is logged to the logger and to the handler before
		// IllegalArgumentException is thrown.
		if (l_textKey == null && l_resourceKey == null) {
			LOG.log(Level.SEVERE, "Missing attribute " + PROP_TEXT + ".");
			m_errorHandler.logException(this, getContext(),
					"Missing attribute " + PROP_TEXT + ".");
			throw new IllegalArgumentException("Missing attribute " + PROP_TEXT + ".");
		}
		String l_toolTip = null;
		// ResourceKey takes precedence: with ResourceKey "Intro" the text is read from
		// "Intro.Caption" and the tooltip from "Intro.ToolTip".
		if (l_resourceKey != null) {
			m_text = getContext().getResources().getText(l_resourceKey + ".Caption");
			l_toolTip = getContext().getResources().getText(
					l_resourceKey + ".ToolTip");
		}
		if (m_text == null) {
			m_text = getContext().getResources().getText(l_textKey);
		}
		if (m_text == null) {
			m_text = "";
		}
		// If the background color is not specified, the component background is used.
		m_bgColor = getContext().getConfiguration().getProperties().get(PROP_BG_COLOR);
		if(m_bgColor == null){
			LOG.log(Level.FINEST, "No background has been specified.");
		}

		super.initializeControl();
		
		m_editorPane = new JEditorPane();
		
		// The non-scrolling caret is in place only while the text is set and is swapped back for
		// the original at the end of this method.
		Caret l_previousCaret = m_editorPane.getCaret();
		m_editorPane.setCaret(new DefaultCaret() {
			@Override
			protected void adjustVisibility(Rectangle nloc) {
				// do not make the JEditorPane scroll
			}
		});
		m_editorPane.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 0));
		m_editorPane.setToolTipText(l_toolTip);
		
		m_component = new JPanel(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));
		m_component.add(m_editorPane);
		m_component.setOpaque(false);
		
		m_editorPane.setContentType("text/html");
		
		// Force the HTMLEditorKit to use the ParserDelegator as HTML parser
		m_editorPane.setEditorKit(new HTMLEditorKit() {
			protected javax.swing.text.html.HTMLEditorKit.Parser getParser() {
				try {
					Class<?> c = Class
							.forName("javax.swing.text.html.parser.ParserDelegator");
					return (javax.swing.text.html.HTMLEditorKit.Parser) c
							.newInstance();
				} catch (Throwable e) {
					// Any failure to create ParserDelegator by reflection makes the kit return a
					// null parser.
					return null;
				}
			};
		});
		
		// With a 12-point "Dialog" font the style becomes "body
		// {font-family:Dialog;font-size:12pt}".
		String l_htmlContent = "<html><head><style> body {font-family:"
				+ m_editorPane.getFont().getFamily()
				+ ";font-size:"
				+ (m_editorPane.getFont().getSize()) + "pt} </style></head>";
		
		// The check is case-sensitive, so text starting with "<HTML>" is wrapped again in the
		// generated header.
		if (m_text.indexOf("<html>") >= 0) {
			m_editorPane.setText(m_text);
		} else {
			m_editorPane.setText(l_htmlContent+m_text+"</html>");
		}
		
		m_editorPane.setEditable(false);
		
		// If the background color is not specified, the component background is used.
		if(m_bgColor != null){
			m_editorPane.setBackground(SwingUtil.getColorObjectFromColorName(m_bgColor));
		} else {
			m_editorPane.setOpaque(false);
			// A color with alpha 0, together with opacity off, lets the panel's parent show
			// through.
			m_editorPane.setBackground(new Color(0, 0, 0, 0));
		}
		
		// The listener is registered only after the editor pane exists, because its enabledChanged
		// reads m_editorPane.
		if (getPolicy() != null && getControlPolicyListener() != null) {
			getPolicy().addControlPolicyListener(getControlPolicyListener());
			getPolicy().fireStates();
		}
		
		m_editorPane.setCaret(l_previousCaret);
	}
	
	protected void terminateControl() {
		if (getPolicy() != null && getControlPolicyListener() != null) {
			getPolicy().removeControlPolicyListener(getControlPolicyListener());
		}
		// After this, getComponent returns null, and a later print call passes a null text.
		m_text = null;
		m_editorPane = null;
		m_component = null;

		super.terminateControl();
	}
	
	public JComponent getComponent() {
		return m_component;
	}
	
	protected DAControlPolicyListener getControlPolicyListener() {
		return m_viewConditionListener;
	}
	
	private class ViewConditionListener extends DAControlPolicyListener {

		public void visibleChanged(boolean isVisible) {
			// Unlike enabledChanged, this runs on the caller's thread rather than through
			// SwingUtil.
			getComponent().setVisible(isVisible);
		}

		public void enabledChanged(boolean isEnabled) {
			// Read-only configuration forces the pane disabled whatever the policy says.
			final boolean l_newState = !getContext().getConfiguration().isReadOnly() && isEnabled;
			SwingUtil.invokeThreadSafeDontWait(new Runnable() {
				public void run() {
					m_editorPane.setEnabled(l_newState);
				}
			});
		}
	}
	
	public void buildPrintOutput(StringBuffer outBuffer, List<Image> images) {
		PrintUtil.buildPlaintextContrib(outBuffer, m_text);		
	}
}
