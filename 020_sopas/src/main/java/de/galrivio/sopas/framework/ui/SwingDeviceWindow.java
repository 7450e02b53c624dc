/*
 * Defines a Swing frame for device windows that applies a custom Synthetica logo renderer and
 * style and hides the title-bar menu button. It also overrides maximizing so a maximized frame
 * fits the screen it mostly covers. setExtendedState asks getScreen for the screen device sharing
 * the largest area with the frame. It then passes that screen to getScreenBounds and sets the
 * result as the maximized bounds before delegating to JFrame.
 */
package de.galrivio.sopas.framework.ui;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.galrivio.plaf.SopasLogoRenderer;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Renderer of device windows. (internal use only)
 */
final class SwingDeviceWindow extends JFrame {

	private static final ResourceDriver RES = 
		ResourceDriver.getResourceDriver(SwingDeviceWindow.class);

	SwingDeviceWindow(final String pi_title) {
		super(pi_title);
	    setIconImage(RES.getImage("app.icon"));
	    
	    final JRootPane l_rootPane = getRootPane();
	    l_rootPane.putClientProperty("Synthetica.logoRenderer", new SopasLogoRenderer());
	    l_rootPane.putClientProperty("Synthetica.style",  "WorkspaceFrame");
	    // The client properties are set first and updateUI then re-installs the UI delegate so
	    // Synthetica picks up the logo renderer and style.
	    l_rootPane.updateUI();
	    
	   	//Hide menu button
	    SyntheticaLookAndFeel.findComponent("RootPane.titlePane.menuButton", this).setVisible(false);
	}
	

	/**
	 * Workaround to avoid JFrame overlapping the task-bar!
	 */
	@Override
	public synchronized void setExtendedState(final int state) {
		// MAXIMIZED_BOTH already combines the horizontal and vertical bits, so any maximize
		// request in either direction matches this mask.
		final int l_bitmask = Frame.MAXIMIZED_BOTH | Frame.MAXIMIZED_HORIZ |  Frame.MAXIMIZED_VERT;
		
		if(  ( state & l_bitmask )  != 0) {
			final GraphicsDevice l_screen = getScreen();
			if(l_screen != null) {
				// The bounds must be set before super.setExtendedState, because that call performs
				// the maximize using them. If no screen overlaps, the previous maximized bounds
				// stay in effect.
				setMaximizedBounds(getScreenBounds(l_screen));
			}
		}
		
		super.setExtendedState(state);
	}
	

	private Rectangle getScreenBounds(final GraphicsDevice pi_screen) {
		final GraphicsConfiguration  l_gc = pi_screen.getDefaultConfiguration();
		final Rectangle l_bounds = l_gc.getBounds();
			// The origin is reset to 0,0 while width and height keep the screen size, so the
			// rectangle is relative to the chosen screen rather than the virtual desktop.
			l_bounds.x = l_bounds.y = 0;
		
		// ensure, that second monitors do not get insets!
		if(pi_screen == GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice() ) {
			// Example: a 1920x1080 default screen with a 40-pixel bottom inset yields
			// 0,0,1920,1040.
			final Insets l_insets = Toolkit.getDefaultToolkit().getScreenInsets(l_gc);
				l_bounds.x    += l_insets.left;
				l_bounds.y    += l_insets.top;
				l_bounds.width  -= l_insets.left + l_insets.right;
				l_bounds.height -= l_insets.top + l_insets.bottom;
		}
		return l_bounds;
	}
	
	private GraphicsDevice getScreen() {
		GraphicsDevice l_screen = null;
		int l_overlap = 0;
		
		// The screen with the largest intersection area wins, and on a tie the earlier device
		// keeps it. The result is null when no screen yields a positive area.
		for( final GraphicsDevice gd: GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			final Rectangle  l_intersection = gd.getDefaultConfiguration().getBounds().intersection( getBounds() );
			
			final int l_overlap2 = l_intersection.width * l_intersection.height;
			if (l_overlap < l_overlap2)
			{
				l_screen  = gd;
				l_overlap = l_overlap2;
			}
		}
		
		return l_screen;
	} 
}
