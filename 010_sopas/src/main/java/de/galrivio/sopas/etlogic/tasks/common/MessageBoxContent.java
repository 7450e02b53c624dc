package de.galrivio.sopas.etlogic.tasks.common;

/**
 * Mandatory fields are final and fixed at construction. Optional fields are written only by the
 * builders or derive, before the instance is handed out.
 */
public class MessageBoxContent {
  // Mandatory Atributes
  private final MessageType                            m_type;
  private final String                                 m_dialogTitle;
  private final String                                 m_title;
  private final String                                 m_message;
  private final MessageOption                          m_defaultOption;
  private final MessageOption                          m_escapeOption;
  /**
   * Width and height are null unless the builder's size was called.
   */
  private final Double                                 m_width;
  private final Double                                 m_height;
  // Optional Attributes
  private String                                       m_silentID;
  private MessageOption                                m_silentOption;
  private Throwable                                    m_throwable;
  private String                                       m_detailsText;
  private boolean                                      m_hideCancel;
  /**
   * Stays 0 unless QuestionBuilder sets it; that builder defaults to -1.
   */
  private int                                          m_timeout;

  /**
   * Creates a new {@link MessageBoxContent}, will use matching {@link Builder} instead.
   * 
   * @param type          MessageBox type
   * @param dialogTitle   Title for dialog window
   * @param title         Title for dialog content
   * @param message       Message to be displayed
   * @param defaultOption Default option for keyboard return
   * @param escapeOption  Default option for keyboard escape
   */
  private MessageBoxContent(MessageType type, String dialogTitle, String title, String message,
      MessageOption defaultOption, MessageOption escapeOption) {
    // Width and height are left null, so content built through this constructor has no explicit
    // size.
    this(type, dialogTitle, title, message, defaultOption, escapeOption, null, null);
  }

  private MessageBoxContent(MessageType type, String dialogTitle, String title, String message,
      MessageOption defaultOption, MessageOption escapeOption, Double width, Double height) {
    super();
    m_type = type;
    m_dialogTitle = dialogTitle;
    m_title = title;
    m_message = message;
    m_defaultOption = defaultOption;
    m_escapeOption = escapeOption;
    m_width = width;
    m_height = height;
  }

  /**
   * Sets optional silent ID and corresponding button click
   * 
   * @param silentID     ID used for silent method
   * @param silentOption MessageOption according the silent button corresponding to silentID
   */
  private void setSilentID(String silentID, MessageOption silentOption) {
    // Both values are set together. A null silentOption stays null; InfoBuilder always passes OK
    // here.
    m_silentID = silentID;
    m_silentOption = silentOption;
  }

  /**
   * Sets optional details for message.
   * 
   * @param details {@link Throwable}
   * @param txt     Details as static {@link String}
   */
  private void setDetails(Throwable details, String txt) {
    m_throwable = details;
    m_detailsText = txt;
  }

  /**
   * Sets optional hide cancel for message.
   * 
   * @param hideCancel boolean as a flag to use or not cancel button
   */
  private void setHideCancel(boolean hideCancel) {
    m_hideCancel = hideCancel;
  }

  /**
   * Sets optional timeout.
   * 
   * @param timeout Timeout
   */
  private void setTimeout(int timeout) {
    m_timeout = timeout;
  }

  /**
   * Returns the type of messagebox.
   * 
   * @return Type of messagebox
   */
  public final MessageType getType() {
    return m_type;
  }

  /**
   * Returns Title for dialog window
   * 
   * @return Title for dialog window
   */
  public final String getDialogTitle() {
    return m_dialogTitle;
  }

  /**
   * Returns Title for dialog content
   * 
   * @return Title for dialog content
   */
  public final String getTitle() {
    return m_title;
  }

  /**
   * Returns the message to be displayed.
   * 
   * @return message to be displayed
   */
  public final String getMessage() {
    return m_message;
  }

  /**
   * Returns default option for keyboard return.
   * 
   * @return Default option for keyboard return
   */
  public final MessageOption getDefaultOption() {
    return m_defaultOption;
  }

