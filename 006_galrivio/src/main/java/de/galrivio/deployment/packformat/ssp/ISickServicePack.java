package de.galrivio.deployment.packformat.ssp;

import java.util.List;

/**
 * Object model of a update package. A package contains an arbitrary number of boards.
 * Each Board can contain an arbitrary number of components (and their firmware files).
 * Each component has a {@link Version} number.
 * @see ISSPHeader#getHwUpdateNumber()
 * @see IBoard#getIndex()
 * @see IComponent#getVersion()
 * */
public interface ISickServicePack {
	ISSPHeader getHeader();
	/**
	 * One entry per component, in the header's board and component order.
	 */
	List<IFirmware> getFirmware();
}
