/*
 * A Map whose String keys are stored as compiled regular expressions. put and remove work on the
 * exact pattern text, while get and containsKey return the value of a pattern that fully matches
 * the given string. keySet and entrySet are rebuilt as new sets of pattern strings on each call.
 */
package de.galrivio.sopas.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RegexHashMap<V> implements Map<String, V> {
    /**
     * Pattern does not override equals, so findPattern's text comparison is what keeps one entry
     * per expression.
     */
    private Map<Pattern, V> m_store = new HashMap<>();



    public int size() {
        return m_store.size();
    }

    public boolean isEmpty() {
        return m_store.isEmpty();
    }

    public boolean containsValue(final Object value) {
        return m_store.containsValue(value);
    }

    private Map.Entry<Pattern, V> getEntry(final Object key) {
        if (key instanceof String) {
            final String k = (String) key;
            for (final Map.Entry<Pattern, V> e : m_store.entrySet()) {
                // matches() needs the whole string, so a.c matches abc but not xabc; if several
                // patterns match, the first in HashMap order wins, and non-String keys always
                // miss.
                if (e.getKey().matcher(k).matches()) {
                    return e;
                }
            }
        }
        return null;
    }

    public V get(Object key) {
        Map.Entry<Pattern, V> l_entry = getEntry(key);
        return l_entry == null ? null : l_entry.getValue();
    }

    private Pattern findPattern(final String key) {
        for (final Pattern p : m_store.keySet()) {
            // Compared by raw text, so a.c and a[.]c are different keys even where they match the
            // same strings.
            if (p.pattern().equals(key)) {
                return p;
            }
        }
        return null;
    }

    public V put(String key, V value) {
        Pattern l_pattern = findPattern(key);
        // Reusing the existing Pattern replaces the value in place; otherwise the text is
        // compiled, which throws PatternSyntaxException for bad syntax.
        return m_store.put(l_pattern == null ? Pattern.compile(key) : l_pattern, value);
    }

    public V remove(Object key) {
        if (key instanceof String) {
            Pattern l_pattern = findPattern((String) key);
            // Removal needs the exact pattern text; a string that merely matches a pattern removes
            // nothing.
            return l_pattern == null ? null : m_store.remove(l_pattern);
        }
        return null;
    }

    public void putAll(final Map<? extends String, ? extends V> m) {
        for (final Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        m_store.clear();
    }

    public Set<String> keySet() {
        Set<String> l_result = new HashSet<>();
        for (final Pattern p : m_store.keySet()) {
            l_result.add(p.pattern());
        }
        return l_result;
    }

    public Collection<V> values() {
        // Unlike the key and entry views, this is the backing map's live values collection.
        return m_store.values();
    }

    public Set<Map.Entry<String, V>> entrySet() {
        Map<String, V> l_result = new HashMap<>();
        for (Map.Entry<Pattern, V> e : m_store.entrySet()) {
            l_result.put(e.getKey().pattern(), e.getValue());
        }
        return l_result.entrySet();
    }

    public boolean containsKey(final Object key) {
        if (getEntry(key) != null) {
            return true;
        }
        return false;
    }
}
