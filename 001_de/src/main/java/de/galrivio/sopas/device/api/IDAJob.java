package de.galrivio.sopas.device.api;

/**
 <p>
 A component for a job with input data and possible results.
 </p>
 <p>The client triggers the jobs being executed by the device by invoking {@link de.galrivio.sopas.device.api.IDADevice#executeJobs(java.util.Collection, DAProgressListener)}
 and providing the jobs as a collection. The particular behaviour is implementation depending.</p>
 <p>The outcome of a job is available through {@link de.galrivio.sopas.device.api.IDAJob#getResult()}.</p>
 */
public interface IDAJob {

    /**
     * Returns the outcome of this job, giving its state and any exception.
     */
    IDAJobResult getResult();

    /**
     * Tells if job is of {@link de.galrivio.sopas.device.api.IDAWriteFileJob} type.
     * @return Usually returns <code>true</code> if the instance is an instance of write job interface.
     */
    public boolean isWriteFileJob();

    /**
     * Tells if job is of IDAWriteVariableJob type.
     */
    public boolean isWriteVariableJob();

    /**
     * Tells if job is of {@link de.galrivio.sopas.device.api.IDAReadFileJob} type.
     * @return Usually returns <code>true</code> if the instance is an instance of read job interface.
     */
    public boolean isReadFileJob();

    /**
     * Tells if job is of IDAReadVariableJob type.
     */
    public boolean isReadVariableJob();

    /**
     * Convenience method for handy usage without additional constraint to generics.
     * @return the job as {@link de.galrivio.sopas.device.api.IDAWriteFileJob} object casting if possible, otherwise the result will be <code>null</code>
     * The same applies to the following methods accordingly.
     *
     */
    public IDAWriteFileJob toWriteFileJob();

    /**
     * Returns this job as IDAWriteVariableJob, or null if it is not one.
     */
    public IDAWriteVariableJob toWriteVariableJob();

    /**
     * Returns this job as IDAReadFileJob, or null if it is not one.
     */
    public IDAReadFileJob toReadFileJob();

    /**
     * Returns this job as IDAReadVariableJob, or null if it is not one.
     */
    public IDAReadVariableJob toReadVariableJob();
}
