/*
 * Loads and saves a device window's bounds and maximized state in the user settings.
 * readPreferences fills the bounds from the stored values. The defaults are Integer.MAX_VALUE for
 * x and y and 1024 by 768 for the size. writePreferences stores the bounds only while the window
 * is not maximized, so the last normal size is kept. The maximized flag is always written.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.one.toolkit.fx.stage.StageDecorator;
import de.galrivio.sopas.one.toolkit.fx.stage.StageInfo;
import de.galrivio.sopas.preferences.ETPrefs;

import java.awt.Rectangle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Serializable class to store and load window information from application settings.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
public class DeviceWindowStageInfo extends StageInfo
{
  /**
   * {@inheritDoc}
   */
  @Override
  protected void readPreferences()
  {
    Rectangle l_bounds = new Rectangle();
    // A stored value that is not a whole number makes Integer.valueOf throw NumberFormatException.
    l_bounds.x = Integer.valueOf(ETPrefs.getUserSetting("deviceWindowX", String.valueOf(Integer.MAX_VALUE)));
    l_bounds.y = Integer.valueOf(ETPrefs.getUserSetting("deviceWindowY", String.valueOf(Integer.MAX_VALUE)));
    l_bounds.width = Integer.valueOf(ETPrefs.getUserSetting("deviceWindowWidth", "1024"));
    l_bounds.height = Integer.valueOf(ETPrefs.getUserSetting("deviceWindowHeight", "768"));

    setBounds(l_bounds);
    // Boolean.valueOf is true only for "true" in any case; the chosen state is stored as its enum
    // ordinal.
    setState(Boolean.valueOf(ETPrefs.getUserSetting("deviceWindowMaximized", "false")) ? StageDecorator.State.MAXIMIZED.ordinal() : StageDecorator.State.NORMAL.ordinal());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void writePreferences()
  {
    if(!isMaximized(getState()))
    {
      Rectangle l_bounds = getBounds();
      ETPrefs.setUserSetting("deviceWindowX", String.valueOf(l_bounds.x));
      ETPrefs.setUserSetting("deviceWindowY", String.valueOf(l_bounds.y));
      ETPrefs.setUserSetting("deviceWindowWidth", String.valueOf(l_bounds.width));
      ETPrefs.setUserSetting("deviceWindowHeight", String.valueOf(l_bounds.height));
    }
    ETPrefs.setUserSetting("deviceWindowMaximized", String.valueOf(isMaximized(getState())));
  }
}
