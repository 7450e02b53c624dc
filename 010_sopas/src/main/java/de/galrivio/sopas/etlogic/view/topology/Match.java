/*
 * Pairs one scanned device with the percentage ConnectionMatcher computed for it: 0 for a missing
 * or incompatible device, 1 for an incompatible device of the same type, and for a compatible one
 * 2 plus 60 for equal settings, 25 for equal location name, 10 for equal serial number and 3 for
 * equal hub address, up to 100. Any non-zero percentage counts as a match. apply copies the
 * scanned device's settings and hub address into the project device unless its connection is
 * flagged invalid. The bindings let a view show a match while its connection is valid or while the
 * device already uses its connection key.
 */
package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.scl.Settings;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The matching between an {@link IETDevice} and an {@link IScannedDevice} is defined as a non-negative integer percentage.<br>
 * <ul>
 * <li>0 means: The devices are not matching at all. Even the {@link IScannedDevice} is not compatible with the
 * {@link IETDevice}.
 * <li>1 means: The incompatible {@link IScannedDevice} has the same device type as the {@link IETDevice}.
 * <li>100 means: The devices are totally aligned. They have the same name, the same hardware, the same settings an so on.
 * </ul>
 */
public class Match implements IMatch {
	private final IScannedDevice m_scannedDevice;
	private final int m_matchPercentage;

	public Match(IScannedDevice scannedDevice) {
        this(scannedDevice, 0);
    }

	public Match(IScannedDevice scannedDevice, int matchPercentage) {
		// Zero is accepted and means no match; only negative values are rejected, and there is no
		// upper bound check.
		if (0 > matchPercentage) {
            throw new IllegalArgumentException("MatchPercentage must be greater than 0, but was " + matchPercentage);
        }
        m_scannedDevice = scannedDevice;
        m_matchPercentage = matchPercentage;
    }

	@Override
	public boolean apply(IETDevice device, ITaskProgressSupport progressSupport) {
		IScannedDevice l_scannedDevice = getScannedDevice();
		// Returning false for an invalid connection lets
		// MatchedConnectionCollection.applyBestMatch move on to the next-ranked match.
		if (l_scannedDevice.getConnectionInvalid()) {
			return false;
		}
		Settings l_settings = l_scannedDevice.getSettings();
		List<Integer> l_hubAddress = l_scannedDevice.getHubAddress();
        device.setCommunicationSettings(l_settings, l_hubAddress);
		return true;
	}

	@Override
	public boolean matches() {
		// For example, 1 (same type but incompatible) counts as a match, while 0 does not.
		if (m_matchPercentage != 0) {
            return true;
        }
		return false;
	}
	
	@Override
	public void ifMatches(Consumer<IMatch> consumer) {
		if (matches()) {
			consumer.accept(this);
        }
	}

	@Override
	public int getMatchPercentage() {
		return m_matchPercentage;
	}

	@Override
	public IScannedDevice getScannedDevice() {
		return m_scannedDevice;
	}

	@Override
	public String getConnectionId() {
		return m_scannedDevice.getConnectionId().getDisplayableValue();
	}

	@Override
	public ReadOnlyBooleanProperty connectionInvalidProperty() {
		return m_scannedDevice.connectionInvalidProperty();
	}
	
	
	@Override
	public ConnectionKey getConnectionKey() {
		return m_scannedDevice.getConnectionKey();
	}

	@Override
	public Boolean isCurrentDevice(IETDevice device) {
		// With no key on the scanned side nothing can be current; otherwise the device is current
		// when its key equals this scanned device's key.
		if (null == getConnectionKey()) {
			return false;
        }
		return getConnectionKey().equals(device.getConnectionKey());
    }

	@Override
	public BooleanBinding createCurrentDeviceBinding(IETDevice device) {
        // Recomputed whenever the device's connection key property changes, so the result follows
        // the device switching connections.
        return Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Match.this.isCurrentDevice(device);
            }
		}, new Observable[] { device.connectionKeyProperty() });
	}

	@Override
	public BooleanBinding createVisibleBinding(IETDevice device) {
		// Shown when the connection is valid, or when it is invalid but the device still uses it,
		// so the current connection stays visible.
		return connectionInvalidProperty().not().or(createCurrentDeviceBinding(device));
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int l_result = 1;
		// Hashes exactly the two fields that equals compares, keeping hashCode consistent with
		// equals.
		l_result = prime * l_result + m_matchPercentage;
		l_result = prime * l_result + (m_scannedDevice == null ? 0 : m_scannedDevice.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null) {
            return false;
        }
		if (getClass() != obj.getClass()) {
            return false;
        }
		Match l_other = (Match) obj;
		if (m_matchPercentage != l_other.m_matchPercentage) {
            return false;
        }
		if (m_scannedDevice == null) {
			if (l_other.m_scannedDevice != null) {
                return false;
            }
		} else if (!m_scannedDevice.equals(l_other.m_scannedDevice)) {
            return false;
        }
        return true;
    }

	@Override
	public String toString() {
		return "Match [m_scannedDevice=" + m_scannedDevice + ", m_matchPercentage=" + m_matchPercentage + "]";
	}
}
