package de.galrivio.sopas.etlogic.cloud.assethub;

import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.etlogic.spc.system.SystemInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetDetails;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * This class represents the logic to check, which local stored system in this toolkit matches a remote system stored in assethub.
 * <p>In case the uniquely identification is successful the result contains the following information:</p>
 * <ul>
 *    <li>The asset representing the system found in the cloud.</li>
 *    <li>A list of additional devices found in assethub but not added into the system on the local computer.</li>
 *    <li>A list of additional devices stored on the local computer but not found in assethub but available in the the ET cloud project.
 * </ul>
 * <p>Areas of responsibility: validate a system in assethub. Computes a list of additional assets/devices not added to the system yet.</p>
 * <p>A system is uniquely identified by a name an an id.</p>
 */
public class AssethubSystemSearcher
{

	/** The assethub client. */
	private final IAssetHub m_client;

	/**
	 * The devices in the current project.
	 */
	private final List<IETDevice> m_devices;
	/** All names of the assets for systems. */
	private final String[] m_systemTypes = { "MACHINE_SYSTEM" };

	/**
	 * ctor.
	 *
	 * @param client
	 *       the assethub client to search for systems.
	 * @param devices
	 *       the devices available in the project.
	 */
	public AssethubSystemSearcher(final IAssetHub client, final List<IETDevice> devices)
	{
		// The device list is kept by reference. Name lookups scan it later, so it must contain
		// every device whose UID appears in a searched system configuration.
		m_client = client;
		m_devices = devices;
	}

	/**
	 * Looks if a system defined on local computer is stored in the cloud or not.
	 *
	 * @param system
	 *       the system information to search for in assethub.
	 * @return the result of the search.
	 */
	public AssethubSystemSearchResult searchSystem(final SystemConfiguration system)
	{
		SystemInfo l_systemInfo = system.getSystemInfo();
		try
		{
			// Get all similar systems in assethub
			List<IAsset> l_assets = m_client.search(l_systemInfo.getName(), l_systemInfo.getId(), null, null, m_systemTypes);
			// Name and id together must identify exactly one system. Zero and several matches are
			// both returned as error results, not as a found result.
			if (l_assets.size() == 0)
			{
				// none found
				return new AssethubSystemSearchResult(new IllegalArgumentException("Given system does not exist or is not visible to the logged in user."));
			}
			else if (l_assets.size() > 1)
			{
				// The count is part of the message, e.g. three matches give "There are 3 systems
				// with the given name and id."
				return new AssethubSystemSearchResult(new IllegalArgumentException("Given Systeminformation is ambiguous. There are " + l_assets.size()
						+ " systems with the given name and id."));
			}
			else
			{
				// Search for on-site devices of the found system.
				IAsset l_systemAsset = l_assets.get(0);

				// Search for children

				List<IAsset> l_systemDevices = m_client.getChildren(l_systemAsset);

				// Enrich children device information with further asset details.
				List<IAsset> l_enrichedInfoSystemDevices = l_systemDevices.stream().map(device -> {
					try
					{
						// Each child costs one extra request for full details. Only assets with
						// details can be matched against local entries, so a failed request keeps
						// the child but leaves it unmatchable.
						return m_client.getAsset(device.getUuid().toString());
					}
					catch (CloudException e1)
					{
						// if we receive an error at the request for expanded device information we continue with the limited device information from `getChildren`
						return device;
					}
				}).collect(Collectors.toList());

				// Collect difference already in findings
				List<IAsset> l_additionalAssets = getAdditionalAssets(system.getSystemDeviceInfos(), l_enrichedInfoSystemDevices);
				// Both comparisons use the same local device infos and enriched children. The
				// first yields cloud-only assets, the second yields local-only devices.
				List<SystemDeviceInfo> l_additionalDeviceInfos = getAdditionalDeviceInfos(system.getSystemDeviceInfos(), l_enrichedInfoSystemDevices);

				// This is the same asset as l_systemAsset.
				return new AssethubSystemSearchResult(l_assets.get(0), l_additionalAssets, l_additionalDeviceInfos);
			}
		}
		catch (CloudException e)
		{
			// Only CloudException from search or getChildren ends here. A RuntimeException from
			// getDeviceNameFromSystemDeviceInfo propagates to the caller.
			return new AssethubSystemSearchResult(e);
		}

	}

