package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IFirmware;

/**
 * Build a BinaryImage from the Firmware representation. Implementors are autonomous in their choice of the concrete
 * IBinaryImage implementation.
 */
public interface IBinaryImageBuilder {
    /**
     * @param firmware
     *            the firmware this image is build for.
     * @param version
     *            a special Version to bind to the image.
     * @return a binary Image (depending on representation different from byte[]).
     */
    IBinaryImage build(IFirmware firmware, AbstractVersion version);

}
