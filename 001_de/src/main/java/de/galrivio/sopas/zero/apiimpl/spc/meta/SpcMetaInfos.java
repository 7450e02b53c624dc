package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcVersion;

import java.util.List;

/**
 * Default Implementation of {@link ISpcMetaInfo}.
 */

public class SpcMetaInfos implements ISpcMetaInfo
{

   /**
    * Idents
    */
   private final List<ISpcDeviceInfo> m_idents;

   /**
    * SCAN JOB Based contributions
    */
   private final List<String>         m_scanJobContributions;

   /**
    * Contributions
    */
   private final List<String>         m_contributions;

   /**
    * The version.
    */
   private final ISpcVersion          m_version;

   /**
    * Constructor.
    * 
    * @param version
    *           The version.
    * @param deviceInfos
    *           List of all known devices
    * @param fileContributions
    *           File contributions of these devices
    * @param scanJobContributions
    *           Scan job contributions of the device(s)
    */
   public SpcMetaInfos(ISpcVersion version, List<ISpcDeviceInfo> deviceInfos, List<String> fileContributions,
         List<String> scanJobContributions)
   {
      // The lists are stored as given, not copied. Changes the caller makes later show through the
      // getters, and the getters hand out these same lists.
      m_version = version;
      m_idents = deviceInfos;
      m_scanJobContributions = scanJobContributions;
      // The fileContributions parameter is stored as m_contributions and returned by
      // getFileContributions.
      m_contributions = fileContributions;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getVersion()
    */
   @Override
   public ISpcVersion getVersion()
   {
      return m_version;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getDeviceInfos()
    */
   @Override
   public List<ISpcDeviceInfo> getDeviceInfos()
   {
      // m_idents holds the device infos passed to the constructor, not SpcIdent objects.
      return m_idents;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getScanJobContributions()
    */
   @Override
   public List<String> getScanJobContributions()
   {
      return m_scanJobContributions;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getFileContributions()
    */
   @Override
   public List<String> getFileContributions()
   {
      return m_contributions;
   }
}
