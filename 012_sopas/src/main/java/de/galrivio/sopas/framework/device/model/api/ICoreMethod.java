/*
 * Adds access to the method's IMethodInType type definition to IDAMethod.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

public interface ICoreMethod extends IDAMethod {

	IMethodInType getType();
}