	/**
	 * Returns the list of assets that can be added to this system but are stored in the cloud and not referenced from this system.
	 *
	 * @param systemDeviceInfos
	 *       the system information as stored on the local computer
	 * @param assets
	 *       the related assets found in assethub.
	 * @return a list of additional assets found in assethub that are not stored in this system.
	 */
	private List<IAsset> getAdditionalAssets(final List<SystemDeviceInfo> systemDeviceInfos, final List<IAsset> assets)
	{
		List<IAsset> l_assetsWithoutSystemConfigurationRef = new ArrayList<>();
		// An asset without details can never match a local entry, so it is always reported as
		// additional.
		for (IAsset asset : assets)
		{
			// System device info needs additional information of the asset
			if (asset.getAssetDetails() != null && assetIsInSystemConfiguration(asset, systemDeviceInfos))
				continue;
			else
				l_assetsWithoutSystemConfigurationRef.add(asset);
		}
		return l_assetsWithoutSystemConfigurationRef;
	}

	/**
	 * Returns the list of systemDeviceInfos for devices that are referenced from this system but are not stored in assethub.
	 *
	 * @param systemDeviceInfos
	 *       the system information as stored on the local computer
	 * @param assets
	 *       the related assets found in assethub.
	 * @return the list of systemDeviceInfos for devices that are referenced from this system but are not stored in assethub.
	 */
	private List<SystemDeviceInfo> getAdditionalDeviceInfos(final List<SystemDeviceInfo> systemDeviceInfos, final List<IAsset> assets)
	{
		List<SystemDeviceInfo> l_systemDeviceInfosThatAreNotInAssethub = new ArrayList<>();
		for (SystemDeviceInfo i : systemDeviceInfos)
		{
			// A local entry counts as present only if some asset with details matches its part
			// number, serial number and display name.
			if (!systemDeviceInfoIsInAssethub(i, assets))
				l_systemDeviceInfosThatAreNotInAssethub.add(i);
		}
		return l_systemDeviceInfosThatAreNotInAssethub;
	}

	/**
	 * Checks if a systemDeviceInfo for a device is matched by an asset stored in the cloud or not (uniquely).
	 *
	 * @param info
	 *            the system device info to check against an asset in assethub.
	 * @param assets
	 *            the list of assets.
	 * @return true if the systemDeviceInfo matched an asset in assethub, false otherwise.
	 */
	private boolean systemDeviceInfoIsInAssethub(final SystemDeviceInfo info, final List<IAsset> assets)
	{
		// All three criteria must hold for the same asset. findFirst only tests existence, so
		// duplicate matches make no difference.
		Optional<IAsset> l_asset = assets.stream()
				.filter(asset -> asset.getAssetDetails() != null)
				.filter(asset -> info.getTypeId().equals(asset.getAssetDetails().getPartNumber()))
				.filter(asset -> info.getInstanceId().equals(asset.getAssetDetails().getSerialNumber()))
				.filter(asset -> getDeviceNameFromSystemDeviceInfo(info).equals(asset.getAssetName()))
				.findFirst();
		return l_asset.isPresent();
	}

	/**
	 * Checks for an IAsset if its references exists in the hubs system configuration.
	 *
	 * @param asset
	 *            the asset to check if it is referenced from the system configuration.
	 * @param systemDeviceInfos
	 *            the list of system configuration entries.
	 * @return true if the found asset has a reference in system configuration.
	 */
	private boolean assetIsInSystemConfiguration(final IAsset asset, final List<SystemDeviceInfo> systemDeviceInfos)
	{
		// Callers only pass assets whose details are non-null.
		IAssetDetails l_details = asset.getAssetDetails();
		String l_assetName = asset.getAssetName();

		// These are the same three criteria as in systemDeviceInfoIsInAssethub, so a pair that
		// matches one way also matches the other way.
		Optional<SystemDeviceInfo> l_info = systemDeviceInfos.stream()
				.filter(info -> l_details.getPartNumber().equals(info.getTypeId()))
				.filter(info -> l_details.getSerialNumber().equals(info.getInstanceId()))
				.filter(info -> getDeviceNameFromSystemDeviceInfo(info).equals(l_assetName))
				.findFirst();
		return l_info.isPresent();
	}

	/**
	 * Resolves from a SystemDeviceInfo the assetName through its reference to a device in the local available project.
	 * 
	 * @param info
	 *            of the device to search the hub after.
	 * @return the device name followed by its location name in brackets.
	 * @throws RuntimeException
	 *             if the device info cannot be matched against a device in the project.
	 */
	private String getDeviceNameFromSystemDeviceInfo(SystemDeviceInfo info)
	{
		// A device info whose UID has no device in the project throws a RuntimeException. It is
		// not a CloudException, so it escapes searchSystem.
		final IETDevice l_device = m_devices.stream().filter(device -> device.getUID().equals(info.getUID())).findFirst()
				.orElseThrow(() -> new RuntimeException("The device with the UID " + info.getUID() + " only exists in SystemConfiguration and not in the ET project."));
		// Example: a device named "Scanner" at location "Hall 1" gives "Scanner (Hall 1)". The
		// asset name must equal this string exactly.
		return l_device.getIdent().getName() + " (" + l_device.getLocationName() + ")";
	}
}
