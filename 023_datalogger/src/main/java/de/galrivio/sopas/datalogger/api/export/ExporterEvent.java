package de.galrivio.sopas.datalogger.api.export;

/**
 * Base type for notification about the progress of an Exporter run.
 */
public abstract class ExporterEvent
{
	/**
	 * Lets observers branch on the event type without instanceof checks.
	 */
	public enum Kind
	{
		/** A non-indeterminate progress percentage is available */
		PROGRESS,
		/** Some useful message is available */
		MESSAGE
	}

	public abstract Kind getKind();

	/**
	 * Observer may handle events differently by checking the event kind that way.
	 */
	public static class ExportProgress extends ExporterEvent
	{
		/**
		 * Expected range is 0 to 100; the value is not checked.
		 */
		private final int m_percentageCompleted;

		/**
		 * Constructs the value.
		 * @param percentageCompleted 0-100.
		 */
		public ExportProgress(int percentageCompleted)
		{
			m_percentageCompleted = percentageCompleted;
		}

		@Override
		public Kind getKind()
		{
			return Kind.PROGRESS;
		}
		
		/**
		 * Returns the value 
		 * @return a percentage measure for the overall amount of data that needs to be read.
		 */
		public int getPercentageCompleted()
		{
			return m_percentageCompleted;
		}
	}

	/**
	 * Observer may handle these progress events differently by checking the event kind that way.
	 */
	public static class ExportMessage extends ExporterEvent
	{
		private final ProgressMessage m_message;
		private final String[] m_args;

		/**
		 * Constructs the value.
		 * @param message
		 * @param args potential placeholder contents for {@code {...}} in {@code message}, as with MessageFormat.
		 */
		public ExportMessage(ProgressMessage message, String... args)
		{
			m_message = message;
			// The array is kept as passed. With no arguments, varargs yields an empty array, not
			// null.
			m_args = args;
		}

		@Override
		public Kind getKind()
		{
			return Kind.MESSAGE;
		}
		
		/**
		 * 
		 * @return The message that informs the user about the progress of the export.
		 */
		public ProgressMessage getMessage()
		{
			return m_message;
		}
		

		/**
		 * Should be queried after {@link #getMessage()} to get arguments for the message fields if it has any.
		 * <p>
		 * This is analogous to parameters in the MessageFormat class.
		 * 
		 * @return The optional string parameters.
		 */
		public String[] getArgs()
		{
			// Returns the same array instance that was given to the constructor.
			return m_args;
		}
	}
}
