/*
 * Lists the allowed values of the content type attribute. JAXB maps the lowercase XML token to the
 * matching constant, and fromValue does the same lookup by hand.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "backup-type")
@XmlEnum
public enum BackupType {

  @XmlEnumValue("colabserializedcloningstrings")
  COLABSERIALIZEDCLONINGSTRINGS("colabserializedcloningstrings");

  private final String m_value;

  BackupType(String v) {
    m_value = v;
  }

  public String value() {
    return m_value;
  }

  /**
   * The match is exact and case-sensitive; any other string, including null, throws
   * IllegalArgumentException.
   */
  public static BackupType fromValue(String v) {
    for (BackupType c: BackupType.values()) {
      if (c.m_value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
