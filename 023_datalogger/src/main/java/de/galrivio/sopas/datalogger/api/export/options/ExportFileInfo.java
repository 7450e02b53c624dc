package de.galrivio.sopas.datalogger.api.export.options;

import de.galrivio.sopas.datalogger.api.common.FileFormat;

import java.io.File;

/**
 * External representation of one result file that may represent a part of a logging session.
 * Getter and setter give current information and set the new requested result file information.
 *
 */
public class ExportFileInfo
{
	private File m_file;
	private FileFormat m_fileFormat;

	/**
	 * Constructs the value.
	 * @param file constructs the value to return; must be non-null
	 * @param fileFormat a file format; must be non-null
	 */
	public ExportFileInfo(File file, FileFormat fileFormat)
	{
		// No null checks are made here. toString dereferences the file, so it throws on a null
		// file.
		m_file = file;
		m_fileFormat = fileFormat;
	}

	/**
	 * @return the current/planned output
	 */
	public File getFile()
	{
		return m_file;
	}

	/**
	 * @param file is the new value; must be non-null
	 */
	public void setFile(File file)
	{
		m_file = file;
	}

	/**
	 * @return the current/planned output file format
	 */
	public FileFormat getFileFormat()
	{
		return m_fileFormat;
	}

	/**
	 * @param fileFormat is the new value; must be non-null
	 */
	public void setFormat(FileFormat fileFormat)
	{
		// Pairs with getFileFormat despite the different name.
		m_fileFormat = fileFormat;
	}
	
	@Override
	public String toString()
	{
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[ExportFileInfo"); //$NON-NLS-1$
		l_toString.append(" File=\""); //$NON-NLS-1$
		l_toString.append(m_file.getPath());
		l_toString.append("\", FileFormat="); //$NON-NLS-1$
		l_toString.append(m_fileFormat);
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}
}
