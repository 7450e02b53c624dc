/*
 * Callback that receives the cumulative bytes read and the expected total length of a download.
 */
package de.galrivio.sopas.framework.sdd.update;

public interface IInputProgressListener
{
    void currentDownloadProgress(long allReadBytes, long contentLength);
}
