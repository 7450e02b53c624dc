/*
 * Drives a firmware download on a device over a CoLa connection from the device library. The
 * constructor calls newConnection, which builds transport settings from the ConnectionConfig type,
 * picks the device description source through DescriptionManager, connects, and selects either the
 * root device or a device reached through a hub address. Most device operations look up a device
 * method by name, fill the Handle and Device arguments, invoke it, read the reply and pass the
 * code to ResponseManager.tryDeviceError. Three pieces of state are shared across calls: _handle,
 * which startSecondStageLoader sets and later calls send; _hasNoApplication, which connectDevice
 * sets and which enables the first-stage shortcuts; and one timeout provider, which slow calls
 * raise and then reset to DEFAULT. The intended order is constructor, connectDevice, loginDevice,
 * startSecondStageLoader, configuration and data blocks, then finish or execute.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packageloader.fallback.Protocol.Mode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SopasDeviceInterface
	implements	DeviceInterface {

	/**
	 * Supplies every timeout the connection asks for: the override when one is set, otherwise the
	 * library's value raised to at least MIN_TIMEOUT. For example, with no override and a library
	 * value of 5000 the result is 20000; with an override of 120000 the result is 120000 whatever
	 * the library says.
	 */
	class DynTimeoutProvider
		extends TimeoutProvider {

		/**
		 * Zero marks "no override", so setting a timeout of 0 does not give a zero timeout; it
		 * falls back to the library value with the minimum applied.
		 */
		public static final int DEFAULT = 0;

		private static final int MIN_TIMEOUT = 20000;

		/**
		 * One value for all kinds of call on the connection; the outer class sets it before a slow
		 * call and resets it afterwards.
		 */
		private int _Timeout = DEFAULT;

		public void setTimeout(int timeout) {
			_Timeout = timeout;
		}




		@Override
		public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getAsyncPollingTimeout(device, defaultTimeout));
		}




		@Override
		public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getMethodExecutionTimeout(device, methodName, methodArgs, defaultTimeout));
		}




		@Override
		public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getMethodResponseTimeout(device, methodName, methodArgs, defaultTimeout));
		}




		@Override
		public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getReadVariableTimeout(device, variableName, defaultTimeout));
		}




		@Override
		public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getSetEventStateTimeout(device, elementName, defaultTimeout));
		}




		@Override
		public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getTerminateMethodTimeout(device, methodName, defaultTimeout));
		}




		@Override
		public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout) {
			return (_Timeout != DEFAULT) ? _Timeout : Math.max(MIN_TIMEOUT, super.getWriteVariableTimeout(device, variableName, newValue, defaultTimeout));
		}



	}




	/**
	 * Decides where the device description comes from: a given SDD URL, a CID written from
	 * DynamicCID, or an SDD uploaded from the device and cached on disk.
	 */
	static class DescriptionManager
		extends DescriptionProvider {

		private URL m_sdd = null;

		private boolean _isCID = false;




	    DescriptionManager(URL sdd) {
	    	m_sdd = sdd;
	    }




	    DescriptionManager() {
	    }




	    /**
	     * Source "1" leaves m_sdd null so the description is uploaded from the device; any other
	     * number writes the CID through cid.write() and marks it as CID. getDeviceList passes a
	     * null cid together with source "1", so cid is never touched on that path. A non-numeric
	     * source throws NumberFormatException from parseInt.
	     */
	    DescriptionManager(ConnectionConfig commConfig, DynamicCID cid) {
			int source = Integer.parseInt(commConfig.getDeviceDescriptionSource());
			switch(source) {

				case 1:
				{
					_isCID = false;
					m_sdd = null;
					break;
				}

				default:
					m_sdd = cid.write();
					_isCID = true;
					break;

			}
		}




		/**
		 * Takes the upload path only when the device supports SDD upload and no URL was set;
		 * otherwise the CID flag chooses the parser. Only the first description in the returned
		 * list is used.
		 */
		public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
			IDeviceDescription res = null;
			if (deviceInfo.hasSDDUploadSupport() && m_sdd == null) {

				// the uploaded SDD is cached per device name and version
				String cacheName = deviceInfo.getDeviceIdent().getName() + "." + deviceInfo.getDeviceIdent().getVersion() + ".cache";
				// Both paths are made canonical so the containment check compares resolved
				// directories rather than raw text.
				File l_base = new File("").getCanonicalFile();
				File l_tmp = new File(l_base, cacheName).getCanonicalFile();
				// Rejects a cache name that resolves to the working directory itself or to
				// anywhere outside it, for example a device name whose dot segments climb out of
				// the directory; the call fails with IOException instead of writing there.
				if (l_tmp.equals(l_base) || !l_tmp.toPath().startsWith(l_base.toPath())) {
					throw new IOException("Invalid SDD cache name: " + cacheName);
				}

				// An existing cache file is reused without being read from the device again, so a
				// device with the same name and version always gets the stored description.
				if (!l_tmp.exists()) {
					OutputStream l_os = new FileOutputStream(l_tmp);
					boolean l_ok = false;
					try {
						sddReader.readSDD(l_os);
						l_ok = true;
					} finally {
						l_os.close();
						// A failed read removes the partial file; otherwise the next call would
						// find it and parse a truncated description.
						if (!l_ok) {
							l_tmp.delete();
						}
					}
				}
				res = createFromSDD(l_tmp.toURI().toURL()).get(0);

			}
			else {
				if (_isCID) {

					res = createFromCID(m_sdd, false).get(0);
				}
				else {
					res =createFromSDD(m_sdd).get(0);
				}
			}
			return res;
		}
	}




	/**
	 * One provider per instance; newConnection attaches it to the connection only for CoLa
	 * variants.
	 */
	private DynTimeoutProvider _TimeoutProvider = new DynTimeoutProvider();

	private IConnection _Connection	= null;
	private IDADevice  _Device = null;

	private ProgressView _ProgressDialog = null;

	/**
	 * Stays -1 until startSecondStageLoader stores the loader handle; every download and log call
	 * sends it as the Handle argument.
	 */
	private int _handle = -1;
	/**
	 * Set by connectDevice when the device reports version "no program"; false until then.
	 */
	private boolean _hasNoApplication;

	/**
	 * Connects at construction time; IO and device exceptions are printed and swallowed, so
	 * _Connection and _Device may remain null. The device methods below dereference _Device and
	 * need a connected device, which isConnected reports.
	 */
	public SopasDeviceInterface(ConnectionConfig connectionInfo, ProgressView prg, DynamicCID cid) {
		_ProgressDialog = prg;
		try {
			newConnection(connectionInfo, cid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DAException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Sends AbortDownload for the current handle and device index; returns true only when Result
	 * is 0, and false when the call throws.
	 */
	@Override
	public boolean abortDownload(int iDevice) {
		ResponseManager.talk("abort download", Mode.debug);

		boolean result = false;
		IDAMethod methode = _Device.getMethod("AbortDownload");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("Device").setNumber(new Integer(iDevice));

			returnsVal = methode.invoke(args);

			int ret = returnsVal.getChild("Result").getNumber().intValue();
			ResponseManager.tryDeviceError(ret);

			result = ret == 0;
		} catch (DAException e) {
			e.printStackTrace();
		}

		return result;
	}




	@Override
	public boolean executeDownload(int iDevice) {


		ResponseManager.talk("execute download", Mode.debug);

		// The download step gets a fixed 120000 timeout instead of the library value; the
		// exception is caught inside, so the reset below still runs.
		_TimeoutProvider.setTimeout(120000);

		boolean result = false;
		IDAMethod methode = _Device.getMethod("ExecuteDownload");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("Device").setNumber(new Integer(iDevice));

			returnsVal = methode.invoke(args);

			int ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);

			result = ret == 0;
		} catch (DAException e) {
			e.printStackTrace();
		}


		// Restores the library-based timeouts so later, shorter calls do not keep the long
		// download limit.
		_TimeoutProvider.setTimeout(DynTimeoutProvider.DEFAULT);

		return result;
	}




	/**
	 * Holds no resources of its own and always reports 0.
	 */
	@Override
	public int exit() {
		return 0;
	}




	@Override
	public boolean finishDownload(int iDevice) {
		ResponseManager.talk("finish download", Mode.debug);

		_TimeoutProvider.setTimeout(120000);

		boolean result = false;
		IDAMethod methode = _Device.getMethod("FinishDownload");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("Device").setNumber(new Integer(iDevice));

			returnsVal = methode.invoke(args);

			int ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);

			String text="";
			// A negative Result shows the error text; a positive non-zero Result shows "Download
			// finished ..." even though the method then returns false. For example, Result 1 gives
			// the finished text and false.
			if (ret < 0) {
				text = "Error during download ...";
			}
			else {
				text = "Download finished ...";
			}
			// Progress -1 is passed unchanged to the ProgressView along with the text.
			updateStatus(text,-1);

			result = ret == 0;
		} catch (DAException e) {
			e.printStackTrace();
		}


		_TimeoutProvider.setTimeout(DynTimeoutProvider.DEFAULT);

		return result;
	}




	/**
	 * Contacts no device and returns 0 on both branches.
	 */
	@Override
	public int init() {

		ResponseManager.talk("init", Mode.debug);

    	int ret = 0;

    	if (isFirstStageState()) {
    		return ret;
    	}

    	return ret;
	}




	/**
	 * Returns the raw Result of LogEnd; if the call throws, ret keeps its initial 0.
	 */
	@Override
	public int logEnd() {

    	int ret = 0;
		IDAMethod methode = _Device.getMethod("LogEnd");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
		}
		return ret;
	}




	/**
	 * Same pattern as logEnd for LogErase: the raw Result, or 0 when the call throws.
	 */
	@Override
	public int logErase() {

    	int ret = 0;
		IDAMethod methode = _Device.getMethod("LogErase");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
		}
		return ret;
	}




	/**
	 * LogInfo takes no Handle argument; the reply's Size is returned and is also passed to
	 * tryDeviceError as if it were a result code.
	 */
	@Override
	public int logInfo() {

    	int ret = 0;
		IDAMethod methode = _Device.getMethod("LogInfo");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Size").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
		}
		return ret;
	}




	@Override
	public boolean logWrite(String pacData) {

    	// Starts at -1 so that a failed call makes the method return false.
    	int ret = -1;
		IDAMethod methode = _Device.getMethod("LogWrite");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {
			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("LogData").setString(pacData);
			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
		}
		return ret == 0;
	}




	@Override
	public int programConfigData(int iDevice, String pacIdentifier,	String pacData) {

		// With no application on the device, only the three listed identifiers reach the device;
		// any other returns 0 without a call. For example, "TARGET_FFS_FILENAME" is sent and "FOO"
		// is skipped.
		if (isFirstStageState() && !(pacIdentifier.equals("ADDRESS_RANGE") || pacIdentifier.equals("TARGET_FFS_FILENAME") || pacIdentifier.equals("IGNORE_FILECHECK")) ) {
			return 0;
		}

    	int ret = 0;

		ResponseManager.talk("ProgramConfigData "+pacIdentifier+" = " +pacData, Mode.debug);


		IDAMethod methode = _Device.getMethod("ProgramConfigData");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {

			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("Device").setNumber(new Integer(iDevice));
			args.getChild("Identifier").setString(pacIdentifier);
			args.getChild("Data").setString(pacData);

			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
		}

		return ret;
	}




	/**
	 * Sends one block of iBlockSize bytes from pacData as the Data string and returns true only
	 * for Result 0.
	 */
	@Override
	public boolean programData(int iDevice, int iBlockSize,	byte[] pacData) {

		int ret = 0;

		ResponseManager.talk("ProgramData len: "+ iBlockSize, Mode.debug);

		IDAMethod methode = _Device.getMethod("ProgramData");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {

			args.getChild("Handle").setNumber(new Integer(_handle));
			args.getChild("Device").setNumber(new Integer(iDevice));

			args.getChild("BlockSize").setNumber(new Integer(iBlockSize));
			// iBlockSize must not exceed pacData.length or the String constructor throws; the
			// bytes are decoded with the charset the argument is sent in, so each byte goes out as it was.
			args.getChild("Data").setString(new String(pacData,0,iBlockSize,args.getChild("Data").getStringAttributes().getCharset()));

			returnsVal = methode.invoke(args);

			ret = returnsVal.getChild("Result").getNumber().intValue();

			ResponseManager.tryDeviceError(ret);
		} catch (DAException e) {
			e.printStackTrace();
			// A failed invocation is reported through tryDeviceError with the code -150 and makes
			// the method return false.
			ret = -150;
			ResponseManager.tryDeviceError(ret);
		}


		return (ret==0);
	}




	@Override
	public int rebootDevice() {

		ResponseManager.talk("Reboot", Mode.debug);

		// Soft-resets processor 0 through mSCsoftreset; the reply is ignored and the method always
		// returns 0, even when the call throws.
		IDAMethod methode = _Device.getMethod("mSCsoftreset");
		IDANode args = methode.createArgs();


		try {
			args.getChild("ProcessorNbr").setNumber(new Integer(0));

			methode.invoke(args);
		} catch (DAException e) {
			e.printStackTrace();
		}

		return 0;
	}




	/**
	 * With no application on the device, no loader is started and handle 0 is used. Otherwise
	 * Start2ndStageLoader is called with Parameter 1, and the Handle in the reply becomes _handle.
	 */
	@Override
	public boolean startSecondStageLoader() {
		boolean res = false;

		if ( isFirstStageState() ) {
			_handle = 0;
			res = true;
		}
		else {

			ResponseManager.talk("Start2ndStageLoader", Mode.debug);

			_TimeoutProvider.setTimeout(30000);

			IDAMethod methode = _Device.getMethod("Start2ndStageLoader");
			IDANode args = methode.createArgs();
			IDANode returnsVal = null;

			try {
				args.getChild("Parameter").setNumber(new Integer(1));

				returnsVal = methode.invoke(args);

				_handle = returnsVal.getChild("Handle").getNumber().intValue();

				// A negative handle is the device's error code, so it is reported through
				// tryDeviceError; 0 or more counts as success.
				res = _handle >= 0;
				if(!res) {
					ResponseManager.tryDeviceError(_handle);
				}
			} catch (DAException e) {
				e.printStackTrace();
			}


			_TimeoutProvider.setTimeout(DynTimeoutProvider.DEFAULT);

		}

		return res;
	}




	/**
	 * Returns the reply's Status, or -1 when the call throws; the timeout is 30000 for this call
	 * only.
	 */
	@Override
	public int statusDownload(int iDevice) {
		int res = -1;

		_TimeoutProvider.setTimeout(30000);

		IDAMethod methode = _Device.getMethod("StatusDownload");
		IDANode args = methode.createArgs();
		IDANode returnsVal = null;

		try {

			ResponseManager.talk("StatusDownload", Mode.debug);

			args.getChild("Handle").setNumber(new Integer(_handle));
		    args.getChild("Device").setNumber(new Integer(iDevice));

		    returnsVal = methode.invoke(args);

		    res = returnsVal.getChild("Status").getNumber().intValue();
		    ResponseManager.tryDeviceError(res);

		} catch (DAException e) {
			e.printStackTrace();
		}

		_TimeoutProvider.setTimeout(DynTimeoutProvider.DEFAULT);

		return res;
	}




	/**
	 * Type "MN" invokes the named method with default arguments and "RN" reads the named variable;
	 * any other type, apart from "EN", returns null. Composite replies are narrowed to the child
	 * at index. The result is then rendered by datatype: "string" as text, "boolean" as "1" or
	 * "0", and anything else as integer text.
	 */
	@Override
	public String executeCommand(String type, String in, String datatype, int index, int len) {

		_TimeoutProvider.setTimeout(60000);
		String res = null;

		IDANode returnVal = null;
		try {
			boolean ret = false;
			if(type.equals("MN")) {
				IDAMethod methode = _Device.getMethod(in);
				returnVal = methode.invoke(methode.createArgs());
				ret = true;
			}
			else if (type.equals("RN")) {
				// A variable read replaces the 60000 timeout set above with 2000.
				_TimeoutProvider.setTimeout(2000);
				IDAVariable var = _Device.getVariable(in);
				returnVal = var.read();
				ret = true;
			}
			else if (type.equals("EN")) {
				// This RuntimeException is not a DAException, so it leaves the method; the finally
				// block still resets the timeout.
				throw new RuntimeException("not implemented!");
			}
			if (ret) {
				ResponseManager.talk(type+" "+in + " = " +returnVal.toString(), Mode.debug);
				// Basic values are used as they are; for an array or struct, index must lie within
				// getChildren() or get throws IndexOutOfBoundsException.
				if( ! (returnVal.isBasicType()) && (returnVal.isArray() || returnVal.isStruct()) ) {
					returnVal = returnVal.getChildren().get(index);
				}
				if (datatype.equalsIgnoreCase("string")) {
					res = returnVal.getString();
				}
				else if (datatype.equalsIgnoreCase("boolean")) {
					res = returnVal.getBoolean() ? "1" : "0";
				}
				else {
					res = Integer.toString(returnVal.getNumber().intValue());
				}
			}
		} catch (DAException e) {
			e.printStackTrace();
		} finally {
			_TimeoutProvider.setTimeout(DynTimeoutProvider.DEFAULT);
		}
		return res;
	}




	@Override
	public boolean isFirstStageState() {
		return _hasNoApplication;
	}




	/**
	 * Returns the text of a basic variable, or of the first child of an array or struct. Returns
	 * "" when the variable is missing, has another kind of value, or cannot be read.
	 */
	@Override
	public String readVariable(String pacVariable) {
		String result = "";
		IDAVariable var;
		try {
		var = _Device.getVariable(pacVariable);
		if(var != null) {
			IDANode node = var.read();
			if( node.isBasicType() ) {
				result = node.getString();
			}
			else if( node.isArray() || node.isStruct() ) {
				result = node.getChildren().get(0).getString();
			}
		}
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAException e) {
			e.printStackTrace();
		}

		return result;
	}




	/**
	 * Reads DeviceIdent and returns its Name; when not connected it returns "" and leaves
	 * _hasNoApplication unchanged.
	 */
	@Override
	public String connectDevice(DynamicCID cid) {
		String sDev = "";

		if( isConnected() ) {
			String version = "";
			try {
				IDANode node = _Device.getVariable("DeviceIdent").read();
				version = node.getChild("Version").getString();
				sDev = node.getChild("Name").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAException e) {
				e.printStackTrace();
			}
			// The match ignores case. If the read failed, version stays "" and the flag becomes
			// false.
			_hasNoApplication = version.equalsIgnoreCase("no program");
		}
		return sDev;
	}




	/**
	 * sLevel must be decimal integer text, or Integer.valueOf throws NumberFormatException, which
	 * is not caught. Exclusive access is requested after the login call, whatever that call
	 * returned.
	 */
	@Override
	public boolean loginDevice(String sLevel, String sHash) {

		boolean res = false;

		DAUserLevel level = DAUserLevel.fromInteger(Integer.valueOf(sLevel));
		try {
			res = _Device.login(level, sHash);
			_Device.obtainExclusiveAccess();
		} catch (DAException e) {
			e.printStackTrace();
		}

		// With no application on the device, the method reports success even when the login
		// failed.
		return res || _hasNoApplication;
	}




	@Override
	public boolean isSopasDevice() {
		return true;
	}




	/**
	 * Steps run in this order: drop the old connection, choose the description source, build
	 * settings, create the connection, attach the timeout provider, connect, then select the
	 * device.
	 */
	public void newConnection(ConnectionConfig commConfig, DynamicCID cid)
		throws IOException,
				DAException {

		cleanup();
		DescriptionProvider l_descriptionProvider = new DescriptionManager(commConfig, cid);

		Settings   settings = createColaSettings(commConfig);


		ResponseManager.talk("create " +commConfig.getType()+" " +commConfig.toString(), Mode.debug);

		_Connection = (new ConnectionFactory(l_descriptionProvider)).createConnection(settings);
		// The dynamic timeouts take effect only for CoLa variant settings; other connections keep
		// the library's own timeouts.
		if (settings.isColaVariant()) {
		    _Connection.setTimeoutProvider(_TimeoutProvider);
		}
		_Connection.connect();
		if (commConfig.getHubAddress() != null && !commConfig.getHubAddress().isEmpty()) {
			String hub = commConfig.getHubAddress();
			// The hub address is parsed as follows: braces are stripped, it is split on single
			// spaces, the first two tokens are skipped, and the rest are read as hexadecimal. For
			// example, "{1 2 0A 0B}" becomes the list [10, 11].
			hub = hub.replaceAll("\\{|\\}", "");
			String[] slist = hub.split(" ");

			ArrayList<Integer> ilist = new ArrayList<Integer>();
			int skipFirstTwo = 0;
			for (String part : slist) {
				if(skipFirstTwo>=2) {
					ilist.add(Integer.valueOf(part.trim(),16));
				}
				skipFirstTwo++;
			}

			_Device = _Connection.toColaConnection().getDevice(ilist);
		}
		else {
			_Device = _Connection.getRootDevice();
		}

	}




	/**
	 * Maps the type name, ignoring case, to serial, TCP or USB settings; any other type yields
	 * null, which is passed on to createConnection.
	 */
	private static Settings createColaSettings(ConnectionConfig commConfig)
		throws IOException {


		Settings 	settings = null;
  	  	String 		type     = commConfig.getType();

      if (type.equalsIgnoreCase("RS232") || type.equalsIgnoreCase("SERIAL")) {
    	  settings = createSerialConnection(commConfig);
      }
      else
      if (type.equalsIgnoreCase("TCP") || type.equalsIgnoreCase("TCP/IP")) {
    	  settings = createIPConnection(commConfig);
      }
      else
      if (type.equalsIgnoreCase("USB")) {
        settings = createUSBConnection(commConfig);
      }

      return settings;

	}




	private static Settings createUSBConnection(ConnectionConfig commConfig) {

		Settings l_settings = null;
		// COLA2 uses Cola2USBSettings with addressing by name. Otherwise the dialect comes from
		// getColaDialect and the addressing mode from the config through valueOf, which throws
		// IllegalArgumentException for a name with no matching constant.
		if(commConfig.getColaProtocol().equalsIgnoreCase("COLA2")) {
			String usbDevicePath = commConfig.getUSBDevicePath();

			l_settings = new Cola2USBSettings.Builder()
					.usbDevicePath(usbDevicePath)
					.colaAddressingMode(ColaAddressingMode.BY_NAME)
					.build();
		}
		else {
			String usbDevicePath = commConfig.getUSBDevicePath();
			ColaUSBSettings.Builder builder =  new ColaUSBSettings.Builder(getColaDialect( commConfig)) .colaAddressingMode(ColaAddressingMode.valueOf(commConfig.getAddressingMode()));
			// The path is set only when it is non-empty, so an empty path leaves the builder's
			// default.
			if(usbDevicePath != null && !usbDevicePath.isEmpty()) {
				builder = builder.usbDevicePath(usbDevicePath);
			}
			l_settings = builder.build();
		}
		return l_settings;
	}




	/**
	 * COLA_B is chosen only when "B" appears after the first character. For example, "COLA_B"
	 * gives COLA_B, while "B" alone, at index 0, gives COLA_A.
	 */
	private static ColaDialect getColaDialect(ConnectionConfig commConfig) {
		String protocol = commConfig.getProtocol();
		ColaDialect ret = ColaDialect.COLA_A;
		if ( protocol.indexOf("B") > 0) {
			ret = ColaDialect.COLA_B;
		}
		return ret;
	}




	private static ColaSettings createIPConnection(	ConnectionConfig commConfig)
		throws IOException {


    	// InetAddress.getByName may perform a name lookup and throws UnknownHostException, an
    	// IOException, for an unknown host. A non-numeric port throws NumberFormatException from
    	// Integer.valueOf.
    	ColaTCPSettings l_settings = new ColaTCPSettings.Builder(
															InetAddress.getByName(commConfig.getIPAddr()),
															Integer.valueOf(commConfig.getPort()),
															getColaDialect( commConfig)
															)
										.colaAddressingMode(ColaAddressingMode.BY_NAME)
										.build();


		return l_settings;

	}




	private static ColaSettings createSerialConnection(	ConnectionConfig commConfig) {



        // Enum constant names are built from the config values: baud rate 115200 becomes
        // "_115200", and parity "none" becomes "NONE". A value with no matching constant throws
        // IllegalArgumentException.
        ColaSerialSettings l_settings = new ColaSerialSettings.Builder(
        													commConfig.getCOMPort().toUpperCase(),
        													Baudrate.valueOf("_"+ commConfig.getBaudRate()),
        													Databits.valueOf("_"+commConfig.getDatabits()),
        													Parity.valueOf(commConfig.getParity().toUpperCase()),
        													Stopbits.valueOf("_"+commConfig.getStopbits()),
        													getColaDialect( commConfig))
    															.colaAddressingMode(ColaAddressingMode.BY_NAME)
    															.build();
		return l_settings;
	}




	/**
	 * Drops the device, then disconnects. A disconnect failure is printed, and the connection is
	 * cleared anyway, so newConnection can always start fresh.
	 */
	@Override
	public void cleanup() {
		if (_Connection != null) {
			if (_Device != null) {
				_Device = null;
			}
			try {
				_Connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_Connection = null;
		}
	}




	/**
	 * Does nothing without a progress view and always returns 0.
	 */
	public int updateStatus(String sInfo, int iProgress) {

		if (_ProgressDialog!=null) {
			_ProgressDialog.update(sInfo, iProgress);
		}
		return 0;
	}




	@Override
	public int getUserLevel() {
		int res = 0;
		res = _Device.getUserLevel().intValue();
		return res;
	}




	/**
	 * When res is already false, && skips getState, so a null connection never reaches that call.
	 */
	@Override
	public boolean isConnected() {
		boolean res = _Connection != null;
		res = res && _Device != null;
		res = res && _Connection.getState() == IConnection.State.ONLINE;
		return res;
	}




	/**
	 * Opens a separate temporary connection to list the devices. The description source is
	 * switched to "1" so that no CID is needed with a null cid, and is restored after
	 * disconnecting.
	 */
	public static List<String> getDeviceList(ConnectionConfig connectionInfo)
		throws IOException,
				DAException {

		String dd = connectionInfo.getDeviceDescriptionSource();

		connectionInfo.setDeviceDescriptionSource("1");

		List<String> list = new ArrayList<String>();

		DescriptionProvider l_descriptionProvider = new DescriptionManager(connectionInfo, null);

		Settings   settings = createColaSettings(connectionInfo);

		IConnection connection = (new ConnectionFactory(l_descriptionProvider)).createConnection(settings);

		connection.connect();

		for(IDeviceInfo l_deviceInfo: connection.toColaConnection().listDevices()) {

			// Each entry is the device's hub address, a space, then the text of its ident.
			list.add(l_deviceInfo.getHubAddress() + " "+ l_deviceInfo.getDeviceIdent());
		}

		connection.disconnect();

		connectionInfo.setDeviceDescriptionSource(dd);

		return list;
	}

}
