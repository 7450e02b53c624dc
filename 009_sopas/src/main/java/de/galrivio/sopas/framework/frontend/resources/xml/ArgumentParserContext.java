/*
 * Collects the arguments parsed for one key; the parser handlers read the key and add values, and
 * callers take the result through buildArguments.
 */
package de.galrivio.sopas.framework.frontend.resources.xml;

import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

public class ArgumentParserContext {

    private final String m_key;

    private final INamedValues m_arguments;

    public ArgumentParserContext(String key) {
        m_key = key;
        m_arguments = new NamedValues();
    }

    String getKey() {
        return m_key;
    }

    /**
     * Returns the live collection that addArgument keeps filling.
     */
    public INamedValues buildArguments() {
        return m_arguments;
    }

    void addArgument(String key, Object value) {
        m_arguments.setValue(key, value);
    }
}
