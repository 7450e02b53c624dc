package de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

/**
 * The interface definition for call elements.
 *
 */
public interface ICallable extends ICIDElement {

    /**
     * Returns a MetodIdentifier describing the Method to call.
     *
     * @return MethodIdentifer of the method to call
     */
    ItemIdentifier getMethodIdentifier();

    /**
     * Returns the required access level to make the call.
     *
     * @return the user level as defined in cid file
     */
    UserLevel getUserLevel();

    /**
     * Returns the calls reliability.
     *
     * @return reliability of method call
     */
    boolean isCallReliable();

    /**
     * Returns the calls result reliability.
     *
     * @return reliability of results of method call
     */
    boolean isResultReliable();

    /**
     * Returns the execution timeout in ms.
     *
     * @return timeout for exectued call in ms
     */
    long getExecutionTimeout();

    /**
     * Returns true if the method should be executed asynchronously
     *
     * @return true|false asynchronous execution
     */
    boolean isAsynchronous();

    /**
     * Builds the call data for this callable.
     *
     * @param data the value to build the data from
     * @return byte array representation of the call data
     */
    byte[] buildArgData(Object data, ILegacyTransformer transformer);

    /**
     * De-serializes the result of a call and returns the deserialized result
     * data.
     *
     * @param data byte array representaion of call result
     * @return the de-serialized result data
     */
    Object buildResult(byte[] data, ILegacyTransformer transformer) throws TypeCheckException;
}
