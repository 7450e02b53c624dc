package de.galrivio.sopas.framework.common;

/**
 * The notification interface responsible for progress events.
 * 
 */
public interface IProgressListener {
    /**
     * Display the given task name.
     * 
     * @param taskName
     *            name of the recent progress task.
     */
    public void progress(String taskName);

    /**
     * Show how much we've made already in a percentage.
     * 
     * @param percentageProgress
     *            Current percentage value.
     */
    public void progress(int percentageProgress);

}
