/*
 * A selectable PDF type that also reports its device.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.framework.device.view.IETDevice;

public interface IPdfLeafType extends IPdfType {

	IETDevice getDevice();

}
