package de.galrivio.sopas.etlogic.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

/**
 * Passes SDD update progress to the dialog, measured in whole steps plus a fraction for the
 * running download.
 */
public class UpdateProgressWrapper implements ISDDUpdateProgressListener {
  private int m_currentStep;
  private int m_progressCount;
  private final ITaskProgressSupport m_progressSupport;

  /**
   * Creates a progress wrapper which provides the installation process to the
   * installation dialog.
   *
   * @param progressSupport
   *          progress support of the installation dialog.
   */
  public UpdateProgressWrapper(final ITaskProgressSupport progressSupport) {
    m_progressSupport = progressSupport;
    m_currentStep = 0;
    m_progressCount = 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stepFinished() {
    // Caps the step at the total, so extra calls never exceed 100%. While the total is 0, the step
    // stays 0.
    if (m_currentStep < m_progressCount) {
      m_currentStep++;
    }

    m_progressSupport.updateProgress(m_currentStep, m_progressCount);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setProgressCountTo(final int progressStepCount) {
    // Does not reset the current step.
    m_progressCount = progressStepCount;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void progress(final String message) {
    m_progressSupport.updateMessage(message);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void currentDownloadProgress(final long allReadBytes,
      final long contentLength) {
    double l_contentLengthAsDouble = contentLength;
    double l_allReadBytesAsDouble = allReadBytes;

    // protect against bad passed contentLengths or allReadBytes
    if (contentLength <= 0) {
      return;
    }
    if (allReadBytes < 0) {
      return;
    }
    if (allReadBytes > contentLength) {
      l_allReadBytesAsDouble = l_contentLengthAsDouble;
    }

    // divide bytesRead through total size and add the currentStep, which
    // represents the percentage of "downloadTask" OF "all loading tasks"
    double l_overallPercentage = m_currentStep + (l_allReadBytesAsDouble / l_contentLengthAsDouble);

    // just in case, we also need to protect our overall being greater than total
    if (l_overallPercentage > m_progressCount) {
      l_overallPercentage = m_progressCount;
    }

    m_progressSupport.updateProgress(l_overallPercentage, m_progressCount);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCancelled() {
    return m_progressSupport.isCancelled();
  }
}
