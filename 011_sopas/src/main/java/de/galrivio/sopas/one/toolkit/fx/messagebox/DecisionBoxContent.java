/*
 * Carries everything a decision box shows: a dialog title, a title, a message, a list of
 * enum-valued options, the default and escape options, and a silent ID with its silent answer. The
 * constructor is private, so instances come only from the nested Builder or from derive, and both
 * set the options and silent fields after construction. build falls back to the first added option
 * when no default or escape option was given, and it exposes the option list as unmodifiable.
 * derive copies an existing content under a new dialog title, and optionally a new title.
 */
package de.galrivio.sopas.one.toolkit.fx.messagebox;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content class of a decision box.
 *
 * @param <T> The enumeration type which is used to translate the different {@link Option}s.
 */
public class DecisionBoxContent<T extends Enum<T>> {

    private final String   m_dialogTitle;
    private final String   m_title;
    private final String   m_message;
    private final T        m_defaultOption;
    private final T        m_escapeOption;
    /**
     * Not final, because the constructor does not take it; build or derive assigns it right after
     * construction. The handler's dialog shows the options in this list's order.
     */
    private List<Option<T>> m_options;
    private String          m_silentID;
    private T               m_silentOption;

    private DecisionBoxContent(final String dialogTitle,
                               final String title,
                               final String message,
                               final T defaultOption,
                               final T escapeOption) {
        m_dialogTitle = dialogTitle;
        m_title = title;
        m_message = message;
        m_defaultOption = defaultOption;
        m_escapeOption = escapeOption;
    }
    
    public final String getDialogTitle() {
        return m_dialogTitle;
    }
    
    public final String getTitle() {
        return m_title;
    }

    public final String getMessage() {
        return m_message;
    }

    public final T getDefaultOption() {
        return m_defaultOption;
    }

    public final T getEscapeOption() {
        return m_escapeOption;
    }

    public final List<Option<T>> getOptions() {
        return m_options;
    }

    /**
     * @return The ID which stores if an answer was silently set before.
     */
    public final String getSilentID() {
        return m_silentID;
    }

    /**
     * A message box choice which is selected, if the <code>silentID</code> is used.
     *
     * @return Silent message box choice. May be <code>null</code>.
     */
    public final T getSilentOption() {
        return m_silentOption;
    }

    /**
     * Keeps the source's title, so only the dialog title changes.
     */
    public final static <T extends Enum<T>> DecisionBoxContent<T> derive(final DecisionBoxContent<T> dbc,
                                                                         final String dialogTitle) {
        return derive(dbc, dialogTitle, dbc.m_title);
    }

    /**
     * The message, the default and escape options, the silent ID, the silent option and the option
     * list all come from dbc. The list is the same instance as dbc's, not a copy.
     */
    public final static <T extends Enum<T>> DecisionBoxContent<T> derive(final DecisionBoxContent<T> dbc,
                                                                         final String dialogTitle,
                                                                         final String title) {
        DecisionBoxContent<T> l_decisionBoxContent = new DecisionBoxContent<T>(dialogTitle,
                                                                               title,
                                                                               dbc.m_message,
                                                                               dbc.m_defaultOption,
                                                                               dbc.m_escapeOption);
        l_decisionBoxContent.m_silentID = dbc.m_silentID;
        l_decisionBoxContent.m_options = dbc.m_options;
        l_decisionBoxContent.m_silentOption = dbc.m_silentOption;
        
        return l_decisionBoxContent;
    }

    /**
     * Collects the fields through chained setters, each of which returns this builder. Every call
     * to option appends one entry, in call order.
     */
    public static class Builder<V extends Enum<V>> {

        private final List<Option<V>> m_options = new ArrayList<Option<V>>();
        private String m_dialogTitle;
        private String m_title;
        private String m_message;
        private V m_defaultOption;
        private V m_escapeOption;
        private String m_silentID;
        private V m_silentOption;
        
        /**
         * The constructor is private, so this is the only way to get a builder. V is inferred from
         * the assignment target, or can be given explicitly.
         */
        public static <V extends Enum<V>> Builder<V> create() {
            return new Builder<V>();
        }

        private Builder() {}

        public Builder<V> dialogTitle(final String dialogTitle) {
            m_dialogTitle = dialogTitle;
            return this;
        }
        
        public Builder<V> title(final String title) {
            m_title = title;
            return this;
        }

        public Builder<V> message(final String msg) {
            m_message = msg;
            return this;
        }

        /**
         * There is no check for duplicate values: each call adds another entry, and the dialog
         * shows a button for each one.
         */
        public Builder<V> option(final Option<V> option) {
            m_options.add(option);
            return this;
        }

        public Builder<V> defaultOption(final V defaultOption) {
            m_defaultOption = defaultOption;
            return this;
        }

        public Builder<V> escapeOption(final V escapeOption) {
            m_escapeOption = escapeOption;
            return this;
        }

        /**
         * Only the ID is stored here; the answer to use for it comes from silentOption.
         */
        public Builder<V> silent(final String silentID) {
            m_silentID = silentID;
            return this;
        }

        public Builder<V> silentOption(final V silentOption) {
            m_silentOption = silentOption;
            return this;
        }
        
        /**
         * If either the default or the escape option is unset, at least one option must already be
         * added, or get(0) throws IndexOutOfBoundsException. For example, with options YES then NO
         * and neither set, both default and escape become YES. The fallback is written back into
         * the builder, so a second build keeps it.
         */
        public DecisionBoxContent<V> build() {

            if (m_defaultOption == null) {
                m_defaultOption = m_options.get(0).getValue();
            }

            if (m_escapeOption == null) {
                m_escapeOption = m_options.get(0).getValue();
            }

            DecisionBoxContent<V> l_decisionBoxContent = new DecisionBoxContent<V>(m_dialogTitle,
                                                                                   m_title,
                                                                                   m_message,
                                                                                   m_defaultOption,
                                                                                   m_escapeOption);
            l_decisionBoxContent.m_silentID = m_silentID;
            // Wraps the builder's own list rather than a copy. Options added through this builder
            // after build therefore also appear in the content already built.
            l_decisionBoxContent.m_options = Collections.unmodifiableList(m_options);
            l_decisionBoxContent.m_silentOption = m_silentOption;
            
            return l_decisionBoxContent;
        }
    }

    /**
     * One selectable answer: the enum value returned when it is chosen, an image URL, a headline
     * and details text. FXMessageBoxHandler's dialog calls toExternalForm on the image, so a null
     * image fails there.
     */
    public static class Option<T> {

        private final T      m_value;
        private final URL    m_image;
        private final String m_headline;
        private final String m_details;

        public Option(final T value,
                      final URL image,
                      final String headline,
                      final String details) {
            m_value = value;
            m_image = image;
            m_headline = headline;
            m_details = details;
        }

        public final T getValue() {
            return m_value;
        }

        public final URL getImage() {
            return m_image;
        }

        public final String getHeadline() {
            return m_headline;
        }

        public final String getDetails() {
            return m_details;
        }
    }
}
