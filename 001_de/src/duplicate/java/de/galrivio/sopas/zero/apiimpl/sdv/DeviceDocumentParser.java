package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAJobFactory;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.serializer.nodes.FileValueParser;
import de.galrivio.sopas.utils.Base64;
import de.galrivio.sopas.zero.apiimpl.common.IProgressListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the Parameter elements of a device document and writes their values to m_device. Values
 * are only collected as write jobs while reading and are sent in one batch after the loop, so a
 * document that fails to parse writes nothing. Per-parameter failures are collected by name in
 * m_invalidParameters.
 */
public class DeviceDocumentParser
{
	/** logger for this class */
	private final static Logger LOG = Logger.getLogger(DeviceDocumentParser.class.getName());

	/** device the parsed parameters are written to */
	protected final IDADevice m_device;

	/**
	 * Replaced by a new map on every readDevice call. It stays null until the first call, so
	 * getInvalidParameters throws NullPointerException before then.
	 */
	private Map<String, String> m_invalidParameters;

	/**
	 * Constructor.
	 * 
	 * @param device device the parsed parameters are written to
	 */
	public DeviceDocumentParser(IDADevice device)
	{
		m_device = device;
	}

	/**
	 * Parse the document
	 * 
	 * @param in 
	 * @param progress 
	 * @throws DocumentFormatException 
	 */
	public void parse(InputStream in, IProgressListener progress) throws DocumentFormatException
	{
		// create a new XMLInputFactory
		XMLInputFactory l_factory = XMLInputFactory.newInstance();
		// Keeps the reader from resolving external entity references in the incoming document.
		l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		// new XMLStreamReader to read stream
		XMLStreamReader l_parser;
		try
		{
			l_parser = l_factory.createXMLStreamReader(in);
		}
		catch (XMLStreamException e)
		{
			// The cause is not attached, so only this message reaches the caller.
			throw new RuntimeException("Cannot create XMLStreamReader for InputStream.");
		}

		try
		{
			readDevice(l_parser, progress);
		}
		finally
		{
			// Reports 100 even when reading throws.
			if (progress != null)
			{
				progress.progress(100);
			}
		}
	}

