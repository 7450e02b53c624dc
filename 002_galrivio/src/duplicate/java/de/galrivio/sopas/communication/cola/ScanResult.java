package de.galrivio.sopas.communication.cola;

/**
 * Class contents connection information of a device and the result of scanning
 * at that device.
 */
public final class ScanResult {

	/**
	 * ScanResult number of a device processes scanning successfully (devices
	 * configuration can be read at success)
	 */
	public static final int SUCCESS = 0;

	/** ScanResult number of no sensor at given connection information */
	public static final int NO_DEVICE = 1;

	/** ScanResult number of other error at accessing this device */
	public static final int ERROR = 2;

	/** information to connect to device */
	private final ConnectInfo connectInfo;

	/** result, after process scan */
	private final int result;

	/**
	 * Initialize new ScanResult with connection information and its result
	 * 
	 * @param conInfo
	 *            connection information
	 * @param newResult
	 *            after executing Scanprocedure
	 */
	ScanResult(final ConnectInfo conInfo, final int newResult) {
		connectInfo = conInfo;
		result = newResult;
	}

	/**
	 * Returns the result number of this ScanResult
	 * 
	 * @return result number of this ScanResult
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Returns connection information of this ScanResult
	 * 
	 * @return ConnectInfo of this ScanResult
	 */
	public ConnectInfo getConnectInfo() {
		return connectInfo;
	}

	/**
	 * Converts a ScanResult to its string representation
	 * 
	 * @return string representation of ScanResult
	 */
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		// An unknown result code adds no word, leaving only the space and the connect info.
		switch (result) {
		case SUCCESS:
			buffer.append("success");
			break;
		case NO_DEVICE:
			buffer.append("no device");
			break;
		case ERROR:
			buffer.append("error");
			break;
		default:
			break;
		}
		buffer.append(" ");
		buffer.append(connectInfo);
		return buffer.toString();
	}

	public boolean equals(final Object o) {
		// Also returns false for null, because null is never an instance of ScanResult.
		if (!(o instanceof ScanResult)) {
			return false;
		} else {
			final ScanResult otherResult = (ScanResult) o;
			return (otherResult.result == this.result)
					&& otherResult.connectInfo.equals(this.connectInfo);
		}
	}

	public int hashCode() {
		// Combines the same two fields that equals compares, so equal results hash alike;
		// connectInfo must be non-null here and in equals.
		return 27 * connectInfo.hashCode() + result;
	}
}
