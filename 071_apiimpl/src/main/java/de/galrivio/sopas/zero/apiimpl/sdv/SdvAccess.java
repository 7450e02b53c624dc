/*
 * Backs up and restores device parameters as XML documents. Backup builds a DeviceDocument with
 * DeviceWriter and writes it to the output stream; restore gets a decrypted stream from a
 * DeviceDocument and gives it to DeviceDocumentParser. Both methods return a ToolResult instead of
 * throwing: it holds the invalid-parameter map, or an empty map plus the caught exception.
 */
package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.sdv.ISdvAccess;
import de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult;
import de.galrivio.sopas.framework.common.IProgressListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SdvAccess implements ISdvAccess {
	
	/**
	 * Result holder; hasErrors is true when any parameter failed or an exception was caught.
	 */
	private static class ToolResult implements IZASDVBackupRestoreResult {
		
		private final Map <String, String> m_invalidParameters;
		private final Exception m_exception;
		
		public ToolResult(Map <String,String> invalidParameters, Exception exception){
			m_invalidParameters = invalidParameters;
			m_exception = exception;
		}

		@Override
		public boolean hasErrors() {

			// A partly successful run, e.g. one invalid parameter and no exception, still reports
			// errors.
			return (!m_invalidParameters.isEmpty() || m_exception!=null);
		}
		
		@Override
		public Map <String,String > getInvalidParameters(){
			return m_invalidParameters;
		}

		@Override
		public Exception getException() {
			return m_exception;
		}
		
	}
	
	
	@Override
	public IZASDVBackupRestoreResult backupDevice(IDADevice device, IDeviceDescription deviceDescription, OutputStream outStream,
			IProgressListener progressListener)  {
		
		try
		{
			DeviceDocument l_document = new DeviceDocument(null);

	        DeviceWriter l_writer = new DeviceWriter(l_document, deviceDescription);
	        l_writer.writeDevice(device, progressListener);
	        
	        l_document.writeToStream(outStream);
			
	        // The map can be non-empty even though the backup itself completed.
	        return new ToolResult(l_writer.getInvalidParameters(),null);
			
		}
		catch(Exception e){
			
			// On an exception, parameters recorded as invalid before it are not passed on; only
			// the exception is.
			return new ToolResult(new HashMap <String,String>() ,e);
		}
	}

	@Override
	public IZASDVBackupRestoreResult restoreDevice(IDADevice device, InputStream inStream,IProgressListener progressListener) {

		try{
	        DeviceDocument l_document = new DeviceDocument(null);
	        InputStream l_decryptedStream = l_document.getDecryptedStream(inStream);
			
	        
	        DeviceDocumentParser l_parser = new DeviceDocumentParser(device);
	        // Rewinds the decrypted stream to its mark before parsing; if reset fails, the catch
	        // below puts the IOException into the result.
	        l_decryptedStream.reset();
	        l_parser.parse(l_decryptedStream, progressListener);
	        
	        return new ToolResult(l_parser.getInvalidParameters(),null);
			
		}
		catch(Exception e){
			return new ToolResult(new HashMap <String,String>() ,e);
		}

		

	}

}
