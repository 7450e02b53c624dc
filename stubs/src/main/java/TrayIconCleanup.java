/*
 * Stand-in for TrayIconCleanup, the default-package companion of StandaloneAppl (the legacy
 * PackageLoader) that is not among these sources: on exit it takes the tray icon out of the system
 * tray; when the window is closed without a tray icon (the icon is the only way back to a hidden
 * window), it cleans up and ends the program as the Exit menu does.
 */
import de.galrivio.div05.firmwaredownload.standalone.IExitCleanup;
import de.galrivio.div05.firmwaredownload.standalone.OutputStream;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Cleanup on exit of the stand-alone PackageLoader. */
public class TrayIconCleanup extends WindowAdapter implements IExitCleanup {

    /** Removes the tray icon, if there is one. */
    @Override
    public void doCleanupBeforeAppExit() {
        if (StandaloneAppl._trayIcon != null) {
            StandaloneAppl._trayIcon.setVisible(false);
        }
    }

    /** Without a tray icon, closing the window ends the program; with one, the window only hides. */
    @Override
    public void windowClosing(WindowEvent event) {
        if (StandaloneAppl._trayIcon == null) {
            doCleanupBeforeAppExit();
            OutputStream.DeleteInstance();
            System.exit(0);
        }
    }
}
