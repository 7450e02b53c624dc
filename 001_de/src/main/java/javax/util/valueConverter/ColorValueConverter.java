/*
 * Converts colors to and from text: parsing uses Color.decode, and output is the red, green and
 * blue value as 0x-prefixed hex, with alpha dropped.
 */
package javax.util.valueConverter;

import java.awt.Color;

public class ColorValueConverter implements ValueConverter<Color> {

    public Color parseString(String value) {
        return Color.decode(value);
    }

    public String toString(Color value) {
        int red = value.getRed();
        int green = value.getGreen();
        int blue = value.getBlue();
        // There is no zero padding, so pure blue gives 0xff.
        return String.format("0x%s",
                             Integer.toHexString(
                               ((red & 0xFF) << 16) |
                               ((green & 0xFF) << 8) |
                               (blue & 0xFF)));
    }
}
