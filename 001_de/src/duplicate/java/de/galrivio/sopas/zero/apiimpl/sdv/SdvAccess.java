/*
 * Backs up and restores a device through the SDV document. Backup fills a new DeviceDocument with
 * a DeviceWriter driven by the description, then writes the document to the output stream. Restore
 * takes a decrypted stream from a DeviceDocument and hands it to DeviceDocumentParser, which
 * writes the values back to the device. Neither method throws: any exception is returned inside a
 * ToolResult with an empty map, otherwise the result holds the writer's or parser's
 * invalid-parameter map and no exception.
 */
package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.sdv.ISdvAccess;
import de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult;
import de.galrivio.sopas.zero.apiimpl.common.IProgressListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SdvAccess implements ISdvAccess
{
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.zero.api.sdv.ISdvAccess#backupDevice(de.galrivio.sopas.device.api.IDADevice, de.galrivio.sopas.scl.IDeviceDescription, java.io.OutputStream, de.galrivio.sopas.zero.apiimpl.common.IProgressListener)
	 */
	@Override
	public IZASDVBackupRestoreResult backupDevice(IDADevice device, IDeviceDescription deviceDescription,
		OutputStream outStream, IProgressListener progressListener)
	{
		try
		{
			DeviceDocument l_document = new DeviceDocument(null);
			DeviceWriter l_writer = new DeviceWriter(l_document, deviceDescription);
			l_writer.writeDevice(device, progressListener);
			l_document.writeToStream(outStream);
			return new ToolResult(l_writer.getInvalidParameters(), null);
		}
		catch (Exception e)
		{
			return new ToolResult(new HashMap<String, String>(), e);
		}
		
	}

	@Override
	public IZASDVBackupRestoreResult restoreDevice(IDADevice device, InputStream inStream,
		IProgressListener progressListener)
	{
		try
		{
			DeviceDocument l_document = new DeviceDocument(null);
			InputStream l_decryptedStream = l_document.getDecryptedStream(inStream);
			DeviceDocumentParser l_parser = new DeviceDocumentParser(device);
			// The decrypted stream is rewound before parsing; an IOException from reset ends up in
			// the returned result.
			l_decryptedStream.reset();
			l_parser.parse(l_decryptedStream, progressListener);
			return new ToolResult(l_parser.getInvalidParameters(), null);

		}
		catch (Exception e)
		{
			return new ToolResult(new HashMap<String, String>(), e);
		}
	}


	/**
	 * Holds either the name-to-cause map from a completed run or the exception from an aborted
	 * one.
	 */
	private static class ToolResult implements IZASDVBackupRestoreResult
	{
		private final Map<String, String> m_invalidParameters;
		private final Exception m_exception;

		/**
		 * @param invalidParameters
		 * @param exception
		 */
		public ToolResult(Map<String, String> invalidParameters, Exception exception)
		{
			m_invalidParameters = invalidParameters;
			m_exception = exception;
		}

		/*
		 * (non-Javadoc)
		 * @see de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult#hasErrors()
		 */
		@Override
		public boolean hasErrors()
		{
			// True when any parameter failed or an exception occurred; e.g. a completed backup
			// with one unreadable variable reports errors with a null exception.
			if ((m_invalidParameters.isEmpty()) && (m_exception == null))
				return false;
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult#getInvalidParameters()
		 */
		@Override
		public Map<String, String> getInvalidParameters()
		{
			return m_invalidParameters;
		}

		@Override
		/*
		 * (non-Javadoc)
		 * @see de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult#getException()
		 */
		public Exception getException()
		{
			return m_exception;
		}

	}
}