  /**
   * Returns default option for keyboard escape
   * 
   * @return Default option for keyboard escape
   */
  public final MessageOption getEscapeOption() {
    return m_escapeOption;
  }

  /**
   * Returns optional silent ID
   * 
   * @return Optional silent ID
   */
  public final String getSilentID() {
    return m_silentID;
  }

  /**
   * Returns optional {@link MessageOption} for silent button
   * 
   * @return Optional {@link MessageOption} for silent button
   */
  public final MessageOption getSilentOption() {
    return m_silentOption;
  }

  /**
   * Returns {@link Throwable} in case of {@link MessageType#ERROR}
   * 
   * @return Throwable in case of {@link MessageType#ERROR}
   */
  public final Throwable getThrowable() {
    return m_throwable;
  }

  /**
   * Returns plain text details.
   * 
   * @return Plain text details
   */
  public final String getDetailsText() {
    return m_detailsText;
  }

  /**
   * Returns hide cancel of messages.
   * 
   * @return hide cancel of messages
   */
  public final boolean isHideCancel() {
    return m_hideCancel;
  }

  /**
   * Returns timeout for messages.
   * 
   * @return timeout for messages
   */
  public final int getTimeout() {
    return m_timeout;
  }

  public final Double getWidth() {
    return m_width;
  }

  public final Double getHeight() {
    return m_height;
  }

  /* **************************** (static) FACTORY/CREATORS ******************************* */
  public static final class ErrorBuilder extends Builder<ErrorBuilder> {
    /**
     * Kept in the builder and applied only in build, because the content's optional setters are
     * private to the outer class.
     */
    private Throwable m_details;
    private String    m_txt;

    public ErrorBuilder() {
      super();
    }

    public static ErrorBuilder create() {
      return new ErrorBuilder();
    }

    public ErrorBuilder details(Throwable details) {
      m_details = details;
      return this;
    }

    public ErrorBuilder detailsTxt(String txt) {
      m_txt = txt;
      return this;
    }

    public MessageBoxContent build() {
      // An error box offers only OK, so both Return and Escape resolve to OK.
      MessageBoxContent l_mb = super.build(MessageType.ERROR, MessageOption.OK, MessageOption.OK);
      l_mb.setDetails(m_details, m_txt);
      return l_mb;
    }

  }

  public static final class WarningBuilder extends Builder<WarningBuilder> {
    private String m_txt;

    public WarningBuilder() {
      super();
    }

    public static WarningBuilder create() {
      return new WarningBuilder();
    }

    public WarningBuilder detailsTxt(String txt) {
      m_txt = txt;
      return this;
    }

    public MessageBoxContent build() {
      // Warnings never carry a Throwable, only plain details text.
      MessageBoxContent l_mb = super.build(MessageType.WARNING, MessageOption.OK, MessageOption.OK);
      l_mb.setDetails(null, m_txt);
      return l_mb;
    }

  }

  public static final class InfoBuilder extends Builder<InfoBuilder> {
    private String m_silentID;

    public InfoBuilder() {
      super();
    }

    public static InfoBuilder create() {
      return new InfoBuilder();
    }

    public InfoBuilder silent(String silentID) {
      m_silentID = silentID;
      return this;
    }

    public MessageBoxContent build() {
      MessageBoxContent l_mb = super.build(MessageType.INFO, MessageOption.OK, MessageOption.OK);
      // The silent option is always OK here, even when no silent ID was given.
      l_mb.setSilentID(m_silentID, MessageOption.OK);
      return l_mb;
    }

  }

  public static final class QuestionBuilder extends Builder<QuestionBuilder> {
    private String        m_silentID;
    private MessageOption m_silentOption;
    private boolean       m_hideCancel;
    /**
     * Return selects YES unless defaultOption is called.
     */
    private MessageOption m_defaultOption = MessageOption.YES;
    /**
     * -1 unless timeout is called.
     */
    private int           m_timeout       = -1;

    public QuestionBuilder() {
      super();
    }

    public static QuestionBuilder create() {
      return new QuestionBuilder();
    }

