/*
 * Lets JAXB read and write a JavaFX BooleanProperty as a plain Boolean: unmarshal wraps the value
 * in a new property, and marshal reads its current value.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public final class BooleanPropertyXmlAdapter extends XmlAdapter<Boolean, BooleanProperty> {

    @Override
    public BooleanProperty unmarshal(Boolean value) throws Exception {
        // The value must not be null, because it is unboxed to the primitive boolean that the
        // property takes.
        return new SimpleBooleanProperty(value);
    }

    @Override
    public Boolean marshal(BooleanProperty property) throws Exception {
        return property.get();
    }
}
