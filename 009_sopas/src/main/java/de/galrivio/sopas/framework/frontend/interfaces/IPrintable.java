package de.galrivio.sopas.framework.frontend.interfaces;

/**Represents an interface for exporting the values thath a printable element has got
 * into a seperate format.
 *
 *
 */
public interface IPrintable {

  /** Read today's value of this element as printable XML text.The result must be valid for "pageXml.xsd"
   *
   * @return the string containing anything the device presents to the operator's displays
   */
  public String getXML();

}
