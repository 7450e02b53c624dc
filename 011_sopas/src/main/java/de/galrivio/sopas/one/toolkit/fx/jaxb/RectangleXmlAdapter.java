/*
 * Stores an AWT Rectangle as one semicolon-separated string in XML. The string holds x, y, width
 * and height in that order, and marshal and unmarshal use the same order.
 */
package de.galrivio.sopas.one.toolkit.fx.jaxb;

import java.awt.Rectangle;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public final class RectangleXmlAdapter extends XmlAdapter<String, Rectangle> {

    @Override
    public Rectangle unmarshal(String value) throws Exception {
        // The input needs at least four integer fields. For example, "10;20;300;200" gives x 10, y
        // 20, width 300 and height 200. Fewer fields throw ArrayIndexOutOfBoundsException, and a
        // field that is not an integer throws NumberFormatException.
        String[] l_data = value.split(";");
        return new Rectangle(Integer.valueOf(l_data[0]),
                             Integer.valueOf(l_data[1]),
                             Integer.valueOf(l_data[2]),
                             Integer.valueOf(l_data[3]));
    }

    @Override
    public String marshal(Rectangle rectangle) throws Exception {
        // Writes the reverse of unmarshal, so a rectangle at 10,20 of size 300x200 becomes
        // "10;20;300;200".
        return new StringBuilder(String.valueOf(rectangle.x))
            .append(";")
            .append(rectangle.y)
            .append(";")
            .append(rectangle.width)
            .append(";")
            .append(rectangle.height)
            .toString();
    }
}
