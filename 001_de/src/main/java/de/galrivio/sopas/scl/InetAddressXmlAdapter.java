/*
 * JAXB adapter between the string form of an address in XML and InetAddress. Null passes through
 * both ways unchanged.
 */
package de.galrivio.sopas.scl;

import java.net.InetAddress;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the numeric form of an IP address (e.g. 192.168.0.1) to an {@link InetAddress} and
 * vice versa.
 */
public class InetAddressXmlAdapter extends XmlAdapter<String, InetAddress>
{
   @Override
   public String marshal(InetAddress v) throws Exception
   {
      return (v == null) ? null : v.getHostAddress();
   }

   @Override
   public InetAddress unmarshal(String v) throws Exception
   {
      // trim lets whitespace around the address pass. getByName also accepts host names, which it
      // resolves, so a non-numeric value triggers a lookup.
      return (v == null) ? null : InetAddress.getByName(v.trim());
   }
}
