/*
 * Represents choosing no connection for a project device: it never matches, has no scanned device,
 * a percentage of 0 and the fixed id "noConnection". Applying it clears the device's scan result
 * and returns false. It is current exactly when the device holds no connection key.
 */
package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class NoConnectionMatch implements IMatch {

	private final SimpleBooleanProperty m_simpleBooleanProperty;
	private final ReadOnlyObjectProperty<ConnectionKey> m_connectionKeyPropert;

	public NoConnectionMatch() {
        // the connection is never reported as invalid
		m_simpleBooleanProperty = new SimpleBooleanProperty(false);
		// Holds null, so getConnectionKey returns null.
		m_connectionKeyPropert = new SimpleObjectProperty<ConnectionKey>(null);

	}

	@Override
	public boolean matches() {
		return false;
	}

	@Override
	public void ifMatches(Consumer<IMatch> consumer) {
		// nothing to do in the case of NoConnection
	}

	@Override
	public boolean apply(IETDevice device, ITaskProgressSupport progressSupport) {
        // Clears the device's scan result instead of setting communication settings, so
        // applyBestMatch keeps trying further matches.
        device.setScanResult(null);
		return false; // no connection settings applied
	}

	@Override
	public ReadOnlyBooleanProperty connectionInvalidProperty() {
		return m_simpleBooleanProperty;
	}

	@Override
	public ConnectionKey getConnectionKey() {
		return m_connectionKeyPropert.get();
	}

	@Override
	public IScannedDevice getScannedDevice() {
		return null;
	}

	@Override
	public String getConnectionId() {
		return "noConnection";
	}

	@Override
	public int getMatchPercentage() {
		return 0;
	}

	@Override
	public int hashCode() {
		// A hash based on the class alone stays consistent with equals, so hash sets and
		// MatchComparator keep only one of these.
		return NoConnectionMatch.class.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		// all NoConnectionMatch instances are equal
		return object instanceof NoConnectionMatch;
	}

	@Override
	public Boolean isCurrentDevice(IETDevice device) {
		// Current when the device holds no connection key; any key means some scanned connection
		// is in use.
		if (null == device.getConnectionKey()) {
			return true;
        }
		return false;
	}

	@Override
	public BooleanBinding createCurrentDeviceBinding(IETDevice device) {
		// Depends on the device's connection key property, so the value is recomputed when the
		// device gains or loses a key.
		return Bindings.createBooleanBinding(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
                return NoConnectionMatch.this.isCurrentDevice(device);
			}
		}, new Observable[] { device.connectionKeyProperty() });
	}

	/*
	 * In contrast to 'Match' we return a property which is always 'visible'.
	 */
	@Override
	public BooleanBinding createVisibleBinding(IETDevice device) {

		// Has no dependencies, so it is never invalidated after its first computation.
		return new BooleanBinding(){
			@Override
			protected boolean computeValue() {
				return true;
			}
		};
	}
}
