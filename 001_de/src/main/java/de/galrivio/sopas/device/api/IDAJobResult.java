package de.galrivio.sopas.device.api;

/**
 <p>
 Used in {@link de.galrivio.sopas.device.api.IDAJob}. The execution result bundeling
 must be handled in lower layers. That is, the implementation must handle the received
 data and execution results.
 </p>
 <p>Using the state is a good and light-weighted alternative to inspecting the exception.<p>
 
 * */
public interface IDAJobResult {

    /**
     * Outcome of a job. UNEXECUTED marks a job that has not been run.
     */
    static public enum JobState {
        FAILURE, SUCCESS, UNEXECUTED
    }
    /**
     * <p>Decide fast about failure of a job.</p>
     * @return The generic exception thrown while processing this job. <em>null</em> if the job has been executed successfully. */
    public abstract Exception getException();

    /**
     * Returns the job state, a lighter check than getException().
     */
    public abstract JobState getJobState();

}
