package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

/**
 * Invariable model containing all necessary data to optionally display a {@link MessageBox}.
 */
public class MessageBoxContent
{

    private final MessageType m_type;
    private final String m_dialogTitle;
    private final String m_title;
    private final String m_message;
    private final MessageOption m_defaultOption;
    private final MessageOption m_escapeOption;
    /**
     * These fields are written only by the builders and by derive, before the instance is handed
     * out. No public setter exists, so a returned instance does not change.
     */
    private String m_silentID;
    private MessageOption m_silentOption;
    private Throwable m_throwable;
    private String m_detailsText;
    private boolean m_hideCancel;
    /**
     * Stays 0 unless QuestionBuilder sets it. That builder defaults to -1, so only question
     * contents carry -1 when no timeout is given.
     */
    private int m_timeout;

    private MessageBoxContent(MessageType type, String dialogTitle, String title, String message, MessageOption defaultOption, MessageOption escapeOption)
    {
        m_type = type;
        m_dialogTitle = dialogTitle;
        m_title = title;
        m_message = message;
        m_defaultOption = defaultOption;
        m_escapeOption = escapeOption;
    }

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

    private void setTimeout(int timeout)
    {
        m_timeout = timeout;
    }

    public final MessageType getType()
    {
        return m_type;
    }

    public final String getDialogTitle()
    {
        return m_dialogTitle;
    }

    public final String getTitle()
    {
        return m_title;
    }

    public final String getMessage()
    {
        return m_message;
    }

    public final MessageOption getDefaultOption()
    {
        return m_defaultOption;
    }

    public final MessageOption getEscapeOption()
    {
        return m_escapeOption;
    }

    /**
     * <p>
     * The silent id is used as identifier to keep track of user muted notifications or questions. For instance the same question can be hidden again and again if user muted it the first
     * time it was displayed.
     * </p>
     * <p>
     * User does not see the dialog, the return option is our card to play and is resolved automatically.
     * </p>
     *             
     * @return Reference to the internally used or <tt>null</tt> silent id.
     */
    public final String getSilentID()
    {
        return m_silentID;
    }

    /**
     * <p>
     * Returns the {@link MessageOption} which is automatically chosen for appropriate message box if option was muted (will not be shown again) by user.
     * </p>
     *             
     * @return Silent option when message is hidden, or <tt>null</tt> if none.                    
     */
    public final MessageOption getSilentOption()
    {
        return m_silentOption;
    }

    /**
     * @return The throwable holding the details and probably root cause.
     */
    public final Throwable getThrowable()
    {
        return m_throwable;
    }

    public final String getDetailsText()
    {
        return m_detailsText;
    }

    /**
     * <p>
     * Flag indicating if cancel option is hidden.
     * </p>
     * <p>
     * If cancel is hidden than no will be escaped instead of cancel.
     * </p>
     *             
     * @return <tt>true</tt> if cancel option is hidden. Else false.                    
     */
    public final boolean isHideCancel()
    {
        return m_hideCancel;
    }

    public final int getTimeout()
    {
        return m_timeout;
    }

