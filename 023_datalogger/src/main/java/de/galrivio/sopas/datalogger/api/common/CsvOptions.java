/*
 * Holds the field and decimal separators for CSV export as Unicode code points. The defaults can
 * be restored with setToDefaults, two instances are equal when both fields match, and values can
 * be copied in either direction through the copy constructor or copyTo.
 */
package de.galrivio.sopas.datalogger.api.common;

public class CsvOptions {
    /**
     * Semicolon code point (59), applied by the no-argument constructor and by setToDefaults.
     */
    public static final int DEFAULT_FIELD_SEPARATOR = ';';
    /**
     * A negative marker meaning the culture's own decimal separator should be used; it is not a
     * code point.
     */
    public static final int DEFAULT_DECIMAL_SEPARATOR = -1;
    
    private int m_fieldSeparator;
    private int m_decimalSeparator;

    public CsvOptions() {
        this(DEFAULT_FIELD_SEPARATOR, DEFAULT_DECIMAL_SEPARATOR);
    }

    public CsvOptions(int fieldSeparator, int decimalSeparator) {
        m_fieldSeparator = fieldSeparator;
        m_decimalSeparator = decimalSeparator;
    }
    
    /**
     * Copies through the setters, so a null argument throws NullPointerException at its first
     * getter call.
     */
    public CsvOptions(CsvOptions other) {
        setFieldSeparator(other.getFieldSeparator());
        setDecimalSeparator(other.getDecimalSeparator());
    }

    public int getFieldSeparator() {
        return m_fieldSeparator;
    }

    public void setFieldSeparator(int codePoint) {
        m_fieldSeparator = codePoint;
    }

    /**
     * @return  -1, if default decimal separator for given culture should be used. 
     *          Or any other unicode codePoint.
     */
    public int getDecimalSeparator() {
        return m_decimalSeparator;
    }

    /**
     * Set decimal separator to use for CSV export.
     * @param codePoint The unicode codePoint of decimal separator, -1 to use default for given culture.
     */
    public void setDecimalSeparator(int codePoint) {
        m_decimalSeparator = codePoint;
    }

    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        // With the defaults the result is 31 * (31 + -1) + 59 = 989.
        l_result = l_prime * l_result + m_decimalSeparator;
        l_result = l_prime * l_result + m_fieldSeparator;
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CsvOptions l_other = (CsvOptions) obj;
        if (m_decimalSeparator != l_other.m_decimalSeparator) {
            return false;
        }
        if (m_fieldSeparator != l_other.m_fieldSeparator) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites both separators of the given target with this instance's values; the target must
     * be non-null.
     */
    public void copyTo(CsvOptions csvOptions) {
        csvOptions.setDecimalSeparator(getDecimalSeparator());
        csvOptions.setFieldSeparator(getFieldSeparator());
    }
    
    public void setToDefaults() {
        setFieldSeparator(DEFAULT_FIELD_SEPARATOR);
        setDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR);
    }
}
