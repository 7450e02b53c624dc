/*
 * Lets JAXB read and write a JavaFX DoubleProperty as a plain Double: unmarshal wraps the value in
 * a new property, and marshal reads its current value.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DoublePropertyXmlAdapter extends XmlAdapter<Double, DoubleProperty> {

    @Override
    public DoubleProperty unmarshal(Double value) throws Exception {
        // The value must not be null, because it is unboxed to the primitive double that the
        // property takes.
        return new SimpleDoubleProperty(value);
    }

    @Override
    public Double marshal(DoubleProperty property) throws Exception {
        return property.get();
    }
}
