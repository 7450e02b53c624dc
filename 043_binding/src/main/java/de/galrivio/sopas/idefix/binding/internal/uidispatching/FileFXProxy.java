package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper around IDAFile that delegates all interface calls to a delegate. Stream creation is<br>
 * only allowed on the thread of the IDeviceExecutor.
 */
final class FileFXProxy implements IDAFile {

    /**
     * Name, user level, availability, writability and size are read straight through on any
     * thread. Only stream creation is bound to the executor thread.
     */
    private final IDAFile m_delegate;
    private final IDeviceExecutor m_deviceExecutor;

    /**
     * Creates a new FileFXProxy instance.
     *
     * @param delegate
     *            the delegate object.
     * @param deviceExecutor
     *            The IDeviceExecutor whose thread is required for creating streams via the delegate object
     */
    FileFXProxy(final IDAFile delegate, final IDeviceExecutor deviceExecutor) {
        if (delegate == null) {
            throw new NullPointerException("Delegate must not be null");
        }
        m_delegate = delegate;
        // The executor is not null-checked here. It is first needed when a stream is created.
        m_deviceExecutor = deviceExecutor;
    }

    @Override
    public String getFileName() {
        return m_delegate.getFileName();
    }

    @Override
    public String getName() {
        return m_delegate.getName();
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }

    @Override
    public boolean isWritable() {
        return m_delegate.isWritable();
    }

    /**
     * Accesses the delegate IDAFile object.
     *
     * @return the delegate.
     */
    IDAFile getDelegate() {
        return m_delegate;
    }

    @Override
    public InputStream createInputStream() throws IOException {
        // If the check throws, the delegate is never asked to open a stream.
        m_deviceExecutor.checkExecutorThread();
        return m_delegate.createInputStream();
    }

    @Override
    public OutputStream createOutputStream() throws IOException {
        m_deviceExecutor.checkExecutorThread();
        return m_delegate.createOutputStream();
    }

    @Override
    public int getSize() throws IOException {
        return m_delegate.getSize();
    }
}
