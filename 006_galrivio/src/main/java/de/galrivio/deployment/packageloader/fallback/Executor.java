/*
 * Drives one FWP download, from the package file to the result report, on a thread of its own.
 * Configure it with the setters before start, because run reads the fields directly. run wraps
 * download so that the result is reported and the progress bar cleaned up even after an exception.
 * download goes in order through reading the files, an optional confirmation, the device
 * description, connecting, login with programming, and a possible second pass after a reboot. Each
 * failing step records its error in ResponseManager and ends download early.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.packformat.tools.MemSafeXMLFile;
import de.galrivio.deployment.packformat.tools.XMLFile;
import de.galrivio.div05.firmwaredownload.standalone.CryptException;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;


/**
 * Runs one FWP download on its own thread: reads the package and the key file, connects and logs
 * in, lets DownloadExecuter check the rights and program the devices, and reports the protocol.
 * When the device was in its first stage loader, only the application is programmed; the device
 * then reboots and, unless retries are off, is reconnected (also through the retry list) to
 * program the remaining devices.
 */
public class Executor extends Thread
{
	/**
	 * Pause in milliseconds between two rounds of reconnect tries.
	 */
	private static final int RECONNECTIONGAPTIME = 1000;
	/**
	 * Two minutes, in milliseconds, added to the reconnect deadline when the executer waits for
	 * the reboot.
	 */
	private static final int TRYRECONNECTTIMEOUT = 2 * 60 * 1000;

	private Joiner _joiner;
	private String _user;
	private String _pass;
	private RelevantsList _relevantsList;
	private boolean _noRetry = false;
	private String _retryList = "";
	private boolean _confirmDialog = false;
	private SettingsScope _settings;
	private String _fwpFile = "";
	private String _keyFile = "";

	/**
	 * A null user or password is asked with the login box where there is a window, else no login
	 * is made. A null list programs all devices of the package.
	 */
	public Executor(Joiner joiner, String user, String pass, RelevantsList relevantsList)
	{
		super("FWP download");
		_joiner = joiner;
		_user = user;
		_pass = pass;
		_relevantsList = relevantsList;
	}

	public void setNoRetry(boolean noRetry)
	{
		_noRetry = noRetry;
	}

	/**
	 * Connection strings separated by ";" tried when reconnecting after a reboot; "off" disables
	 * reconnecting.
	 */
	public void setRetryList(String retryList)
	{
		_retryList = retryList;
	}

	public void setConfirmDialog(boolean confirmDialog)
	{
		_confirmDialog = confirmDialog;
	}

	public void setConnectionInfo(SettingsScope settings)
	{
		_settings = settings;
	}

	public void setFiles(String fwpFile, String keyFile)
	{
		_fwpFile = fwpFile;
		_keyFile = keyFile;
	}

	@Override
	public void run()
	{
		ResponseManager.init();
		_joiner.onStart();
		try
		{
			download();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			ResponseManager.addError(0, "download aborted: " + e);
		}
		finally
		{
			// With a main frame the result goes to a ResultPane, otherwise to the plain report. In
			// both cases the progress bar is cleaned up and onEnd is called.
			Frame frame = _joiner.getMainFrame();
			if (frame != null)
				ResponseManager.report(new ResultPane());
			else
				ResponseManager.report();
			_joiner.getProgressBar().cleanup();
			_joiner.onEnd();
		}
	}

