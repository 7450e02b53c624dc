/*
 * Lets JAXB map a JavaFX StringProperty to a plain String: unmarshal wraps the value in a new
 * SimpleStringProperty, marshal returns its current value, and null passes through both ways.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public final class StringPropertyXmlAdapter extends XmlAdapter<String, StringProperty> {

    @Override
    public StringProperty unmarshal(String value) throws Exception {
        return new SimpleStringProperty(value);
    }

    @Override
    public String marshal(StringProperty property) throws Exception {
        return property.get();
    }
}
