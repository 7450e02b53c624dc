/*
 * Exposes a device file described by an IFileType and read or written through an IDAFileHelper. At
 * most one stream, input or output, may be open at a time: each create method fails if either
 * field is set, and the anonymous close overrides clear the field again. The public create methods
 * take a transaction sequence from the device context's pool, begin it, and end it when the stream
 * closes or its constructor fails. The package-private variants use a sequence owned by the caller
 * and never end it. getSize finds the length by reading the file to its end.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.apiimpl.DAFile;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileImpl extends DAFile {

    /**
     * Timeout passed to the transaction pool whenever a sequence is requested.
     */
    private static final int DEFAULT_AUTHENTIFICATION_TIMEOUT = 2000;

    private final IFileType m_fileType;
    private final IDeviceContext m_deviceContext;

    private DAFileInputStream m_currentInputStream;
    private DAFileOutputStream m_currentOutputStream;
    private IDAFileHelper m_fileHelper;

    public FileImpl(AbstractDeviceImpl device, IFileType fileType, IDAFileHelper fileHelper) {
        super(device);
        m_fileType = fileType;
        m_fileHelper = fileHelper;
        m_currentInputStream = null;
        m_currentOutputStream = null;
        m_deviceContext = device.getContext();
    }

    @Override
    public String getFileName() {
        return m_fileType.getFileName();
    }

    @Override
    public DAUserLevel getUserLevel() {
        IVariableType.RWDirection l_rwDirection = m_fileType.getRWDirection();

        // Files the device only outputs are reported as READONLY. All others need the user level
        // named by the type's write access reference.
        if (l_rwDirection.equals(IVariableType.RWDirection.OUTPUT)) {
            return DAUserLevel.READONLY;
        }

        return DAUserLevel.fromInteger(m_fileType.getWriteAccessRef());
    }

    @Override
    public String getName() {
        return m_fileType.getName();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public InputStream createInputStream() throws IOException {
        checkForOpenStream();

        // Reading never asks the pool for a logged-in sequence.
        boolean l_loginRequired = false;

        final ITransactionSequence l_transactionSequence = m_deviceContext
                .getTransactionPool()
                .getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, l_loginRequired);
        try {
            l_transactionSequence.beginSequence();

            m_currentInputStream = new DAFileInputStream(m_fileHelper, l_transactionSequence) {
                @Override
                public void close() throws IOException {
                    m_currentInputStream = null;
                    l_transactionSequence.endSequence();
                    super.close();
                }
            };

        } catch (Napi4Exception e) {
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            // The stream field was never assigned, so only the sequence needs to be released
            // before the error is passed on.
            l_transactionSequence.endSequence();
            throw e;
        }

        return m_currentInputStream;
    }

    InputStream createInputStream(ITransactionSequence transactionSequence) throws IOException {
        checkForOpenStream();

        // The caller's sequence is left open on close; only the one-stream slot is freed.
        m_currentInputStream = new DAFileInputStream(m_fileHelper, transactionSequence) {
            @Override
            public void close() throws IOException {
                m_currentInputStream = null;
                super.close();
            }
        };

        return m_currentInputStream;
    }

    @Override
    public OutputStream createOutputStream() throws IOException {
        checkForOpenStream();

        if (m_deviceContext.getTransactionPool() == null) {
            throw new IOException("Transaction pool is null");
        }

        // Login is requested only when writing needs a level above RUN.
        boolean l_loginRequired = (getUserLevel().compareTo(DAUserLevel.RUN) > 0);

        final ITransactionSequence l_transactionSequence = m_deviceContext
                .getTransactionPool()
                .getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, l_loginRequired);
        try {
            l_transactionSequence.beginSequence();
            m_currentOutputStream = new DAFileOutputStream(m_fileHelper, l_transactionSequence) {
                @Override
                public void close() throws IOException {
                    m_currentOutputStream = null;
                    l_transactionSequence.endSequence();
                    super.close();
                }
            };
        } catch (Napi4Exception e) {
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            l_transactionSequence.endSequence();
            throw e;
        }

        return m_currentOutputStream;
    }

    OutputStream createOutputStream(ITransactionSequence transactionSequence) throws IOException {
        checkForOpenStream();

        m_currentOutputStream = new DAFileOutputStream(m_fileHelper, transactionSequence) {
            @Override
            public void close() throws IOException {
                m_currentOutputStream = null;
                super.close();
            }
        };

        return m_currentOutputStream;
    }

    private void checkForOpenStream() throws IOException {
        if (m_currentInputStream != null) {
            throw new IOException("The current InputStream is not null!");
        }

        if (m_currentOutputStream != null) {
            throw new IOException("The current OutputStream is not null!");
        }
    }

    public IDAFileHelper getFileHelper() {
        return m_fileHelper;
    }

    @Override
    public int getSize() throws IOException {
        // With a stream already open, its remaining bytes are read, which uses up that stream.
        // Otherwise a fresh stream with its own sequence is opened and then closed. If an output
        // stream is open, createInputStream throws instead.
        if (m_currentInputStream != null) {
            return getSizeInternally(m_currentInputStream);
        } else {
            InputStream l_is = createInputStream();
            try {
                int l_size = getSizeInternally(l_is);
                return l_size;
            } finally {
                l_is.close();
            }
        }
    }

    private int getSizeInternally(InputStream is) throws IOException {
        // Counts bytes by reading in chunks of up to 1024 bytes into a buffer until the end of the
        // stream. For example, reads returning 1024, 1024 and 452 bytes give 2500.
        byte l_buf[] = new byte[1024];
        int l_len;
        de.galrivio.sopas.utils.ByteBuffer l_buffer = new de.galrivio.sopas.utils.ByteBuffer();
        while ((l_len = is.read(l_buf)) != -1) {
            l_buffer.append(l_buf, 0, l_len);
        }

        return l_buffer.getSize();
    }

}
