/*
 * Runs the application's command-line mode on its own thread. run() first honours a stdout
 * redirect, then dispatches the first recognised /A= action in the arguments to its handler. Each
 * handler reads its own options from the same array and records its outcome in the shared _result,
 * which getResult hands out through typesafeClone. When arguments remain, run() logs a failing
 * result, calls the registered exit cleanup handlers in order, flushes the output stream and ends
 * the JVM with code 1 on error or 0 otherwise. The /ErrorLogFile= option is stripped in the
 * constructor, so the handlers never see it.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import de.galrivio.div05.firmwaredownload.ErrorProsaMap;
import de.galrivio.div05.firmwaredownload.ExeResponse;
import de.galrivio.div05.firmwaredownload.Executor;
import de.galrivio.div05.firmwaredownload.gui.FirmwareDownloadPane;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class ArgumentHandler extends Thread {

	/**
	 * Pane that supplies the files, frame and device-name readers used by the handlers, and that
	 * parents the error dialogs.
	 */
	private FirmwareDownloadPane _mainpanel;

	/**
	 * Program arguments; getErrorLogFileName shortens this array when an /ErrorLogFile= entry is
	 * present.
	 */
	private String[] m_Args;

	//#################################################################################################################
	//Definition of all Arguemnts:
	//#################################################################################################################
	static final String _sCmdExecuteDownload = "/A=ExecuteDownload";
	/**
	 * Option prefixes are matched with case-sensitive startsWith, and the rest of the argument is
	 * the value; /A= actions are compared whole and case-insensitively.
	 */
	static final String _sFileFwp            = "/Ffwp=";
	static final String _sFileKey            = "/Fkey=";
	static final String _sLevel              = "/Level=";
	static final String _sPassword           = "/Password=";
	static final String _sOnlyDevice         = "/OnlyDeviceName=";
	static final String _sExceptDevice       = "/ExceptDeviceName=";

	static final String _sCmdPackFirmware    = "/A=PackFirmware";
	static final String _sFileFwpc           = "/Ffwpc=";

	static final String _sCmdEncryptKeyfile  = "/A=EncryptKeyfile";
	static final String _sFileXmlKey         = "/Fxmlkey=";

	static final String _sType               = "/Interface=";
	static final String _sIPAddr             = "/IPAddr=";
	static final String _sIPPort             = "/IPPort=";
	static final String _sCOMPort            = "/COMPort=";
	static final String _sBaudrate           = "/Baudrate=";

	static final String _sGetDeviceNames     = "/A=GetDeviceNames";

	static final String _sGetVersionString     = "/A=GetVersionString";

	static final String _sRedirectOutput       = "/RedirectStdOutputToFile=";

	static final String _errorLogFilenameArg       = "/ErrorLogFile=";
	static final String _showErrorScreenAsync      = "/ShowErrorScreenAsync=";

	static final String _standardErrorLogFile        = "StandardErrorLog.txt";

	//#################################################################################################################
	//#################################################################################################################

	private String _errorLogFileName = _standardErrorLogFile;

    /**
     * Static, so the list is shared by every instance; it holds IExitCleanup objects, which
     * exitCallback casts on use.
     */
    static final ArrayList _exitHandlers = new ArrayList();

	public void setShowConfirmDialogs(boolean show) {
		m_ShowConfirmDialogs = show;
	}

	/**
	 * Takes the value of the first /ErrorLogFile= argument and rebuilds m_Args without it. For
	 * example, {/A=GetVersionString, /ErrorLogFile=x.txt, /Ffwp=a} becomes {/A=GetVersionString,
	 * /Ffwp=a} and x.txt is returned. Without such an argument it returns StandardErrorLog.txt and
	 * leaves the array unchanged.
	 */
	private String getErrorLogFileName() {
		String ret = _standardErrorLogFile;

		for(int i = 0; i < m_Args.length; i++) {
			String actualArg = m_Args[i];

			if(actualArg.startsWith(_errorLogFilenameArg)) {
				ret = actualArg.substring(_errorLogFilenameArg.length(),actualArg.length());

				//remove this argument here!
				String[] oldArgs = m_Args;
				m_Args = new String[oldArgs.length -1];

				for(int j = 0; j < i; j++) {
					m_Args[j] = oldArgs[j];
				}
				
				for(int j = i+1; j < oldArgs.length; j++) {
					m_Args[j-1] = oldArgs[j];
				}

				//done
				return ret;
			}
		}

		return ret;
	}

	public ExeResponse getResult() {
		ExeResponse ret = null;
		// Returns typesafeClone of the current result object, taken while holding that object's
		// monitor.
		synchronized(_result) {
			ret = _result.typesafeClone();
		}

		return ret;
	}

	public void addExitCleanupHandler(IExitCleanup e) {
		_exitHandlers.add(e);
	}

	public void removeExitCleanupHandler(IExitCleanup e) {
		_exitHandlers.remove(e);
	}

	public void removeAllExitCleanupHandlers() {
		_exitHandlers.clear();
	}

	private void exitCallback() {
		// Handlers run in registration order; the size is read once before the loop.
		int size = _exitHandlers.size();
		for(int i = 0; i < size; i++) {
			IExitCleanup current = (IExitCleanup) _exitHandlers.get(i);
			current.doCleanupBeforeAppExit();
		}
	}

	public ArgumentHandler(FirmwareDownloadPane mainPain, String[] prgArgs) {
		m_Args = prgArgs;
		_mainpanel = mainPain;
		// Must happen before run(), so the log-file argument is gone before handleArguments parses
		// the array.
		_errorLogFileName = getErrorLogFileName();
	}

	private void writeErrorToLogFile(ExeResponse theError, String filename, boolean wrongArgs) {
		PrintWriter wr = null;

		// The name none turns error logging off entirely.
		if(filename.equals("none")) {
			return; //"none" means: don't write error log file
		}

		File file = new File(filename);
		
		if(file.exists()) {
			long age = file.lastModified();
			long currentTime = System.currentTimeMillis();
			
			long diff = currentTime - age;
			
			// One day is 86,400,000 ms. A log last modified longer ago than that is deleted, so
			// the append below starts a new file; a newer log keeps growing.
			long day = 1000 * 60 * 60 * 24; //delete log files older than one day
			
			if(diff > day) {
				file.delete();
			}
		}
		
		//try to open the file up to 10 times, 100 ms apart, then give up
		int i = 0;
		// Up to 10 open attempts with 100 ms sleeps between them, so a busy file delays logging by
		// about a second before the error is dropped.
		for(i = 0; i < 10; i++) {
			try {
				wr = new PrintWriter(new FileWriter(filename,true));
				break;
			}
			catch(IOException eio) {
				//retry...
				try {
					Thread.sleep(100);
				}
				catch(Exception eSleep) {
				}
			}
		}

		if(wr == null) {
			return; //file could not be opened
		}

		ErrorProsaMap map = ErrorProsaMap.getInstance();

		wr.write("Date: ");
		wr.write((new Date()).toString());
		wr.write("\n==============================================\n");
		String toWrite = "";
		// A true wrongArgs replaces the detailed description with a fixed message; run always
		// passes false.
		if(wrongArgs) {
			toWrite = "Wrong arguments passed to PackageLoader!\n";
		}
		else {
		  toWrite = map.getFullErrorDescription(theError,true,true);
		}
		wr.write(toWrite);
		wr.close();
	}

	public void run() {
		int returnCode = 0;
		String filename = _errorLogFileName;

		handleArguments(m_Args);

		// Only when at least one argument remains after the log-file option is stripped does this
		// thread exit the JVM. With none it simply ends and the GUI keeps running.
		if((m_Args.length) > 0) {
			if(_result.isError()) {
				returnCode = 1;
				writeErrorToLogFile(_result,filename, false);
			}

			// Cleanup handlers must run here, before the flush and System.exit, because
			// System.exit does not call them.
			exitCallback();
			
			//flush...
			OutputStream.DeleteInstance();

			//finally exit program:
			System.exit(returnCode);
		}
	}

	private void checkForRedirectOutput(String[] args) {

		for (int i = 0; i < args.length; i++) {
			String actualArg = args[i];

			// Only the first redirect argument counts. The previous output stream instance is
			// deleted before a new one is created for the given file.
			if (actualArg.startsWith(_sRedirectOutput)) {
				String sFileName = actualArg.substring(_sRedirectOutput.length());

				//flush
				OutputStream.DeleteInstance();

				OutputStream.CreateInstance(sFileName);
				return;
			}
		}
	}

	private void handleArguments(String[] args)
	{
		checkForRedirectOutput(args);

		// The first argument that names a known action decides which handler runs, and later
		// actions are ignored. With no known action, _result keeps its initial value.
		for (int i = 0; i < args.length; i++) {
			String actualArg = args[i];

			if (actualArg.equalsIgnoreCase(_sCmdExecuteDownload)) {
				ExecuteDownload(args);
				break;
			}
			if (actualArg.equalsIgnoreCase("/A=FSexec")) {
				break;
			}
			if (actualArg.equalsIgnoreCase(_sCmdPackFirmware)) {
				PackFirmware(args);
				break;
			}
			if (actualArg.equalsIgnoreCase(_sCmdEncryptKeyfile)) {
				EncryptKeyfile(args);
				break;
			}
			if (actualArg.equalsIgnoreCase(_sGetDeviceNames)) {
				GetDeviceNames(args);
				break;
			}
			if (actualArg.equalsIgnoreCase(_sGetVersionString)) {
				GetVersionString(args);
				break;
			}
		}
	}

	private void ExecuteDownload(String[] args)
	{
		String sFWPFile = null;
		String sKeyFile = null;
		String sLevel = null;
		String sPassword = null;
		String sType = null;
		String sIPAddr = null;
		String sIPPort = null;
		String sCOMPort = null;
		String sBaudrate = null;

    	ExeResponse m_LastResponse;

    	boolean showErrorScreenAsync = false;
    	
		String onlyDeviceName = "";
		String exceptDeviceName = "";
		int onlyDeviceNr = -1;
		int exceptDeviceNr = -1;
		

		// A later occurrence of an option overrides an earlier one. The status-bar text is
		// rewritten each time an address or port part is read, so its final text uses the last
		// values of both parts.
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith(_sFileFwp))
				sFWPFile = args[i].substring(_sFileFwp.length());
			if (args[i].startsWith(_sFileKey))
				sKeyFile = args[i].substring(_sFileKey.length());
			if (args[i].startsWith(_sLevel))
				sLevel = args[i].substring(_sLevel.length());
			if (args[i].startsWith(_sPassword))
				sPassword = args[i].substring(_sPassword.length());

			if (args[i].startsWith(_sType)) {
				sType = args[i].substring(_sType.length());
				ConfigurationProvider.getInstance().setFixedStatusBarConnectionSettings(sType);
			}
			if (args[i].startsWith(_sIPAddr)) {
				sIPAddr = args[i].substring(_sIPAddr.length());
				ConfigurationProvider.getInstance().setFixedStatusBarSettings(sIPAddr + ":" + sIPPort);
			}
			if (args[i].startsWith(_sIPPort)) {
				sIPPort = args[i].substring(_sIPPort.length());
				ConfigurationProvider.getInstance().setFixedStatusBarSettings(sIPAddr + ":" + sIPPort);
			}
			if (args[i].startsWith(_sCOMPort)) {
				sCOMPort = args[i].substring(_sCOMPort.length());
				ConfigurationProvider.getInstance().setFixedStatusBarSettings(sCOMPort + ";" + sBaudrate);
			}
			if (args[i].startsWith(_sBaudrate)) {
				sBaudrate = args[i].substring(_sBaudrate.length());
				ConfigurationProvider.getInstance().setFixedStatusBarSettings(sCOMPort + ";" + sBaudrate);
			}
			
			if(args[i].startsWith(_sOnlyDevice)) {
				onlyDeviceName = args[i].substring(_sOnlyDevice.length());
			}
			if(args[i].startsWith(_sExceptDevice)) {
				exceptDeviceName = args[i].substring(_sExceptDevice.length());
			}
			
			if(args[i].startsWith(_showErrorScreenAsync)) {
				String s = args[i].substring(_showErrorScreenAsync.length());
				// Only the exact spellings TRUE and true enable the error popup; any other value
				// disables it.
				showErrorScreenAsync = s.equals("TRUE") || s.equals("true");
			}
			
		}

		// Firmware file, key file and interface are required. Level and password must come
		// together or not at all, and only one of the two device filters may be given.
		if (sFWPFile == null || sKeyFile == null
			|| ((sLevel != null) && (sPassword == null))
			|| ((sLevel == null) && (sPassword != null))
			|| sType == null
			|| (onlyDeviceName.length() > 0 && exceptDeviceName.length() > 0)) {
			
			WrongArguments();
		}
		else {
			
			if(onlyDeviceName.length() > 0 || exceptDeviceName.length() > 0) {
				//check device names!
				
				String[] deviceNames = FirmwareDownloadPane.ReadDeviceNames(sFWPFile);
				// Both filters cannot be set at this point, so found reports whether the one given
				// filter name matched a device in the package.
				boolean found = false;
				
				//check OnlyDeviceName
				if(onlyDeviceName.length() > 0) {
					for(int i = 0; i < deviceNames.length; i++) {
						if(deviceNames[i].equals(onlyDeviceName)) {
							// Device numbers are zero-based indexes into the package's device
							// list; -1 means no filter.
							onlyDeviceNr = i;
							found = true;
							break;
						}
					}
				}
				
				//check ExceptDeviceName
				if(exceptDeviceName.length() > 0) {
					for(int i = 0; i < deviceNames.length; i++) {
						if(deviceNames[i].equals(exceptDeviceName)) {
							exceptDeviceNr = i;
							found = true;
							break;
						}
					}
				}
				
				if(!found) {
					WrongArguments();
					return;
				}
				
				//finally check if ExcpetDeviceName makes sense: 
				//There have to be at least 2 devices in Firmwarepackage for ExcpetDeviceName to be used!
				if(exceptDeviceNr >= 0) {
					if(deviceNames.length == 1) {
						WrongArguments();
						return;
					}
				}
				
			}
			
			_mainpanel.readFWPFile(sFWPFile);
			_mainpanel.readKEYFile(sKeyFile);

			Executor ExecutorThread = new Executor(_mainpanel.getFrame(), sLevel, sPassword, onlyDeviceNr, exceptDeviceNr);

			ExecutorThread.setFiles(_mainpanel.getFWPFileName(), _mainpanel.getKEYFileName());
			// Turns off confirmation prompts so the download does not wait for user input.
			ExecutorThread.setConfirmDialog(false);

			// If the connection options are rejected, the download never starts and the
			// wrong-arguments path runs instead.
			if (ExecutorThread
				.setConnectionInfo(sType, sIPAddr, sIPPort, sCOMPort, sBaudrate)) {

				ExecutorThread.start();
				
				try {
					// join blocks this thread until the download finishes, so _result holds its
					// response before run() checks it.
					ExecutorThread.join();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				
				m_LastResponse = ExecutorThread.getLastResponse();
				
				_result = m_LastResponse;
				
				if(m_LastResponse.isError() && showErrorScreenAsync) {
					ErrorProsaMap epm = ErrorProsaMap.getInstance();
					
					// Devices are reported one-based: iErrorDevice 0 prints as 1, and -1 prints as
					// unknown.
					String errStr = "Download failed. " + epm.getFullErrorDescription(m_LastResponse,true,true) + "\n"
					        + "Device which caused the error: " + (m_LastResponse.iErrorDevice == -1 ? "unknown" : ((m_LastResponse.iErrorDevice+1) +"")); 
					
					// Double quotes become single quotes and newlines become <n>, so the message
					// stays a single quoted command-line argument.
					errStr = errStr.replaceAll("\"", "'");
					errStr = errStr.replaceAll("\n", "<n>");
					
					errStr = "\"" + errStr + "\"";
					
		        	// Launched through the Windows command interpreter's start command; the
		        	// process is not waited for, and launch failures are ignored.
		        	String[] cmd = {"cmd","/c","start","PopupErrorWindow",errStr};
					try {
						Runtime.getRuntime().exec(cmd);
					}
					catch(IOException e) {
						//ignore execution errors ...
					}
				}
			} else
				WrongArguments();
		}
	}

	private void GetDeviceNames(String[] args)
	{
		String sFWPFile = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith(_sFileFwp))
				sFWPFile = args[i].substring(_sFileFwp.length());
		}
		// An empty /Ffwp= value is rejected here, unlike in ExecuteDownload.
		if (sFWPFile == null || sFWPFile.length() == 0) {
			WrongArguments();
		} else {
			String[] deviceNames = FirmwareDownloadPane.ReadDeviceNames(sFWPFile);
			for (int i = 0; i < deviceNames.length; i++) {
				String current = deviceNames[i];
				// Names are printed one per line to the output stream, which may have been
				// redirected to a file.
				OutputStream.GetInstance().getStream().println(current);
			}
		}
	}

	private void GetVersionString(String[] args)
	{
		String sFWPFile = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith(_sFileFwp))
				sFWPFile = args[i].substring(_sFileFwp.length());
		}
		if (sFWPFile == null || sFWPFile.length() == 0) {
			WrongArguments();
		} else {
			String versionString = FirmwareDownloadPane.GetVersionString(sFWPFile);
			OutputStream.GetInstance().getStream().println(versionString);
		}
	}

	private void PackFirmware(String[] args)
	{
		String sFWPCFile = null;
		boolean featureAvaliable = true;

		//the feature is only available if this class is present
		try {
			// Whether the class is present on the classpath decides availability; when it is
			// missing, the NotAllowed path runs.
			Class.forName("de.galrivio.div05.firmwaredownload.standalone.PackageBuilder");
		} catch (Exception e) {
			featureAvaliable = false;
		}

		if (featureAvaliable) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith(_sFileFwpc))
					sFWPCFile = args[i].substring(_sFileFwpc.length());
			}
			if (sFWPCFile == null) {
				WrongArguments();
			} else {
				int result = runOptionalBuilder("de.galrivio.div05.firmwaredownload.standalone.PackageBuilder",
						"setFWPCFile", sFWPCFile, "packPackage");
				
				// The builder's return code becomes iManagerError, and a negative code also gets
				// an explanatory text.
				_result = new ExeResponse();
				_result.iManagerError = result;
				if(result < 0) {
					_result.sAdditionalInfo = "Package Building not succeeded!";
				}
			}
		} else {
			NotAllowed();
		}
	}

	private void EncryptKeyfile(String[] args)
	{
		String sFileXmlKey = null;
		boolean featureAvailable = true;

		//the feature is only available if this class is present
		try {
			Class.forName("de.galrivio.div05.firmwaredownload.standalone.KeyfileBuilder");
		} catch (Exception e) {
			featureAvailable = false;
		}

		if (featureAvailable) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith(_sFileXmlKey))
					sFileXmlKey = args[i].substring(_sFileXmlKey.length());
			}
			if (sFileXmlKey == null) {
				WrongArguments();
			} else {
				int result = runOptionalBuilder("de.galrivio.div05.firmwaredownload.standalone.KeyfileBuilder",
						"setXMLKeyfile", sFileXmlKey, "encryptKeyfile");
				
				_result = new ExeResponse();
				_result.iManagerError = result;
				if(result < 0) {
					_result.sAdditionalInfo = "Key file encrypting not succeeded!";
				}
			}
		} else {
			NotAllowed();
		}
	}

	/**
	 * PackageBuilder and KeyfileBuilder are optional classes that only some editions ship (see the
	 * class checks above), so they are created and called by name: new Builder(mainpanel), then
	 * setter(file), then action(showConfirmDialogs), which returns the result code.
	 */
	private int runOptionalBuilder(String className, String setter, String file, String action)
	{
		try {
			Class<?> builderClass = Class.forName(className);
			Object builder = builderClass.getConstructor(FirmwareDownloadPane.class).newInstance(_mainpanel);
			builderClass.getMethod(setter, String.class).invoke(builder, file);
			// The action's result is unboxed from Integer. Reflection failures become an unchecked
			// IllegalStateException, which ends run() before the exit handlers and System.exit are
			// reached.
			return ((Integer) builderClass.getMethod(action, boolean.class).invoke(builder, m_ShowConfirmDialogs)).intValue();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + " could not be run", e);
		}
	}

	private void WrongArguments()
	{
		// With dialogs on, only the message box is shown and _result is left unchanged. With
		// dialogs off, a fresh response carrying the message replaces _result.
		if(m_ShowConfirmDialogs) {
		    JOptionPane.showConfirmDialog(_mainpanel, "Wrong arguments passed to application", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		else {
			_result = new ExeResponse();
			_result.sAdditionalInfo = "Wrong arguments passed to application";
		}
	}

	private void NotAllowed()
	{
		if(m_ShowConfirmDialogs) {
		    JOptionPane.showConfirmDialog(_mainpanel, "This feature is not allowed in this version", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		else {
			_result = new ExeResponse();
			_result.sAdditionalInfo = "This feature is not allowed in this version";
		}
	}

	/**
	 * Outcome of the last handler; each handler replaces it rather than modifying it, and run()
	 * and getResult read it.
	 */
	private ExeResponse _result = new ExeResponse();

	/**
	 * Defaults to true. It chooses between message boxes and recording errors in _result, and its
	 * value is passed to the builder actions.
	 */
	private boolean m_ShowConfirmDialogs = true;
}
