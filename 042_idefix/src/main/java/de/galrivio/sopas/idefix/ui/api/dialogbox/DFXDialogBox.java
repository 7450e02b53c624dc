package de.galrivio.sopas.idefix.ui.api.dialogbox;

/**
 * Represents a message box with a specified type and message. The box is shown by the idefix UI. The user can undertake an action or change a
 * setting.
 */
public final class DFXDialogBox {

	private final DFXDialogType m_type;

	private final String m_dialogTitle;

	private final String m_title;

	private final String m_message;

	private final DFXDialogOption m_defaultOption;

	private final DFXDialogOption m_escapeOption;

	/**
	 * These fields are set after construction only by the builders, through private setters;
	 * callers can only read the box.
	 */
	private String m_silentID;

	private DFXDialogOption m_silentOption;

	private Throwable m_throwable;

	private String m_detailsText;

	private boolean m_hideCancel;

	/**
	 * Zero unless set by a question builder, which passes -1 by default.
	 */
	private int m_timeout;

	/**
	 * Error box with OK as both the default and the escape option; the throwable and text become
	 * the details.
	 */
	public final static class ErrorBuilder extends Builder<ErrorBuilder> {

		private Throwable m_details;

		private String m_txt;

		public ErrorBuilder() {
			super();
		}

		public static ErrorBuilder create() {
			return new ErrorBuilder();
		}

		public ErrorBuilder details(final Throwable details) {

			m_details = details;

			return this;
		}

		public ErrorBuilder detailsTxt(final String txt) {

			m_txt = txt;

			return this;

		}

		public DFXDialogBox build() {
			final DFXDialogBox l_mb = super.build(DFXDialogType.ERROR, DFXDialogOption.OK, DFXDialogOption.OK);

			l_mb.setDetails(m_details, m_txt);

			return l_mb;
		}

	}

	/**
	 * Info box with OK as default and escape. The silent option is always OK, even when no silent
	 * ID was given.
	 */
	public final static class InfoBuilder extends Builder<InfoBuilder> {

		private String m_silentID;

		public InfoBuilder() {
			super();
		}

		public static InfoBuilder create() {
			return new InfoBuilder();
		}

		public InfoBuilder silent(final String silentID) {
			m_silentID = silentID;

			return this;
		}

		public DFXDialogBox build() {
			final DFXDialogBox l_mb = super.build(DFXDialogType.INFO, DFXDialogOption.OK, DFXDialogOption.OK);

			//silent id and option
			l_mb.setSilentID(m_silentID, DFXDialogOption.OK);

			return l_mb;

		}

	}

	public final static class QuestionBuilder extends Builder<QuestionBuilder> {

		private String m_silentID;

		private DFXDialogOption m_silentOption;

		private boolean m_hideCancel;

		/**
		 * Questions default to YES unless defaultOption is called.
		 */
		private DFXDialogOption m_defaultOption = DFXDialogOption.YES;

		/**
		 * The box keeps -1 unless timeout is called; the value is passed through unchecked.
		 */
		private int m_timeout = -1;

		public QuestionBuilder() {
			super();
		}

		public static QuestionBuilder create() {
			return new QuestionBuilder();
		}

		/**
		 * Keeps any silent option set earlier; otherwise it stays null.
		 */
		public QuestionBuilder silent(final String silentID) {
			m_silentID = silentID;

			return this;
		}

		public QuestionBuilder silent(final String silentID, final DFXDialogOption silentOption) {
			m_silentID = silentID;
			m_silentOption = silentOption;

			return this;
		}

		public QuestionBuilder hideCancel() {
			m_hideCancel = true;

			return this;
		}

		public QuestionBuilder defaultOption(final DFXDialogOption option) {
			m_defaultOption = option;

			return this;
		}

		public QuestionBuilder timeout(final int secs) {
			m_timeout = secs;

			return this;
		}

		public DFXDialogBox build() {
			// Escape maps to NO when cancel is hidden and to CANCEL otherwise.
			final DFXDialogBox l_mb = super.build(DFXDialogType.QUESTION, m_defaultOption, //
					m_hideCancel ? DFXDialogOption.NO : DFXDialogOption.CANCEL);

			//silent id and option
			l_mb.setSilentID(m_silentID, m_silentOption);

			//hide cancel
			l_mb.setHideCancel(m_hideCancel);

			//timeout
			l_mb.setTimeout(m_timeout);

			return l_mb;

		}

	}

