package de.galrivio.sopas.framework.common;

/**
 * A utility class to convert sub progress into the total progress. You
 * instantiate it with the listener to the top level operation and the number of
 * sub jobs you want to run. Within the sub jobs you will get the progress of
 * this job and will translate this to the progress of the top level job. On
 * completion of a sub job you must call {@link #nextJob()}. Percentage is
 * always between 0 and 100.
 * 
 */
public class SubProgressSupport implements IProgressListener {

    private final IProgressListener m_listener;
    private final int m_numJobs;
    private int m_jobCount = 0;

    /**
     * Creates a new support with the given listener and the number of jobs.
     * 
     * @param listener
     *            The listener for the progress of all jobs
     * @param numJobs
     *            Number of sub jobs to execute
     */
    public SubProgressSupport(IProgressListener listener, int numJobs) {
        this.m_listener = listener;
        this.m_numJobs = numJobs;
    }

    /**
     * Signals the job is done and the next job will be started.
     */
    public void nextJob() {
        // The count stops at numJobs, so extra calls cannot push the total past 100.
        if (m_jobCount < m_numJobs) {
            m_jobCount++;
        }
    }

    /**
     * Forwards the task to the listener.
     * 
     * @param taskName
     *            name of the recent progress task.
     */
    @Override
    public void progress(String taskName) {
        // A null listener is allowed; both progress calls then do nothing.
        if (m_listener != null) {
            m_listener.progress(taskName);
        }
    }

    /**
     * Calculates the total progress and forwards the percentage to the listener.
     * 
     * @param percentage
     *            Current percentage value of the sub job.
     */
    @Override
    public void progress(int percentage) {
        if (m_listener != null) {
            // For example, with 4 jobs and the second job (count 1) at 50%: (100 + 50) / 4 = 37,
            // truncated by integer division. numJobs must be positive; 0 makes this division throw
            // ArithmeticException.
            m_listener.progress((m_jobCount * 100 + percentage) / m_numJobs);
        }
    }
}
