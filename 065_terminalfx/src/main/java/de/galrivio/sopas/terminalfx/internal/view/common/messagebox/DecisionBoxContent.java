package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content for a decision box.
 */
public class DecisionBoxContent<T extends Enum<T>>
{
    /** Title of the dialog. */
    private final String m_dialogTitle;

    /** Headline of the dialog. */
    private final String m_title;

    /** Message shown to the user. */
    private final String m_message;

    /** Default selected/pressed button. */
    private final T m_defaultOption;

    /** Button which is selected/pressed if user presses ESC or closes the dialog. */
    private final T m_escapeOption;

    /** List of options. */
    private List<Option<T>> m_options;

    /** Silent flag. */
    private String m_silentID;

    /** Button which is selected if silent flag is set. */
    private T m_silentOption;

    /**
     * Instances come only from Builder.build() or derive(). Options, silent id and silent option
     * are filled in after construction, so they stay null until then.
     */
    private DecisionBoxContent(final String dialogTitle, final String title, final String message,
            final T defaultOption, final T escapeOption)
    {
        super();
        m_dialogTitle = dialogTitle;
        m_title = title;
        m_message = message;
        m_defaultOption = defaultOption;
        m_escapeOption = escapeOption;
    }

    /**
     * @return the dialogTitle
     */
    public final String getDialogTitle()
    {
        return m_dialogTitle;
    }

    /**
     * @return the title
     */
    public final String getTitle()
    {
        return m_title;
    }

    /**
     * @return the message
     */
    public final String getMessage()
    {
        return m_message;
    }

    /**
     * @return the defaultOption
     */
    public final T getDefaultOption()
    {
        return m_defaultOption;
    }

    /**
     * @return the escapeOption
     */
    public final T getEscapeOption()
    {
        return m_escapeOption;
    }

    /**
     * @return the options
     */
    public final List<Option<T>> getOptions()
    {
        return m_options;
    }

    /**
     * @return the silentID
     */
    public final String getSilentID()
    {
        return m_silentID;
    }

    /**
     * @return the silentOption
     */
    public final T getSilentOption()
    {
        return m_silentOption;
    }

    /**
     * Copy with a new dialog title that keeps the original headline and everything else.
     */
    public static final <T extends Enum<T>> DecisionBoxContent<T> derive(final DecisionBoxContent<T> dbc,
            final String dialogTitle)
    {
        return derive(dbc, dialogTitle, dbc.m_title);
    }

    /**
     * Copy with a new dialog title and headline. The options list is the same reference as in dbc,
     * not a copy, so both contents always show the same options.
     */
    public static final <T extends Enum<T>> DecisionBoxContent<T> derive(final DecisionBoxContent<T> dbc,
            final String dialogTitle, final String title)
    {
        DecisionBoxContent<T> l_decisionBoxContent = new DecisionBoxContent<T>(dialogTitle, title, dbc.m_message,
                dbc.m_defaultOption, dbc.m_escapeOption);
        l_decisionBoxContent.m_silentID = dbc.m_silentID;

        l_decisionBoxContent.m_options = dbc.m_options;

        l_decisionBoxContent.m_silentOption = dbc.m_silentOption;

        return l_decisionBoxContent;
    }

    /**
     * Builds a {@link DecisionBoxContent}.
     */
    public static class Builder<V extends Enum<V>>
    {
        private final List<Option<V>> m_options;

        private String m_dialogTitle;

        private String m_title;

        private String m_message;

        private V m_defaultOption;

        private V m_escapeOption;

        private String m_silentID;

        private V m_silentOption;

        /**
         * @return the builder.
         */
        public static <V extends Enum<V>> Builder<V> create()
        {
            return new Builder<V>();
        }

        private Builder()
        {
            m_options = new ArrayList<>();
        }

        /**
         * Sets dialog title.
         * 
         * @param dialogTitle
         *            title of the message box.
         * @return the builder.
         */
        public Builder<V> dialogTitle(final String dialogTitle)
        {
            m_dialogTitle = dialogTitle;
            return this;
        }

