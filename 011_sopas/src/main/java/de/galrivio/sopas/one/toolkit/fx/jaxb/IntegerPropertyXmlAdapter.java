/*
 * Lets JAXB read and write a JavaFX IntegerProperty as a plain Integer: unmarshal wraps the value
 * in a new property, and marshal reads its current value.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class IntegerPropertyXmlAdapter extends XmlAdapter<Integer, IntegerProperty> {

    @Override
    public IntegerProperty unmarshal(Integer value) throws Exception {
        // The value must not be null, because it is unboxed to the primitive int that the property
        // takes.
        return new SimpleIntegerProperty(value);
    }

    @Override
    public Integer marshal(IntegerProperty property) throws Exception {
        return property.get();
    }
}
