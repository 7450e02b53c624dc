/*
 * Copies each device file named by a read job into that job's output stream, job by job, under one
 * caller-supplied transaction sequence. Success sets a success result and reports progress. The
 * first DAException or IOException is logged, saved as that job's failure result and stops the
 * loop, leaving later jobs without a result.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.apiimpl.DAReadFileJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;

final class FileUploadOperation {
    
    private static final Logger LOG = Logger.getLogger(FileUploadOperation.class.getName());
    
    private final List<IDAReadFileJob> m_jobs;
    private final DAProgressListener m_progressListener;
    
    FileUploadOperation(List<IDAReadFileJob> fileJobs, DAProgressListener progressListener) {
        m_jobs = fileJobs;
        m_progressListener = progressListener;
    }
    
    public void doUpload(ITransactionSequence transactionSequence, AbstractDeviceImpl device) throws SerializerException {
        if (m_jobs.size() == 0) {
            return;
        }
        
    	for (int i = 0; i < m_jobs.size(); i++) {
            try {
                FileWrapper l_file = (FileWrapper) device.getFile(m_jobs.get(i).getFile().getName());
                
                if (l_file == null) {
                    throw new DAException("The file with the name: " + m_jobs.get(i).getFile().getName()
                            + " does not exist.");
                }
                
                OutputStream l_jobOutputStream = m_jobs.get(i).getOutputStream();
                // Uses the package-private stream so reads run in the shared sequence, which the
                // stream's close leaves open for the next job.
                InputStream l_fileInputStream = l_file.createInputStream(transactionSequence);
                // One segment per read, sized by the file helper's segment size.
                byte l_buffer[] = new byte[l_file.getDelegate().getFileHelper().getSegmentSize()];
                int l_read = -1;
                
                try {
                    while ((l_read = l_fileInputStream.read(l_buffer)) != -1) {
                        l_jobOutputStream.write(l_buffer, 0, l_read);
                    }
                } finally {
                    // Only the device-side stream is closed here; this method does not close the
                    // job's output stream.
                    l_fileInputStream.close();
                }
                ((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(null));
            } catch (DAException e) {
                LOG.severe(e.getMessage());
                ((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
                return;
            } catch (IOException e) {
                LOG.severe(e.getMessage());
                ((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
                return;
            }
            // Progress counts completed jobs against the total, for example 2 of 5 after the
            // second file.
            m_progressListener.progress(i + 1, m_jobs.size());
    	}
    }
}
