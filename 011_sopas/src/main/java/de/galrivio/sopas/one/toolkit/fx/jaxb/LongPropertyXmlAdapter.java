/*
 * Lets JAXB read and write a JavaFX LongProperty as a plain Long: unmarshal wraps the value in a
 * new property, and marshal reads its current value.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LongPropertyXmlAdapter extends XmlAdapter<Long, LongProperty> {

    @Override
    public LongProperty unmarshal(Long value) throws Exception {
        // The value must not be null, because it is unboxed to the primitive long that the
        // property takes.
        return new SimpleLongProperty(value);
    }

    @Override
    public Long marshal(LongProperty property) throws Exception {
        return property.get();
    }
}
