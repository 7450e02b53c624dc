/*
 * Restores device parameters from an XML document by streaming through it with StAX and turning
 * each Parameter element into a write job, without building a DOM first. For each Parameter with a
 * non-empty value, the name after the last dot is looked up first as a device file, whose value is
 * Base64-decoded into a write-file job, and then as a variable, whose value FileValueParser turns
 * into a write-variable job. Reading stops at the end of DeviceDefinitions, and all collected jobs
 * then run in one executeJobs call. Values that could not be parsed and jobs that failed or did
 * not run end up in a name-to-message map, which getInvalidParameters returns after parse or
 * readDevice.
 */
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
import de.galrivio.sopas.framework.common.IProgressListener;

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
 * In order to avoid a complete parse of the structure in a dom tree before
 * starting working on it, this parser immediately handles the devices content
 * of each variable.
 * 
 */
public class DeviceDocumentParser {

	private static final Logger LOG = Logger.getLogger(DeviceDocumentParser.class.getName());

	/**
	 * Device that is searched for files and variables by name and that executes the collected
	 * write jobs.
	 */
	protected final IDADevice m_device;
	
	/**
	 * Names of parameters that could not be restored, mapped to a reason; recreated in insertion
	 * order by every readDevice call, so it stays null until the first call.
	 */
	private Map <String, String> m_invalidParameters;

	public DeviceDocumentParser(IDADevice device) {
		m_device = device;
	}

	public void parse(InputStream in, IProgressListener progress) throws DocumentFormatException {
		
		XMLInputFactory l_factory = XMLInputFactory.newInstance();
		// External entity support is switched off, so the reader does not resolve external
		// entities declared in the document.
		l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader l_parser = null;

		try {
			l_parser = l_factory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			// A failure to create the reader surfaces as an unchecked RuntimeException rather than
			// a DocumentFormatException.
			throw new RuntimeException("Cannot create XMLStreamReader for InputStream.");
		}
		
		try
		{
			readDevice(l_parser, progress);
		}
		finally
		{
			// Runs even when readDevice throws, so a listener always ends at 100.
			if(progress!=null)
				progress.progress(100);
		}
	}

