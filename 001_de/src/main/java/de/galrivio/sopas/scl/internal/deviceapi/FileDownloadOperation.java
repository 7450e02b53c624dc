/*
 * Writes each job's input stream into the device file of the same name, one job after another,
 * within a single caller-supplied transaction sequence. Every successful job gets a success result
 * and a progress report. The first DAException or IOException is logged, stored as that job's
 * failure result and ends the run, so later jobs get no result.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

final class FileDownloadOperation {
    
    private static final Logger LOG = Logger.getLogger(FileDownloadOperation.class.getName());
    
    private final List<IDAWriteFileJob> m_jobs;
    private final DAProgressListener m_progressListener;
    
    FileDownloadOperation(List<IDAWriteFileJob> fileJobs, DAProgressListener progressListener) {
        m_jobs = fileJobs;
        m_progressListener = progressListener;
    }
    
    public void doDownload(ITransactionSequence transactionSequence, AbstractDeviceImpl device) throws SerializerException {
        if (m_jobs.size() == 0) {
            return;
        }
        
    	for (int i = 0; i < m_jobs.size(); i++) {
    		try {
                // The device must return FileWrapper instances, and its package-private
                // createOutputStream must yield a DAFileOutputStream. That stream runs in the
                // shared sequence rather than opening its own.
                FileWrapper l_file = (FileWrapper) device.getFile(m_jobs.get(i).getFile().getName());
                
                if (l_file == null) {
                    throw new DAException("The file with the name: " + m_jobs.get(i).getFile().getName()
                            + " does not exist.");
                }
                
                DAFileOutputStream l_outputStream = (DAFileOutputStream) l_file.createOutputStream(transactionSequence);
    		    // A buffer one segment long means each read hands the stream at most one segment
    		    // of data.
    		    byte l_buffer[] = new byte[l_file.getDelegate().getFileHelper().getSegmentSize()];
                int l_read = -1;
                
                try {
                    while ((l_read = m_jobs.get(i).getInputStream().read(l_buffer)) != -1) {
                        l_outputStream.write(l_buffer, 0, l_read);
                    }
                } finally {
                    // Closing sends the last partial segment and closes the device file even when
                    // reading fails midway.
                    l_outputStream.close();
                }
                ((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(null));
            } catch (DAException e) {
                LOG.severe(e.getMessage());
                ((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
                return;
            } catch (IOException e) {
                LOG.severe(e.getMessage());
                ((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
                return;
            }
            // Reports jobs finished so far out of the total, for example 1 of 3, then 2 of 3, then
            // 3 of 3.
            m_progressListener.progress(i + 1, m_jobs.size());
    	}
    }
}
