/*
 * A one-pixel line border that is drawn only while the surrounding control is enabled and its
 * values are either inconsistent (red) or not synchronous (blue). The inner policy listener stores
 * each state flag and then calls updateLineStyle, which picks the colour and paint flag and
 * repaints the control's component. The border reacts only after its listener from
 * getControlPolicyListener has been registered with the control's policy.
 */
package de.galrivio.sopas.control.api.util;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Eine Border dieser Klasse umgibt die Komponente eines Controls und
 * macht sichtbar, ob die Werte des Controls inkonsistent (rot) oder
 * nicht synchron (blau) sind.
 */
final class DAControlBorder extends LineBorder implements IDAControlBorder {
    
    private static final int BORDER_THICKNESS = 1;
    private static final Color SICK_BLAU = new Color(0, 0x84, 0xC2);
    private final DAControl m_control;
    private boolean m_bSynchron = true;
    private boolean m_bConsistent = true;
    
    private boolean m_bEnabled = true;
    private final ControlPolicyHandler m_controlPolicyHandler = new ControlPolicyHandler();
    /**
     * Starts false, so nothing is drawn until a policy event says the values are inconsistent or
     * unsynchronised.
     */
    private boolean m_bPaintBorder = false;

    /**
     * Dem Konstruktor wird die DAControl übergeben, die von border
     * umgeben werden soll.
     * 
     * @param control
     *            Die zu umrahmende Komponente.
     */
    DAControlBorder(DAControl control) {
        super(Color.BLACK, BORDER_THICKNESS);
        if (control == null) {
            throw new IllegalArgumentException("control must not be null");
        }
        m_control = control;
    }

    public DAControlPolicyListener getControlPolicyListener() {
        return m_controlPolicyHandler;
    }
    
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {
        // LineBorder reports its insets from the thickness alone, so the space stays reserved
        // while hidden and the layout does not shift when the line appears.
        if (m_bPaintBorder) {
            super.paintBorder(c, g, x, y, width, height);
        }
    }

    /**
     * Inconsistency is checked first, so a control that is enabled, inconsistent and
     * unsynchronised shows red, not blue. When painting is switched off, lineColor keeps its last
     * value but is not drawn.
     */
    private void updateLineStyle() {
        if (m_bEnabled) {
            if (!m_bConsistent) {
                lineColor = Color.RED;
                m_bPaintBorder = true;
            } else if (!m_bSynchron) {
                lineColor = SICK_BLAU;
                m_bPaintBorder = true;
            } else {
                m_bPaintBorder = false;
            }
        } else {
            m_bPaintBorder = false;
        }
        // Repainting is needed because paintBorder reads the flags only on the next paint.
        m_control.getComponent().repaint();
    }

    private final class ControlPolicyHandler extends DAControlPolicyListener {

        @Override
        public void consistentChanged(boolean isConsistent) {
            m_bConsistent = isConsistent;
            updateLineStyle();
        }

        @Override
        public void synchronChanged(boolean isSynchron) {
            m_bSynchron = isSynchron;
            updateLineStyle();
        }

        @Override
        public void enabledChanged(boolean isEnabled) {
            m_bEnabled = isEnabled;
            updateLineStyle();
        }
    }
}
