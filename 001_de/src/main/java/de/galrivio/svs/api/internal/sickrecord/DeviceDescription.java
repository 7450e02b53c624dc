/*
 * Binds a DeviceDescription XML element to six string fields through JAXB field access. The empty
 * propOrder lets the six child elements appear in any order. Every value, including the IP
 * address, version and serial number, is kept as raw text and is never parsed or checked here.
 * Each getter or setter only reads or replaces its field.
 */
package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={})
@XmlRootElement(name="DeviceDescription")
public class DeviceDescription
{
    // required=true marks these elements as mandatory in a generated schema, but it does not
    // enforce them. If no schema validation is set on the unmarshaller, a missing element leaves
    // its field null, so callers must still check for null.
    @XmlElement(name="Family", required=true)
    protected String family;
    @XmlElement(name="Ident", required=true)
    protected String ident;
    @XmlElement(name="Version", required=true)
    protected String version;
    @XmlElement(name="SerialNumber", required=true)
    protected String serialNumber;
    @XmlElement(name="LocationName", required=true)
    protected String locationName;
    @XmlElement(name="IPAddress", required=true)
    protected String ipAddress;

    public String getFamily()
    {
      return this.family;
    }

    public void setFamily(String value)
    {
      this.family = value;
    }

    public String getIdent()
    {
      return this.ident;
    }

    public void setIdent(String value)
    {
      this.ident = value;
    }

    public String getVersion()
    {
      return this.version;
    }

    public void setVersion(String value)
    {
      this.version = value;
    }

    public String getSerialNumber()
    {
      return this.serialNumber;
    }

    public void setSerialNumber(String value)
    {
      this.serialNumber = value;
    }

    public String getLocationName()
    {
      return this.locationName;
    }

    public void setLocationName(String value)
    {
      this.locationName = value;
    }

    public String getIPAddress()
    {
      return this.ipAddress;
    }

    public void setIPAddress(String value)
    {
      this.ipAddress = value;
    }
}
