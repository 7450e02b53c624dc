/*
 * A DAControl base that places a label, a main component, an optional info component and an
 * optional unit in a transparent panel framed by a state-coloured border. initializeControl reads
 * the caption side, builds and fills the panel, creates the popup menu, then registers the border
 * listener and the view listener with the policy, and finally fires the current states. initialize
 * attaches the popup menu to the panel when one exists, so the panel is highlighted while the menu
 * is active. terminateControl removes the listeners and the popup menu and empties the panel
 * before calling the superclass.
 */
package de.galrivio.sopas.control.api.util;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.DAPopupMenuListener;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.device.api.IDAVariable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Eine Implementierung von <code>DAControl</code>, die ein Kontextmenü über dem Control bietet
 * Diese Implementierung besitzt ein Label und eine Main-Component, die von den entsprechenden Abstrakten Methoden aufgebaut wird
 * 
 * Dem Control kann ein "CaptionAnchor" Parameter mitgegeben werden.
 * Dieser beschreibt, auf welcher Seite des Controls das Label gerendert wird. Gerendert werden kann nur auf "LEFT" und "RIGHT"
 */
public abstract class DADefaultControl extends DAControl {

    private static final Logger LOG = Logger.getLogger(DADefaultControl.class.getName());
    
	protected static final String PROP_VARIABLE_NAME = "variable.name";
	protected static final String PROP_VARIABLE_PATH = "variable.path";
	
	protected final static Dimension GRID_SIZE_WITH_UNIT = new Dimension(3, 1); 
	protected final static Dimension GRID_SIZE_WITHOUT_UNIT = new Dimension(2,1);
	
	public static final String PROP_CAPTION_ANCHOR = "CaptionAnchor";

	/**
	 * Masking with 0x80FFFFFF keeps the RGB part and sets alpha to 0x80. For example, 0xFF3399FF
	 * becomes 0x803399FF, about half transparent. The colour is read once from the look and feel
	 * when the class loads.
	 */
	private final static Color HIGHLIGHT_COLOR = new Color(
            UIManager.getColor("textHighlight").getRGB() & 0x80FFFFFF, true);

    private final IDAControlBorder m_border = DAUtilFactory.getInstance().getControlBorder(this);
    private final DAControlPolicyListener m_viewConditionListener = new ViewConditionListener();
	private DADefaultPanel m_panel;
	private JComponent m_label;
	private JComponent m_main;
	private JComponent m_info;
	private JComponent m_unit;
	private IDAPopupMenu m_popupMenu;
	private String m_captionAnchor;
	private PopupMenuListenerAdapter m_popupmenuListenerAdapter;
	
	
	/**
	 *	Erzeugt die Komponente, die als Label fungieren soll
	 */
	protected abstract JComponent createLabelComponent();
	
	/**
	 * Erzeugt die Komponente, die im Normalfall zum Editieren gedacht ist
	 */
	protected abstract JComponent createMainComponent();

	/**
	 * Erzeugt die Komponente, die Infos zum Control bereitstellt.
	 * 
	 * @return Die Info-Komponente des Controls oder <code>null</code> (Standard).
	 */
    protected JComponent createInfoComponent() {
        return null;
    }
	
	/**
	 * Erzeugt die Komponente, die die Unit anzeigen soll
	 */
	protected abstract JComponent createUnitComponent();
	
	@Override
	public void initialize(IDAControlContext aContext) {
	    super.initialize(aContext);
	    // m_popupMenu is set only by initializeControl. If it is still null here, no component or
	    // listener is registered and the panel is never highlighted.
	    IDAPopupMenu l_popupMenu = getPopupMenu();
	    if (l_popupMenu !=null){
	        l_popupMenu.registerComponent(getComponent());
	        m_popupmenuListenerAdapter = new PopupMenuListenerAdapter();
	        l_popupMenu.addDAPopupMenuListener(m_popupmenuListenerAdapter);
	    }
	}
	
