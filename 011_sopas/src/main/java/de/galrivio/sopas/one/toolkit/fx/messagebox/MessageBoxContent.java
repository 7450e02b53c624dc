package de.galrivio.sopas.one.toolkit.fx.messagebox;

/**
 * Data object for a MessageBox, with fluid builders.
 *
 */
public class MessageBoxContent
{
    /**
     * The first six fields are fixed by the constructor. The rest are filled in after construction
     * by a concrete builder's build() or by derive(), so anything a builder does not set keeps the
     * Java default (null, false, 0).
     */
    private final MessageType m_type;
    private final String m_dialogTitle;
    private final String m_title;
    private final String m_message;
    private final MessageOption m_defaultOption;
    private final MessageOption m_escapeOption;
    private String m_silentID;
    private MessageOption m_silentOption;
    private Throwable m_throwable;
    private String m_detailsText;
    private boolean m_hideCancel;
    /**
     * Only QuestionBuilder writes this. Info, warning and error contents keep 0.
     */
    private int m_timeout;
    private boolean m_answerable;

    /**
     * The builder base class. Builder classes should derived from this class.
     * A builder class shall be final.
     *
     */
    private static abstract class Builder<T extends Builder<T>>
    {
        private String m_dialogTitle;
        private String m_title;
        private String m_message;

        /**
         * Sets the title of the dialog.
         *
         * @param dt {@link String} of the dialog title.
         * @return The implicit builder as specific fluid builder.
         */
        @SuppressWarnings("unchecked")
        public T dialogTitle(String dt)
        {
            m_dialogTitle = dt;
            // The unchecked cast holds only while every subclass passes itself as T, as in
            // WarningBuilder extends Builder<WarningBuilder>.
            return (T) this;
        }

        /**
         * Sets the title of the message.
         *
         * @param title {@link String} of the message title.
         * @return The implicit builder as specific fluid builder.
         */
        @SuppressWarnings("unchecked")
        public T title(String title)
        {
            m_title = title;
            return (T) this;
        }

        /**
         * Sets the message of the message box.
         *
         * @param msg {@link String} of the message.
         * @return The implicit builder as specific fluid builder.
         */
        @SuppressWarnings("unchecked")
        public T message(String msg)
        {
            m_message = msg;
            return (T) this;
        }

        /**
         * Package-private. Each concrete builder exposes a no-argument build() that picks the type
         * and the Enter/Escape options itself.
         */
        MessageBoxContent build(MessageType type, MessageOption defaultOption, MessageOption escapeOption)
        {
            return new MessageBoxContent(type, m_dialogTitle, m_title, m_message, defaultOption, escapeOption);
        }
    }

    /**
     * Warning builder class.
     *
     */
    public static final class WarningBuilder extends Builder<WarningBuilder>
    {
        private String m_txt;
        private boolean m_answerable;

        public static WarningBuilder create()
        {
            return new WarningBuilder();
        }

        /**
         * @param txt additional details extracted from an exception. Or a txt delegate etc.
         * @return The builder itself.
         */
        public WarningBuilder detailsTxt(String txt)
        {
            m_txt = txt;
            return this;
        }

        /**
         * @param flag sets if the warning can be answered with YES or NO. Or only OK.
         * @return The builder itself.
         */
        public WarningBuilder answerable(boolean flag)
        {
            m_answerable = flag;
            return this;
        }

        public MessageBoxContent build()
        {
            // An answerable warning answers NO on both Enter and Escape. A plain warning answers
            // OK on both.
            MessageOption l_defaultOption = m_answerable ? MessageOption.NO : MessageOption.OK;
            MessageBoxContent l_mb = super.build(MessageType.WARNING, l_defaultOption, l_defaultOption);
            // Warnings carry only text details. The throwable is always null here.
            l_mb.setDetails(null, m_txt);
            l_mb.setAnswerable(m_answerable);

            return l_mb;
        }
    }

    /**
     * Info builder class.
     *
     * The default option will be {@link MessageOption#OK}.
     *
     */
    public static final class InfoBuilder extends Builder<InfoBuilder>
    {
        private String m_silentID;

        public static InfoBuilder create()
        {
            return new InfoBuilder();
        }

