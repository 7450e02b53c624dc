package javax.util.valueConverter;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is used to convert a {@link java.net.URL} to a String and
 * vice versa.
 *
 */
public class URLValueConverter implements ValueConverter<URL> {

    public URL parseString(String value) throws ValueConverterException {
        URL result = null;
        try {
            // new URL fails for text without a protocol the runtime knows, e.g. a bare host name.
            result = new URL(value);
        } catch (MalformedURLException e) {
            // The cause is kept and the input is passed as the message argument.
            throw new ValueConverterException(
                    e,
                    ValueConverterManager.class,
                    "parseString.invalidURLValue",
                    value);
        }
        return result;
    }

    public String toString(URL value) {
        return value.toString();
    }
}
