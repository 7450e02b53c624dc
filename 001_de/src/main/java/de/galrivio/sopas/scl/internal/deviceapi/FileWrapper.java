/*
 * Opens read and write streams on a delegate file while letting a connection observer decide how
 * each attempt ends; the remaining accessors simply forward to the delegate. The public stream
 * methods request a transaction sequence from the device context's pool, asking for login when the
 * file's user level ranks above RUN, and pass it to the package-level overloads. Those overloads
 * loop: each pass refuses to open while the device is offline, otherwise opens through the
 * delegate, and then either returns or throws directly when no observer is registered, or follows
 * the observer's THROW, PASS or RETRY answer.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileWrapper implements IDAFile {

  /**
   * Passed as the timeout argument of every transaction-sequence request made here.
   */
  private static final int DEFAULT_AUTHENTIFICATION_TIMEOUT = 2000;

  private final FileImpl m_delegate;
  private final IDeviceContext m_deviceContext;

  FileWrapper(FileImpl delegate, IDeviceContext deviceContext) {
    m_delegate = delegate;
    m_deviceContext = deviceContext;
  }

  @Override
  public boolean isAvailable() {
    return m_delegate.isAvailable();
  }

  @Override
  public String getName() {
    return m_delegate.getName();
  }

  @Override
  public boolean isWritable() {
    return m_delegate.isWritable();
  }

  @Override
  public DAUserLevel getUserLevel() {
    return m_delegate.getUserLevel();
  }

  @Override
  public String getFileName() {
    return m_delegate.getFileName();
  }

  @Override
  public InputStream createInputStream() throws IOException {
    // True only for user levels whose enum constant is declared after RUN, so RUN itself and any
    // lower level open without login.
    boolean l_loginRequired = getUserLevel().compareTo(DAUserLevel.RUN) > 0;

    ITransactionSequence l_transactionSequence =
        m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT,
            l_loginRequired);

    return createInputStream(l_transactionSequence);
  }

  InputStream createInputStream(ITransactionSequence transactionSequence) throws IOException {
    // Only a RETRY answer repeats the loop, and every pass reuses the same transaction sequence.
    for (;;) {
      // Reset on each pass so the observer sees only this attempt's outcome, with a null exception
      // meaning success.
      IOException l_ex = null;
      InputStream l_is = null;
      try {
        // Checked inside the try so an offline device is reported to the observer like any other
        // opening failure.
        if (!m_deviceContext.getOnlineState()) {
          throw new IOException("The device " + m_deviceContext.getDeviceInfo()
              + " has the online state " + m_deviceContext.getOnlineState()
              + ". Reading a file is not permitted.");
        }
        l_is = m_delegate.createInputStream(transactionSequence);
      } catch (IOException ex) {
        l_ex = ex;
      }

      ConnectionObserver l_connectionObserver = m_deviceContext.getConnectionObserver();
      // With no observer, the captured failure is rethrown, or the opened stream is returned.
      if (l_connectionObserver == null) {
        if (l_ex != null) {
          throw l_ex;
        } else {
          return l_is;
        }
      }

      // The observer receives the hub address converted to a list, this wrapper rather than the
      // delegate, and the exception or null.
      ConnectionObserver.Instruction l_instruction =
          l_connectionObserver.reportReadFile(Util.fromHubAddress(m_deviceContext.getHubAddress()),
              this, l_ex);
      switch (l_instruction) {
        case THROW:
          throw l_ex;
        // PASS returns whatever this attempt produced, which is null when opening failed.
        case PASS:
          return l_is;
        case RETRY:
          continue;
      }
    }
  }

  @Override
  public OutputStream createOutputStream() throws IOException {
    boolean l_loginRequired = getUserLevel().compareTo(DAUserLevel.RUN) > 0;

    ITransactionSequence l_transactionSequence =
        m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT,
            l_loginRequired);

    return createOutputStream(l_transactionSequence);
  }

  /**
   * Same loop as the read path, reporting through reportWriteFile instead.
   */
  OutputStream createOutputStream(ITransactionSequence transactionSequence) throws IOException {
    for (;;) {
      IOException l_ex = null;
      OutputStream l_os = null;
      try {
        if (!m_deviceContext.getOnlineState()) {
          throw new IOException("The device " + m_deviceContext.getDeviceInfo()
              + " has the online state " + m_deviceContext.getOnlineState()
              + ". Writing a file is not permitted.");
        }
        l_os = m_delegate.createOutputStream(transactionSequence);
      } catch (IOException ex) {
        l_ex = ex;
      }

      ConnectionObserver l_connectionObserver = m_deviceContext.getConnectionObserver();
      if (l_connectionObserver == null) {
        if (l_ex != null) {
          throw l_ex;
        } else {
          return l_os;
        }
      }

      ConnectionObserver.Instruction l_instruction =
          l_connectionObserver.reportWriteFile(
              Util.fromHubAddress(m_deviceContext.getHubAddress()),
              this,
              l_ex);
      switch (l_instruction) {
        case THROW:
          throw l_ex;
        case PASS:
          return l_os;
        case RETRY:
          continue;
      }
    }
  }

  /**
   * Gives package code access to the wrapped FileImpl, for example to reach operations this
   * interface does not expose.
   */
  FileImpl getDelegate() {
    return m_delegate;
  }

  @Override
  public int getSize() throws IOException {
    return m_delegate.getSize();
  }
}
