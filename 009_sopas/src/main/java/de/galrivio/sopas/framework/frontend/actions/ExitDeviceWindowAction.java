/*
 * Closes the host's current frame by posting a WINDOW_CLOSING event, so the frame's window
 * listeners and default close operation run as if the user had closed it.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ExitDeviceWindowAction extends BasicAction
{
	
	public ExitDeviceWindowAction()
	{
	}
	
	/**
	 * Schließt das aktuelle Fenster, indem ein WINDOW_CLOSING-Ereignis gesendet wird.
	 */
	@Override
	public boolean execute()
	{
		JFrame l_frame = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getCurrentFrame();
		
		if(l_frame != null)
		{
			WindowEvent wev = new WindowEvent(l_frame, WindowEvent.WINDOW_CLOSING);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
		}
		// Reports success even when there is no current frame.
		return true;
	}
	
	@Override
	public void finished() {		
	}
	
}
