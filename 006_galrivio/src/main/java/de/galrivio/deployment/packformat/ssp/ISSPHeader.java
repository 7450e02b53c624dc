package de.galrivio.deployment.packformat.ssp;

import java.util.List;

/**
	Object containing header infos from the SSP file which are defined in the first sections:
	device types, version, downloader version, hw update numbers and boards with their components.
*/
public interface ISSPHeader {
	Version getDownloaderVersion();
	Version getVersion();
	List<String> getDeviceTypes();
	/**
	 * One range per hwUpdateNumber line, in file order.
	 */
	List<IHwRange> getHwUpdateNumber();
	List<IBoard> getBoards();
}
