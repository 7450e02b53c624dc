/*
 * Runs one deployment session by joining a Connection to the device, a Source of package units and
 * configuration, and a UserInterface, mostly by delegating to one of them. Around these it adds
 * policy: connecting and logging in, rebooting and reconnecting through a queue of alternative
 * settings, qualifying a package by terms, downloader version and key file, and picking a
 * Transmitter for each unit by its DATA_TYPE. connect, setupConnection and reconnect share the
 * settings queue and the current settings. _loaderFinished, set by startLoader and finishLoader,
 * decides whether reconnect logs in again.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.dsl.Constraint;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.ConnectionSettingsBuilder;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.update.Transmitter;
import de.galrivio.deployment.broker.update.transmitters.FileUpdater;
import de.galrivio.deployment.broker.update.transmitters.SRECUpdater;
import de.galrivio.deployment.broker.update.transmitters.SSPBinaryImageUpdater;
import de.galrivio.deployment.broker.update.transmitters.STAGUpdater;
import de.galrivio.deployment.license.SecurityTools;
import de.galrivio.deployment.packformat.tools.StringOutputStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.logging.Logger;

public class BaseSession implements Session
{
	/**
	 * Pause in milliseconds after each connection attempt in reconnect.
	 */
	private static final int RECONNECTIONGAPTIME = 1000;
	/**
	 * Two minutes; divided by the gap, this gives 120 extra attempts when waitforreboot is set.
	 */
	private static final int TRYRECONNECTTIMEOUT = 2*60*1000;
	private static final Logger LOG = Logger.getLogger(BaseSession.class.getName());
	
	/**
	 * Keyed by the unit's DATA_TYPE config value.
	 */
	private HashMap<String, Transmitter> _transmitterMap = new HashMap<String, Transmitter>();
	private Source _source;
	private Connection _connection;
	private SettingsScope _currentsettings = ConnectionSettingsBuilder.createFromString("127.0.0.1");
	/**
	 * Alternative settings that reconnect tries in insertion order, removing each one as it is
	 * tried.
	 */
	private Queue<SettingsScope> _connectionSettingList = new LinkedList<SettingsScope>();

	private UserInterface _userInterface;
	private boolean _loaderFinished = false;

	public BaseSession(Connection connection, Source source, UserInterface userInterface)
	{
		_connection = connection;
		_source = source;
		_userInterface = userInterface;
		registerTransmitter();
	}

	private void registerTransmitter()
	{
		_transmitterMap.put("FILE", new FileUpdater());
		_transmitterMap.put("SREC", new SRECUpdater());
		_transmitterMap.put("STAG", new STAGUpdater());
		_transmitterMap.put("BIMG",	new SSPBinaryImageUpdater());
	}

	public Connection getConnection()
	{
		return _connection;
	}

	@Override
	public void setupConnection(SettingsScope setting)
	{
		// Clearing the queue drops trials derived from earlier settings, so addReconnectionTrial
		// calls must come after this.
		_currentsettings = setting;
		_connectionSettingList.clear();
	}

	@Override
	public boolean addReconnectionTrial(SettingsScope setting)
	{
		return _connectionSettingList.offer(setting);
	}

	public UserInterface getUserInterface()
	{
		return _userInterface;
	}

	@Override
	public String getGeneralConfig(String key)
	{
		return _source.getGeneralConfig(key);
	}

	private boolean requestLogin()
	{
		if (!_connection.hasIdentification()){
			_userInterface.requestLogin(this);
		}
		return _connection.login();
	}

	@Override
	public boolean connect()
	{
		return connect(false);
	}

	@Override
	public boolean connect(boolean noFSLList)
	{
		boolean res = _connection.connect(_currentsettings);
		boolean bootdevice = isBootstrapDevice();
		if (res && bootdevice && !noFSLList)
		{
			_source.setGeneralConfig("rebootafterapplication", "true");
			createFSLReconnectionList();
		}
		if (res && (!bootdevice || _source.getGeneralConfig("forcelogin").equals("true")))
		{
			res = requestLogin();
		}
		return res;
	}

	private void createFSLReconnectionList()
	{
		// Only serial connections get trials: one clone of the current settings per listed baud
		// rate, with 57600 first and twice.
		ConnectionSettingsAccessor accessor = ConnectionSettingsAccessor.with(_currentsettings);
		if (!accessor.isTCPIP() && !accessor.isUSB())
		{
			String[] baudrates = { "57600", "57600", "115200", "38400", "19200",
					"14400", "9600", "4800", "2400", "1200", "300", "230400",
					"250000", "460800", "500000", "921600" };
			for (String baudString : baudrates)
			{
				SettingsScope settings = _currentsettings.clone();
				ConnectionSettingsAccessor.with(settings).setBaudRate(baudString);
				_connectionSettingList.offer(settings);
			}
		}
	}

	public Source getSource()
	{
		return _source;
	}

	/**
	 * An empty reboottime uses the connection default. An unparsable value skips the wait and the
	 * reconnect, so the result is only that of the reboot request.
	 */
	@Override
	public boolean reboot(boolean reconnection)
	{
		_userInterface.report("#reboot");
		boolean res = _connection.reboot(Connection.RebootMode.COLD);
		_connection.disconnect(false);

		try
		{
			String rtString = getGeneralConfig("reboottime");
			int rebootTime = rtString.isEmpty() ? _connection.getDefaultRebootTime() : Integer.parseInt(rtString);

			Thread.sleep(rebootTime);
			res = res && (!reconnection || reconnect());

		} catch (InterruptedException e)
		{
			LOG.warning("can't wait for reboot");
		} catch (NumberFormatException e)
		{
			LOG.warning("can't convert reboottime from string to int");
		}

		return res;
	}

	@Override
	public boolean reconnect()
	{
		report("#reconnection");
		SettingsScope settings = _connectionSettingList.poll();
		boolean connected = false;
		String wfrString = getGeneralConfig("waitforreboot");
		boolean waitforreboot = wfrString.equalsIgnoreCase("true");
		while (settings != null && !connected)
		{
			LOG.info("try reconnection "+settings.toString());
			connected = _connection.connect(settings);
			settings = _connectionSettingList.poll();
			try
			{
				Thread.sleep(RECONNECTIONGAPTIME);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (waitforreboot) {
			final int tries = TRYRECONNECTTIMEOUT/RECONNECTIONGAPTIME;
			for (int i =0;i < tries && !connected;i++) {
				LOG.info("try reconnection "+_currentsettings.toString());
				connected = _connection.connect(_currentsettings);
				try {
					Thread.sleep(RECONNECTIONGAPTIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		boolean res = connected || _connection.connect(_currentsettings);
		if (res)
		{
			boolean postLogin = "true".equals(_source.getGeneralConfig("postlogin"));
			res = (_loaderFinished && !postLogin) || requestLogin();
		}
		return res;
	}

	@Override
	public void setIdentification(String user, String password)
	{
		_connection.setIdentification(user, password);
	}

	@Override
	public void report(String text)
	{
		_userInterface.report(text);
	}

	@Override
	public boolean qualify()
	{
		_userInterface.report("#qualify");
		boolean res = _userInterface.acceptTerms(this)
				&& checkDownloaderVersion()  && checkKeyFile()
				&& _source.prepare(this);
		return res;
	}

	/**
	 * If the package carries a key file, it must validate against the key config. Without one, the
	 * check passes for an empty key or for "APPSPACE_DEFAULT" in any letter case; otherwise the
	 * user is asked for a key file, which must validate.
	 */
	private boolean checkKeyFile()
	{
		boolean res = false;
		InputStream inStream = _source
				.getControlFileStream(ControlFiles.KEY);
		String key = _source.getGeneralConfig("key");
		if (inStream != null)
		{
			res = validateKey(inStream, key);
		}
		else
		{
			res = key.isEmpty()
					|| key.equalsIgnoreCase("APPSPACE_DEFAULT")
					|| validateKey(_userInterface.requestKeyFile(this), key);
			LOG.info(res ? "keyless package found"
					: "!!! 'key' config in description defined, but no keyfile found !!!");
		}

		if (!res)
		{
			LOG.info("key file not correct");
		}
		return res;
	}

	/**
	 * Decrypts the key file into text and parses it as a Constraint. It passes only for a
	 * non-empty key, a constraint with no parse error, and a successful check against this
	 * session.
	 */
	private boolean validateKey(InputStream inStream, String key)
	{
		SecurityTools secure = SecurityTools.create(SecurityTools.DEFAULT);
		StringOutputStream out = new StringOutputStream();
		secure.decryptAESStreamCopy(inStream, out, SecurityTools.DEFAULT);
		Constraint constraint = new Constraint(out.toString());

		return !key.isEmpty() && !constraint.hasError()
				&& constraint.check(this);
	}
	/**
	 * Splits mindownloader at its first '.' or ',' and compares the major, then the minor number
	 * with the running version, so "2.5" passes for 2.7 and 3.0 but not for 2.4. Without a
	 * separator the check fails.
	 */
	private boolean checkDownloaderVersion()
	{
		String minDownloader = _source.getGeneralConfig("mindownloader");
		boolean res = false;

		String[] fileParts = minDownloader.split("[.,]", 2);
		if (fileParts.length == 2)
		{
			int v1 = Version.getMajor();
			int v2 = Integer.parseInt(fileParts[0]);		
			int n1 = Version.getMinor();
			int n2 = Integer.parseInt(fileParts[1]);
			res = (v1 > v2 || (v1 == v2 && n1 >= n2));
		}
		return res;
	}

	@Override
	public Object executeCommand(Command cmd)
	{
		return _connection.executeCommand(cmd);
	}

	@Override
	public boolean loadNextUnitID()
	{
		return _source.loadNextID();
	}

	@Override
	public int getCurrentUnitID()
	{
		return _source.getCurrentID();
	}

	@Override
	public InputStream getControlFileStream(ControlFiles filename)
	{
		return _source.getControlFileStream(filename);
	}

	@Override
	public String getConfig(int id, String key)
	{
		return _source.getConfig(id, key);
	}

	@Override
	public boolean startLoader(Session init)
	{
		_loaderFinished = false;
		return _connection.startLoader(init);
	}

	@Override
	public boolean finishLoader()
	{
		_loaderFinished = true;
		return _connection.finishLoader();
	}

	/**
	 * An unregistered DATA_TYPE makes the transfer fail after a warning.
	 */
	@Override
	public boolean transferCurrentUnit()
	{
		int id = _source.getCurrentID();
		String dataType = getConfig(id, "DATA_TYPE");
		Transmitter transmitter = _transmitterMap.get(dataType);
		boolean res = transmitter != null;
		if (res)
		{
			res = transmitter.transmit(id, this);
		}
		else
		{
			LOG.warning("no updater for datatype " + dataType + "found");
		}
		return res;
	}

	@Override
	public boolean setCurrentConfigs()
	{
		// Keys come from configorder as a trimmed comma-separated list, or else from all config
		// keys of the unit. Because of the short-circuit, no key is sent after the first failed
		// setConfig.
		boolean res = true;
		int id = _source.getCurrentID();

		Iterable<String> configNames;
		String listOrder = _source.getConfig(id, "configorder");
		if (!listOrder.isEmpty())
		{
			String[] list = listOrder.split(",");
			Vector<String> vec = new Vector<String>();
			for (String e : list)
			{
				vec.add(e.trim());
			}
			configNames = vec;
		}
		else
		{
			configNames = _source.getConfigKeys(id);
		}

		for (String key : configNames)
		{
			res = res && _connection.setConfig(id, key, _source.getConfig(id, key));
		}
		return res;
	}

	@Override
	public void reportResult(boolean res)
	{
		_userInterface.reportResult(res);
	}

	@Override
	public void setTimeout(int ms)
	{
		_connection.setTimeout(ms);
	}

	@Override
	public boolean isBootstrapDevice()
	{
		return _connection.isBootstrapDevice();
	}

	@Override
	public void lock(boolean b)
	{
		_userInterface.lock(b);
	}

	@Override
	public boolean disconnect()
	{
		return _connection.disconnect(true);
	}

	@Override
	public int getUnitCount()
	{
		return _source.getMaxOrdinal();
	}

	@Override
	public void resetSource()
	{
		_source.reset();
	}

	@Override
	public int getUnitProgress()
	{
		return _source.getOrdinal();
	}

	@Override
	public InputStream getDataStream(int id)
	{
		return _source.getDataStream(id);
	}

	@Override
	public boolean finish(int id)
	{
		// Progress is set to 100 before the connection finishes the unit.
		_userInterface.updateProgress(100, id, UserInterface.Purpose.Other);
		return _connection.finish(id);
	}

	@Override
	public void abort(int id)
	{
		_connection.abort(id);
	}

	@Override
	public SettingsScope getCurrentSettings()
	{
		return _currentsettings;
	}

	@Override
	public boolean transferData(Datagram datagram)
	{
		return _connection.transferData(datagram);
	}

	@Override
	public void updateProgress(int percent, int id, UserInterface.Purpose purpose)
	{
		_userInterface.updateProgress(percent, id, purpose);
	}

	@Override
	public boolean storeData(int id)
	{
		return _connection.storeData(id);
	}

	@Override
	public Status getStatus(int id)
	{
		return _connection.getStatus(id);
	}

	@Override
	public void configure(boolean first)
	{
		_connection.configure(this, first);
	}

	@Override
	public String getArg(String key)
	{
		return _userInterface.getArg(key);
	}

}
