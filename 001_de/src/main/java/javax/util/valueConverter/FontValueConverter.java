/*
 * Converts fonts to and from text, parsing with Font.decode and writing the name, style words and
 * point size joined by dashes.
 */
package javax.util.valueConverter;

import java.awt.Font;

public class FontValueConverter implements ValueConverter<Font> {

    public Font parseString(String value) {
        return Font.decode(value);
    }

    public String toString(Font value) {
        return encode(value);
    }

    /**
     * Style words are appended with no separator, so a bold italic Serif font at size 12 gives
     * Serif-BOLDITALIC-12, and a plain one gives Serif-PLAIN-12.
     */
    private String encode(Font value) {
        StringBuilder builder = new StringBuilder();

        builder.append(value.getName());
        builder.append("-");
        if (value.isPlain()) {
            builder.append("PLAIN");
        }
        if (value.isBold()) {
            builder.append("BOLD");
        }
        if (value.isItalic()) {
            builder.append("ITALIC");
        }
        builder.append("-");
        builder.append(value.getSize());

        return builder.toString();
    }
}
