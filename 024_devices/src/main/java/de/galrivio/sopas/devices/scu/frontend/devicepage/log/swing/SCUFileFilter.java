package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.ExampleFileFilter;

/**
 * File chooser filter of the log view: folders and files with one of the added extensions.
 */
public class SCUFileFilter extends ExampleFileFilter {
}
