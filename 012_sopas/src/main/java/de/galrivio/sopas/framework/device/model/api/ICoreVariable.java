package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

public interface ICoreVariable extends IDAVariable, IRefreshable {

    /**
     * Sets the write state to failure (true) or success (false).
     *
     * @param fail set to true in case of failures
     */
    void setWriteConditionState(boolean fail);

    /**
     * Sets whether this variable is consistent (in sync) with the device.
     *
     * @param isConsistent the new consistency state
     */
    void setConsistent(final boolean isConsistent);

    /**
     * getType gives the element type, while getVariableType gives the variable-level type
     * definition.
     */
    ITypeElement getType();

    IVariableType getVariableType();

    long getTimeStamp();

    /**
     * @param synchron set variable in sync state
     */
    void setSynchron(final boolean synchron);

    /**
     * Sets the value together with its age.
     */
    void setValue(IDANode value, long valueAge);

    /**
     * The hash is held as a plain long and replaced through setHashValue.
     */
    long getHashValue();

    void setHashValue(final long hashValue);

    String getFullName();

    IDAVariable getFileReadingWrapper();

    boolean isReplayActive();

    void setReplayActive(final boolean isReplayActive);

    boolean isFile();

    /**
     * Exposes the value as an IDANode, the same node type that setValue accepts.
     */
    IDANode getIDANode();
}
