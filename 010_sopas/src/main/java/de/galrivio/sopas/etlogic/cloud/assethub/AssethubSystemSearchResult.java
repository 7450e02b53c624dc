package de.galrivio.sopas.etlogic.cloud.assethub;

import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The result of searching a system stored locally inside this toolkit in assethub.
 * <p>Might hold one of the following information:</p>
 * <ul>
 *    <li>Throwable that was caused during search</li>
 *    <li>IAsset representing the system found in assethub</li>
 * </ul>
 * <p>If a system was found the following information is available:</p>
 * <ul>
 *    <li>Additional assets found in assethub that were not referenced by the system stored in this toolkit.</li>
 *    <li>Additionally system device info for systems that did not reference an assethub asset</li>
 * </ul>
 */
public class AssethubSystemSearchResult
{

	/** actually flag whether given systeminformation exist in assethub or not. */
	private final boolean m_exists;

	/** An asset representing the system that is stored locally. */
	private final IAsset m_asset;

	/** Problems during searching of the asset, might be null. */
	private final Throwable m_cause;

	/** If a system exists in assethub there might be additional assets for additional matched devices. <br> AN empty list otherwise. */
	private List<IAsset> m_additionalAssethubDevices = new ArrayList<>();

	/** If a system exists in assethub there might be additional devices found in the toolkit that are not known in assethub.<br> AN empty list otherwise. */
	private List<SystemDeviceInfo> m_additionalSystemConfigurationDevices = new ArrayList<>();


	/**
	 * ctor.
	 *
	 * @param e
	 *       the caused error
	 */
	public AssethubSystemSearchResult(final Throwable e)
	{
		// Error result: exists() is false, getAsset() returns null and both additional lists stay
		// empty.
		m_exists = false;
		m_cause = e;
		m_asset = null;
	}

	/**
	 * ctor.
	 *
	 * @param asset
	 *       the asset representing the stored system information.
	 */
	public AssethubSystemSearchResult(final IAsset asset)
	{
		// A found result always carries an asset. With this constructor both additional lists stay
		// empty.
		Objects.requireNonNull(asset, "IAsset asset cannot be null");
		m_exists = true;
		m_asset = asset;
		m_cause = null;
	}

	/**
	 * ctor.
	 *
	 * @param asset
	 *       the asset representing the stored system information.
	 * @param additionalAssethubDevices
	 *       a list of assets that were found in assethub but not referenced by the system information.
	 * @param additionalSystemDevices
	 *       additional devices found in the toolkit that does not reference an assethub device and are possible additional devices for the system.
	 */
	public AssethubSystemSearchResult(final IAsset asset, final List<IAsset> additionalAssethubDevices, final List<SystemDeviceInfo> additionalSystemDevices)
	{
		Objects.requireNonNull(asset, "IAsset asset cannot be null");
		Objects.requireNonNull(additionalSystemDevices, "additionalAssets cannot be null");
		m_exists = true;
		m_asset = asset;
		m_cause = null;

		// Entries are copied into this object's own lists, so later changes to the caller's lists
		// do not affect this result.
		m_additionalAssethubDevices.addAll(additionalAssethubDevices);
		m_additionalSystemConfigurationDevices.addAll(additionalSystemDevices);
	}


	/**
	 * @return whether given systeminformation exist in assethub or not.
	 */
	public boolean exists()
	{
		// True only for results built from an asset; the error constructor always sets false.
		return m_exists;
	}

	/**
	 * @return the asset representing the system in assethub.
	 */
	public IAsset getAsset()
	{
		return m_asset;
	}

	/**
	 * @return problems during searching of the asset, might be null.
	 */
	public Throwable error()
	{
		// Null whenever exists() is true, because both asset constructors set no cause.
		return m_cause;
	}

	/**
	 * Returns a list of assets found in assethub that are not referenced by the linked system information.
	 *
	 * @return
	 *       a list of assets that were found in assethub but not referenced by the system information.
	 */
	public List<IAsset> getAdditionalAssethubDevices()
	{
		// Returns the stored list itself, not a copy. It is never null, and it is empty for error
		// results.
		return m_additionalAssethubDevices;
	}

	/**
	 * Returns a list of system device information for devices that are available in the toolkit but are not referenced.
	 *
	 * @return
	 *       additional devices found in the toolkit that does not reference an assethub device and are possible additional devices for the system.
	 */
	public List<SystemDeviceInfo> getAdditionalSystemConfigurationDevices()
	{
		return m_additionalSystemConfigurationDevices;
	}

}
