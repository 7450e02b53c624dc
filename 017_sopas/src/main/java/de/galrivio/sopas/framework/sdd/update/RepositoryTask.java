/*
 * Base for tasks that pull data from an ISDDUpdateRepository. It holds the repository and the
 * update listener, and offers a maintenance-mode check plus helpers to start and finish a step. As
 * an IInputProgressListener it forwards byte-level progress, so a subclass can pass itself to a
 * ProgressInputStream.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

public abstract class RepositoryTask implements ITask, IInputProgressListener
{
    protected final ISDDUpdateRepository m_repository;
    protected final ISDDUpdateProgressListener m_progressListener;

    public RepositoryTask(ISDDUpdateRepository onlineRepository, ISDDUpdateProgressListener progressListener)
    {
        m_repository = onlineRepository;
        m_progressListener = progressListener;
    }

    /**
     * Subclasses call this first, so nothing is downloaded or created while the repository is in
     * maintenance.
     */
    protected void cancelIfMaintenanceModeIsActive() throws MaintenanceModeIsActiveException
    {
        if (m_repository.isMaintenanceModeActive())
        {
            throw new MaintenanceModeIsActiveException();
        }
    }

    protected void startStepWithDescription(String description)
    {
        m_progressListener.progress(description);
    }
    
    protected void stepFinished()
    {
        m_progressListener.stepFinished();
    }

    @Override
    public void currentDownloadProgress(long allReadBytes, long contentLength)
    {
        m_progressListener.currentDownloadProgress(allReadBytes, contentLength);
    }
}
