package de.galrivio.sopas.framework.common;

/**
 * A callable device function. getUserLevel gives the level needed to execute it. Data can go to
 * call directly, or through the argument and result registers of getContext, either of which may
 * be null. isRunning and interrupt concern long-running, threaded executions. Both call variants
 * throw NapiException and TypeCheckException.
 */
public interface IDeviceMethod
{

    /**
     * Get the method name. This name must be unique within the device profile.
     *
     * @return the method name
     */
    public String getName();

    /**
     * Gets the fully qualified method name.
     *
     * @return the fully qualified method name
     */
    public String getFullName();

    /**
     * Get the user level needed to execute this method.
     *
     * @return the user level
     */
    public UserLevel getUserLevel();

    /**
     * Returns whether the method is available.
     * Methods may always be available by default, or become available in certain communication situations.
     *
     * @return true if the method is available.
     */
    public boolean isAvailable();

    /**
     * Add a listener for method execution events.
     *
     * @param methodListener the listener to add
     */
    public void addMethodListener(IMethodListener methodListener);

    /**
     * Removes a method listener.
     *
     * @param methodListener the listener to remove
     */
    public void removeMethodListener(IMethodListener methodListener);

    /**
     * Gets the context for this method. The context contains of parameter buffers,
     * to be used to provide argument and result data.
     * @return the context.
     */
    public IMethodContext getContext();

    /**
     * Execute the method with an argument.
     *
     * @param arg the argument
     * @return a return code, according to the specification for this method.
     */
    public Object call(Object arg) throws NapiException, TypeCheckException;

    /**
     * Execute the method without an argument
     * 
     * @return a return code, according to the specification for this method.
     */
    public Object call() throws NapiException, TypeCheckException;

    /**
     * Query if a long-running (threaded) IDeviceMethod is currently in action.
     * @return true if running
     */
    boolean isRunning();
    
    /**
     * Interrupt the methods execution.
     */
    public void interrupt() throws NapiException;
}
