package de.galrivio.sopas.zero.apiimpl.spc.meta;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Identification data (name and version) of a device.
 */
public class SpcIdent
{

   /**
    * The name of the device.
    */
   @XmlAttribute(name = "Name", required = true)
   private String m_name;

   /**
    * The version.
    */
   @XmlAttribute(name = "Version", required = true)
   private String m_version;

   /**
    * Standard constructor, has to be present for XML serialization.
    */
   public SpcIdent()
   {
   }

   /**
    * Constructor.
    * 
    * @param name
    *           The name.
    * @param version
    *           The version.
    */
   public SpcIdent(String name, String version)
   {
      // No checks are made here: null values are kept as they are.
      m_name = name;
      m_version = version;
   }

   /**
    * @return The name.
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * @return The version.
    */
   public String getVersion()
   {
      return m_version;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      StringBuilder l_builder = new StringBuilder();
      // Null parts print as "null". For example, name "X" and version "1.0" print as [Device:
      // Name=X, Version=1.0].
      l_builder.append("[Device: Name=").append(m_name).append(", Version=").append(m_version).append("]");
      return l_builder.toString();
   }
}
