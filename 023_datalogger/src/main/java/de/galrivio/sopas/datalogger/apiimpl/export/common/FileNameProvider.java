package de.galrivio.sopas.datalogger.apiimpl.export.common;

import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.export.options.ExportFileInfo;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class that contains the logic to create the filenames for exported data.
 * 
 */
public final class FileNameProvider
{
	/** Prefix format for timestamp into filename. */
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

	/** The number format used when building the filename for split files. */
	private static final NumberFormat SPLITFILE_NUMBER_FORMAT = new DecimalFormat("0000");

	/** The export file information as passed by the user. */
	private final ExportFileInfo m_fileInfo;

	/** The time range from which data is exported. */
	private final TimeRange m_exportRange;

	/** The timezone for which timestamps are generated. */
	private final TimeZone m_timeZone;

	/** The file extension. */
	private final String m_fileExtension;

	/** The format for the timestamp appended to the filename. */
	private DateFormat m_timestampFormat;

	/** The variable name used to build the filename, only one variable is allowed. */
	private String m_variableName;

	/** The short ident used to build the filename. */
	private String m_shortIdent;

	/**
	 * Gets the file info.
	 *
	 * @return the file info
	 */
	public ExportFileInfo getFileInfo()
	{
		return m_fileInfo;
	}

	/**
	 * Creates a new FileNameProvider.
	 * 
	 * @param fileInfo
	 *            The file info containing the path and baseline name of the data file(s).
	 * @param exportRange
	 *            The time range, must be fixed absolute values.
	 * @param timeZone
	 *            The timezone for the timestamps in the filename (may be null).
	 */
	public FileNameProvider(ExportFileInfo fileInfo, TimeRange exportRange, TimeZone timeZone)
	{
		m_fileInfo = fileInfo;
		m_exportRange = exportRange;
		m_timeZone = timeZone;

		// The extension is fixed at construction, so a file info with a different format needs a
		// new provider.
		m_fileExtension = getFileExtension(fileInfo.getFileFormat());
	}

	/**
	 * Gets the file extension depending on the file format.
	 *
	 * @param fileFormat
	 *            the file format
	 * @return the file extension
	 */
	private String getFileExtension(FileFormat fileFormat)
	{
		switch (fileFormat)
		{
		case CSV:
			return ".csv";
		case ZIP:
			return ".zip";
		case XLS:
			return ".xls";
		case XLSX:
			return ".xlsx";

		// Formats other than CSV, ZIP, XLS and XLSX get no extension.
		default:
			return "";
		}
	}

	/**
	 * Gets the variable name.
	 *
	 * @return the variable name
	 */
	public String getVariableName()
	{
		return m_variableName;
	}

	/**
	 * Sets the variable name.
	 *
	 * @param variableName
	 *            the new variable name
	 */
	public void setVariableName(String variableName)
	{
		m_variableName = variableName;
	}

	/**
	 * Builds the filename to use for the file with the given number.
	 * 
	 * @param fileNumber
	 *            The number can be used to separate the filename for split files.<br>
	 *            A file number 0 results in a normal filename, <br>
	 *            a file number N > 0 is appended to the filename.
	 * @return The filename to use.
	 */
	public File buildFileName(int fileNumber)
	{
		File l_targetFile = m_fileInfo.getFile();
		// Output files go into the folder of the file the user named; only the name part is
		// rebuilt.
		File l_targetPath = l_targetFile.getParentFile();

		return buildFileName(l_targetPath, fileNumber, true);
	}

	/**
	 * Builds the temporary database name.
	 * 
	 * @param tempFolder
	 *            the folder for the temporary database
	 * @param fileNumber
	 *            the file number
	 * @return the temp database name
	 */
	public File buildTempDatabaseName(File tempFolder, int fileNumber)
	{
		// Temp database names follow the same pattern in the given folder but carry no extension.
		return buildFileName(tempFolder, fileNumber, false);
	}

