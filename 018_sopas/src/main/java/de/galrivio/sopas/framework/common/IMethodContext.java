package de.galrivio.sopas.framework.common;

/**
 * This class provides the parameter proxies needed to execute a 
 * device method through the device model. 
 *
 */
public interface IMethodContext
{

    /**
     * Get the arguments register proxy. This parameter can be accessed 
     * to provide argument data for the method's execution.
     * @return the proxy. may be null if the method takes no arguments.
     */
    public IDeviceParameter getArgsRegister();
    
    /**
     * Get the results register proxy. This parameter can be accessed 
     * to read result data of the method's execution.
     * @return the proxy. may be null if the method does not return result data.
     */
    public IDeviceParameter getResultRegister();
    
}
