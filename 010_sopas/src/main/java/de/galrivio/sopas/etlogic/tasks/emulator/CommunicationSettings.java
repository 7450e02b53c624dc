/*
 * Holds a device's communication settings and its hub address as one value mapped to XML through
 * JAXB, so a connection can be captured, stored and later compared. Equality and hashing cover
 * both fields, and two null fields count as equal.
 */
package de.galrivio.sopas.etlogic.tasks.emulator;

import de.galrivio.sopas.scl.Settings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public final class CommunicationSettings
{
   @XmlElement(name = "Settings", required = false)
   private final Settings m_settings;

   /**
    * Mapped to the optional XML element HubAddress. Both constructors overwrite the empty-list
    * initializer, so this field can end up null.
    */
   @XmlElement(name = "HubAddress", required = false)
   private List<Integer> m_hubAddress = new ArrayList<>();

   /**
    * Leaves both fields null, because the delegated constructor assigns null after the initializer
    * has run.
    */
   public CommunicationSettings()
   {
      this(null, null);
   }

   public CommunicationSettings(Settings settings, List<Integer> hubAddress)
   {
      m_settings = settings;
      m_hubAddress = hubAddress;
   }

   public Settings getSettings()
   {
      return m_settings;
   }

   public List<Integer> getHubAddress()
   {
      return m_hubAddress;
   }

   @Override
   public int hashCode()
   {
      // Folds in the hub address first and then the settings, with each null counting as 0. With
      // both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
      int l_result = 1;
      l_result = 31 * l_result + ((m_hubAddress == null) ? 0 : m_hubAddress.hashCode());
      l_result = 31 * l_result + ((m_settings == null) ? 0 : m_settings.hashCode());
      return l_result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      CommunicationSettings l_other = (CommunicationSettings) obj;
      if (m_hubAddress == null)
      {
         if (l_other.m_hubAddress != null)
         {
            return false;
         }
      }
      else if (!m_hubAddress.equals(l_other.m_hubAddress))
      {
         return false;
      }
      if (m_settings == null)
      {
         if (l_other.m_settings != null)
         {
            return false;
         }
      }
      else if (!m_settings.equals(l_other.m_settings))
      {
         return false;
      }
      return true;
   }

}
