package de.galrivio.sopas.framework.sdd.update;

/**
 * Step-based progress plus the byte progress inherited from IInputProgressListener. Installer
 * polls isCancelled before each item it installs.
 */
public interface ISDDUpdateProgressListener extends IInputProgressListener
{
    /**
     * Will be called before every new update step
     * @param stepDescription short description of the corresponding update step
     */
    void progress(String stepDescription);

    /**
     * Sets the number of progress steps
     * @param progressStepCount amount of progress
     */
    void setProgressCountTo(int progressStepCount);
    
    /**
     * Will be called after {@link ISDDUpdateProgressListener#progress(String)} when a update step has been finished
     */
    void stepFinished();

    /**
     * @return <code>true</code> when the progress should be cancelled
     */
    boolean isCancelled();

    /**
     * Listener for callers that need no progress reporting. It ignores every callback and never
     * cancels.
     */
    public static final class NullSDDUpdateProgressListener implements ISDDUpdateProgressListener
    {
        @Override
        public void progress(String stepDescription)
        {
        }
    
        @Override
        public void stepFinished()
        {
        }
    
        @Override
        public void currentDownloadProgress(long allReadBytes, long contentLength)
        {
        }

        @Override
        public void setProgressCountTo(int progressStepCount)
        {
        }

        @Override
        public boolean isCancelled()
        {
            return false;
        }
    }
}
