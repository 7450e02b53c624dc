package de.galrivio.sopas.datalogger.apiimpl.export.common;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.zip.ZipEngine;

/**
 * Simple class for zipping files.
 * 
 */
public class ZipFileUtil
{
	/** The minimum size for a split file. */
	private static final int MINIMUM_SPLIT_SIZE = 64 * 1024;

	/** The files to zip. */
	private final Collection<File> m_files;

	/**
	 * Creates a new zip util.
	 * 
	 * @param files
	 *            The files to put into the ZIP.
	 */
	public ZipFileUtil(Collection<File> files)
	{
		m_files = files;
	}

	/**
	 * Compresses all files into the given zip file.
	 * 
	 * @param zipFile
	 *            The file to zip to.
	 * @param splitMode
	 *            The split mode.
	 * @param progress
	 *            The progress tracker for the zip operation.
	 * @throws DataloggerException
	 *             In case of zip errors.
	 */
	public void compressTo(File zipFile, SplitMode splitMode, ProgressHelper progress) throws DataloggerException
	{
		try
		{
			// Old archive parts are removed first, so no parts of an earlier archive with the same
			// base name remain next to the new one.
			deleteExistingZipFiles(zipFile);
			zipFiles(m_files, zipFile, splitMode, progress);
		}
		catch (ZipException e)
		{
			throw new DataloggerException(ErrorReason.EXPORT_ZIP_ERROR_WRITING_TO_FILE_1, e, zipFile.getPath());
		}
	}

	/**
	 * Deletes any zip files with the given name. Also deletes split zip archive parts, e.g. filename.z01, filename.z02,
	 * filename.zip for instance if filename.zip is the target file name.
	 * 
	 * @param zipFile
	 *            The zip file with the base file name to delete files for.
	 * @throws DataloggerException
	 *             In case of delete errors.
	 */
	private void deleteExistingZipFiles(File zipFile) throws DataloggerException
	{
		String l_fileName = zipFile.getName();
		int l_idx = l_fileName.lastIndexOf(".");
		// A name without a dot, or whose only dot is the first character, is used whole as the
		// base name.
		String l_fileNameWoExt = l_idx > 0 ? l_fileName.substring(0, l_idx) : l_fileName;

		// Nothing is deleted unless the target itself exists as a file; .z01 style parts without
		// it are left alone.
		if (zipFile.isFile() == false)
		{
			return;
		}

		// Deletion stops at the first file that cannot be deleted, and parts deleted before it
		// stay deleted.
		for (File f : zipFile.getAbsoluteFile().getParentFile().listFiles(new ZipFileFilter(l_fileNameWoExt)))
		{
			if (f.delete() == false)
			{
				throw new DataloggerException(ErrorReason.EXPORT_ZIP_ERROR_DELETING_OLD_FILE_1, f.getPath());
			}
		}
	}

	/**
	 * Zip files into the specified target file.
	 * 
	 * @param inputFiles
	 *            The list of files to zip.
	 * @param outputFile
	 *            The target file to write to.
	 * @param splitMode
	 *            The split mode.
	 * @param progress
	 *            the progress
	 */
	private void zipFiles(Collection<File> inputFiles, File outputFile, SplitMode splitMode, ProgressHelper progress)
		throws ZipException
	{
		ZipModel l_zipModel = createZipModel(splitMode, outputFile);

		ZipEngine l_zipEngine = new ZipEngine(l_zipModel);

		ArrayList<File> l_files = new ArrayList<File>(inputFiles);

		ZipParameters l_parameters = new ZipParameters();

		l_parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		// Deflate at the highest compression level zip4j offers.
		l_parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);

		ProgressMonitor l_progressMonitor = new ZipProgressMonitor(progress);

		l_zipEngine.addFiles(l_files, l_parameters, l_progressMonitor, false);

	}

	/**
	 * Creates the zip model.
	 *
	 * @param splitMode
	 *            Determines how the target file is split.
	 * @param outputFile
	 *            The base output file to use (may be split into multiple files depending on the split mode).
	 * @return the zip model
	 */
	private ZipModel createZipModel(SplitMode splitMode, File outputFile)
	{
		ZipModel l_zipModel = new ZipModel();

		l_zipModel.setZipFile(outputFile.getPath());

		l_zipModel.setFileNameCharset(null);

		if (splitMode.isSplitBySize() == true)
		{
			l_zipModel.setSplitArchive(true);
			// Split parts are at least 64 KiB (65536 bytes); a smaller limit, e.g. 1000, is raised
			// to that.
			long l_splitSize = Math.max(MINIMUM_SPLIT_SIZE, splitMode.getLimit());
			l_zipModel.setSplitLength(l_splitSize);
		}
		return l_zipModel;
	}

	// ******************************************************************************************************************
	// * Private inner classes
	// ******************************************************************************************************************

	/**
	 * Accepts the parts of a (split) zip archive with a given base file name.
	 */
	private final class ZipFileFilter implements FileFilter
	{

		/** The base file name without extension. */
		private final String m_fileNameWoExt;

		/**
		 * Creates the zip file filter.
		 *
		 * @param fileNameWoExt
		 *            the base file name without extension
		 */
		private ZipFileFilter(String fileNameWoExt)
		{
			m_fileNameWoExt = fileNameWoExt;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean accept(File file)
		{
			String l_fileName2 = file.getName();
			if (l_fileName2.startsWith(m_fileNameWoExt + ".z") == true)
			{
				// Skips the ".z" after the base name; the rest must be "ip" or only digits. So
				// "log.zip" and "log.z01" match, but "log.zipx" and "log_2.zip" do not.
				String l_extPart = l_fileName2.substring(m_fileNameWoExt.length() + 2);

				// if extension only contains numbers and 'ip' part, assume zip file
				if (l_extPart.equals("ip") || l_extPart.matches("\\d+"))
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Delegator for Zip4j progress monitoring.
	 */
	private final class ZipProgressMonitor extends ProgressMonitor
	{

		/** The progress callback. */
		private final ProgressHelper m_progress;

		/** The percent currently reported for. */
		private int m_percentReported;

		/**
		 * Creates the zip progress monitor.
		 *
		 * @param progress
		 *            the progress callback
		 */
		public ZipProgressMonitor(ProgressHelper progress)
		{
			// Starting at -1 makes sure the first percentage, even 0, is reported.
			m_percentReported = -1;
			m_progress = progress;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void updateWorkCompleted(long workCompleted)
		{
			super.updateWorkCompleted(workCompleted);
			int l_percentDone = getPercentDone();

			// Only changes in the percentage are forwarded, and a null progress helper is allowed.
			// The helper then scales the value into its own range.
			if (l_percentDone != m_percentReported)
			{
				// report only on change in per cent
				if (m_progress != null)
				{
					m_progress.onProgress(l_percentDone);
				}
				m_percentReported = l_percentDone;
			}
		}
	}
}
