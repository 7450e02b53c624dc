/*
 * Defines a single startup step that runs with the application context it is given.
 */
package de.galrivio.sopas.et.swinggui.multiview.layout;

import de.galrivio.sopas.framework.frontend.context.IApplicationContext;

/**
 * Interface for Startup
 */
public interface IStartupStrategy{
	
	public void doStartup(IApplicationContext context);
	
}