    /**
     * Sets only the ID. The silent option keeps any value from an earlier call, otherwise null.
     */
    public QuestionBuilder silent(String silentID) {
      m_silentID = silentID;
      return this;
    }

    public QuestionBuilder silent(String silentID, MessageOption silentOption) {
      m_silentID = silentID;
      m_silentOption = silentOption;
      return this;
    }

    public QuestionBuilder hideCancel() {
      m_hideCancel = true;
      return this;
    }

    public QuestionBuilder defaultOption(MessageOption option) {
      m_defaultOption = option;
      return this;
    }

    public QuestionBuilder timeout(int secs) {
      m_timeout = secs;
      return this;
    }

    public MessageBoxContent build() {
      MessageBoxContent l_mb =
          super.build(MessageType.QUESTION, m_defaultOption, m_hideCancel ? MessageOption.NO : MessageOption.CANCEL);
      l_mb.setSilentID(m_silentID, m_silentOption);
      l_mb.setHideCancel(m_hideCancel);
      l_mb.setTimeout(m_timeout);
      return l_mb;
    }

  }

  /**
   * Abstract builder creating {@link MessageBoxContent} using the Curiously Recurring Template
   * Pattern (CRTP)
   * 
   * @param <T> Generic because of CRTP pattern
   */
  private abstract static class Builder<T extends Builder<T>> {
    /**
     * Fields shared by all box types. The concrete builders add the type-specific ones and fix the
     * type and options in their build.
     */
    private String m_dialogTitle;
    private String m_title;
    private String m_message;
    private Double m_width;
    private Double m_height;

    public T dialogTitle(String dt) {
      m_dialogTitle = dt;
      // This unchecked cast holds only because each concrete builder declares itself as T, as in
      // ErrorBuilder extends Builder<ErrorBuilder>.
      return (T) this;
    }

    public T title(String title) {
      m_title = title;
      return (T) this;
    }

    public T message(String msg) {
      m_message = msg;
      return (T) this;
    }

    public T size(double width, double height) {
      // Primitives are boxed here, so after this call getWidth and getHeight are non-null.
      m_width = width;
      m_height = height;
      return (T) this;
    }

    MessageBoxContent build(MessageType type, MessageOption defaultOption, MessageOption escapeOption) {
      // Package-private so that only the concrete builders choose the type and the Return and
      // Escape options.
      return new MessageBoxContent(type, m_dialogTitle, m_title, m_message, defaultOption, escapeOption, m_width, m_height);
    }
  }

  /**
   * Simple copy of {@link MessageBoxContent} with corrected dialog title.
   * 
   * @param mbc         {@link MessageBoxContent} to be derived
   * @param dialogTitle New title for dialog window
   * @return Derived {@link MessageBoxContent}
   */
  public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle) {
    // Keeps the existing content title and replaces only the dialog title.
    return derive(mbc, dialogTitle, mbc.getTitle());
  }

  /**
   * Simple copy of {@link MessageBoxContent} with corrected dialog title and title.
   * 
   * @param mbc         {@link MessageBoxContent} to be derived
   * @param dialogTitle New title for dialog window
   * @param title       New title for dialog content
   * @return Derived {@link MessageBoxContent}
   */
  public static final MessageBoxContent derive(MessageBoxContent mbc, String dialogTitle, String title) {
    // Built without width and height, so on the copy getWidth and getHeight return null whatever
    // mbc held.
    MessageBoxContent l_newMBC =
        new MessageBoxContent(mbc.getType(), dialogTitle, title, mbc.getMessage(), mbc.getDefaultOption(), mbc.getEscapeOption());
    // Optional fields are copied by reference, so the copy and mbc share the same Throwable.
    l_newMBC.m_silentID = mbc.m_silentID;
    l_newMBC.m_silentOption = mbc.m_silentOption;
    l_newMBC.m_throwable = mbc.m_throwable;
    l_newMBC.m_detailsText = mbc.m_detailsText;
    l_newMBC.m_hideCancel = mbc.m_hideCancel;
    l_newMBC.m_timeout = mbc.m_timeout;
    return l_newMBC;
  }

}
