package de.galrivio.sopas.device.api;

import java.nio.charset.Charset;

/**
        Attributes relevant for string nodes.

* */
public interface IDAStringAttributes {
    /**
     <p>
     Returns the default value of this node.
     </p>
     
     */
    String getDefaultValue();

    /** Returns the string's maximum length */
    int getMaxLength();

    /**
     * Returns <code>true</code> if length is fixed,
     * otherwise a variable length of up to <em>maxLength</em>
     * is assumed.
     */
    boolean isFixedLength();

    /** Returns the charset of this node */
    public Charset getCharset();
}
