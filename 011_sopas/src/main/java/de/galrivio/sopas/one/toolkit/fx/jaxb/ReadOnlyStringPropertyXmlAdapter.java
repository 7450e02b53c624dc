/*
 * Lets JAXB map a ReadOnlyStringWrapper to its string. Unmarshal builds a new wrapper holding the
 * value, and marshal returns the wrapper's current value, so a null string passes through
 * unchanged.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import javafx.beans.property.ReadOnlyStringWrapper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ReadOnlyStringPropertyXmlAdapter extends XmlAdapter<String, ReadOnlyStringWrapper> {

    @Override
    public ReadOnlyStringWrapper unmarshal(String value) throws Exception {
        return new ReadOnlyStringWrapper(value);
    }

    @Override
    public String marshal(ReadOnlyStringWrapper property) throws Exception {
        return property.get();
    }
}
