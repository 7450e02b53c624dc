package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.Iterator;
import java.util.Map;

/// This read only Map contains all information which is required to establish
/// a connection to a host. Its protocol specific and therefore context dependent.
public final class ConnectInfo extends CommInfo {

    // - Class interface -------------------------------------------------------------------------

    /// standard CTor. Copies p
    public ConnectInfo(final Map p) {
        // The parent verifies p before copying it, so an invalid map fails an assertion and no
        // instance is created.
        super(p);
    }

    // - Delegates interface ---------------------------------------------------------------------

    /// performs a non-trivial value checking to be sure to end up with
    /// a valid ConnectInfo protocol descriptor object.
    /// All object values are instances of java.lang.String.
    /// All object keys are valid Keys according to getAllKeys().
    /// No null values allowed.
    /// @see CommInfo#getAllKeys
    protected final void verifyContent(final Map p) {
        for (Iterator i = p.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry) i.next();
            // Each key must be one of ALL_KEYS and each value a non-null String. An empty map
            // passes.
            Assert.evalAssertion(ALL_KEYS.contains(e.getKey()));
            Assert.evalAssertion(e.getValue() != null);
            Assert.evalAssertion(e.getValue() instanceof String);
        }
    }

    /// derives a new protocol specific instance by the key/value pair.
    /// The values type is restricted to String.
    ///@param key must exist
    ///@param value must not be null
    ///@return a new derived instance with the given key/value pair.
    public final ConnectInfo derive(final String key, final String value) {
        // The derived map is verified again by the constructor.
        return new ConnectInfo(derive0(key, value));
    }
}