    /**
     * Keeps the title and every other value of mbc and replaces only the dialog title.
     */
    public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle)
    {
        return derive(mbc, dialogTitle, mbc.getTitle());
    }

    /**
     * Copies every field except the dialog title and title. A field added to this class must also
     * be copied here, or derived contents silently lose it.
     */
    public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle, String title)
    {
        MessageBoxContent l_newMBC = new MessageBoxContent(mbc.getType(), dialogTitle, title, mbc.getMessage(), mbc.getDefaultOption(), mbc.getEscapeOption());
        l_newMBC.m_silentID = mbc.m_silentID;
        l_newMBC.m_silentOption = mbc.m_silentOption;
        l_newMBC.m_throwable = mbc.m_throwable;
        l_newMBC.m_detailsText = mbc.m_detailsText;
        l_newMBC.m_hideCancel = mbc.m_hideCancel;
        l_newMBC.m_timeout = mbc.m_timeout;
        return l_newMBC;
    }

    /**
     * Builder for {@link MessageBoxContent} models containing an {@link MessageOption#OK} button and implicit type of {@link MessageType#INFO}.
     */
    public static final class InfoBuilder extends Builder<InfoBuilder>
    {
        private String m_silentID;

        public InfoBuilder()
        {
            super();
        }

        public static InfoBuilder create()
        {
            return new InfoBuilder();
        }

        public InfoBuilder silent(String silentID)
        {
            this.m_silentID = silentID;
            return this;
        }

        public MessageBoxContent build()
        {
            MessageBoxContent l_mb = super.build(MessageType.INFO, MessageOption.OK, MessageOption.OK);
            // The silent option is always OK here, even when no silent id was given. OK is the
            // only button an info box has.
            l_mb.setSilentID(m_silentID, MessageOption.OK);
            return l_mb;
        }
    }

    /**
     * Builder for {@link MessageBoxContent} models containing an {@link MessageOption#OK} button and implicit type of {@link MessageType#WARNING}.
     */
    public static final class WarningBuilder extends Builder<WarningBuilder>
    {
        private String m_txt;

        public WarningBuilder()
        {
            super();
        }

        public static WarningBuilder create()
        {
            return new WarningBuilder();
        }

        public WarningBuilder detailsTxt(String txt)
        {
            m_txt = txt;
            return this;
        }

        public MessageBoxContent build()
        {
            MessageBoxContent l_mb = super.build(MessageType.WARNING, MessageOption.OK, MessageOption.OK);
            // Warnings never carry a throwable; only the details text is kept.
            l_mb.setDetails(null, m_txt);
            return l_mb;
        }
    }

    /**
     * Builder for {@link MessageBoxContent} models containing an {@link MessageOption#OK} button and implicit type of {@link MessageType#ERROR}.
     */
    public static final class ErrorBuilder extends Builder<ErrorBuilder>
    {
        private Throwable m_details;
        private String m_txt;

        public ErrorBuilder()
        {
            super();
        }

        public static ErrorBuilder create()
        {
            return new ErrorBuilder();
        }

        public ErrorBuilder details(Throwable details)
        {
            m_details = details;
            return this;
        }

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
     * Builder for {@link MessageBoxContent} models containing {@link MessageOption#YES}, {@link MessageOption#NO} and {@link MessageOption#CANCEL} and implicit type of
     * {@link MessageType#QUESTION}.
     */
    public static final class QuestionBuilder extends Builder<QuestionBuilder>
    {
        private String m_silentID;
        private MessageOption m_silentOption;
        private boolean m_hideCancel;
        /**
         * Questions default to YES unless defaultOption() is called.
         */
        private MessageOption m_defaultOption = MessageOption.YES;
        private int m_timeout = -1;

        public QuestionBuilder()
        {
            super();
        }

        public static QuestionBuilder create()
        {
            return new QuestionBuilder();
        }

        /**
         * Sets only the id. A silent option set earlier by the two-argument overload is kept;
         * otherwise it stays null.
         */
        public QuestionBuilder silent(String silentID)
        {
            this.m_silentID = silentID;
            return this;
        }

        public QuestionBuilder silent(String silentID, MessageOption silentOption)
        {
            this.m_silentID = silentID;
            this.m_silentOption = silentOption;
            return this;
        }

        public QuestionBuilder hideCancel()
        {
            this.m_hideCancel = true;
            return this;
        }

        public QuestionBuilder defaultOption(MessageOption option)
        {
            this.m_defaultOption = option;
            return this;
        }

        public QuestionBuilder timeout(int secs)
        {
            this.m_timeout = secs;
            return this;
        }

        public MessageBoxContent build()
        {
            // With cancel hidden, escape maps to NO, so escape never selects a button the user
            // cannot see.
            MessageBoxContent l_mb = super.build(MessageType.QUESTION, m_defaultOption, m_hideCancel ? MessageOption.NO : MessageOption.CANCEL);
            l_mb.setSilentID(m_silentID, m_silentOption);
            l_mb.setHideCancel(m_hideCancel);
            l_mb.setTimeout(m_timeout);
            return l_mb;
        }
    }

    /**
     * Self-typed builder: the setters return the concrete subclass, so calls like
     * create().title(..).silent(..) chain. The unchecked cast holds only while each subclass
     * passes itself as T.
     */
    private static abstract class Builder<T extends Builder<T>>
    {

        private String m_dialogTitle;
        private String m_title;
        private String m_message;

        @SuppressWarnings("unchecked")
        public T dialogTitle(String dt)
        {
            this.m_dialogTitle = dt;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T title(String title)
        {
            this.m_title = title;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T message(String msg)
        {
            this.m_message = msg;
            return (T) this;
        }

        /**
         * Builds only the common fields. Subclasses set their own optional fields on the result
         * before returning it.
         */
        MessageBoxContent build(MessageType type, MessageOption defaultOption, MessageOption escapeOption)
        {
            return new MessageBoxContent(type, m_dialogTitle, m_title, m_message, defaultOption, escapeOption);
        }

    }

}
