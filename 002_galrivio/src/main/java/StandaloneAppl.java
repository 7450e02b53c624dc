/*
 * Starts the desktop download tool: it sets up the error text map and output singletons, checks
 * whether the host is Windows, and removes one /RunInBackGround= option from the arguments to
 * choose a mode (normal window, fully in background, or tray icon). It then builds the frame
 * around a FirmwareDownloadPane, with a menu bar and status bar from the ConfigurationProvider
 * singleton. One TrayIconCleanup object is registered as an exit cleanup handler with both the
 * ArgumentHandler and the ConfigurationProvider, and as the frame's window listener. The remaining
 * arguments go to ArgumentHandler, which starts at once in the background modes, or otherwise when
 * the window is first shown.
 */
import com.jeans.trayicon.WindowsTrayIcon;

import de.galrivio.div05.firmwaredownload.ErrorProsaMap;
import de.galrivio.div05.firmwaredownload.gui.FirmwareDownloadPane;
import de.galrivio.div05.firmwaredownload.standalone.ArgumentHandler;
import de.galrivio.div05.firmwaredownload.standalone.ConfigurationProvider;
import de.galrivio.div05.firmwaredownload.standalone.OutputStream;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class StandaloneAppl {
	
	static final String _windowTitle = "PackageLoader v2.7";
	static FirmwareDownloadPane _mainpane = null;
	static String[] prgArgs = null;
	static ArgumentHandler m_ArgHandler = null;
	static JFrame frame = new JFrame();
	public final static String _runInBackGround = "/RunInBackGround=";
	public static boolean _runInBackGroundFully = false;
	public static boolean _runAsTrayIcon = false;
	public static WindowsTrayIcon _trayIcon = null;
	// If you start the program with option /RunInBackGround=fully then 
	// the program starts all items that are given by command line
	// parameters and exits after that. The window is not shown.
	// e.g. 
	// packageloader "/RunInBackGround=fully" "/uploadfw=c:\temp\2001.pkg" /uploaduflm=c:\temp\2001.uflm /uploadads=c:\temp\my.ads" "/uploadapp=myapp.hex" "/parametrize=mypara.inc"
	//
	// Or you can run it as tray icon application
	// e.g.
	// packageloader "/RunInBackGround=tray_icon"
	// You can show or hide the application window via the tray icon.
	// If you give a parameter at command line then the download process
	// is started immediately.
	public static boolean _runningOnWindows = false;
	// cached class object used for loading resources
	static Class cachedClass;
	
	public static void main(String[] args) {
      ErrorProsaMap.createInstance();
      OutputStream.CreateInstance();
	  Properties props = System.getProperties();
	  String osName = props.getProperty("os.name").toLowerCase();
	  if(osName.startsWith("win")) {
	  	_runningOnWindows = true;
	  }
	  // Only the first argument with the prefix is used, because of the break below. For example,
	  // {"/RunInBackGround=tray_icon", "/uploadfw=a.pkg"} becomes {"/uploadfw=a.pkg"} with
	  // _runAsTrayIcon set. An unknown value such as "=foo" is still removed but sets neither
	  // flag.
	  for(int i=0; i<args.length; i++) {
	  	 String actualArg = args[i];
	  	 if(actualArg.startsWith(_runInBackGround) == true) {
	  	 	// Rebuilds args one element shorter and skips index i, so ArgumentHandler never
	  	 	// receives the mode option.
	  	 	String[] oldArgs = args;
	  	 	args = new String[oldArgs.length-1];
	  	 	for(int j=0; j<i; j++) {
	  	 		args[j] = oldArgs[j];
	  	 	}
	  	 	for(int j=i+1; j<oldArgs.length; j++) {
	  	 		args[j-1] = oldArgs[j];
	  	 	}
	  	 	actualArg = actualArg.substring(_runInBackGround.length(), actualArg.length());
	  	 	if(actualArg.equalsIgnoreCase("fully") == true) {
	  	 	   _runInBackGroundFully = true;
	  		}
	  	 	else if(actualArg.equalsIgnoreCase("tray_icon") == true) {
		  	 	_runAsTrayIcon = true;
		  	}
	  	 	break;
	  	 }
	  }
	  // The class lookup happens once and is kept in cachedClass, and the icon resource is
	  // resolved relative to this default-package class.
	  Class cls = cachedClass;
	  if (cls == null) {
		try {
		  cls = Class.forName("StandaloneAppl");
		} catch(ClassNotFoundException e) {
            // The checked lookup failure is rethrown as an unchecked error so that main needs no
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
		}
		cachedClass = cls;		
	  }
	  URL url = cls.getResource("package_new.png");
	  Image img = (new ImageIcon(url)).getImage();
	  // A tray icon is created only on Windows. On other systems the flag stays set, so the frame
	  // is still kept hidden further down.
	  if((_runAsTrayIcon == true) && (StandaloneAppl._runningOnWindows == true)) 
	  {
	  	WindowsTrayIcon.initTrayIcon(_windowTitle);
	  	try {
	    	_trayIcon = new WindowsTrayIcon(img, img.getWidth(null), img.getHeight(null));
			_trayIcon.setVisible(true);
			// Each tray icon action flips the frame between shown and hidden.
			_trayIcon.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
				    boolean isVisible = frame.isVisible();
				    frame.setVisible(!isVisible);
				}});
        } catch(Exception e) {
        	// If tray setup fails, the error is printed, _trayIcon is left null and startup
        	// continues.
        	_trayIcon = null;
        	e.printStackTrace();
	    }
	  }
      Container contentPane = frame.getContentPane();
      frame.setIconImage(img);
      _mainpane = new FirmwareDownloadPane(frame);
      m_ArgHandler = new ArgumentHandler(_mainpane, args);
      // Confirmation dialogs are turned off in either background mode, because the frame is not
      // made visible in those modes.
      if((_runAsTrayIcon == true) || (_runInBackGroundFully == true)) {
        m_ArgHandler.setShowConfirmDialogs(false);
      }
      // The same cleanup instance goes to the argument handler, the configuration provider and the
      // window listener.
      TrayIconCleanup cleanup = new TrayIconCleanup();
      m_ArgHandler.addExitCleanupHandler(cleanup);
      // With no remaining arguments nothing is started automatically.
      if(args.length > 0) {
      	  if ((_runInBackGroundFully == true) || (_runAsTrayIcon == true)) {
		  	 m_ArgHandler.start();
  		  }
  		  else {
              // start processing the arguments once the window is shown
              frame.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                  m_ArgHandler.start();
                }
              });
          }
      }
      frame.setJMenuBar(ConfigurationProvider.getInstance().createMenuBar(_mainpane));
      ConfigurationProvider.getInstance().enableDownload(false);
      ConfigurationProvider.getInstance().addExitCleanupHandler(cleanup);
      contentPane.add(_mainpane, BorderLayout.CENTER);
      contentPane.add(ConfigurationProvider.getInstance().getStatusBar(), BorderLayout.SOUTH);
      frame.addWindowListener(cleanup);
      // The setSize call below overrides the size chosen by pack, and setResizable(false) keeps
      // the window at 600x480.
      frame.pack();
      frame.setTitle(_windowTitle);
      frame.setSize(600,480);
      frame.setResizable(false);
      if((_runInBackGroundFully == false) && (_runAsTrayIcon == false)) {
        frame.setVisible(true);
      }
      if(_runInBackGroundFully == true) {
      	  // Fully in background with no download arguments there is nothing to run, so cleanup
      	  // happens, the output instance is deleted and the process exits with status 0.
      	  if(args.length == 0) {
       	    cleanup.doCleanupBeforeAppExit();
        	OutputStream.DeleteInstance();
        	System.exit(0);
          }
	  }
    }
}
