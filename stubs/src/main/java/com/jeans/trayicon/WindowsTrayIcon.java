/*
 * Stand-in for com.jeans.trayicon.WindowsTrayIcon (Windows-only JNI tray icon library, not on Maven
 * Central). Hands on to java.awt.SystemTray: the icon shows in the desktop's system tray and its
 * activation reaches the registered action listeners.
 */
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

/** An icon in the system tray. */
public class WindowsTrayIcon {

    /** The application name given to initTrayIcon, shown as the icon's tooltip. */
    private static String ms_appName;

    private final TrayIcon m_trayIcon;

    /** @param appName the application name, shown as tooltip of the icons */
    public static void initTrayIcon(String appName) {
        // Only remembers the name for the tooltips of icons made later; the Windows library's own
        // initTrayIcon also sets up its native tray support.
        ms_appName = appName;
    }

    /**
     * @param image the icon image, scaled to width x height
     * @throws UnsupportedOperationException if the desktop has no system tray
     */
    public WindowsTrayIcon(Image image, int width, int height) {
        if (!SystemTray.isSupported()) {
            throw new UnsupportedOperationException("The desktop has no system tray");
        }
        m_trayIcon = new TrayIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), ms_appName);
        m_trayIcon.setImageAutoSize(true);
    }

    /**
     * Shows or hides the icon in the tray.
     *
     * @throws IllegalStateException if the tray refuses the icon
     */
    public void setVisible(boolean visible) {
        SystemTray l_tray = SystemTray.getSystemTray();
        if (!visible) {
            l_tray.remove(m_trayIcon);
            return;
        }
        try {
            l_tray.add(m_trayIcon);
        } catch (AWTException e) {
            throw new IllegalStateException("The system tray refused the icon", e);
        } catch (IllegalArgumentException e) {
            // already in the tray
        }
    }

    /** The listener is told when the icon is activated (e.g. double-clicked). */
    public void addActionListener(ActionListener listener) {
        m_trayIcon.addActionListener(listener);
    }
}