        /**
         * Sets the headline of the message box. Optional.
         * 
         * @param title
         *            headline of the message box.
         * @return the builder.
         */
        public Builder<V> title(final String title)
        {
            m_title = title;
            return this;
        }

        /**
         * Sets the message or details header.
         * 
         * @param msg
         *            message or details header.
         * @return the builder.
         */
        public Builder<V> message(final String msg)
        {
            m_message = msg;
            return this;
        }

        /**
         * Adds a new option button to the message box.
         * 
         * @param option
         *            new option.
         * @return the builder.
         */
        public Builder<V> option(final Option<V> option)
        {
            m_options.add(option);
            return this;
        }

        /**
         * Sets the default default option. Optional. Default is the first option.
         * 
         * @param defaultOption
         *            the default option.
         * @return the builder.
         */
        public Builder<V> defaultOption(final V defaultOption)
        {
            m_defaultOption = defaultOption;
            return this;
        }

        /**
         * Sets the escape option. Optional. Default is the first option.
         * 
         * @param escapeOption
         *            the escape option.
         * @return the builder.
         */
        public Builder<V> escapeOption(final V escapeOption)
        {
            m_escapeOption = escapeOption;
            return this;
        }

        /**
         * Sets the silent id of the message box.
         * 
         * @param silentID
         *            the silent id.
         * @return the builder.
         */
        public Builder<V> silent(final String silentID)
        {
            m_silentID = silentID;
            return this;
        }

        /**
         * The option used if the box is silent.
         * 
         * @param silentOption
         *            the silent option.
         * @return the builder.
         */
        public Builder<V> silentOption(final V silentOption)
        {
            m_silentOption = silentOption;
            return this;
        }

        /**
         * @return the built {@link DecisionBoxContent}.
         */
        public DecisionBoxContent<V> build()
        {
            // With no default option set, the first added option is used. An empty option list
            // then throws IndexOutOfBoundsException, so at least one option is required unless
            // both default and escape options are given.
            if (m_defaultOption == null)
            {
                // The fallback is stored in the builder field, so a later build() on the same
                // builder keeps it even if options were added in between.
                m_defaultOption = m_options.get(0).getValue();
            }

            if (m_escapeOption == null)
            {
                m_escapeOption = m_options.get(0).getValue();
            }

            DecisionBoxContent<V> l_decisionBoxContent = new DecisionBoxContent<V>(m_dialogTitle, m_title, m_message,
                    m_defaultOption, m_escapeOption);
            l_decisionBoxContent.m_silentID = m_silentID;
            // This is a read-only view of the builder's own list, not a copy. Options added to the
            // builder after build() still appear in the built content.
            l_decisionBoxContent.m_options = Collections.unmodifiableList(m_options);
            l_decisionBoxContent.m_silentOption = m_silentOption;

            return l_decisionBoxContent;
        }
    }

    /**
     * One selectable choice of a decision box. The value's enum name forms the button id in the
     * dialog, and the image URL must not be null because the dialog loads it directly.
     */
    public static class Option<T>
    {

        /** Identifies the button in a decision group. */
        private final T m_value;

        /** Image representing the option. */
        private final URL m_image;

        /** Headline of the option. */
        private final String m_headline;

        /** Details of the option. */
        private final String m_details;

        public Option(final T value, final URL image, final String headline, final String details)
        {
            super();
            m_value = value;
            m_image = image;
            m_headline = headline;
            m_details = details;
        }

        /**
         * @return the value
         */
        public final T getValue()
        {
            return m_value;
        }

        /**
         * @return the image
         */
        public final URL getImage()
        {
            return m_image;
        }

        /**
         * @return the headline
         */
        public final String getHeadline()
        {
            return m_headline;
        }

        /**
         * @return the details
         */
        public final String getDetails()
        {
            return m_details;
        }
    }
}
