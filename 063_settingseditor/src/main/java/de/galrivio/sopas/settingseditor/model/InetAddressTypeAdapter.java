/*
 * Converts InetAddress to and from its text form in XML, treating null and the empty string as the
 * same missing value.
 */
package de.galrivio.sopas.settingseditor.model;

import java.net.InetAddress;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class InetAddressTypeAdapter extends XmlAdapter<String, InetAddress>
{
  @Override
  public InetAddress unmarshal(String v) throws Exception
  {
    if (v == null || v.isEmpty())
    {
      return null;
    }
    // Loads a host name as well as a literal address; on save, getHostAddress writes back the
    // numeric address.
    return InetAddress.getByName(v);
  }

  @Override
  public String marshal(InetAddress v) throws Exception
  {
    if (v == null)
    {
      return "";
    }
    return v.getHostAddress();
  }
}
