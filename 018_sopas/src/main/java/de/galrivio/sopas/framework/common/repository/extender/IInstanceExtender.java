package de.galrivio.sopas.framework.common.repository.extender;

/**
 * ExtenderHolder calls these only on extenders whose initialize() succeeded.
 */
public interface IInstanceExtender extends IExtender
{
	/**
	 * Called after initialization
	 */
    void afterInitialize();
	
	/**
	 * Called before termination
	 */
    void beforeTerminate();
}