        /**
         *
         * @param silentID identifier to undo the dialog. If set the message
         * box will not be showed again.
         * @return The builder itself.
         */
        public InfoBuilder silent(String silentID)
        {
            m_silentID = silentID;
            return this;
        }

        public MessageBoxContent build()
        {
            // OK serves as default, escape and silent option alike, so a skipped info box reports
            // OK.
            MessageBoxContent l_mb = super.build(MessageType.INFO, MessageOption.OK, MessageOption.OK);
            l_mb.setSilentID(m_silentID, MessageOption.OK);

            return l_mb;
        }
    }

    /**
     * Question builder class.
     *
     */
    public static final class QuestionBuilder extends Builder<QuestionBuilder>
    {
        private String m_silentID;
        private MessageOption m_silentOption;
        private boolean m_hideCancel;
        /**
         * A question answers YES on Enter unless defaultOption() changes it.
         */
        private MessageOption m_defaultOption = MessageOption.YES;
        /**
         * -1 means no timeout.
         */
        private int m_timeout = -1;

        public static QuestionBuilder create()
        {
            return new QuestionBuilder();
        }

        /**
         *
         * @param silentID defines the identifier of the dialog which be remembered.
         * And so the dialog will be skipped.
         * @return The builder itself.
         */
        public QuestionBuilder silent(String silentID)
        {
            // Leaves any silent option set earlier unchanged. If none was set, it stays null.
            m_silentID = silentID;
            return this;
        }

        /**
         *
         * @param silentID defines the identifier of the dialog which be remembered.
         * And so the dialog will be skipped.
         * @param silentOption defines the option which will be returned when the dialog
         * is skipped.
         * @return The builder itself.
         */
        public QuestionBuilder silent(String silentID, MessageOption silentOption)
        {
            m_silentID = silentID;
            m_silentOption = silentOption;
            return this;
        }

        /**
         * Hides the cancel button but not the escapeOption.
         *
         * @return The builder itself.
         */
        public QuestionBuilder hideCancel()
        {
            m_hideCancel = true;
            return this;
        }

        /**
         * Sets the default option.
         *
         * @param option The default option of this dialog.
         * @return The builder itself.
         */
        public QuestionBuilder defaultOption(MessageOption option)
        {
            m_defaultOption = option;
            return this;
        }

        /**
         *
         * @param secs the timeout of the dialog in seconds. -1 if no timeout is defined.
         *
         * @return The builder itself.
         */
        public QuestionBuilder timeout(int secs)
        {
            m_timeout = secs;
            return this;
        }

        public MessageBoxContent build()
        {
            // With the cancel button hidden, Escape answers NO instead of CANCEL.
            MessageBoxContent l_mb = super.build(MessageType.QUESTION, m_defaultOption, m_hideCancel ? MessageOption.NO : MessageOption.CANCEL);
            // The silent option is null if only silent(String) was used.
            l_mb.setSilentID(m_silentID, m_silentOption);
            l_mb.setHideCancel(m_hideCancel);
            l_mb.setTimeout(m_timeout);

            return l_mb;
        }
    }

    /**
     * Error builder class.
     *
     */
    public static final class ErrorBuilder extends Builder<ErrorBuilder>
    {
        private Throwable m_details;
        private String m_txt;

        public static ErrorBuilder create()
        {
            return new ErrorBuilder();
        }

        /**
         * Sets the exception to be shown.
         *
         * @param details
         *            a throwable to provide further information. Instead of a
         *            {@link Throwable} or in addition to a {@link Throwable} a
         *            dedicated text can be provided via {@link #detailsTxt(String)}.
         * @return The builder itself.
         */
        public ErrorBuilder details(Throwable details)
        {
            m_details = details;
            return this;
        }

        /**
         * Sets the details message to be shown.
         *
         * @param txt Additional details as text for a hidden output region.
         * @return The builder itself.
         */
        public ErrorBuilder detailsTxt(String txt)
        {
            m_txt = txt;
            return this;
        }

        public MessageBoxContent build()
        {
            MessageBoxContent l_mb = super.build(MessageType.ERROR, MessageOption.OK, MessageOption.OK);
            l_mb.setDetails(m_details, m_txt);

            return l_mb;
        }
    }

