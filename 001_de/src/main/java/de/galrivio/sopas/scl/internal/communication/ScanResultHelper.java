/*
 * Wraps one device's scan-result node and reads its fields on demand. Plain values such as names,
 * serial number, version, status and flags come straight from named children, while the keyed
 * entry arrays (general communication settings, endpoints per protocol, aux entries) are first
 * copied into maps that later calls search by short entry keys. Most getters keep what they read
 * in a field and return it on later calls; getOrderNumber, the RequiredUserAction flags and the
 * SDD flag read the node every time. The map-backed getters create their map, fill it, then call
 * themselves once more, and that second call takes the lookup branch. DA path and type errors are
 * printed and mapped to a fallback such as null, false, -1 or a fixed default, except in the two
 * protected readers, which pass them on.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.RemotePath;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanResultHelper {
	/**
	 * Root of the scan result; every getter reads from it or from maps built out of its array
	 * children. It is set once and never replaced.
	 */
	private IDANode						m_scanResultNode;

	/**
	 * Holds the last order number read; getOrderNumber overwrites it on each successful read and
	 * returns the older value when a read fails.
	 */
	private String						m_orderNumber;
	private String						m_projectName;
	private ICola2DeviceInfo.DeviceStatus	m_deviceState;
	private String						m_deviceName;
	private CidVersion					m_version;
	private String						m_applicationSpecificName;
	private String						m_serialNumber;
	/**
	 * Entries of the GeneralComSettings array by key, such as EIPa, ENMa, EDGa, EDhc, ECDu, EZeC
	 * and EMAC. Null means not yet read; once created it stays, even if the read failed part way
	 * and left it short or empty.
	 */
	private Map<String,IDANode>			m_generalComSettingsEthernet;
	private List<RemotePath>			m_remotePath;
	private String						m_cidName;
	/**
	 * Endpoint entries grouped by protocol choice, filled by readEndpointsType. Null until
	 * getFraming, getPortNumber or getEndpoints first needs it; the two getters then search its
	 * key set by label.
	 */
	private Map<IDAChoice,Map<String,IDANode>>m_endpoints;
	private String						m_typeCode;
	private AddressingMode				m_addressingMode;
	private ByteOrder					m_endianess;
	/**
	 * Aux entries by key, shared by getWebServerPortNumber and getAuxEntryMap; whichever runs
	 * first fills it and the other reuses it.
	 */
	private Map<String, IDANode>		m_auxEntries;
	private Map<Integer,String>			m_scanInterfaces;
	/**
	 * Entries of the same GeneralComSettings array as the Ethernet map, kept as a second cache for
	 * the USB getters, so the array may be read twice per instance.
	 */
	private Map<String, IDANode>		m_generalComSettingsUSB;
	/**
	 * Boxed so that null can mark a value not yet read; getDeviceInfoVersion turns a null into -1
	 * for its caller.
	 */
	private Short						m_deviceInfoVersion;

	/**
	 * Stores the node only; nothing is read until a getter asks for it, so a bad node shows up as
	 * printed errors and fallback values at that point.
	 */
	public ScanResultHelper(IDANode scanResultNode) {
		m_scanResultNode = scanResultNode;
	}
	
	/**
	 * Copies an array of key/value structs under the given child into the map, keyed by each
	 * struct's key string with the whole value node as the entry. The map is filled in place, so a
	 * path or type error thrown mid-array leaves the entries read before it.
	 */
	protected void readDevInfoGenericEntryType(String arrayChildNode, Map<String, IDANode> mapToFill) throws DAInvalidPathException, DAInvalidTypeException {
		IDANode l_child = m_scanResultNode.getChild(arrayChildNode);
		
		for (int i = 0; i < l_child.getArrayLength(); i++) {
			// Array elements are children named by their decimal index, "0", "1" and so on, up to
			// getArrayLength() minus one.
			IDANode l_entriesStructNode = l_child.getChild(Integer.valueOf(i).toString());
			String l_entryKey = l_entriesStructNode.getChild("key").getString();
			IDANode l_entryValue = l_entriesStructNode.getChild("value");
			
			// A repeated key replaces the earlier entry, so the last struct with a given key wins.
			mapToFill.put(l_entryKey, l_entryValue);
		}
	}
	
	/**
	 * Builds one inner key/value map per element of the endpoints array, keyed by the element's
	 * Protocol choice. Like the generic reader it fills the caller's map in place and throws on
	 * the first bad element.
	 */
	protected void readEndpointsType(String arrayChildNode, Map<IDAChoice,Map<String,IDANode>> mapToFill) throws DAInvalidPathException, DAInvalidTypeException {
		IDANode l_child = m_scanResultNode.getChild(arrayChildNode);
		
		for (int i = 0; i < l_child.getArrayLength(); i++) {
			IDANode l_entriesStructNode = l_child.getChild(Integer.valueOf(i).toString());
			IDAChoice l_protocollKey = l_entriesStructNode.getChild("Protocol").getChoice();
			// Walks the endpoint entries through getChildren rather than by index; each child
			// needs key and value children, or the path error ends the whole read.
			List<IDANode> l_arrayByProtocoll = l_entriesStructNode.getChild("EndpointsArray").getChildren();
			Map<String, IDANode> l_entries = new HashMap<String, IDANode>();
			
			for (IDANode l_idaNode : l_arrayByProtocoll) {
				String l_entryKey = l_idaNode.getChild("key").getString();
				IDANode l_entryValue = l_idaNode.getChild("value");
				
				l_entries.put(l_entryKey, l_entryValue);	
			}	
			
			// A later element whose protocol choice equals an earlier one replaces that protocol's
			// whole entry map.
			mapToFill.put(l_protocollKey, l_entries);
		}
	}
	
	/**
	 * Reads one boolean under RequiredUserAction; false covers both an unset flag and a missing or
	 * mistyped one, so callers cannot tell them apart. Nothing is cached.
	 */
	private boolean getRequiredUserActionFlag(String flagName) {
		try {
			return m_scanResultNode.getChild("RequiredUserAction").getChild(flagName).getBoolean();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Returns the byte order given by the DFra entry of the named protocol's endpoint, or null
	 * when the protocol, the entry or a known value is missing. The protocol is matched against
	 * choice labels without regard to case.
	 */
	public ByteOrder getFraming(String protocol) {
		if (m_endpoints != null) {
			try {
				Set<IDAChoice> l_keySet = m_endpoints.keySet();
				Map<String,IDANode> l_protocolMap = null;
				
				// The loop does not stop at a match, so if two labels differ only in case the last
				// one in the map's iteration order is used.
				for (IDAChoice l_idaChoice : l_keySet) {
					if (l_idaChoice.getLabel().toLowerCase().equals(protocol.toLowerCase())) {
						l_protocolMap = m_endpoints.get(l_idaChoice);
					}
				}
				if (l_protocolMap == null) {
					return null;
				}
				IDANode l_idaNode = l_protocolMap.get("DFra");
				if (l_idaNode == null) {
					return null;
				}
				// Only the first element of the DFra value decides the result.
				int l_endianessAsIntValue = l_idaNode.getChild("0").getNumber().intValue();
				
				// 0x62 gives big endian and 0x6C little endian; any other value falls through to
				// null.
				if (l_endianessAsIntValue == 0x62) {
					return ByteOrder.BIG_ENDIAN;
				} else if (l_endianessAsIntValue == 0x6C){
					return ByteOrder.LITTLE_ENDIAN;
				}
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			
			return null;
		} else {
			try {
				// The map is assigned before it is filled, so the call below finds it non-null and
				// takes the lookup branch even when the read throws; without this the method would
				// recurse without end.
				m_endpoints = new HashMap<IDAChoice, Map<String,IDANode>>();
				readEndpointsType("Endpoints", m_endpoints);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			// Second pass over the now-filled map; a failed read just leaves a smaller map, which
			// often gives null.
			return getFraming(protocol);
		}
	}


	/**
	 * Returns the port of the named protocol's endpoint from its DPNo entry, or -1 when the
	 * protocol or entry is absent or cannot be read. Protocol matching and the lazy read of the
	 * endpoints work as in getFraming.
	 */
	public long getPortNumber(String protocol) {
		if (m_endpoints != null) {
			try {
				Set<IDAChoice> l_keySet = m_endpoints.keySet();
				Map<String,IDANode> l_protocolMap = null;
				
				for (IDAChoice l_idaChoice : l_keySet) {
					if (l_idaChoice.getLabel().toLowerCase().equals(protocol.toLowerCase())) {
						l_protocolMap = m_endpoints.get(l_idaChoice);
					}
				}
				if (l_protocolMap == null) {
					return -1;
				}
				IDANode l_idaNode = l_protocolMap.get("DPNo");
				if (l_idaNode == null) {
					return -1;
				}
				// The port is carried as two byte elements, high byte first.
				byte l_firstByte = l_idaNode.getChild("0").getNumber().byteValue();
				byte l_secondByte = l_idaNode.getChild("1").getNumber().byteValue();
				
				// Masking with 0xFF undoes sign extension of the bytes. Example: elements 0x08 and
				// 0xAE give (0x08 << 8) | 0xAE = 2048 + 174 = 2222; without the mask 0xAE would
				// widen to a negative int and set all upper bits.
				int l_port = ((((int) l_firstByte) & 0xFF) << 8) | (((int) l_secondByte) & 0xFF);
				
				return l_port;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			
			return -1;
		} else {
			try {
				m_endpoints = new HashMap<IDAChoice, Map<String,IDANode>>();
				readEndpointsType("Endpoints", m_endpoints);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getPortNumber(protocol);
		}
	}

	/**
	 * Unlike the other string getters this one reads the node on every call; a failed read returns
	 * whatever the previous successful call stored, or null.
	 */
	public String getOrderNumber() {
		try {
			IDANode l_child = m_scanResultNode.getChild("OrderNumber");
			m_orderNumber = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_orderNumber;
	}

	public String getProjectName() {
		if (m_projectName != null) {
			return m_projectName;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("ProjectName");
			m_projectName = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_projectName;
	}

	/**
	 * Maps the label of the DeviceStatus choice to the enum constant of the same name. A label
	 * with no matching constant makes valueOf throw IllegalArgumentException, which is not caught
	 * here. A failed read leaves the field null, so the next call tries again.
	 */
	public ICola2DeviceInfo.DeviceStatus getDeviceStatus() {
		if (m_deviceState != null) {
			return m_deviceState;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("DeviceStatus");
			m_deviceState = ICola2DeviceInfo.DeviceStatus.valueOf(l_child.getChoice().getLabel());
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_deviceState;
	}

	/**
	 * This and the following is-getters each pass one RequiredUserAction child name as the node
	 * spells it; some names end in Flag and some do not.
	 */
	public boolean isConfirmConfigurationFlag() {
		return getRequiredUserActionFlag("ConfirmConfigurationFlag");
	}

	public boolean isCheckConfigurationFlag() {
		return getRequiredUserActionFlag("CheckConfiguration");
	}

	public boolean isCheckEnvironmentFlag() {
		return getRequiredUserActionFlag("CheckEnvironment");
	}

	public boolean isCheckApplicationInterfacesFlag() {
		return getRequiredUserActionFlag("CheckApplicationInterfaces");
	}

	public boolean isCheckDeviceFlag() {
		return getRequiredUserActionFlag("CheckDevice");
	}

	public boolean isRunSetupProcedureFlag() {
		return getRequiredUserActionFlag("RunSetupProcedureFlag");
	}


	public boolean isCheckFirmwareFlag() {
		return getRequiredUserActionFlag("CheckFirmwareFlag");
	}


	public boolean isWaitFlag() {
		return getRequiredUserActionFlag("WaitFlag");
	}

	public String getDeviceName() {
		if (m_deviceName != null) {
			return m_deviceName;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("DeviceName");
			m_deviceName = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_deviceName;
	}
	
	/**
	 * Pairs the CID name with the text form of the CID version, both taken from their cached
	 * getters.
	 */
	public IDeviceIdent getDeviceIdent() {
		return new DeviceIdent(this.getCidName(), this.getVersion().toString());
	}

	/**
	 * Builds the version from the five children of CidVersion. Any missing or mistyped child
	 * leaves the field null, so nothing is cached and the next call reads again.
	 */
	public CidVersion getVersion() {
		if (m_version != null) {
			return m_version;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("CidVersion");

			int l_majorVersion = l_child.getChild("MajVersion").getNumber().intValue();
			int l_minorVersion = l_child.getChild("MinVersion").getNumber().intValue();
			int l_patchVersion = l_child.getChild("MicroVersion").getNumber().intValue();
			// The build number alone is read as a long; the other three parts are read as int.
			long l_buildNumber = l_child.getChild("BuildNumber").getNumber().longValue();
			String l_classifier = l_child.getChild("VersionClassifier").getChoice().getLabel();
			
			m_version = new CidVersion(l_majorVersion, l_minorVersion, l_patchVersion, l_buildNumber, l_classifier);			
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_version;
	}


	/**
	 * Reads the ApplicationSpecificName child, cached after the first successful read.
	 */
	public String getLocationName() {
		if (m_applicationSpecificName != null) {
			return m_applicationSpecificName;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("ApplicationSpecificName");
			m_applicationSpecificName = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_applicationSpecificName;
	}


	public String getSerialNumber() {
		if (m_serialNumber != null) {
			return m_serialNumber;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("SerialNumber");
			m_serialNumber = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_serialNumber;
	}
	/**
	 * Same text as the version part of getDeviceIdent, built from the CidVersion node.
	 */
	public String getFirmwareVersion() {
		return this.getVersion().toString();
	}


	/**
	 * Reads the SDDAvailable flag on every call; a missing Flags node or flag counts as no
	 * support.
	 */
	public boolean hasSDDUploadSupport() {
		try {
			IDANode l_flags = m_scanResultNode.getChild("Flags");
			boolean l_isSDDAvailable = l_flags.getChild("SDDAvailable").getBoolean();
			
			return l_isSDDAvailable;
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * True only when a CoLa2_1 endpoint with a readable port exists, since getHighestCola2Version
	 * returns CoLa2_1 just in that case.
	 */
	public boolean hasChallengeResponseSupport() {
		if (getHighestCola2Version().equals(ColaProtocol.CoLa2_1)) {
			return true;			
		}
		return false;
	}
	
	/**
	 * Returns the EMAC entry's elements as bytes, or null when the entry is missing or unreadable.
	 * The Ethernet map is filled lazily as in getIPAddress.
	 */
	public byte[] getMacAddress() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_macAddressNode = m_generalComSettingsEthernet.get("EMAC");
				if (l_macAddressNode == null) {
					return null;
				}
				
				// Six bytes are allocated up front; an entry with fewer elements leaves the
				// remaining bytes zero.
				byte[] l_macEntry = new byte[6];
				
				for (int i = 0; i < l_macAddressNode.getArrayLength(); i++) {
					l_macEntry[i] = l_macAddressNode.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
					
				return l_macEntry;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getMacAddress();
		}
	}


	/**
	 * Read once and cached; getDeviceIdent takes its name part from here.
	 */
	public String getCidName() {
		if (m_cidName != null) {
			return m_cidName;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("CidName");
			m_cidName = l_child.getString();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
		
		return m_cidName;
	}

	public String getTypeCode() {
		if (m_typeCode != null) {
			return m_typeCode;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("TypeCode");
			m_typeCode = l_child.getString();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_typeCode;
	}

	/**
	 * Chooses the addressing mode from the ComByName and ComByIndex flags and caches it.
	 */
	public AddressingMode getAddressingMode() {
		if (m_addressingMode != null) {
			return m_addressingMode;
		}
		
		try {
			IDANode l_flags = m_scanResultNode.getChild("Flags");
			boolean l_isComByName = l_flags.getChild("ComByName").getBoolean();
			boolean l_isComByIndex = l_flags.getChild("ComByIndex").getBoolean();
			
			// Name only gives BY_NAME, index only BY_INDEX, both give BY_NAME. Neither flag set
			// leaves the field null, and since null is not cached the flags are read again on the
			// next call.
			if (l_isComByName && !l_isComByIndex) {
				m_addressingMode = AddressingMode.BY_NAME;
			} else if (l_isComByIndex && !l_isComByName) {
				m_addressingMode = AddressingMode.BY_INDEX;
			} else if (l_isComByIndex && l_isComByName) {
				m_addressingMode = AddressingMode.BY_NAME;
			}
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_addressingMode;
	}

	/**
	 * Maps the LittleEndian flag to a byte order for the device as a whole; getFraming instead
	 * reads a per-protocol value from the endpoints.
	 */
	public ByteOrder getEndianess() {
		if (m_endianess != null) {
			return m_endianess;
		}
		
		try {
			IDANode l_flags = m_scanResultNode.getChild("Flags");
			boolean l_isLittleEndian = l_flags.getChild("LittleEndian").getBoolean();
			
			if (l_isLittleEndian) {
				m_endianess = ByteOrder.LITTLE_ENDIAN;
			} else {
				m_endianess = ByteOrder.BIG_ENDIAN;
			}
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
		
		return m_endianess;
	}

	/**
	 * Returns the WPNo aux entry as an int, or null when there is none or it cannot be read.
	 */
	public Integer getWebServerPortNumber() {
		if (m_auxEntries != null) {
			try {
				IDANode l_idaNode = m_auxEntries.get("WPNo");
				if (l_idaNode == null) {
					return null;
				}
				
				// Only element 0 is used, so the port is whatever that one number holds.
				return l_idaNode.getChild("0").getNumber().intValue();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			
			return null;
		} else {
			try {
				m_auxEntries = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("auxEntries", m_auxEntries);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			// The recursion ends because m_auxEntries is now non-null even if the read threw.
			return getWebServerPortNumber();
		}
	}

	/**
	 * The generic entry of the given key in the auxEntries of the scan result, null if there is
	 * none.
	 */
	public IDANode getAuxEntry(String key) {
		return getAuxEntryMap().get(key);
	}

	/**
	 * The keys of all generic entries in the auxEntries of the scan result.
	 */
	public Set<String> getAuxEntryKeys() {
		return getAuxEntryMap().keySet();
	}

	/**
	 * Reads the auxEntries once; a read error leaves the entries read so far.
	 */
	private Map<String, IDANode> getAuxEntryMap() {
		if (m_auxEntries == null) {
			m_auxEntries = new HashMap<String, IDANode>();
			try {
				readDevInfoGenericEntryType("auxEntries", m_auxEntries);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
		}
		return m_auxEntries;
	}

	/**
	 * The version string of devices that still report their firmware version in the legacy form,
	 * the generic entry "nSolidVersion" (one character per element); null if the device has none.
	 */
	public String getLegacyVersion() {
		IDANode l_entry = getAuxEntry("nSolidVersion");
		if (l_entry == null) {
			return null;
		}
		try {
			StringBuilder l_version = new StringBuilder();
			for (int i = 0; i < l_entry.getArrayLength(); i++) {
				// Each element's low eight bits become one char; a value of 300 would become 300 &
				// 0xFF = 44.
				l_version.append((char) (l_entry.getChild(Integer.toString(i)).getNumber().intValue() & 0xFF));
			}
			return l_version.toString();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One endpoint per protocol of the scan result, with the port of that protocol (-1 if it has
	 * none).
	 */
	public List<Endpoint> getEndpoints() {
		// The empty protocol name only serves to trigger the lazy read; its own result is
		// discarded.
		if (m_endpoints == null) {
			// getPortNumber reads the endpoints into m_endpoints.
			getPortNumber("");
		}
		List<Endpoint> l_endpoints = new ArrayList<Endpoint>();
		// Order follows the map's key set, which a HashMap does not keep in insertion order.
		for (IDAChoice l_protocol : m_endpoints.keySet()) {
			// The long port narrows to int; -1 stays -1 and two-byte ports fit, so nothing is
			// lost.
			l_endpoints.add(new Endpoint(l_protocol.getLabel(), (int) getPortNumber(l_protocol.getLabel())));
		}
		return l_endpoints;
	}

	/**
	 * True when the device has the DHCP setting among its general Ethernet settings, i.e. when it
	 * can get its IP configuration automatically.
	 */
	public boolean supportsDHCP() {
		// Relies on isUsingDHCP returning null, not false, when the EDhc entry is missing or
		// unreadable.
		return isUsingDHCP() != null;
	}

	/**
	 * The challenge-response version of the CoLa 2 login: version 1 for devices that offer the
	 * CoLa2_1 endpoint (see {@link #hasChallengeResponseSupport()}), version 0 otherwise.
	 */
	public ChallengeResponseVersion getAuthVersion() {
		return hasChallengeResponseSupport() ? ChallengeResponseVersion.VERSION_1 : ChallengeResponseVersion.VERSION_0;
	}

	/**
	 * Maps each ScanIF element's InterfaceNumber to its InterfaceName and caches the result.
	 */
	public Map<Integer, String> getScanInterfaces() {
		
		if (m_scanInterfaces != null) {
			return m_scanInterfaces;
		}
		
		try {
			// The map is stored before the read, so a failed read caches whatever was read so far
			// and later calls do not retry.
			m_scanInterfaces = new HashMap<Integer, String>();
			IDANode l_scanInterfacesArray = m_scanResultNode.getChild("ScanIF");
			for (int i = 0; i < l_scanInterfacesArray.getArrayLength(); i++) {
				Integer l_scanInterfaceNumber = l_scanInterfacesArray.getChild(Integer.valueOf(i).toString()).getChild("InterfaceNumber").getNumber().intValue();
				String l_scanInterfaceName = l_scanInterfacesArray.getChild(Integer.valueOf(i).toString()).getChild("InterfaceName").getString();
				
				// A repeated interface number keeps the last name.
				m_scanInterfaces.put(l_scanInterfaceNumber, l_scanInterfaceName);
			}
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_scanInterfaces;
	}


	/**
	 * Returns the EIPa entry as an IPv4 address, or null when it is missing or any read fails. The
	 * first call fills the Ethernet settings map and calls itself again; the map is assigned first
	 * so this happens only once.
	 */
	public InetAddress getIPAddress() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_ipAddressNode = m_generalComSettingsEthernet.get("EIPa");
				if (l_ipAddressNode == null) {
					return null;
				}
				
				byte[] l_ip = new byte[4];
				
				// Each element is narrowed to a byte, so 192 becomes -64 and getByAddress reads it
				// back as 192. Fewer than four elements leave trailing zero bytes.
				for (int i = 0; i < l_ipAddressNode.getArrayLength(); i++) {
					l_ip[i] = l_ipAddressNode.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
					
				// getByAddress builds the address from the 4-byte array without any name lookup;
				// UnknownHostException is thrown only for an array of illegal length.
				return Inet4Address.getByAddress(l_ip);
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getIPAddress();
		}
	}

	/**
	 * Same pattern as getIPAddress, on the ENMa entry.
	 */
	public InetAddress getNetmask() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_netmask = m_generalComSettingsEthernet.get("ENMa");
				if (l_netmask == null) {
					return null;
				}
				
				byte[] l_netmaskBytes = new byte[4];
				
				for (int i = 0; i < l_netmask.getArrayLength(); i++) {
					l_netmaskBytes[i] = l_netmask.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
				
				return Inet4Address.getByAddress(l_netmaskBytes);
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getNetmask();
		}
	}
	

	/**
	 * Same pattern as getIPAddress, on the EDGa entry.
	 */
	public InetAddress getDefaultGateway() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_defaultGateway = m_generalComSettingsEthernet.get("EDGa");
				if (l_defaultGateway == null) {
					return null;
				}
				
				byte[] l_gatewayBytes = new byte[4];
				
				for (int i = 0; i < l_defaultGateway.getArrayLength(); i++) {
					l_gatewayBytes[i] = l_defaultGateway.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
				
				return Inet4Address.getByAddress(l_gatewayBytes);
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getDefaultGateway();
		}
	}

	/**
	 * Three-valued: true when element 0 of EDhc is 1, false for any other number, null when the
	 * entry is missing or unreadable. supportsDHCP depends on that null.
	 */
	public Boolean isUsingDHCP() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_isUsingDHCPNode = m_generalComSettingsEthernet.get("EDhc");
				if (l_isUsingDHCPNode == null) {
					return null;
				}
				
				short l_isDHCPAsShort = l_isUsingDHCPNode.getChild("0").getNumber().shortValue();
				if (l_isDHCPAsShort == 1) {
					return true;
				}
				return false;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return isUsingDHCP();
		}
	}
	
	/**
	 * Returns element 0 of ECDu as a short, with -1 for a missing or unreadable entry; a stored
	 * value of -1 cannot be told apart from those cases.
	 */
	public short getIPConfigDuration() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_ipConfigDurationNode = m_generalComSettingsEthernet.get("ECDu");
				if (l_ipConfigDurationNode == null) {
					return -1;
				}
				
				short l_ipConfigDuration = l_ipConfigDurationNode.getChild("0").getNumber().shortValue();
				
				return l_ipConfigDuration;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return -1;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getIPConfigDuration();
		}
	}

	/**
	 * True only when element 0 of EZeC is exactly 1; a missing entry, a read failure and any other
	 * value all give false.
	 */
	public boolean isZeroconfSupported() {
		if (m_generalComSettingsEthernet != null) {
			try {
				IDANode l_isZeroconfSupportedNode = m_generalComSettingsEthernet.get("EZeC");
				if (l_isZeroconfSupportedNode == null) {
					return false;
				}
				
				short l_isZeroConfSupportedAsShort = l_isZeroconfSupportedNode.getChild("0").getNumber().shortValue();
				if (l_isZeroConfSupportedAsShort != 1) {
					return false;
				}
				
				return true;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			try {
				m_generalComSettingsEthernet = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return isZeroconfSupported();
		}
	}


	/**
	 * True when element 0 of the UISP entry is positive, so 2 counts as enabled while 0 and
	 * negatives do not.
	 */
	public boolean isInputPipeShortPacketTerminateEnabled() {
		if (m_generalComSettingsUSB != null) {
			try {
				IDANode l_shortPacketTermination = m_generalComSettingsUSB.get("UISP");
				if (l_shortPacketTermination == null) {
					return false;
				}
				
				short l_number = l_shortPacketTermination.getChild("0").getNumber().shortValue();
				if (l_number <= 0) {
					return false;
				}
				
				return true;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			try {
				m_generalComSettingsUSB = new HashMap<String, IDANode>();
				// Reads the GeneralComSettings array into the USB map, separately from the
				// Ethernet map filled from the same array.
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return isInputPipeShortPacketTerminateEnabled();
		}
	}


	public boolean isOutputPipeShortPacketTerminateEnabled() {
		if (m_generalComSettingsUSB != null) {
			try {
				IDANode l_shortPacketTermination = m_generalComSettingsUSB.get("UOSP");
				if (l_shortPacketTermination == null) {
					return false;
				}
				
				short l_shortValue = l_shortPacketTermination.getChild("0").getNumber().shortValue();
				if (l_shortValue <= 0) {
					return false;
				}
				
				return true;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			try {
				m_generalComSettingsUSB = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return isOutputPipeShortPacketTerminateEnabled();
		}
	}


	/**
	 * Assembles the four UIPT elements, high byte first, into an unsigned 32-bit value held in a
	 * long; -1 marks a missing or unreadable entry.
	 */
	public long getInputPipeTransferTimeout() {
		if (m_generalComSettingsUSB != null) {
			try {
				IDANode l_inputPipeTimeout = m_generalComSettingsUSB.get("UIPT");
				if (l_inputPipeTimeout == null) {
					return -1;
				}
				
				byte[] l_inputPipeTimeoutAsArray = new byte[4];
				
				for (int i = 0; i < l_inputPipeTimeout.getArrayLength(); i++) {
					l_inputPipeTimeoutAsArray[i] = l_inputPipeTimeout.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
					
				// The masks keep each byte unsigned. Example: elements 0x80, 0x00, 0x27, 0x10 give
				// 0x80002710 = 2147493648; the long mask 0xFF000000L keeps that top byte from
				// extending into a negative long.
				long l_result = 
					((((long) l_inputPipeTimeoutAsArray[0]) << 24) & 0xFF000000L) | 
					((((long) l_inputPipeTimeoutAsArray[1]) << 16) & 0x00FF0000) | 
					((((long) l_inputPipeTimeoutAsArray[2]) << 8) & 0x0000FF00) | 
					((((long) l_inputPipeTimeoutAsArray[3]) << 0) & 0x000000FF);
				
				
				return l_result;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return -1;
		} else {
			try {
				m_generalComSettingsUSB = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getInputPipeTransferTimeout();
		}
	}


	/**
	 * Same layout as the input timeout, on UOPT, but a missing or unreadable entry yields 10000
	 * instead of -1.
	 */
	public long getOutputPipeTransferTimeout() {
		if (m_generalComSettingsUSB != null) {
			try {
				IDANode l_outputPipeTimeout = m_generalComSettingsUSB.get("UOPT");
				if (l_outputPipeTimeout == null) {
					return 10000;
				}
				
				byte[] l_outputPipeTimeoutAsArray = new byte[4];
				
				for (int i = 0; i < l_outputPipeTimeout.getArrayLength(); i++) {
					l_outputPipeTimeoutAsArray[i] = l_outputPipeTimeout.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
				}
					
				// Example: elements 0x00, 0x00, 0x27, 0x10 give 0x2710 = 10000, the same as the
				// fallback.
				long l_result = 
					((((long) l_outputPipeTimeoutAsArray[0]) << 24) & 0xFF000000L) | 
					((((long) l_outputPipeTimeoutAsArray[1]) << 16) & 0x00FF0000) | 
					((((long) l_outputPipeTimeoutAsArray[2]) << 8) & 0x0000FF00) | 
					((((long) l_outputPipeTimeoutAsArray[3]) << 0) & 0x000000FF);
				
				return l_result;
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
			return 10000;
		} else {
			try {
				m_generalComSettingsUSB = new HashMap<String, IDANode>();
				readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			}
			
			return getOutputPipeTransferTimeout();
		}
	}


	/**
	 * Reads the DeviceInfoVersion number as a short and caches it; a failed read leaves the cache
	 * null and returns -1, so the next call tries again.
	 */
	public short getDeviceInfoVersion() {
		
		if (m_deviceInfoVersion != null) {
			return m_deviceInfoVersion;
		}
		
		try {
			IDANode l_child = m_scanResultNode.getChild("DeviceInfoVersion");
			m_deviceInfoVersion = l_child.getNumber().shortValue();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
		
		return m_deviceInfoVersion != null ? m_deviceInfoVersion.shortValue() : (short) -1;
	}


	public boolean isSSLCapable() {
		if (getHighestCola2Version().equals(ColaProtocol.CoLa2_1)) {
			return false;			
		}
		return false;
	}
	
	/**
	 * Returns CoLa2_1 when getPortNumber finds a port for its label; every other case yields
	 * CoLa2_0, with or without a CoLa2_0 port.
	 */
	public ColaProtocol getHighestCola2Version() {
		// This first probe also fills the endpoint map if no earlier getter has.
		long l_cola21PortNumber = this.getPortNumber(ColaProtocol.CoLa2_1.getLabel());
		
		if (l_cola21PortNumber != -1) {
			return ColaProtocol.CoLa2_1;
		} else if (this.getPortNumber(ColaProtocol.CoLa2_0.getLabel()) != -1) {
			return ColaProtocol.CoLa2_0;
		}
		
		return ColaProtocol.CoLa2_0;
	}

}
