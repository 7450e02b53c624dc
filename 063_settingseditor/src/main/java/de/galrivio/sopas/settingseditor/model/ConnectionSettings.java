/*
 * Pairs a Settings object with the hub address as a list of integers, using an empty list for the
 * root address. The list is built once in the constructor and handed out only as a read-only view.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConnectionSettings
{
  private final Settings m_settings;
  /**
   * Empty for the root address, otherwise a copy of the sub-addresses in order.
   */
  private final List<Integer> m_hubAddress;

  public ConnectionSettings(Settings settings)
  {
    this(settings, HubAddress.ROOT_ADDRESS);
  }

  /**
   * The hubAddress argument must be non-null, since equals is called on it. A root address gives
   * an empty list; any other gives, for example, sub-addresses {2, 5} as the list [2, 5].
   */
  public ConnectionSettings(Settings settings, HubAddress hubAddress)
  {
    m_settings = settings;
    
    if (!hubAddress.equals(HubAddress.ROOT_ADDRESS))
    {
      m_hubAddress = new ArrayList<>();
      for (int i=0; i<hubAddress.getSubAddresses().length; i++)
          m_hubAddress.add(hubAddress.getSubAddresses()[i]);
    }
    else
    {
      m_hubAddress = Collections.emptyList();
    }

  }

  public Settings getSettings()
  {
    return m_settings;
  }
  
  /**
   * Returns a read-only view, so callers cannot change the stored address.
   */
  public List<Integer> getHubAddress()
  {
    return Collections.unmodifiableList(m_hubAddress);
  }
}
