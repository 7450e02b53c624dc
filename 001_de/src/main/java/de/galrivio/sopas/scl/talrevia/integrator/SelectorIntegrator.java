/*
 * Decorator that lets a node name carry selector assignments, written as "Sel$Value|...|Feature".
 * For reads, writes and commands it sets each selector on the GenApi, then forwards only the final
 * feature name to the delegate. Event registration forwards the name untouched.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.regex.Pattern;

public class SelectorIntegrator implements ITalreviaIntegrator {
    
    /**
     * Matches one or more "key$value|" groups followed by a last segment with no '$' or '|'. For
     * example, "GainSelector$All|Gain" matches, while "Gain" alone or "A$1" does not.
     */
    private static final Pattern SELECTOR_PATTERN = Pattern.compile("([^\\$\\|]+\\$[^\\$\\|]+\\|)+[^\\$\\|]+");
    private IGenApi m_genApi;
    private ITalreviaIntegrator m_delegate;
    
    public SelectorIntegrator(IGenApi ga, ITalreviaIntegrator delegate) {
        m_genApi = ga;
        m_delegate = delegate;
    }
    
    @Override
    public void setValue(final String name, final ByteBuffer data) {
        m_delegate.setValue( stripAndSetSelectors(name), data);
    }

    @Override
    public ByteBuffer readValue(final String name) {
        return m_delegate.readValue(stripAndSetSelectors(name));
    }

    @Override
    public void executeCommand(final String nodeName, final ByteBuffer data, final INapi4Client napi4Client) {
        m_delegate.executeCommand(stripAndSetSelectors(nodeName), data, napi4Client);
    }

    @Override
    public void registerEventCallback(final String nodeName, final INapi4Client napi4Client) {
        // Selector names are not stripped here, so a name with selectors reaches the delegate as
        // it is.
        m_delegate.registerEventCallback(nodeName, napi4Client);
    }
    
    private int parseInteger(final String value) throws NumberFormatException {
        return Integer.parseInt(value);
    }
    
    private boolean isInteger( String value ) {
        try {
            parseInteger(value);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }
    
    private void setSelector(final String name, final String value ) {
        // A value such as "3" is set as integer 3; a value such as "All" is set as an enum label.
        if( isInteger(value) ) {
            m_genApi.setIntegerValue(name, parseInteger(value));
        }
        else {
            m_genApi.setEnumLabel(name, value);
        }
    }
    
    private boolean isSelectedFeature(String name) {
        return SELECTOR_PATTERN.matcher(name).matches();
    }
    
    private String stripAndSetSelectors(String name) {
        if( isSelectedFeature(name) ) {
            // Selectors are applied left to right and always before the delegate call. For
            // example, "A$1|B$x|F" sets A to 1 and B to label x, and returns "F".
            String []l_parts = name.split("\\|");
            for(String s : l_parts) {
                String l_subParts[] = s.split("\\$");
                if( l_subParts.length == 2 ) {
                    setSelector(l_subParts[0], l_subParts[1]);
                }
                else {
                	// Only the last segment lacks a '$' in a matching name, so this assignment
                	// yields the feature name.
                	name = l_subParts[0];
                }
            }
            return name;
        }
        return name;
    }
}
