package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;

import java.util.Comparator;

/**
 * the MatchComparator is used to compare matches. It compares the matches by their match percentage. If the match percentages are
 * aligned, it sorts the devices by their type. If both are aligned, it sorts by the displayable ids to be always in the same
 * order.
 */
public class MatchComparator implements Comparator<IMatch> {

	private static final int BOTH_ARE_EQUAL = 0;
	private static final int FIRST_IS_BETTER = -1;
	private static final int SECOND_IS_BETTER = 1;

	@Override
	public int compare(IMatch firstMatch, IMatch secondMatch) {

		if (null == firstMatch && null == secondMatch) {
			return BOTH_ARE_EQUAL;
		}
		if (null == firstMatch) {
			return SECOND_IS_BETTER;
        }
		if (null == secondMatch) {
			return FIRST_IS_BETTER;
        }
		// Equal matches compare as 0, so a TreeSet using this comparator keeps only one of them.
		if (firstMatch.equals(secondMatch)) {
			return BOTH_ARE_EQUAL;
		} else if (firstMatch.getMatchPercentage() == secondMatch.getMatchPercentage()) {
            return compareDeviceType(firstMatch, secondMatch);
        } else {
            // A higher percentage sorts first. For example, 97 against 62 gives 62 - 97 = -35, so
            // the 97 match comes before the 62 match.
            return secondMatch.getMatchPercentage() - firstMatch.getMatchPercentage();
        }
    }

    /**
     * used to compare the device type, iff both matches have the same match percentage.
     */
    private int compareDeviceType(IMatch firstMatch, IMatch secondMatch) {
        IScannedDevice l_firstScannedDevice = firstMatch.getScannedDevice();
        IScannedDevice l_secondScannedDevice = secondMatch.getScannedDevice();
        if (null == l_firstScannedDevice && null == l_secondScannedDevice) {
            return BOTH_ARE_EQUAL;
        }
        if (null == l_firstScannedDevice) {
            return SECOND_IS_BETTER;
        }
        if (null == l_secondScannedDevice) {
            return FIRST_IS_BETTER;
        }
        String l_myDeviceType = l_firstScannedDevice.getType();
        String l_otherDeviceType = l_secondScannedDevice.getType();
        // Types are compared ignoring case. Types differing only in case fall through to the
        // connection id, and equal ids there give 0.
        int l_deviceTypeCompare = l_myDeviceType.compareToIgnoreCase(l_otherDeviceType);
        if (l_deviceTypeCompare == BOTH_ARE_EQUAL) {
            return compareConnectionId(l_firstScannedDevice, l_secondScannedDevice);
        } else {
            return l_deviceTypeCompare;
        }
	}

	private int compareConnectionId(IScannedDevice firstScannedDevice, IScannedDevice secondScannedDevice) {
		String l_firstConnectionId = firstScannedDevice.getConnectionId().getDisplayableValue();
		String l_secondConnectionId = secondScannedDevice.getConnectionId().getDisplayableValue();
		if (null == l_firstConnectionId) {
			return SECOND_IS_BETTER;
		}
		if (null == l_secondConnectionId) {
			return FIRST_IS_BETTER;
        }
		return l_firstConnectionId.compareToIgnoreCase(l_secondConnectionId);
	}
}
