package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;

/**
 * Binary image builder.
 * 
 */
public interface IBinaryImageBuilder {
	/**
	 * Builds binary image.
	 * 
	 * @param firmware image to build binary from
	 * @param version image version
	 * @return binary image
	 */
	IBinaryImage build(IFirmware firmware, Version version);
}
