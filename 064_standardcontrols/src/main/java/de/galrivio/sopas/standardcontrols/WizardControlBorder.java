/*
 * Draws a one-pixel red line around a control only while it is enabled and inconsistent, and draws
 * nothing otherwise. The control's policy events arrive through the handler returned by
 * getControlPolicyListener. They update the two flags and call updateLineStyle, which decides
 * whether to paint and repaints the control's component.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.util.IDAControlBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Line border that is only painted in red while the control is enabled and inconsistent.
 */
final class WizardControlBorder extends LineBorder implements IDAControlBorder
{
  //----------------------------------------------------------------------------
  private static final int BORDER_THICKNESS = 1;


  //----------------------------------------------------------------------------
  private final DAControl m_control;
  private boolean m_bConsistent = true;
  private boolean m_bEnabled = true;
  private final ControlPolicyHandler m_controlPolicyHandler = new ControlPolicyHandler();
    
  /**
   * Stays false until a policy event reports an enabled, inconsistent state, so a new border
   * paints nothing.
   */
  private boolean m_bPaintBorder = false;
    
  //----------------------------------------------------------------------------
  WizardControlBorder(DAControl control)
  {
    super(Color.BLACK, BORDER_THICKNESS);
    if (control == null)
      throw new IllegalArgumentException("control must not be null");
    m_control = control;
  }


  //----------------------------------------------------------------------------
  @Override
  public DAControlPolicyListener getControlPolicyListener()
  {
    return m_controlPolicyHandler;
  }


  //----------------------------------------------------------------------------
  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
      // Skipping the paint does not change the insets LineBorder reports, so the space stays
      // reserved and the layout does not shift when the line appears.
      if (m_bPaintBorder)
       super.paintBorder(c, g, x, y, width, height);
  }


  //----------------------------------------------------------------------------
  private void updateLineStyle()
  {
      if (m_bEnabled){
          if (!m_bConsistent){
              // lineColor is the inherited LineBorder field and is only ever set to red here, so
              // the black given in the constructor is never drawn.
              lineColor = Color.RED;
              m_bPaintBorder = true;
          }
          else {
              m_bPaintBorder = false;
          }
        }
        else{
            m_bPaintBorder = false;
        }
        // A repaint is needed because the flags only take effect in the next paintBorder call.
        m_control.getComponent().repaint();
  }


  //----------------------------------------------------------------------------
  private final class ControlPolicyHandler extends DAControlPolicyListener
  {
    public void consistentChanged(boolean isConsistent)
    {
      m_bConsistent = isConsistent;
      updateLineStyle();

    }
    
    @Override
    public void enabledChanged(boolean isEnabled)
    {
      m_bEnabled = isEnabled;
      updateLineStyle();

    }
  }
}
