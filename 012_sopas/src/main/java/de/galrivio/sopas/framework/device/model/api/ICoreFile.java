/*
 * File backed by an ICoreVariable; createUploadedDataConsumer supplies an OutputStream and may
 * throw IOException.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDAFile;

import java.io.IOException;
import java.io.OutputStream;

public interface ICoreFile extends IDAFile {

	ICoreVariable getFileVariable();

	OutputStream createUploadedDataConsumer() throws IOException;

	IDAFile getFileReadingWrapper();
}
