/*
 * Memoizes ValueReader results with one HashMap per kind of result, mapping raw input text, paired
 * with its type for numbers, strings and enums, to the parsed value. Lookups return null on a
 * miss, and adds overwrite any earlier entry for an equal key. Nothing here removes entries, so
 * each table grows with every distinct input.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

// cache building up through the value reader
public class ValueReaderCache {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls all
     * receive the same instance.
     */
    private static ValueReaderCache ms_instance = null;

    private Map<ValueReaderCacheNumberKey, Number> m_numberKeyCache;

    private Map<String, BigInteger> m_bigintKeyCache;

    private Map<String, Long> m_longKeyCache;

    private Map<String, Double> m_doubleKeyCache;

    private Map<ValueReaderCacheStringKey, String> m_stringKeyCache;

    private Map<ValueReaderCacheEnumKey, IChoiceType> m_enumKeyCache;

    public synchronized static ValueReaderCache getInstance() {
        if (ms_instance == null) {
            ms_instance = new ValueReaderCache();
        }
        return ms_instance;
    }

    /**
     * The constructor is public, so independent caches can be built beside the shared instance.
     */
    public ValueReaderCache() {
        m_numberKeyCache = new HashMap<ValueReaderCacheNumberKey, Number>();
        m_bigintKeyCache = new HashMap<String, BigInteger>();
        m_longKeyCache = new HashMap<String, Long>();
        m_doubleKeyCache = new HashMap<String, Double>();
        m_stringKeyCache = new HashMap<ValueReaderCacheStringKey, String>();
        m_enumKeyCache = new HashMap<ValueReaderCacheEnumKey, IChoiceType>();
    }

    public Number getNumberFromCache(String input, INumberType type) {
        // Each lookup builds a fresh key, so a hit depends on the key class's equals and hashCode,
        // not on whether the same type object is passed.
        return m_numberKeyCache.get(new ValueReaderCacheNumberKey(input, type));
    }

    public void addNumberToCache(String input, INumberType type, Number output) {
        m_numberKeyCache.put(new ValueReaderCacheNumberKey(input, type), output);
    }

    public BigInteger getBigIntFromCache(String input) {
        // Keyed by text alone, so the same text always maps to the same BigInteger whatever type
        // the caller has in mind.
        return m_bigintKeyCache.get(input);
    }

    public void addBigIntToCache(String input, BigInteger output) {
        m_bigintKeyCache.put(input, output);
    }

    public void addLongToCache(String input, Long output) {
        m_longKeyCache.put(input, output);
    }

    public Long getLongFromCache(String input) {
        return m_longKeyCache.get(input);
    }

    public void addDoubleToCache(String input, Double output) {
        m_doubleKeyCache.put(input, output);
    }

    public Double getDoubleFromCache(String input) {
        return m_doubleKeyCache.get(input);
    }

    public String getStringFromCache(String input, IStringType type) {
        return m_stringKeyCache.get(new ValueReaderCacheStringKey(input, type));
    }

    public void addStringToCache(String input, IStringType type, String output) {
        m_stringKeyCache.put(new ValueReaderCacheStringKey(input, type), output);
    }

    public IChoiceType getChoiceFromCache(String input, IEnumType type) {
        return m_enumKeyCache.get(new ValueReaderCacheEnumKey(input, type));
    }

    public void addChoiceToCache(String input, IEnumType type, IChoiceType output) {
        m_enumKeyCache.put(new ValueReaderCacheEnumKey(input, type), output);
    }

}
