package de.galrivio.sopas.datalogger.api.export.options;

/**
 * Options used to control an exporter run concerning its result file.
 * 
 */
public class ExportSplitOptions
{
	public static final SplitMode DEFAULT_SPLIT_MODE = SplitMode.NONE; 
	public static final boolean DEFAULT_ONE_FILE_PER_VAR = false; 
	
	private SplitMode m_splitMode;
	private boolean m_oneFilePerVariable;
	
	/**
	 * Initializes instance for export to one file with no splitting.
	 */
	public ExportSplitOptions()
	{
		this(DEFAULT_SPLIT_MODE, DEFAULT_ONE_FILE_PER_VAR);
	}
	
	/**
	 * Constructs the options.
	 * @param splitMode constructs an output to several files in a sequence, if a limit per file is set
	 * @param isOneFilePerVar constructs output to an individual file per device variable
	 */
	public ExportSplitOptions(SplitMode splitMode, boolean isOneFilePerVar)
	{
		// The constructor maps null to the default, while setSplitMode rejects null, so the split
		// mode is never null.
		m_splitMode = (splitMode == null) ? DEFAULT_SPLIT_MODE : splitMode;
		m_oneFilePerVariable = isOneFilePerVar;
	}
	
	/**
	 * Copy constructor
	 * @param other ExportSplitOptions the values will be copied from.
	 */
	public ExportSplitOptions(ExportSplitOptions other)
	{
		// Goes through the setters. Sharing the SplitMode is harmless because its fields are
		// final.
		setSplitMode(other.getSplitMode());
		setOneFilePerVariable(other.isOneFilePerVariable());
	}

	/**
	 * @return the set split mode, is never null.
	 */
	public SplitMode getSplitMode()
	{
		return m_splitMode;
	}

	/**
	 * Sets the mode to a new value.
	 * @param splitMode must be non-null
	 */
	public void setSplitMode(SplitMode splitMode)
	{
		if (splitMode == null)
		{
			throw new IllegalArgumentException("splitMode is null");
		}
		m_splitMode = splitMode;
	}
	
	public boolean isOneFilePerVariable()
	{
		return m_oneFilePerVariable;
	}

	public void setOneFilePerVariable(boolean oneFilePerVariable)
	{
		m_oneFilePerVariable = oneFilePerVariable;
	}

	@Override
	public String toString()
	{
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[ExportSplitOptions"); //$NON-NLS-1$
		l_toString.append(" SplitMode="); //$NON-NLS-1$
		l_toString.append(m_splitMode.toString());
		l_toString.append(", OneFilePerVariable="); //$NON-NLS-1$
		l_toString.append(m_oneFilePerVariable);
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}

	/**
	 * Restores the same state as the no-argument constructor.
	 */
	public void setToDefaults()
	{
		setOneFilePerVariable(DEFAULT_ONE_FILE_PER_VAR);
		setSplitMode(DEFAULT_SPLIT_MODE);
	}
}
