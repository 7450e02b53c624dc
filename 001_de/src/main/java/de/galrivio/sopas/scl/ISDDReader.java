/*
 * Writes a device's SDD into a caller's OutputStream, optionally with a progress listener and a
 * cancel callback.
 */
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.io.OutputStream;

public interface ISDDReader
{
	void readSDD(OutputStream os) throws IOException;
	void readSDD(OutputStream os, ProgressListener progressListener, CancelCallback cancelCallback) throws IOException;
}