	/**
	 * Builds the file name.
	 *
	 * @param path
	 *            the path
	 * @param fileNumber
	 *            the file number
	 * @param addFileExtension
	 *            <code>true</code> to add the file extension when building the file name
	 * @return the file
	 */
	private File buildFileName(File path, int fileNumber, boolean addFileExtension)
	{
		File l_targetFile = m_fileInfo.getFile();

		// The user's name is stripped first, so a name produced by an earlier export does not gain
		// a second time range or split number.
		String l_baseName = stripFileName(l_targetFile.getName());

		StringBuilder l_fileName = new StringBuilder(l_baseName);

		// append short ident if available
		if (m_shortIdent != null)
		{
			// Whitespace in the short ident becomes underscores, while the variable name is
			// appended as is. For example, base "log", ident "A B" and variable "v" give
			// "log_A_B_v_<start>_<end>".
			l_fileName.append('_').append(m_shortIdent.replaceAll("\\s", "_"));
		}

		// append variable name if available
		if (m_variableName != null)
		{
			l_fileName.append('_').append(m_variableName);
		}

		// The range must be absolute, since both ends go into the name as 14 digit stamps in the
		// provider's time zone.
		String l_startTimeStamp = getTimestampFormat().format(m_exportRange.getStartDate());
		String l_endTimeStamp = getTimestampFormat().format(m_exportRange.getEndDate());

		l_fileName.append('_').append(l_startTimeStamp);
		l_fileName.append('_').append(l_endTimeStamp);

		// A file number of 0 or less adds no suffix. A 7 gives "_0007", and numbers above 9999
		// just grow longer, e.g. "_12345".
		if (fileNumber > 0)
		{
			l_fileName.append('_').append(SPLITFILE_NUMBER_FORMAT.format(fileNumber));
		}
		if (addFileExtension)
		{
			l_fileName.append(m_fileExtension);
		}
		return new File(path, l_fileName.toString());
	}

	/**
	 * Gets the timestamp format.
	 * 
	 * @return The DateFormat, never null.
	 */
	private DateFormat getTimestampFormat()
	{
		if (m_timestampFormat == null)
		{
			m_timestampFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);

			// Without a time zone the formatter keeps the JVM default zone.
			if (m_timeZone != null)
			{
				m_timestampFormat.setTimeZone(m_timeZone);
			}
		}
		return m_timestampFormat;
	}

	/**
	 * Strips a file name of an optional extension, optional timerange suffix and optional file number suffix.
	 *
	 * @param fileName
	 *            the file name
	 * @return the file name without the removed parts
	 */
	private String stripFileName(String fileName)
	{
		String l_fileName;

		// Order matters: the extension goes first, then the split number that follows the time
		// range, then the range itself. For example, "log_S_E_0003.csv" becomes "log_S_E_0003",
		// then "log_S_E", then "log", with S and E being 14 digit stamps.
		l_fileName = strip(fileName, "(.*)\\.[^\\.]+$");

		l_fileName = strip(l_fileName, "(.*)_\\d{4}$");

		l_fileName = strip(l_fileName, "(.*)_\\d{14}_\\d{14}$");

		return l_fileName;
	}

	/**
	 * Returns the first group of the pattern if the whole file name matches it, otherwise the unchanged file name.
	 *
	 * @param fileName
	 *            the file name
	 * @param pattern
	 *            the pattern
	 * @return the string
	 */
	private String strip(String fileName, String pattern)
	{
		Pattern l_pattern = Pattern.compile(pattern);
		Matcher l_matcher = l_pattern.matcher(fileName);
		// The whole name must match, and the greedy group keeps everything before the last suffix,
		// so "a.b.csv" becomes "a.b".
		if (l_matcher.matches() == true)
		{
			return l_matcher.group(1);
		}
		return fileName;
	}

	/**
	 * Sets the short device ident.
	 *
	 * @param shortIdent
	 *            the new short device ident
	 */
	public void setShortDeviceIdent(String shortIdent)
	{
		m_shortIdent = shortIdent;
	}

	/**
	 * Gets the short ident.
	 *
	 * @return the short ident
	 */
	public String getShortIdent()
	{
		return m_shortIdent;
	}
}
