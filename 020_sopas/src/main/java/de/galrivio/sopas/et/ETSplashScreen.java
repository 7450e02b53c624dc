/*
 * Draws the version line and progress messages onto the JVM's AWT startup splash screen, and
 * closes it once the JavaFX window list first changes. The constructor fetches the splash only
 * when not silent; prepareSplashScreen paints the version, an optional preview overlay and the
 * message area, then registers a one-shot listener. setMessage erases the previous text by
 * repainting the background, then draws the new text. setMessage and the close listener lock the
 * same instance.
 */
package de.galrivio.sopas.et;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.stage.Window;

/**
 * Splash screen for SOPAS ET.
 */
public class ETSplashScreen
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ETSplashScreen.class);
	
	private static final Image   SPLASH_IMAGE   = RES.getImage("splashscreen.image");
	private static final Color   TEXT_COLOR     = new Color(114,128,135);
	private static final Font    MESSAGE_FONT   = new Font("Dialog", Font.BOLD, 12);
    private static final int     MESSAGE_XPOS   = 31;
    private static final int     MESSAGE_YPOS   = 259;
	private static final Font    VERSION_FONT   = new Font("Dialog", Font.PLAIN, 16);
	private static final int     VERSION_XPOS   = 31;
    private static final int     VERSION_YPOS   = 223;
    
    private SplashScreen m_splash;
    private Graphics2D m_graphics;
    private String m_strMessage;
    private Rectangle m_messageRect;
    
    public ETSplashScreen(boolean bSilent, boolean bPreview)
    {
        if (!bSilent)
        {
            // Returns null when the JVM was started without a splash image; then every field stays
            // null and setMessage does nothing.
            m_splash = SplashScreen.getSplashScreen();
            if (m_splash != null)
            {
                prepareSplashScreen(bPreview);
            }
        }
    }
    
    private void prepareSplashScreen(boolean bPreview)
    {
        m_graphics = m_splash.createGraphics();
        m_graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        StringBuilder l_version = new StringBuilder("Version ").append(VersionInfo.getMarketingVersion());
        if (RuntimeInfo.is64bit())
        {
        	l_version = l_version.append(" (64-bit)");
        }
        m_graphics.setColor(TEXT_COLOR);
        m_graphics.setFont(VERSION_FONT);
        m_graphics.drawString(l_version.toString(), VERSION_XPOS, VERSION_YPOS);
        
        if (bPreview)
        {
            m_graphics.drawImage(RES.getImage("preview.image"), 0, 0, null);
        }
        
        m_graphics.setFont(MESSAGE_FONT);
		FontMetrics l_metrics = m_graphics.getFontMetrics();
        // Box around the message baseline, with a 5-pixel margin above and below. With a font
        // height of 15 it is x 26, y 239, height 25, and it runs to the splash width minus 31.
        m_messageRect = new Rectangle(MESSAGE_XPOS-5, MESSAGE_YPOS - l_metrics.getHeight() - 5, m_splash.getSize().width - MESSAGE_XPOS, l_metrics.getHeight() + 10);

        //Close the splash screen on the first change of the stage list, i.e. when the first stage window is shown.
        final ObservableList<Window> l_stages = Window.getWindows();
		l_stages.addListener(new ListChangeListener<Window>()
		{
			public void onChanged(Change<? extends Window> change)
			{
			    synchronized (ETSplashScreen.this)
			    {
			        if (m_splash != null)
			        {
                        m_splash.close();
			        }
			    }
				// Removing the listener makes it one-shot, so later window changes no longer reach
				// the splash.
				l_stages.removeListener(this);
			}
		});
		// Drawing goes to an off-screen buffer and only shows after update.
		m_splash.update();
    }
    
	public synchronized void setMessage(String strMessage)
	{
		// After the close listener runs, the splash is no longer visible, so later messages are
		// ignored.
		if (m_splash != null  &&  m_splash.isVisible())
        {
		    clearMessageArea();
			m_strMessage = strMessage;
	        if (m_strMessage != null)
	        {
	        	m_graphics.setColor(TEXT_COLOR);
		        m_graphics.setFont(MESSAGE_FONT);
	            m_graphics.drawString(m_strMessage, MESSAGE_XPOS, MESSAGE_YPOS);
	        }
	        m_splash.update();
        }
	}
	
	private void clearMessageArea()
	{
		// With no earlier message there is nothing to erase.
		if (m_strMessage != null)
		{
	        // Copies the same rectangle of the original splash image over itself, wiping the old
	        // text without repainting the version line.
	        m_graphics.drawImage(SPLASH_IMAGE, m_messageRect.x, m_messageRect.y, m_messageRect.x + m_messageRect.width, m_messageRect.y + m_messageRect.height,
	        		m_messageRect.x, m_messageRect.y, m_messageRect.x + m_messageRect.width, m_messageRect.y + m_messageRect.height, null);
		}
	}
}
