package de.galrivio.sopas.control.fieldeditor.model;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Reads array values element by element from a device node.
 */
public final class ArrayHelper0218 {

	/**
	 * Copies the numeric values of the children "0" to len-1 of the given node
	 * into the array, starting at the given index.
	 */
	public static void getArrayValue(IDANode node, int[] range, int index, int len)
			throws DAInvalidTypeException, DAInvalidPathException {
		// Needs range.length >= index + len, or an ArrayIndexOutOfBoundsException stops the copy
		// partway; e.g. index 2, len 3 fills range[2] to range[4].
		for (int i = 0; i < len; i++) {
			range[index+i] = node.getChild(Integer.toString(i)).getNumber().intValue();
		}
	}

}
