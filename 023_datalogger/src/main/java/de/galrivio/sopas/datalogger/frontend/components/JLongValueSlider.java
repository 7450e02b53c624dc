package de.galrivio.sopas.datalogger.frontend.components;

import javax.swing.JSlider;

public class JLongValueSlider extends JSlider {
  private static final long serialVersionUID = 1L;

  private double m_scalingFactor;
  private boolean m_doScale;
  
  /**
   * Sets the maximum value of the slider. Note that both {@link #setLongValue(long)} and
   * {@link #getLongValue()} may return faulty values if the given {@code p_maxValue} is
   * greater than the maximum signed integer value.
   */
  public void setMaxLongValue(long p_maxValue) {
    // Scaling applies only above Integer.MAX_VALUE. The factor maps p_maxValue onto
    // Integer.MAX_VALUE; a maximum of 2^32 gives a factor of about 2, so each slider step spans
    // about two long units.
    m_doScale = p_maxValue > Integer.MAX_VALUE;
    m_scalingFactor = p_maxValue / (double)Integer.MAX_VALUE;
    
    setMaximum(scaleToInt(p_maxValue));
  }
  
  private int scaleToInt(long p_long) {
    // Until setMaxLongValue has been called, values pass through unscaled.
    if (!m_doScale) {
      return (int)p_long;
    }
    
    return (int)(p_long / m_scalingFactor);
  }
  
  private long scaleToLong(int p_int) {
    if (!m_doScale) {
      return p_int;
    }
    
    return (long)(p_int * m_scalingFactor);
  }
  
  /**
   * Sets the value of the slider.
   */
  public void setLongValue(long p_value) {
    setValue(scaleToInt(p_value));
  }

  /**
   * Returns the value of the slider.
   */
  public long getLongValue() {
    return scaleToLong(getValue());
  }
}
