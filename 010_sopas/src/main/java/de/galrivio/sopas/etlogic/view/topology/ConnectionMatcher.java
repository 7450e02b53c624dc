package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.scl.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.ListChangeListener;

/**
 * Listens to the repository's scan results and tells its own listeners about every added or
 * removed scanned device.
 */
public class ConnectionMatcher implements ListChangeListener<IScannedDevice> {

	private final IDeviceMatcher m_deviceMatcher;

	private final ScanResultRepository m_scanResultRepository;

	private final Set<IConnectionMatcherListener> m_listener;


    /**
     * Registers this instance on the repository's scan result list, so creating it is enough to
     * start receiving list changes.
     */
    public ConnectionMatcher(ScanResultRepository scanResultRepository, IDeviceMatcher deviceMatcher) {
        m_scanResultRepository = scanResultRepository;
        m_deviceMatcher = deviceMatcher;
        m_listener = new HashSet<>();
        m_scanResultRepository.getScanResults().addListener(this);
    }

    /**
     * this searches all matches for the given {@link IETDevice}.
     * 
     * @param etDevice
     *            the device, which is currently configured with the database
     * @return the collection of all scanned connections with a match percentage greater than 0
     */
	public MatchedConnectionCollection match(IETDevice etDevice) {
        MatchedConnectionCollection l_matchedDevices = new MatchedConnectionCollection(etDevice);
		// Only matches with a nonzero percentage are collected, so an empty collection means no
		// scanned device fits the given device.
		for (IScannedDevice l_scannedDevice : m_scanResultRepository.getScanResults()) {
			IMatch l_match = calculateMatch(etDevice, l_scannedDevice);
            if (l_match.matches()) {
                l_matchedDevices.add(l_match);
            }
        }
        return l_matchedDevices;
    }

    /**
     * this creates a match for a given scanned and etDevice.
     * 
     * @param etDevice
     *            the device, which is currently configured with the database
     * @param scannedDevice
     *            the device, which is currently scanned.
     * @return a match with a percentage between 0 and 100.
     */
	public IMatch match(IETDevice etDevice, IScannedDevice scannedDevice) {
        // Unlike the collection form, this returns the match even when its percentage is 0.
        return calculateMatch(etDevice, scannedDevice);
    }

	/**
	 * Scores run 0 to 100. A null configured device scores 0. An incompatible device of the same
	 * type scores 1. A compatible device scores at least 2.
	 */
	private IMatch calculateMatch(IETDevice etDevice, IScannedDevice scannedDevice) {
		if (null == etDevice) {
            return new Match(scannedDevice, 0);
        }
		// A null scanned device yields no ident, is treated as incompatible and ends with 0 in the
		// exchange check.
		if (!deviceIsCompatible(etDevice, scannedDevice)) {
            return deviceExchangeIfPossible(etDevice, scannedDevice);
        }
        // compatible device: rate how closely the connection fits
        int l_percentage = calculatePercentage(etDevice, scannedDevice);

        return new Match(scannedDevice, l_percentage);
    }

	private IMatch deviceExchangeIfPossible(IETDevice etDevice, IScannedDevice scannedDevice) {
		final String l_type = etDevice.getType();
		if (null == scannedDevice) {
            return new Match(scannedDevice, 0);
        }
        // Type alone marks an exchange candidate. It gets 1 so it sorts below every compatible
        // device, which starts at 2.
        if (l_type != null && l_type.equals(scannedDevice.getType())) {
            // TODO check if we can exchange versions
            return new Match(scannedDevice, 1);
        }
		return new Match(scannedDevice, 0);
	}

	/**
	 * Weights add up to 100: base 2, settings 60, location 25, serial number 10, hub address 3.
	 * For example, equal settings and location give 2 + 60 + 25 = 87.
	 */
	private int calculatePercentage(IETDevice etDevice, IScannedDevice scannedDevice) {
		// The nonzero base keeps a compatible device with no equal field above the exchange score
		// of 1 and still a match.
		final int start = 2;
        int l_percentage = start;
        Settings l_settings = etDevice.getSettings();
        if (l_settings != null && l_settings.equals(scannedDevice.getSettings())) {
            l_percentage += 60;
        }
		String l_locationName = etDevice.getLocationName();
        if (l_locationName != null && l_locationName.equals(scannedDevice.getLocationName())) {
            l_percentage += 25;
        }
		String l_serialNumber = etDevice.getSerialNumber();
        if (l_serialNumber != null && l_serialNumber.equals(scannedDevice.getSerialNumber())) {
            l_percentage += 10;
        }
        if (etDevice.getHubAddress().equals(scannedDevice.getHubAddress())) {
            l_percentage += 3;
        }
        return l_percentage;
    }

    /**
     * this method decides if a new device is compatible with the device configured in this project
     * 
     * @param etDevice
     *            the device, which is currently configured with the database
     * @param scannedDevice
     *            the possible new {@link IScannedDevice}
     * @return {@code true} if the new device is compatible with the project device, {@code false} in any other case.
     */
	private boolean deviceIsCompatible(IETDevice etDevice, IScannedDevice scannedDevice) {
		Ident l_scannedIdent = extractIdent(scannedDevice);
		if (l_scannedIdent == null) {
            return false;
        }

        String l_projectDeviceName = etDevice.getType();
        String l_projectDeviceVersion = etDevice.getVersion();

        final DeviceMatcher.MatchType l_matchType = m_deviceMatcher.findMatchType(l_scannedIdent,
                l_projectDeviceName,
                l_projectDeviceVersion,
                scannedDevice.getFirmwareVersion(),
                scannedDevice.getSerialNumber());

        // Only a perfect or compatibility match from the device matcher counts. Every other match
        // type makes the device incompatible.
        if (!DeviceMatcher.MatchType.PERFECT_MATCH.equals(l_matchType) &&
            !DeviceMatcher.MatchType.COMPATIBILITY_MATCH.equals(l_matchType)) {
            return false;
        }

        return true;
    }

    private static Ident extractIdent(IScannedDevice deviceIdent) {
        if (deviceIdent == null) {
            return null;
        }
        return new Ident(deviceIdent.getType(), deviceIdent.getVersion());
    }

    /**
     * Listeners are kept in a set, so adding one twice registers it once, and the notification
     * order is unspecified.
     */
    public void addListener(IConnectionMatcherListener listener) {
        m_listener.add(listener);
    }

    public void removeListener(IConnectionMatcherListener listener) {
        m_listener.remove(listener);
    }

	@Override
	public void onChanged(ListChangeListener.Change<? extends IScannedDevice> change) {
		// One change can carry several sub-changes. Each is reported separately, and
		// permutation-only or update-only sub-changes are not forwarded.
		while (change.next()) {
			if (change.wasRemoved() || change.wasAdded()) {
				// The added and removed views are copied so listeners get lists that no longer
				// depend on the change object.
				fireUpdate(new ArrayList<>(change.getAddedSubList()), new ArrayList<>(change.getRemoved()));
            }
		}
	}

	private void fireUpdate(List<IScannedDevice> added, List<IScannedDevice> removed) {
		for (IConnectionMatcherListener l_listener : m_listener) {
			l_listener.update(added, removed);
		}
	}
}