	public void readDevice(XMLStreamReader parser, IProgressListener progress) throws DocumentFormatException {
		DAJobFactory l_jobFactory = new DAJobFactory();
		
		Collection <IDAJob> l_writeJobs = new ArrayList<>();
		
		// A fresh map per call, so results from an earlier restore never leak into this one.
		m_invalidParameters = new LinkedHashMap <String, String> ();
		
		if(progress!=null)
			progress.progress(-1);

		try {
			// The current event is handled before next() is called, so the event the parser sits
			// on when passed in is handled too; the label lets the END_ELEMENT case leave the loop
			// and not just the switch.
			readLoop: while (parser.hasNext()) {

				switch (parser.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:
	
					LOG.log(Level.FINEST, "START_ELEMENT localName: " + parser.getLocalName());
	
					if ("Parameter".equals(parser.getLocalName())) {
	
						String l_name = null;
						String l_value = null;
	
						try {
							// Both attributes are required: a missing one aborts the whole restore
							// with DocumentFormatException, and the jobs collected so far are not
							// executed.
							l_name = XmlStreamUtils.getRequiredAttribute(parser, "name");
						} catch (XMLStreamException e) {
							throw new DocumentFormatException("DOCUMENT_KEY_NOT_FOUND_1");
						}
	
						try {
							l_value = XmlStreamUtils.getRequiredAttribute(parser, "value");
						} catch (XMLStreamException e) {
							throw new DocumentFormatException("DOCUMENT_KEY_NOT_FOUND_1");
						}
	
						if (l_value != null && l_value.isEmpty() == false) {
	
							// Example: "a.b.Gain" gives lastIndex 3 and the name "Gain"; a name
							// without a dot gives -1 and is used whole.
							int l_lastIndex = l_name.lastIndexOf('.');
							if (l_lastIndex >= 0){
								// only the part after the last dot names the parameter
								l_name = l_name.substring(l_lastIndex+1);
							}
							
							// Files are checked before variables, so a name known as both is
							// restored as a file; a file that is not writable is skipped and not
							// recorded as invalid.
							IDAFile l_file = m_device.getFile(l_name);
	
							if (l_file != null) {
								
								if(l_file.isWritable()) {
								
									// The value holds the file content Base64-encoded, the form
									// DeviceWriter produces.
									byte[] l_bytes = Base64.base64ToByteArray(l_value);
									ByteArrayInputStream l_in = new ByteArrayInputStream(l_bytes);
									l_writeJobs.add(l_jobFactory.createWriteFileJob(l_file, l_in));
								}
								
							}
							else {
								IDAVariable l_variable = m_device.getVariable(l_name);
								
								// Variables that are unknown, read-only by user level, or not
								// writable are skipped without an entry in the invalid map.
								if ((l_variable != null) && (l_variable.getUserLevel() != DAUserLevel.READONLY) && l_variable.isWritable()) {
										
									try{
										// createValue supplies a node of the variable's type for
										// FileValueParser to fill from the text; any exception is
										// caught below, so one bad value does not stop the other
										// parameters.
										IDANode l_node = l_variable.createValue();
										FileValueParser l_fileValueparser = new FileValueParser();
										l_fileValueparser.parse(l_value, l_node);
										
										l_writeJobs.add(l_jobFactory.createWriteVariableJob(l_variable, l_node));
									}
									catch(Exception e){
										// DeviceIdent and SopasInfo are compared ignoring case; a
										// bad value for either is only logged and does not go into
										// the invalid map, so it does not count as an error in the
										// result.
										if(l_name.toLowerCase().equals("deviceident")){
											String msg = "DeviceIdent got an illegal value of {1}: {2}";
											LOG.log(Level.SEVERE, msg, new Object[]{l_name, l_value, e.toString()});
										}
										else if(l_name.toLowerCase().equals("sopasinfo")){
											String msg = "SopasInfo got an illegal value of {1}: {2}";
											LOG.log(Level.SEVERE, msg, new Object[]{l_name, l_value, e.toString()});
										}
										else{
											String msg = "Parameter {0} got an illegal value of {1}: {2}";
											LOG.log(Level.SEVERE, msg, new Object[]{l_name, l_value, e.toString()});
											m_invalidParameters.put(l_name, "illegal value: "+l_value);
										}
										
									}
	
								}
							}
						}
	
					}
	
					break;
	
				case XMLStreamConstants.END_ELEMENT:
	
					// Closing DeviceDefinitions ends the scan, so anything after it in the stream
					// is not read.
					if ("DeviceDefinitions".equals(parser.getLocalName())) {
						break readLoop;
					}
	
					break;
	
				case XMLStreamConstants.END_DOCUMENT:
	
					parser.close();
					break;
	
				}
	
				parser.next();
			}
		} catch (XMLStreamException e) {
			// Jobs gathered before a stream error are not executed, because the exception leaves
			// before executeJobs.
			throw new DocumentFormatException("XMLStreamException while iterating through device description in sdv/spr.");
		}
		finally {
			
			// 50 marks the end of parsing and is reported whether parsing succeeded or not.
			if(progress!=null)
				progress.progress(50);
		}

		try{
			DAProgressListener l_progress =
					new DAProgressListener(){

			
			};
			
			// All jobs run together in one batch only after the whole document has been read; the
			// returned jobs are then checked one by one.
			Collection<? extends IDAJob> l_results = m_device.executeJobs(l_writeJobs, l_progress);
			
			for(IDAJob l_job : l_results){

				IDAJobResult.JobState l_jobState = null;
				IDAJobResult l_jr = l_job.getResult();
				// A job without a result counts as not executed.
				if(l_jr == null){
					l_jobState  = IDAJobResult.JobState.UNEXECUTED;
				}
				else{
					l_jobState = l_jr.getJobState();
				}
				
				if(l_jobState == IDAJobResult.JobState.FAILURE || l_jobState  == IDAJobResult.JobState.UNEXECUTED){

					String l_paramName = null;
					
					if(l_job instanceof IDAWriteVariableJob){
						l_paramName = ((IDAWriteVariableJob)l_job).getVariable().getName();
					}
					else if(l_job instanceof IDAWriteFileJob){
						l_paramName = ((IDAWriteFileJob)l_job).getFile().getName();
					}
					
					String l_msg= null;
					if(l_jobState == IDAJobResult.JobState.FAILURE){
						// l_jr is non-null here, because a null result has already been mapped to
						// UNEXECUTED.
						l_msg = l_jr.getException().toString();
					}
					else{
						l_msg = "Write-Job UNEXECUTED";
					}
					m_invalidParameters.put(l_paramName, l_msg);

				}
			}
			
		}
		catch (DAException e) {
			// Entries gathered up to this point stay in m_invalidParameters, but the caller gets a
			// RuntimeException.
			throw new RuntimeException("Writing SDV to device failed due to "+e.toString());
		}
	}
	
	public Map <String, String> getInvalidParameters(){
		
		// Before any parse, m_invalidParameters is null, and Collections.unmodifiableMap then
		// throws NullPointerException.
		return Collections.unmodifiableMap(m_invalidParameters);
	}

}