	/**
	 * Read the Device.
	 * 
	 * @param parser 
	 * @param progress 
	 * @throws DocumentFormatException 
	 */
	public void readDevice(XMLStreamReader parser, IProgressListener progress) throws DocumentFormatException
	{
		DAJobFactory l_jobFactory = new DAJobFactory();
		Collection<IDAJob> l_writeJobs = new ArrayList<IDAJob>();
		// Mapping name of Parameter to Cause, which caused the error while loading
		m_invalidParameters = new LinkedHashMap<String, String>();

		if (progress != null)
		{
			// Reports -1 before the loop and 50 once the loop ends, whether or not it fails.
			progress.progress(-1);
		}
		try
		{

			// loop through events until the end of the device definitions is reached
			events: while (parser.hasNext())
			{
				// The event the reader is on at entry is handled first and next() runs at the end
				// of each pass. Reading stops at the end of DeviceDefinitions, so any later
				// Parameter elements are ignored.
				switch (parser.getEventType())
				{
				case XMLStreamConstants.START_ELEMENT:
					LOG.log(Level.FINEST, "START_ELEMENT localName: " + parser.getLocalName());
					if ("Parameter".equals(parser.getLocalName()))
					{
						String l_name = null;
						String l_value;

						// Parameter name
						try
						{
							l_name = XmlStreamUtils.getRequiredAttribute(parser, "name");
							l_value = null;
						}
						catch (XMLStreamException e)
						{
							throw new DocumentFormatException("DOCUMENT_KEY_NOT_FOUND_1");
						}

						// Parameter value
						try
						{
							l_value = XmlStreamUtils.getRequiredAttribute(parser, "value");
						}
						catch (XMLStreamException e)
						{
							throw new DocumentFormatException("DOCUMENT_KEY_NOT_FOUND_1");
						}

						// A missing or empty value skips the parameter and records nothing. This
						// break leaves only the switch, so parser.next() still runs.
						if (l_value == null || (l_value != null && l_value.isEmpty()))
							break;

						// Only the part after the last dot is used to look up the device object,
						// e.g. "a.b.Speed" gives "Speed". A name without a dot stays unchanged.
						int l_lastIndex = l_name.lastIndexOf('.');

						if (l_lastIndex >= 0)
						{
							l_name = l_name.substring(l_lastIndex + 1);
						}

						// Search for a file object with this id
						IDAFile l_file = m_device.getFile(l_name);
						// Files are looked up before variables, so a name matching both is written
						// as a file. A file that is not writable is skipped without an entry.
						if (l_file != null)
						{
							if (l_file.isWritable())
							{
								// write binary data base64 encoded to file
								byte[] l_bytes = Base64.base64ToByteArray(l_value);
								ByteArrayInputStream l_in = new ByteArrayInputStream(l_bytes);
								IDAJob l_job = l_jobFactory.createWriteFileJob(l_file, l_in);
								l_writeJobs.add(l_job);
							}
						}
						else
						// Search for a variable object with this id
						{
							IDAVariable l_variable = m_device.getVariable(l_name);
							// A variable that is unknown, READONLY or not writable is skipped
							// without an entry.
							if (l_variable != null && l_variable.getUserLevel() != DAUserLevel.READONLY
								&& l_variable.isWritable())
							{
								try
								{
									IDANode l_node;
									l_node = l_variable.createValue();
									FileValueParser l_fileValueparser = new FileValueParser();
									l_fileValueparser.parse(l_value, l_node);
									IDAJob l_job = l_jobFactory.createWriteVariableJob(l_variable, l_node);
									l_writeJobs.add(l_job);

								}
								catch (Exception e)
								{
									// A value that cannot be parsed is logged and reading
									// continues. For deviceident and sopasinfo (any case) it is
									// only logged, never listed as invalid.
									if (l_name.toLowerCase().equals("deviceident"))
									{
										// TODO the name doesn't correspond to the written values,
										// nameOfThe Parameter and involvedDeviceIdent is wrong
										// TODO ZAS: catch illegal values in SDV
										LOG.log(Level.SEVERE, "DeviceIdent got an illegal value of {1}: {2}", new Object[] {
											l_name, l_value, e.toString()
										});
									}
									else if (l_name.toLowerCase().equals("sopasinfo"))
									{
										// TODO the name doesn't correspond to the written values,
										// nameOfThe Parameter and involvedDeviceIdent is wrong
										// TODO ZAS: catch illegal values in SDV
										LOG.log(Level.SEVERE, "SopasInfo got an illegal value of {1}: {2}", new Object[] {
											l_name, l_value, e.toString()
										});
									}
									else
									{
										LOG.log(Level.SEVERE, "Parameter {0} got an illegal value of {1}: {2}",
											new Object[] { l_name, l_value, e.toString() });

										// A repeated name overwrites the earlier cause but keeps
										// its first position in the map.
										m_invalidParameters.put(l_name, "illegal value: " + l_value);
									}
								}
							}
						}
					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					if ("DeviceDefinitions".equals(parser.getLocalName()))
					{
						break events;
					}
					break;

				case XMLStreamConstants.END_DOCUMENT:
					parser.close();
					break;

				default:
					break;
				}

				parser.next();
			}
		}
		catch (XMLStreamException e)
		{
			throw new DocumentFormatException("XMLStreamException while iterating through device "
				+ "description in sdv/spr.");
		}
		finally
		{
			if (progress != null)
			{
				progress.progress(50);
			}
		}

		// write everything to the device
		try
		{
			DAProgressListener l_progress = new DAProgressListener()
			{
			};
			// All jobs run in one batch. The loop below inspects only the returned jobs.
			Collection<? extends IDAJob> l_results = m_device.executeJobs(l_writeJobs, l_progress);
			for (IDAJob l_job : l_results)
			{
				IDAJobResult.JobState l_jobState = null;
				IDAJobResult l_jr = l_job.getResult();
				// A job without a result is treated as unexecuted.
				if (l_jr == null)
				{
					l_jobState = IDAJobResult.JobState.UNEXECUTED;
				}
				else
				{
					l_jobState = l_jr.getJobState();
				}
				if (l_jobState == IDAJobResult.JobState.FAILURE || l_jobState == IDAJobResult.JobState.UNEXECUTED)
				{
					String l_paramName = null;
					if (l_job instanceof IDAWriteVariableJob)
					{
						// The key is the device object's name, which can differ from the dotted
						// name in the document. Any other job type leaves a null key, which
						// LinkedHashMap accepts.
						l_paramName = ((IDAWriteVariableJob)l_job).getVariable().getName();
					}
					else if (l_job instanceof IDAWriteFileJob)
					{
						l_paramName = ((IDAWriteFileJob)l_job).getFile().getName();
					}
					// TODO ZAS: test all errors / unexecuted which can occur during backup / restore
					String l_msg = null;
					if (l_jobState == IDAJobResult.JobState.FAILURE)
					{
						l_msg = l_jr.getException().toString();
					}
					else
					{
						l_msg = "Write-Job UNEXECUTED";
					}
					m_invalidParameters.put(l_paramName, l_msg);
				}
			}

		}
		catch (DAException e)
		{
			// Entries already collected stay in m_invalidParameters, but the cause is not
			// attached.
			throw new RuntimeException("Writing SDV to device failed due to " + e.toString());
		}
	}

	/**
	 * Get the invalid parameters
	 * @return unmodifiable map of parameter name to error cause
	 */
	public Map<String, String> getInvalidParameters()
	{
		// Read-only view of the map from the last readDevice call.
		return Collections.unmodifiableMap(m_invalidParameters);
	}
}
