/*
 * A bank known by its ID, whose values are read and written at a path as IDANode objects.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

public interface IDABank {
	public String getBankID();

	public IDANode readFromBank(String path) throws DAInvalidValueException;

	public void writeToBank(String path, IDANode value) throws DAInvalidValueException, DAInvalidTypeException;
}