    /**
     * Private constructor. See builders.
     */
    private MessageBoxContent(MessageType type, String dialogTitle, String title, String message,
            MessageOption defaultOption, MessageOption escapeOption)
    {
        m_type = type;
        m_dialogTitle = dialogTitle;
        m_title = title;
        m_message = message;
        m_defaultOption = defaultOption;
        m_escapeOption = escapeOption;
    }

    /**
     * These setters are private, so only the builders change a content after construction. Once
     * build() returns, the content no longer changes.
     */
    private void setSilentID(String silentID, MessageOption silentOption)
    {
        m_silentID = silentID;
        m_silentOption = silentOption;
    }

    private void setDetails(Throwable details, String txt)
    {
        m_throwable = details;
        m_detailsText = txt;
    }

    private void setHideCancel(boolean hideCancel)
    {
        m_hideCancel = hideCancel;
    }

    private void setAnswerable(boolean answerable)
    {
        m_answerable = answerable;
    }

    private void setTimeout(int timeout)
    {
        m_timeout = timeout;
    }

    /**
     * @return The {@link MessageType} of this message.
     */
    public final MessageType getType()
    {
        return m_type;
    }

    /**
     * @return {@link String} of the dialog title.
     */
    public final String getDialogTitle()
    {
        return m_dialogTitle;
    }

    /**
     * @return {@link String} of the message title.
     */
    public final String getTitle()
    {
        return m_title;
    }

    /**
     * @return {@link String} of the message.
     */
    public final String getMessage()
    {
        return m_message;
    }

    /**
     * @return If the enter key was pressed, then the dialog will be closed
     * with this option.
     */
    public final MessageOption getDefaultOption()
    {
        return m_defaultOption;
    }

    /**
     * @return if escape was pressed then the dialog will be closed
     * th this option.
     */
    public final MessageOption getEscapeOption()
    {
        return m_escapeOption;
    }

    /**
     * @return The identifer to remember a dialog.
     */
    public final String getSilentID()
    {
        return m_silentID;
    }

    /**
     * @return If {@link #getSilentID()} is not null then this option ist
     * returned when the dialog will be skipped.
     */
    public final MessageOption getSilentOption()
    {
        return m_silentOption;
    }

    /**
     * @return Throwable for detailed information.
     */
    public final Throwable getThrowable()
    {
        return m_throwable;
    }

    /**
     * @return {@link String} for detailed information.
     */
    public final String getDetailsText()
    {
        return m_detailsText;
    }

    /**
     * @return True if the cancel button is hidden.
     */
    public final boolean isHideCancel()
    {
        return m_hideCancel;
    }

    /**
     * @return seconds. -1 if no timeout is defined.
     */
    public final int getTimeout()
    {
        return m_timeout;
    }

    /**
     * @return True if YES and NO is available. Otherwise only OK.
     */
    public final boolean isAnswerable()
    {
        return m_answerable;
    }

    /**
     * Static factory method.
     *
     * @param mbc MessageBoxContent to take over
     * @param dialogTitle New dialogTitle
     * @return A new MessageBoxContent
     */
    public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle)
    {
        // Keeps the source's message title and replaces only the dialog title.
        return derive(mbc, dialogTitle, mbc.getTitle());
    }

    /**
     * Static factory method.
     *
     * @param mbc MessageBoxContent to take over
     * @param dialogTitle New dialogTitle
     * @param title New title
     * @return A new MessageBoxContent
     */
    public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle, String title)
    {
        // Copies every field one by one. A new field must also be copied here, or derived contents
        // lose it. The throwable is shared, not copied.
        MessageBoxContent l_newMBC = new MessageBoxContent(mbc.getType(), dialogTitle, title, mbc.getMessage(), mbc.getDefaultOption(), mbc.getEscapeOption());
        l_newMBC.m_silentID = mbc.m_silentID;
        l_newMBC.m_silentOption = mbc.m_silentOption;
        l_newMBC.m_throwable = mbc.m_throwable;
        l_newMBC.m_detailsText = mbc.m_detailsText;
        l_newMBC.m_hideCancel = mbc.m_hideCancel;
        l_newMBC.m_timeout = mbc.m_timeout;
        l_newMBC.m_answerable = mbc.m_answerable;

        return l_newMBC;
    }
}
