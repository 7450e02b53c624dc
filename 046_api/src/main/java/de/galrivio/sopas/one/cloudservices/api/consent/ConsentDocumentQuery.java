package de.galrivio.sopas.one.cloudservices.api.consent;

import java.util.Locale;
import java.util.Objects;

/**
 * Used to build queries for <code>IConsentDocument</code>
 * 
 *
 */
public class ConsentDocumentQuery
{
    private static final String DEFAULT_LANGUAGE = "en";

    private final String m_serviceId;
    private final String m_language;
    /**
     * Boxed so that null can mean the builder never set it, which differs from false.
     */
    private final Boolean m_accepted;

    /**
     * Create a new <code>ConsentDocumentQuery</code>
     * 
     * @param builder
     *            the builder holding the chosen parameters
     */
    private ConsentDocumentQuery(QueryBuilder builder)
    {
        Objects.requireNonNull(builder);
        m_serviceId = builder.m_serviceId;
        // Null and empty both fall back to "en", so getLanguage never returns null or empty. For
        // example, inLanguage("") yields "en".
        m_language = (builder.m_language == null || builder.m_language.isEmpty()) ? DEFAULT_LANGUAGE : builder.m_language;
        m_accepted = builder.m_accepted;
    }

    /**
     * Get a new <code>QueryBuilder</code>
     * 
     * @return new <code>QueryBuilder</code>
     */
    public static QueryBuilder newBuilder()
    {
        return new QueryBuilder();
    }

    /**
     * Get the service id. Filter for a specifiy service
     * 
     * @return the service id or <code>null</code>
     */
    public String getServiceId()
    {
        return m_serviceId;
    }

    /**
     * Get the language. If no language is set en is set by default.
     * 
     * @return return the language
     */
    public String getLanguage()
    {
        return m_language;
    }

    /**
     * Shall documents that have been accepted by the user be returned also?
     * 
     * @return <code>true</code> if documents being already accepted shall be returned additionally, otherwise
     *         <code>false</code>
     */
    public Boolean isAccepted()
    {
        // Returns null when accepted(...) was never called on the builder.
        return m_accepted;
    }

    /**
     * A builder to create <code>ConsentDocumentQuery</code>
     * 
     * 
     */
    public static class QueryBuilder
    {
        private String m_serviceId = null;
        private String m_language = null;
        private Boolean m_accepted = null;

        /**
         * Filter for a special service.
         * 
         * @param serviceId
         *            the service id or <code>null</code>
         * @return <code>this</code> for chaining
         */
        public QueryBuilder forService(String serviceId)
        {
            m_serviceId = serviceId;
            return this;
        }

        /**
         * The language to be used.
         * 
         * @param language
         *            the language or <code>null</code>. <code>null</code> or empty strings will be mapped
         *            to "en"
         * @return <code>this</code> for chaining
         */
        public QueryBuilder inLanguage(String language)
        {
            m_language = language;
            return this;
        }

        /**
         * The language to be used.
         * 
         * @param language
         *            the language or <code>null</code>. <code>null</code> will be mapped to "en"
         * @return <code>this</code> for chaining
         */
        public QueryBuilder inLanguage(Locale language)
        {
            if (language == null)
            {
                m_language = null;
            }
            else
            {
                // Only the language part of the Locale is kept, so Locale.GERMANY gives "de". A
                // Locale without a language gives an empty string, which the query constructor
                // then maps to "en".
                m_language = language.getLanguage();
            }
            return this;
        }

        /**
         * Shall already accepted documents be returned also?
         * 
         * @param accepted
         *            <code>true</code> to return already accepted documents additionally,
         *            <code>false </code>otherwise
         * @return <code>this</code> for chaining
         */
        public QueryBuilder accepted(boolean accepted)
        {
            // Once this is called, the flag cannot be reset to null on this builder.
            m_accepted = accepted;
            return this;
        }

        /**
         * Create a new <code>ConsentDocumentQuery</code> based on chosen parameters
         * 
         * @return a new <code>ConsentDocumentQuery</code>
         */
        public ConsentDocumentQuery build()
        {
            // The builder can be reused; each call copies its current values into a new query.
            return new ConsentDocumentQuery(this);
        }
    }
}
