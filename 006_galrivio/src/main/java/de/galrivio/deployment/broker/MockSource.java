/*
 * Simulates a package source with ten units, ids 0 to 9. Names are generated from the id, memory
 * sizes and data streams are computed from it, and general configuration comes from a fixed key
 * table that can be changed at run time. The current id moves forward only through loadNextID and
 * back to 0 only through reset.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.packformat.tools.StringInputStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MockSource implements Source {

	/**
	 * General settings for a generic mock package.
	 */
	public static final String[][] MOCKGENERAL = new String[][]{
		{"mindownloader","4.0"},
		{"sopasdevice","false"},
		{"ordernumber","1234567"},
		{"logging","false"},
		{"devicename","MOCK100"},
		{"comment","MockComment how ever"},
		{"version","V1.01"},
		{"rebootafterapplication","true"}};
	/**
	 * General settings for the CLV-style package; only this table defines 'key'.
	 */
	public static final String[][] CLVGENERAL = new String[][]{
		{"mindownloader","2.1"},
		{"sopasdevice","true"},
		{"ordernumber","9000000"},
		{"logging","true"},
		{"devicename","CLV62x64x"},
		{"comment","T3.19d TrackingTest"},
		{"version","T3.19d"},
		{"key", "CLV62x_65x_DEFAULT"},
		{"rebootafterapplication","false"}};

	private static final String[] NAMESEGS = new String[]{"te", "ba", "ra", "gor", "wil", "mu", "ma", "to"};
	
	// builds a pseudo-random name from the segments, driven by the bits of the id
	private static String generateNameForID(int id) {
		String out = "";
		// Only the lowest eight bits of r are used: each set bit i wraps the name so far between
		// segment i in front and segment (r & 7) behind, with r already shifted i places, so the
		// name grows from the inside out.
		int r = ((id + 1) * 3) ^ 0x7925;
		for (int i = 0; i < NAMESEGS.length; i++) {
			if ((r & 1) == 1) {
				out = NAMESEGS[i] + out + NAMESEGS[r & 7];
			}
			r >>= 1;
		}
		return out;
	}

	/**
	 * Starts at 0 and is read by both getCurrentID and getOrdinal.
	 */
	private int _currId = 0;
	private Map<String, String> _configMap = new HashMap<String, String>();

	public MockSource(String[][] set) {
		for (String[] pair : set) {
			_configMap.put(pair[0], pair[1]);
		}
	}

	public MockSource() {
		this(MOCKGENERAL);
	}

	@Override
	public boolean loadNextID() {
		_currId++;
		// Always reports false, even though the id advances.
		return false;
	}

	@Override
	public int getCurrentID() {
		return _currId;
	}

	private static final int _maxOrdinal = 10;

	@Override
	public int getIDForName(String name) {
		// Linear search over the generated names; an unknown name returns 0, the same as the first
		// unit.
		for (int i = 0; i < _maxOrdinal; i++) {
			if (name.equals(getNameForID(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void reset() {
		_currId = 0;
	}

	@Override
	public InputStream getDataStream(int id) {
		int s = getMemSize(id);
		String out = "";
		for (int i = 0; i < s; i++) {
			// Cycles through the first six letters, because i % 6 never selects the seventh; the
			// stream is as long as the unit's memory size.
			out += "abcdefg".substring((i % 6), (i % 6) + 1);
		}
		return new StringInputStream(out);
	}

	private int getMemSize(int id) {
		// Multiplication binds tighter than &, so the product is masked into 0..2047. Id 0 gives
		// sin 0 = 0 and therefore size 0; id 1 gives (int)(9576 * sin 0.1) = 956, times 2 = 1912.
		return (id + 1) * (int) (9576 * Math.sin(id / 10.0)) & 2047;
	}

	@Override
	public String getConfig(int id, String key) {
		String out = "";
		// Unit 0 is the application and every other unit is a file.
		if ("DEVICE_TYPE".equals(key)) {
			if (id == 0) {
				out = "APP";
			} else {
				out = "FILE";
			}
		} else if ("PROGRAM_MEMORY_SIZE".equals(key)) {
			// The same value that getDataStream uses as its length.
			out = "" + getMemSize(id);
		} else if ("DATA_TYPE".equals(key)) {
			out = "FILE";
		}
		return out;
	}

	@Override
	public Set<String> getConfigKeys(int id) {
		Set<String> out = new HashSet<String>();
		// TARGET_FFS_FILENAME is listed, but getConfig returns the empty string for it.
		out.add("TARGET_FFS_FILENAME");
		out.add("DEVICE_TYPE");
		out.add("PROGRAM_MEMORY_SIZE");
		out.add("DATA_TYPE");
		return out;
	}

	@Override
	public String getGeneralConfig(String key) {
		// Missing keys give the empty string instead of null.
		String ret = _configMap.get(key);
		return (ret == null) ? "" : ret;
	}

	@Override
	public void setGeneralConfig(String key, String value) {
		_configMap.put(key, value);
	}

	@Override
	public boolean prepare(Session session) {
		return true;
	}

	@Override
	public String getNameForID(int id) {
		return generateNameForID(id);
	}

	@Override
	public InputStream getControlFileStream(ControlFiles file) {
		// No control files exist; callers get null.
		return null;
	}

	@Override
	public int getOrdinal() {
		return _currId;
	}

	@Override
	public int getMaxOrdinal() {
		return _maxOrdinal;
	}

	@Override
	public void close() {

	}

	@Override
	public Set<String> getGeneralConfigKeys() {
		// A live view of the table's keys, so later setGeneralConfig calls show up in it.
		return _configMap.keySet();
	}

}
