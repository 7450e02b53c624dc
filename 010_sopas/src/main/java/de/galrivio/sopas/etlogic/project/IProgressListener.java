package de.galrivio.sopas.etlogic.project;

/**
 * Interface to get notified for the progress of a long running operation.<p>
 *
 */
public interface IProgressListener {
    
    /**
     * 
     * @param a_currentProgress the current progress
     * @param a_maxProgress the maximum progress
     */
    public void progress(int a_currentProgress,int a_maxProgress);
}
