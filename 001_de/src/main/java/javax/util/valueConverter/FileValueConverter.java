package javax.util.valueConverter;

import java.io.File;

/**
 * This class is used to convert a {@link java.io.File} to a String and
 * vice versa.
 *
 */
public class FileValueConverter implements ValueConverter<File> {

    public File parseString(String value) {
        // Any text is accepted; the path need not exist.
        return new File(value);
    }

    public String toString(File value) {
        return value.toString();
    }
}