	private void download()
	{
		ProgressView progress = _joiner.getProgressBar();
		MemSafeXMLFile fwpFile = new MemSafeXMLFile();
		// isFile is checked first, so a missing path or a directory gives this error without a
		// load attempt.
		if (!new File(_fwpFile).isFile() || !fwpFile.loadSplayedDocument(new File(_fwpFile)))
		{
			ResponseManager.addError(0, "can't read the package " + _fwpFile);
			return;
		}
		// Without a readable key file the key stays empty, and the rights check refuses the
		// download.
		XMLFile keyFile = new XMLFile();
		if (!new File(_keyFile).isFile() || !keyFile.loadSplayedDocument(new File(_keyFile)))
			ResponseManager.talk("can't read the key file " + _keyFile, Protocol.Mode.always);

		// Only an explicit Yes goes on. No, or closing the dialog, cancels with a message but no
		// error entry.
		if (_confirmDialog && JOptionPane.showConfirmDialog(_joiner.getMainFrame(),
				"Download " + fwpFile.getFileName() + " into the device?", "Download",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			ResponseManager.talk("download cancelled", Protocol.Mode.always);
			return;
		}

		// The description starts from the text written by the packformat DynamicCID. It is then
		// filled from the package and the key file before it is used to connect.
		DynamicCID cid = new DynamicCID(new de.galrivio.deployment.packformat.tools.DynamicCID().write());
		cid.analyse(fwpFile, keyFile);

		ConnectionConfig config = new ConnectionConfig(_settings);
		DeviceAdapter adapter = new DeviceAdapter(config, progress);
		progress.update("Connecting " + config + " ...", ProgressView.INDETERMINATE);
		// connect has already recorded the error, so download just stops.
		if (!connect(adapter, cid, config))
			return;

		DownloadExecuter executer = new DownloadExecuter(progress);
		ExeResponse response = loginAndDownload(adapter, executer, fwpFile, keyFile, _relevantsList);
		// A null response means the login failed, and its error is already recorded.
		if (response == null)
			return;

		// The second pass runs only if the device got just its application, nothing has failed so
		// far, and retries aren't set to "off" in any letter case.
		if (response.bOnlyAppDownloaded && !ResponseManager.hasError() && !_retryList.equalsIgnoreCase("off"))
		{
			// When a list was given, rest is that same object, so the removal below changes the
			// caller's list too. Otherwise a list sized by the package's Header/Device count is
			// built.
			RelevantsList rest = _relevantsList != null ? _relevantsList
					: new RelevantsList(fwpFile.getNodeList("//Header/Device").getLength());
			rest.remove(response.iDeviceWhichWasUploaded);
			// The second pass's response is not used; its errors show through ResponseManager.
			if (rest.getSize() > 0 && reconnect(adapter, cid, config, executer))
				loginAndDownload(adapter, executer, fwpFile, keyFile, rest);
		}
	}

	/**
	 * Logs in on the connected adapter and runs the download; the adapter is cleaned up either
	 * way. Returns null when the login fails.
	 */
	private ExeResponse loginAndDownload(DeviceAdapter adapter, DownloadExecuter executer, MemSafeXMLFile fwpFile,
			XMLFile keyFile, RelevantsList relevantsList)
	{
		try
		{
			if (!login(adapter))
				return null;
			return executer.executeDownload(adapter, fwpFile, keyFile, relevantsList);
		}
		finally
		{
			// cleanup runs even when login fails or executeDownload throws, so the adapter reused
			// by reconnect has already been cleaned up.
			adapter.cleanup();
		}
	}

	private boolean connect(DeviceAdapter adapter, DynamicCID cid, ConnectionConfig config)
	{
		boolean res = false;
		try
		{
			// The returned name is used only in the message; success comes from isConnected. An
			// IOException is printed and leads to the same error as a refused connection.
			String device = adapter.connectDeviceWithRetry(cid, config, !_noRetry);
			res = adapter.isConnected();
			ResponseManager.talk(res ? "connected to " + device : "no connection " + config, Protocol.Mode.info);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (!res)
			ResponseManager.addError(0, "can't connect to the device (" + config + ")");
		return res;
	}

	/**
	 * After the reboot time, the current connection and then each of the retry list is tried;
	 * with WaitForReboot the tries go on for two minutes.
	 */
	private boolean reconnect(DeviceAdapter adapter, DynamicCID cid, ConnectionConfig config, DownloadExecuter executer)
	{
		List<ConnectionConfig> configs = new ArrayList<ConnectionConfig>();
		configs.add(config);
		// Blank entries, from ";;" or an empty retry list, are skipped, so an empty retry list
		// tries only the current connection.
		for (String connection : _retryList.split(";"))
		{
			if (!connection.trim().isEmpty())
				configs.add(new ConnectionConfig(CommunicationSettingsBuilder.createFromString(connection.trim())));
		}
		// The deadline counts from before the sleep. For example, a reboot time of 5000 ms with
		// WaitForReboot gives 5000 + 120000 ms, so the tries go on about two minutes after the
		// wait. Without WaitForReboot, the deadline has normally passed after the first round, so
		// that round is the only one.
		long end = System.currentTimeMillis() + executer.getRebootTime()
				+ (executer.waitForReboot() ? TRYRECONNECTTIMEOUT : 0);
		sleep(executer.getRebootTime());
		boolean res = false;
		do
		{
			// Each round goes through the configs in order and stops at the first one that
			// connects.
			for (int i = 0; !res && i < configs.size(); i++)
			{
				try
				{
					adapter.connectDeviceWithRetry(cid, configs.get(i), !_noRetry);
					res = adapter.isConnected();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// A failed round waits one second, and the deadline is checked only after this wait.
			if (!res)
				sleep(RECONNECTIONGAPTIME);
		}
		while (!res && System.currentTimeMillis() < end);
		if (!res)
			ResponseManager.addError(0, "no reconnection after the reboot");
		return res;
	}

	/**
	 * The user is a level name (e.g. "Service") or number; the password goes to the device as its
	 * MD5 hash.
	 */
	private boolean login(DeviceAdapter adapter)
	{
		String level = _user;
		String password = _pass;
		Frame frame = _joiner.getMainFrame();
		// The login box appears only when a credential is missing and a window exists. Both values
		// then come from the box, replacing one that may have been given.
		if ((level == null || password == null) && frame != null)
		{
			LoginBox loginBox = new LoginBox(frame);
			loginBox.setVisible(true);
			if (!loginBox.isOK())
			{
				ResponseManager.addError(0, "login cancelled");
				return false;
			}
			level = loginBox.getLevelIndex();
			password = loginBox.getPassword();
		}
		// Credentials still missing here (no window) mean no login at all, which counts as
		// success.
		if (level == null || password == null)
			return true;
		// A level name known to Levels is replaced by its real index; an unknown name or a number
		// is passed on unchanged.
		if (!Levels.getRealLevelIndex(level).isEmpty())
			level = Levels.getRealLevelIndex(level);
		boolean res = false;
		try
		{
			// The long result of the MD5 helper is sent as decimal text. A CryptException or
			// NumberFormatException is printed and counts as a failed login.
			res = adapter.loginDevice(level, Long.toString(MD5Helper.calcMD5(password)));
		}
		catch (CryptException | NumberFormatException e)
		{
			e.printStackTrace();
		}
		if (!res)
			ResponseManager.addError(0, "login as " + level + " failed");
		return res;
	}

	private static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored so the thread's owner can still see it. The rest of
			// the sleep is skipped, which shortens a reboot wait.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The version of the package (System2 or System header), "" if none.
	 */
	public static String getVersionString(String fwpFile)
	{
		MemSafeXMLFile file = new MemSafeXMLFile();
		file.loadSplayedDocument(new File(fwpFile));
		// The XPath matches Version under either a System2 or a System element of Header. A null
		// result gives "", and a failed load is not checked here.
		String res = file.readSingleValue("//Header/*[self::System2 or self::System]/Version");
		return res == null ? "" : res.trim();
	}

	/**
	 * The names of the package's devices in package order; position i is device i+1.
	 */
	public static String[] readDeviceNames(String fwpFile)
	{
		MemSafeXMLFile file = new MemSafeXMLFile();
		file.loadSplayedDocument(new File(fwpFile));
		int count = file.getNodeList("//Header/Device").getLength();
		String[] res = new String[count];
		for (int i = 0; i < count; i++)
			res[i] = file.readSingleValue("//Header/Device[" + (i + 1) + "]/Name").trim();
		return res;
	}
}