	@Override
    protected void initializeControl() {
		super.initializeControl();
		
		// A missing property leaves null, which lays out like RIGHT. Any value other than LEFT or
		// RIGHT (case ignored) is logged and replaced by RIGHT, so "left" is accepted but "top"
		// becomes "RIGHT".
		m_captionAnchor = getContext().getConfiguration().getProperties().get(PROP_CAPTION_ANCHOR);
		if ((m_captionAnchor != null) && 
			(!m_captionAnchor.equalsIgnoreCase("LEFT")) &&
			(!m_captionAnchor.equalsIgnoreCase("RIGHT"))) {
				LOG.log(Level.WARNING, "Wrong Property Value");
				m_captionAnchor = "RIGHT";
		}
		
		// Komponenten initialisieren
		m_label = createLabelComponent();
		
		m_main = createMainComponent();
		
		m_info = createInfoComponent();
		
        m_unit = createUnitComponent();
	
		// JPanel defaults to FlowLayout, so the order of the add calls below sets the
		// left-to-right order. LEFT gives main, info, label; any other value gives label, main,
		// info. The unit is always added last.
		m_panel = new DADefaultPanel();
		m_panel.setBorder(m_border);
		if ((m_captionAnchor != null) && "LEFT".equalsIgnoreCase(m_captionAnchor)) {
	            // Falls die Caption am linken Rand des Steuerelements angezeigt werden soll, muss die Reihenfolge
	            // geändert werden
	            m_panel.add(m_main);
	            if (m_info != null) {
	                m_panel.add(m_info);
	        }
	        m_panel.add(m_label);
		} else {
		    m_panel.add(m_label);
            m_panel.add(m_main);
            if (m_info != null) {
                m_panel.add(m_info);
            }
		}
		if(m_unit != null) {
		    m_panel.add(m_unit);
		}
		m_popupMenu = createPopupMenu();
		if (m_popupMenu != null) {
            m_popupMenu.initialize(this);
		}
		// Both listeners are added before fireStates, so they receive the current states at once.
		// This sets the border flags, the panel visibility and the main component's enabled state.
		// Subclasses can supply their own view listener by overriding getControlPolicyListener.
		getPolicy().addControlPolicyListener(m_border.getControlPolicyListener());
		getPolicy().addControlPolicyListener(getControlPolicyListener());
		getPolicy().fireStates();
    }

	/**
	 * Liefert das Popupmenü, das über dem Control angezeigt wird.
	 */
    protected IDAPopupMenu createPopupMenu() {
        return getContext().createSystemPopupMenu();
    }

    protected final IDAPopupMenu getPopupMenu() {
       return m_popupMenu;
    }
	
    @Override
    protected void terminateControl() {
        // The listeners are removed using the same getter results that were registered, so an
        // overriding getControlPolicyListener must return the same object each time.
        getPolicy().removeControlPolicyListener(getControlPolicyListener());
        getPolicy().removeControlPolicyListener(m_border.getControlPolicyListener());
        if (m_popupMenu != null) {
            m_popupMenu.unregisterComponent(getComponent());
            m_popupMenu.removeDAPopupMenuListener(m_popupmenuListenerAdapter);
            m_popupMenu.terminate();
            m_popupMenu = null;
        }
        // This requires initializeControl to have run; otherwise m_panel is null here.
        m_panel.remove(m_label);
        m_panel.remove(m_main);
        if(m_unit != null) {
            m_panel.remove(m_unit);
        }
    	super.terminateControl();
    }
	
	@Override
	public JComponent getComponent() {
		return m_panel;
	}

	@Override
	public Collection<IDAVariable> getRelatedVariables() {
		// Only the one variable named by the "variable.name" property is reported. Without that
		// property the result is an empty set.
		String varName = getContext().getConfiguration().getProperties()
			.get(PROP_VARIABLE_NAME);
		if (varName != null) {
            return Collections.singleton(getContext().getDevice().getVariable(
                    varName));
		} else {
			return Collections.emptySet();
		}
	}
	
    protected DAControlPolicyListener getControlPolicyListener() {
        return m_viewConditionListener;
    }
	
    private class ViewConditionListener extends  DAControlPolicyListener {

		@Override
        public void visibleChanged(boolean visible) {
			getComponent().setVisible(visible);
        }

		@Override
        public void enabledChanged(boolean enabled) {
			// A read-only configuration keeps the main component disabled whatever the policy
			// says. For example, readOnly=true with enabled=true gives false.
			m_main.setEnabled((!getContext().getConfiguration().isReadOnly()) && enabled);
        }
    }

    private class PopupMenuListenerAdapter extends DAPopupMenuListener {
        @Override
        public void popupMenuActive(boolean active) {
            // The panel is highlighted exactly while the popup menu reports itself active.
            m_panel.setHighlight(active);
        }
    }


    private class DADefaultPanel extends JPanel {
        
        private static final long serialVersionUID = 1L;
        private boolean m_highlight = false;
        
        public DADefaultPanel() {
            this.setOpaque(false);
        }
        
        /**
         * The panel repaints only when the value actually changes, so repeated calls with the same
         * state cost nothing.
         */
        protected void setHighlight(boolean highlight) {
            if (m_highlight != highlight) {
                m_highlight = highlight;
                this.repaint();
            }
        }
        
        /**
         * Because paint is overridden instead of paintComponent, the highlight is drawn after the
         * children and lies on top of them.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (m_highlight) {
                drawHighlight(g);
            }
        }

        protected void drawHighlight(Graphics g) {
            g.setColor(HIGHLIGHT_COLOR);
            // Two round rectangles, one inset horizontally and one vertically, overlap to give a
            // thicker outline inside the bounds. With a width of 100, they span x 0..98 and 1..97.
            g.drawRoundRect(0, 1, this.getWidth()-2, this.getHeight()-3, 10, 10);
            g.drawRoundRect(1, 0, this.getWidth()-4, this.getHeight()-1, 10, 10);
        }
    }
}