	/**
	 * Warning box with OK for default and escape; its details carry text only, never a throwable.
	 */
	public final static class WarningBuilder extends Builder<WarningBuilder> {

		private String m_txt;

		public WarningBuilder() {
			super();
		}

		public static WarningBuilder create() {
			return new WarningBuilder();
		}

		public WarningBuilder detailsTxt(final String txt) {

			m_txt = txt;

			return this;

		}

		public DFXDialogBox build() {
			final DFXDialogBox l_mb = super.build(DFXDialogType.WARNING, DFXDialogOption.OK, DFXDialogOption.OK);

			l_mb.setDetails(null, m_txt);

			return l_mb;

		}

	}

	/**
	 * Self-typed builder. The unchecked (T) casts hold because each subclass passes itself as T,
	 * so chained calls keep the subclass type.
	 */
	@SuppressWarnings("unchecked")
	private static abstract class Builder<T extends Builder<T>> {

		private String m_dialogTitle;

		private String m_title;

		private String m_message;

		public T dialogTitle(final String dt) {
			m_dialogTitle = dt;

			return (T) this;
		}

		public T title(final String title) {
			m_title = title;

			return (T) this;
		}

		public T message(final String msg) {
			m_message = msg;

			return (T) this;
		}

		/**
		 * Concrete builders call this with their fixed type, default and escape options; titles
		 * and message may still be null.
		 */
		DFXDialogBox build(final DFXDialogType type, final DFXDialogOption defaultOption, final DFXDialogOption escapeOption) {
			return new DFXDialogBox(type, m_dialogTitle, m_title, m_message, defaultOption, escapeOption);
		}

	}

	/**
	 * Private, so instances come only from the builders above.
	 */
	private DFXDialogBox(final DFXDialogType type, final String dialogTitle, final String title, final String message,
						 final DFXDialogOption defaultOption, final DFXDialogOption escapeOption) {
		m_type = type;
		m_dialogTitle = dialogTitle;
		m_title = title;
		m_message = message;
		m_defaultOption = defaultOption;
		m_escapeOption = escapeOption;
	}

	private void setSilentID(final String silentID, final DFXDialogOption silentOption) {
		m_silentID = silentID;
		m_silentOption = silentOption;
	}

	private void setDetails(final Throwable details, final String txt) {
		m_throwable = details;
		m_detailsText = txt;
	}

	private void setHideCancel(final boolean hideCancel) {
		m_hideCancel = hideCancel;
	}

	private void setTimeout(final int timeout) {
		m_timeout = timeout;
	}

	/**
	 * Get the message box type.
	 *
	 * @return Type of the message box.
	 */
	public final DFXDialogType getType() {
		return m_type;
	}

	/**
	 * Get the dialog title.
	 *
	 * @return Title of the dialog window.
	 */
	public final String getDialogTitle() {
		return m_dialogTitle;
	}

	/**
	 * Get the title.
	 *
	 * @return Title of the message box.
	 */
	public final String getTitle() {
		return m_title;
	}

	/**
	 * Get the message.
	 *
	 * @return Message to be shown in the message box.
	 */
	public final String getMessage() {
		return m_message;
	}

	/**
	 * Get the default option.
	 *
	 * @return Default option.
	 */
	public final DFXDialogOption getDefaultOption() {
		return m_defaultOption;
	}

	/**
	 * Get the escape option.
	 *
	 * @return Escape option.
	 */
	public final DFXDialogOption getEscapeOption() {
		return m_escapeOption;
	}

	/**
	 * Get the unique ID of the silent box.
	 *
	 * @return Unique ID of the silent box.
	 */
	public final String getSilentID() {
		return m_silentID;
	}

	/**
	 * Get the silent option.
	 *
	 * @return Silent option.
	 */
	public final DFXDialogOption getSilentOption() {
		return m_silentOption;
	}

	/**
	 * Get the throwable holding the error cause.
	 *
	 * @return Throwable holding the error cause.
	 */
	public final Throwable getThrowable() {
		return m_throwable;
	}

	/**
	 * Get the details text.
	 *
	 * @return Details text.
	 */
	public final String getDetailsText() {
		return m_detailsText;
	}

	/**
	 * Check whether the cancel button is hidden.
	 *
	 * @return TRUE if the button is hidden.
	 */
	public final boolean isHideCancel() {
		return m_hideCancel;
	}

	/**
	 * Get the timeout.
	 *
	 * @return Timeout in seconds.
	 */
	public final int getTimeout() {
		return m_timeout;
	}

}
