/*
 * Defines the XByte type. Its Builder's build freezes the collected element list into an
 * unmodifiable view and then hands the property map to the private constructor, so the built list
 * cannot grow.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IXByteType;

import java.util.Collections;
import java.util.Map;

public final class XByteType extends AbstractXByteType implements IXByteType {

  public static final class Builder
      extends AbstractXByteType.Builder<XByteType, XByteType.Builder> {
    @Override
    public XByteType build() {
      getProperties().put(PROP_ELEMENTS, Collections.unmodifiableList(getElements()));
      return new XByteType(getProperties());
    }
  }

  private XByteType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
