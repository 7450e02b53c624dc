package de.galrivio.sopas.framework.frontend.layout;

import de.galrivio.sopas.framework.frontend.context.IApplicationContext;

/**
 * Every application can be started in a different way. Hence,
 * every strategy, which implements this interface can be used to
 * setup application and views.
 * 
 */
public interface IStartupStrategy {
    /**
     * Interface for implementation of startup process of EasyTool. Each startup
     * strategy has to retrieve a valid, fully initialized application context.
     * 
     * @param applicationContext
     */
    void doStartup(IApplicationContext applicationContext);
}
