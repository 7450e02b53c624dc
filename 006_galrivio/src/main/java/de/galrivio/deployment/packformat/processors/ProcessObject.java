/*
 * Carries one unit through the processor chain, holding its Setting, the current source file and
 * the target file a processor writes. After each processor, postProcess makes the target the new
 * source, or keeps the source when no target was set, so each processor reads the previous one's
 * output. Temp targets are queued and removed by cleanup. Config and processing entries are read
 * and written straight through the shared Setting.
 */
package de.galrivio.deployment.packformat.processors;

import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKDescriptionFile;
import de.galrivio.deployment.packformat.spk.Setting;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ProcessObject
{

	private int _processNumber;
	private Setting _setting;
	/**
	 * Never reassigned, so it keeps the file given to the constructor while _sourceFile moves on.
	 */
	private File _originFile;
	private File _sourceFile;
	/**
	 * postProcess does not clear it, so after a processor that sets no target the source stays the
	 * same file.
	 */
	private File _targetFile = null;
	private List<File> _tempFiles = new Vector<File>();
	private SPKDescriptionFile _description = null;

	public ProcessObject(int processNumber, File file, Setting setting)
	{
		_processNumber = processNumber;
		_sourceFile = file;
		_originFile = file;
		_setting = setting;
	}

	public int getProcessNumber()
	{
		return _processNumber;
	}

	public File getSourceFile()
	{
		return _sourceFile;
	}

	public File getOriginFile()
	{
		return _originFile;
	}

	public File createTempTargetFile()
	{
		try
		{
			_targetFile = File.createTempFile("spk", "filter");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Queued so cleanup deletes it; the returned file must not be used after cleanup.
		deleteAfterProcess(_targetFile);
		return _targetFile;
	}

	public void deleteAfterProcess(File tempFile)
	{
		_tempFiles.add(tempFile);
	}

	public void connectThrough()
	{
		setTargetFile(getSourceFile());
	}

	public void postProcess()
	{
		if (_targetFile == null)
			connectThrough();
		_sourceFile = _targetFile;
	}

	public void cleanup()
	{
		// The boolean result of delete is not checked.
		for (File file : _tempFiles)
			file.delete();
	}
	
	public Setting getSetting()
	{
		return _setting;
	}

	public String getConfig(String name)
	{
		Entries entries = _setting.getConfigs();
		return entries.get(name);
	}

	public String getProcessing(String name)
	{
		Entries entries = _setting.getProcessings();
		return entries.get(name);
	}

	public String getName()
	{
		return _setting.getName();
	}

	public void setConfig(String name, String value)
	{
		Entries entries = _setting.getConfigs();
		entries.put(name, value);
	}

	public void setProcessing(String name, String value)
	{
		Entries entries = _setting.getProcessings();
		entries.put(name, value);
	}

	public void setTargetFile(File file)
	{
		_targetFile = file;
	}

	public boolean accept(Processor processor)
	{
		// Non-filter processors always run; file filters need a source file and a number above 0,
		// which excludes the general pass numbered 0.
		return !processor.isFileFilter() || (_sourceFile != null && _processNumber > 0);
	}

	public void setDescription(SPKDescriptionFile description)
	{
		_description = description;
	}

	public SPKDescriptionFile getDescription()
	{
		return _description;
	}

}
