package de.galrivio.sopas.serializer.defvalue;

/**
 * Contains information about a specific input symbol.
 */
public class Symbol {
    /** Symbol Type */
    private final int m_type;

    /** Symbol Value */
    private final Object m_value;


    /**
     * Constructor.
     * @param type The symbol type.
     */
    public Symbol(int type) {
        m_type = type;
        // Symbols built from a type alone carry a null value, which toString prints as "null".
        m_value = null;
    }

    /**
     * Constructor.
     * @param type The symbol type.
     * @param value The symbol value.
     */
    public Symbol(int type, Object value) {
        m_type = type;
        m_value = value;
    }

    /**
     * Returns the symbol type.
     * @return The symbol type.
     */
    public int getType() {
        return m_type;
    }

    /**
     * Returns the symbol value.
     * @return The symbol value.
     */
    public Object getValue() {
        return m_value;
    }

    /**
     * For debug purposes.
     * @return Stringrepresentation for debug purposes.
     */
    @Override
    public String toString() {
        return "Symbol: Type " + getSymbolName() + " Value: " + getValue();
    }

    /**
     * Maps the symbol type to its string representation.
     * @param symbolType The symbol typename.
     * @return The type as string.
     */
    public static String getSymbolName(int symbolType) {
        // symbolType is used directly as an array index. A type outside SYMBOL_NAMES throws
        // ArrayIndexOutOfBoundsException.
        return ISymbols.SYMBOL_NAMES[symbolType];
    }

    /**
     * Maps the symbol type to its string representation.
     * @return The type as string.
     */
    public String getSymbolName() {
        return getSymbolName(getType());
    }
}
