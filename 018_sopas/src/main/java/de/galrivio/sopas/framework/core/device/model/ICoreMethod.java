package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IStrategyMethodCalling;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

/**
 * Core method view. getType narrows the result to IMethodInType, and getMethodIdentifier gives the
 * identifier that napi calls expect.
 */
public interface ICoreMethod extends IDAMethod {

	/**
	 * @return the type
	 */
	public abstract IMethodInType getType();

	/**
	 * Returns the framework UserLevel for this method.
	 */
	public abstract UserLevel getCoreUserLevel();

	/**
	 * @return the identifier as needed for napi calls
	 */
	public abstract ItemIdentifier getMethodIdentifier();

	/**
	 * Sets the invokation strategy.
	 * @param strategy the strategy to set
	 */
	public abstract void setInvokationStrategy(IStrategyMethodCalling strategy);

	/**
	  * @return the used strategy
	  */
	public abstract IStrategyMethodCalling getInvokationStrategy();

	/**
	 * Returns a datastructure that is a copy of the structure needed for the return type of this method.
	 * The values of the resulttree has to be set and can afterwards be transfered to the method.
	 * @return the default empty structure as resulttree for this method
	 */
	public abstract IDANode getDefaultResult();

}
