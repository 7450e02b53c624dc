/*
 * Generic base that lets JAXB map an ObjectProperty to its wrapped value. It is abstract, so a
 * subclass must fix ValueType before JAXB can instantiate it. Unmarshal wraps the value in a new
 * property, and marshal returns the current value, so null passes through both ways.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public abstract class ObjectPropertyXmlAdapter<ValueType> extends XmlAdapter<ValueType, ObjectProperty<ValueType>> {

    @Override
    public ObjectProperty<ValueType> unmarshal(ValueType v) throws Exception {
        return new SimpleObjectProperty<ValueType>(v);
    }

    @Override
    public ValueType marshal(ObjectProperty<ValueType> property) throws Exception {
        return property.get();
    }
}
