package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The matching between an {@link IETDevice} and an {@link IScannedDevice} is defined as an integer percentage between 0 and 100.<br>
 * 0 means: The devices are not matching at all. Even the {@link IScannedDevice} is not compatible with the {@link IETDevice}. <br>
 * 100 means: The devices are totally aligned. They have the same name, the same hardware, the same settings an so on.
 */
public interface IMatch {
	/**
	 * True exactly when the match percentage is nonzero in Match. NoConnectionMatch always returns
	 * false.
	 */
	boolean matches();

	/**
	 * The consumer runs only when matches() is true. Otherwise the call does nothing.
	 */
	void ifMatches(Consumer<IMatch> consumer);

	/**
	 * This method applies the settings found during the connection search to the data base.
	 * 
	 * @param device
	 *            the {@link IETDevice}
	 * @param progressSupport
	 *            the {@link ITaskProgressSupport}
	 * 
	 * @return {@code false}, if the connection from search result is invalid or no connection settings were applied
	 */
	boolean apply(IETDevice device, ITaskProgressSupport progressSupport);

	/**
	 * @see IScannedDevice#connectionInvalidProperty()
	 */
	ReadOnlyBooleanProperty connectionInvalidProperty();

	/**
	 * @return the {@link ConnectionKey} for this Match. May be {@code null}
	 */
	ConnectionKey getConnectionKey();

	/**
	 * @return the scanned {@link IScannedDevice}. May return {@code null} in the case of "NoConnection"
	 */
	IScannedDevice getScannedDevice();

	/**
	 * @return the match percentage
	 */
	int getMatchPercentage();

	/**
	 * used to determine whether the given {@link IETDevice} currently uses the connection of this match.
	 * 
	 * @param device
	 *            the device to check
	 * @return {@code true}, if is the current device
	 */
	Boolean isCurrentDevice(IETDevice device);

	/**
	 * The binding recomputes whenever the device's connection key property changes.
	 */
	BooleanBinding createCurrentDeviceBinding(IETDevice device);

	/**
	 * Decides whether this match is shown for the device. Match hides an invalid connection unless
	 * the device currently uses it. NoConnectionMatch is always visible.
	 */
	BooleanBinding createVisibleBinding(IETDevice device);

	/**
	 * @return the connection human readable connection identifier, comfortable to display to the user.
	 */
	String getConnectionId();
}
