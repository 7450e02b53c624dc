package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IMethodListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.base.CIDElementBase;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues.DefaultValueHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer.TypeFactory;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device Method.
 */
public final class DeviceMethod extends CIDElementBase implements IMethod {

    /**
     * Own Logger
     */
    private static final Logger LOG = Logger.getLogger(DeviceMethod.class.getName());
    private final UserLevel m_userLevel;
    /**
     * The type of the argument
     */
    private final BasicType m_argumentType;
    /**
     * The type of the result
     */
    private final BasicType m_resultType;
    /**
     * Addressed by index plus the communication name, or by the plain name when no communication
     * name is given.
     */
    private final ItemIdentifier m_methodIdentifier;
    /**
     * DefaultValue for the argument in deserialized form
     */
    private Object m_defaultArgument;
    /**
     * DefaultValue for the result in deserialized form
     */
    private Object m_defaultResult;
    /**
     * Used when converting call arguments. It may be null.
     */
    private final String m_defaultArgumentAsString;
    /**
     * DefaultValue for the result as a String
     */
    private final String m_defaultResultAsString;
    /**
     * The public factories pass the method name here, so only the constructor can make it differ.
     */
    private final String m_communicationName;
    /**
     * Is the call of the method reliable?
     */
    private final boolean m_reliableCall;
    /**
     * Is a result of the method reliable?
     */
    private final boolean m_reliableResult;
    /**
     * The public factories without a timeout pass -1.
     */
    private final long m_executionTimeout;
    /**
     * Names of the events of this device that should be refreshed after this
     * method was executed.
     */
    private final String[] m_refreshRelations;
    /**
     * The public factories always pass false here, and 0 for the method type.
     */
    private final boolean m_asynchronous;
    private final int m_methodType;
    private final CoreMethod m_coreMethod;
    /**
     * Only add and remove are forwarded to it.
     */
    private MethodListenerSupport m_methodListeners;

    /**
     * Creator for a Method.
     * @param methodIndex the index of the method to call. It hast to be unique in the device
     * @param name The name of the Method. This has to be unique in the method array.
     * @param userLevel The userLevel that a user needs to be able to get access to this method.
     * @param argumentType The type of the argument
     * @param resultType The type of the result.
     * @param reliableCall is the call of the method reliable.
     * @param reliableResult is the result of the method reliable.
     * @return a new DeviceMethod.
     */
    public static DeviceMethod createMethod(int methodIndex, String name, UserLevel userLevel, BasicType argumentType,
            BasicType resultType, boolean reliableCall, boolean reliableResult) {
        // Every factory publishes the method, uses the name as its communication name, and passes
        // no refresh relations, synchronous mode and method type 0.
        return new DeviceMethod(methodIndex, name, name, true, userLevel, argumentType, resultType, reliableCall,
                reliableResult, -1, null, null, null, false, 0);
    }

    /**
     * Creator for a Method with default values.
     * @param methodIndex the index of the method to call. It hast to be unique in the device
     * @param name The name of the Method. This has to be unique in the method array.
     * @param userLevel The userLevel that a user needs to be able to get access to this method.
     * @param argumentType The type of the argument
     * @param resultType The type of the result.
     * @param reliableCall is the call of the method reliable.
     * @param reliableResult is the result of the method reliable.
     * @param defaultArgument the DefaultValue for the argument as a String.
     * @param defaultResult the DefaultValue for the result as a String.
     * @return the DeviceMethod.
     */
    public static DeviceMethod createMethod(int methodIndex, String name, UserLevel userLevel, BasicType argumentType,
            BasicType resultType, boolean reliableCall, boolean reliableResult,
            String defaultArgument, String defaultResult) {
        return new DeviceMethod(methodIndex, name, name, true, userLevel, argumentType, resultType, reliableCall,
                reliableResult, -1, defaultArgument, defaultResult, null, false, 0);
    }

    /**
     * Creator for a Method with an execution timeout.
     * @param methodIndex the index of the method to call. It hast to be unique in the device
     * @param name The name of the Method. This has to be unique in the method array.
     * @param userLevel The userLevel that a user needs to be able to get access to this method.
     * @param argumentType The type of the argument
     * @param resultType The type of the result.
     * @param reliableCall is the call of the method reliable.
     * @param reliableResult is the result of the method reliable.
     * @param executionTimeout the time that the Method may maximal take for its execution
     * @return the DeviceMethod.
     */
    public static DeviceMethod createMethod(int methodIndex, String name, UserLevel userLevel, BasicType argumentType,
            BasicType resultType, boolean reliableCall, boolean reliableResult,
            long executionTimeout) {
        return new DeviceMethod(methodIndex, name, name, true, userLevel, argumentType, resultType, reliableCall,
                reliableResult, executionTimeout, null, null, null, false, 0);
    }

    /**
     * Creator for a Method with an execution timeout and default values.
     * @param methodIndex the index of the method to call. It hast to be unique in the device
     * @param name The name of the Method. This has to be unique in the method array.
     * @param userLevel The userLevel that a user needs to be able to get access to this method.
     * @param argumentType The type of the argument
     * @param resultType The type of the result.
     * @param reliableCall is the call of the method reliable.
     * @param reliableResult is the result of the method reliable.
     * @param executionTimeout the time that the Method may maximal take for its execution
     * @param defaultArgument the DefaultValue for the argument as a String.
     * @param defaultResult the DefaultValue for the result as a String.
     * @return the DeviceMethod.
     */
    public static DeviceMethod createMethod(int methodIndex, String name, UserLevel userLevel, BasicType argumentType,
            BasicType resultType, boolean reliableCall, boolean reliableResult,
            long executionTimeout, String defaultArgument, String defaultResult) {
        return new DeviceMethod(methodIndex, name, name, true, userLevel, argumentType, resultType, reliableCall,
                reliableResult, executionTimeout, defaultArgument, defaultResult, null, false, 0);
    }

    /**
     * Normal constructor for IMethods.
     * @param methodIndex the index of the method to call. Has to be unique in the device.
     * @param name the name of the method.
     * @param communicationName the name of the method that is used for communications.
     * @param published a boolean that decides whether the method will be published.
     * @param userLevel the userLevel for the method.
     * @param argumentType the type of the argument. If null, the void type is used.
     * @param resultType the type of the result. If null, the void type is used.
     * @param reliableCall whether the call of this method is reliable.
     * @param reliableResult whether the result of this method is reliable.
     * @param defaultArgument the DefaultValue for the argument as a String.
     * @param defaultResult the DefaultValue for the result as a String.
     * @param executionTimeout the time that the Method may maximal take for its execution
     * @param refreshRelations contains the names of the events that should be refreshed after this method was called.
     * @param asynchronous whether the method is asynchronous.
     * @param methodType the type of the method.
     */
    protected DeviceMethod(int methodIndex, String name, String communicationName, boolean published, UserLevel userLevel,
            BasicType argumentType,
            BasicType resultType, boolean reliableCall, boolean reliableResult, long executionTimeout,
            String defaultArgument, String defaultResult, String[] refreshRelations,
            boolean asynchronous, int methodType) {

        super(name, published);

        m_communicationName = communicationName;
        // An identifier is always built; a null communication name falls back to the name.
        m_methodIdentifier = ItemIdentifier.createInstance(methodIndex, communicationName != null ? communicationName : name);

        m_userLevel = userLevel;
        m_refreshRelations = refreshRelations;
        m_asynchronous = asynchronous;
        m_methodType = methodType;

        // Null argument or result types become the void type, so both getters return a type
        // object.
        m_argumentType = (argumentType == null) ? BasicType.createVoid() : argumentType;
        m_resultType = (resultType == null) ? BasicType.createVoid() : resultType;
        m_defaultArgumentAsString = defaultArgument;
        m_defaultResultAsString = defaultResult;

        // Default values are deserialized lazily
        m_defaultArgument = null;
        // Null means the value has not been computed yet. The getters fill these in on first use.
        m_defaultResult = null;

        m_reliableCall = reliableCall;
        m_reliableResult = reliableResult;

        m_executionTimeout = executionTimeout;

        m_methodListeners = new MethodListenerSupport();

        // The factory receives this method, so every field it may read has to be assigned above.
        // The core method depends on the type it returns.
        IMethodInType l_methodType = new TypeFactory().getType(this);

        // Availability, the invocation strategy, argument creation and method state all live on
        // this core method.
        m_coreMethod = new CoreMethod(l_methodType, m_userLevel);
    }

    /**
     * Get the internal core method.
     * @return the core method.
     */
    @Override
    public ICoreMethod getCoreMethod() {
        return m_coreMethod;
    }

    /**
     * Get the Identifier for this method.
     * @return The identifier of the method.
     */
    @Override
    public ItemIdentifier getMethodIdentifier() {
        return m_methodIdentifier;
    }

    /**
     * Return the name that this method has for communications with the device.
     * @return the communication name as passed to the constructor.
     */
    @Override
    public String getCommunicationName() {
        return m_communicationName;
    }

    /**
     * Returns the user level needed to access this method.
     * @return the user level.
     */
    @Override
    public UserLevel getUserLevel() {
        return m_userLevel;
    }

    /**
     * Is the call of the method reliable.
     * @return true if the call is reliable.
     */
    @Override
    public boolean isCallReliable() {
        return m_reliableCall;
    }

    /**
     * Is the method result reliable.
     * @return true if the result is reliable.
     */
    @Override
    public boolean isResultReliable() {
        return m_reliableResult;
    }

    /**
     * Returns the maximal execution time of the Method
     * @return the maximal execution time of the Method.
     */
    @Override
    public long getExecutionTimeout() {
        return m_executionTimeout;
    }

    /**
     * Serialize the given argument to a byte array for transfering to the device.
     * @param args the arguments that should be serialized to a byte array for transfering to the device.
     * @param trafo the legacy transformer used to set the data.
     * @return the byte array containing the serialized argument data.
     */
    @Override
    public byte[] buildArgData(Object args, ILegacyTransformer trafo) {
        if (m_argumentType == null) {
            if (args != null) {
                LOG.log(Level.SEVERE, "Got arguments for Method ''{0}'' which takes no arguments !", getName()); //$NON-NLS-1$
                throw new ApplicationException();
            } else {
                return null;
            }
        } else {
            return m_argumentType.buildByteArray(args, trafo);
        }
    }

    /**
     * Instantiates a legacy object from the result byte array.
     * @param data the result data as a byte array coming from the machine or null, if no result data was received.
     * @param trafo the legacy transformer.
     * @return the legacy object that represents the result data.
     * @throws TypeCheckException if the data is malformed.
     */
    @Override
    public Object buildResult(byte[] data, ILegacyTransformer trafo) throws TypeCheckException {
        if (m_resultType == null) {
            if ((data != null) && (data.length > 0)) {   // null and empty arrays are accepted
                LOG.log(Level.WARNING, "Received result data for method ''{0}'', which has no result: {1}", new Object[]{getName(), Util.byteArrayToString(data)}); //$NON-NLS-1$
                throw new ApplicationException();
            } else {
                return null;
            }
        } else {
            try {
                // Parsing starts at offset 0 of the data.
                return m_resultType.buildValue(data, 0, trafo);
            } catch (TypeCheckException e) {
                // The error location is added to the log only. The original exception is rethrown
                // unchanged, so callers still get the location from it.
                final StringBuffer l_msg = new StringBuffer();
                l_msg.append("Error deserializing the result for Method ").append(getFullName()).append(":\n"); //$NON-NLS-1$
                final TypeCheckException.ErrorLocation l_errorLocation = e.getErrorLocation();
                if (l_errorLocation != null) {
                    l_msg.append(l_errorLocation.toString());
                }
                LOG.log(Level.WARNING, l_msg.toString(), e);
                throw e;
            }

        }
    }

    /**
     * Returns the type of the arguments of this method.
     * @return the type of the arguments. The void type, if no arguments are specified.
     */
    @Override
    public BasicType getArgumentType() {
        return m_argumentType;
    }

    /**
     * Returns the type of the results of this method.
     * @return the results type. The void type, if no result is specified.
     */
    @Override
    public BasicType getResultType() {
        return m_resultType;
    }

    /**
     * Check if two DeviceMethods have the same argument &result types.
     * @param method the method to compare with.
     * @return true, if both methods have the same arguments and result types, otherwise false.
     */
    @Override
    public boolean hasSameTypesAs(IMethod method) {
        // Both argument and result types must be equal according to BasicType.equals.
        if ((this.getArgumentType().equals(method.getArgumentType()))
                && (this.getResultType().equals(method.getResultType()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set Method available.
     * @param available the availability to set.
     */
    @Override
    public void setAvailable(boolean available) {
        m_coreMethod.setAvailable(available);
    }

    /**
     * Return available of Method.
     * @return available.
     */
    @Override
    public boolean isAvailable() {
        return m_coreMethod.isAvailable();
    }

    /**
     * Get the defaultvalue for the argument.
     * This methods returns the default argument instance for the methods argument type.
     * @return the default argument.
     */
    @Override
    public Object getDefaultArgument() {

        // A computed null is not cached, so methods without a parameter recompute on every call.
        if (m_defaultArgument == null) {
            // lazy evaluation, as we have a dependency to m_coreMethod.getType()

            try {

                Object l_defaultArgument = null;
                IDANode l_args = null;

                // The default comes from the argument node the core method creates, not from
                // m_defaultArgumentAsString.
                if (m_coreMethod.getType().hasParameter()) {
                    l_args = m_coreMethod.createArgs();

                    l_defaultArgument = new NodeConverter().node2object(l_args, m_coreMethod.getType().getParameter().getStruct());
                } else {
                    l_defaultArgument = null;
                }
                m_defaultArgument = l_defaultArgument;

            } catch (DAInvalidTypeException e) {
                final String l_msg = MessageFormat.format("The Argument of Method {0} has an illegal default value", getName()); //$NON-NLS-1$
                LOG.log(Level.SEVERE, l_msg, e);
                // A conversion failure surfaces as an unchecked exception; the cause is only in
                // the log.
                throw new RuntimeException();
            }
        }
        return m_defaultArgument;
    }

    /**
     * Get the defaultValue for the return value.
     * @return the default return value for the methods value type.
     */
    @Override
    public Object getDefaultResult() {
        if (m_defaultResult == null) {

            try {

                // Unlike the default argument, this starts from the default result string and is
                // returned in frontend form.
                Object l_defaultResult = DefaultValueHelper.getDefaultValue(m_resultType, this.getDefaultResultAsString());

                // This maybe cost a lot but to get the logics self contained inside the basictype/typehelper we have to do that.
                m_defaultResult = m_resultType.toolToFrontend(l_defaultResult);

            } catch (TypeCheckException e) {
                final String l_msg = MessageFormat.format("The Result of Method {0} has an illegal default value", getName()); //$NON-NLS-1$
                LOG.log(Level.SEVERE, l_msg, e);
                throw new RuntimeException();
            }
        }
        return m_defaultResult;
    }

    /**
     * Returns the String that denotes the default argument
     * @return the String that denotes the default argument, null if no default
     * value is available.
     */
    @Override
    public String getDefaultArgumentAsString() {
        return m_defaultArgumentAsString;
    }

    /**
     * Returns the String that denotes the default result
     * @return the String that denotes the default result,
     * null if no default value is available.
     */
    @Override
    public String getDefaultResultAsString() {
        return m_defaultResultAsString;
    }

    /**
     * Add a method listener. This method forwards to the MethodListenerSupport.
     * @param listener the listener to add.
     */
    @Override
    public void addMethodListener(IMethodListener listener) {
        m_methodListeners.addMethodListener(listener);
    }

    /**
     * Remove a method listener. This method forwards to the MethodListenerSupport.
     * @param listener the listener to remove.
     */
    @Override
    public void removeMethodListener(IMethodListener listener) {
        m_methodListeners.removeMethodListener(listener);
    }

    /**
     * Determines if the method is asynchronous.
     * @return true if the method is asynchronous.
     */
    @Override
    public boolean isAsynchronous() {
        return m_asynchronous;
    }

    /**
     * Returns the methodtype of this method.
     * @return the type.
     */
    @Override
    public int getMethodType() {
        return m_methodType;
    }

    /**
     * Returns the names of the events of this device that should be refreshed after this
     * method was executed.
     * @return the array of names of events that depend on this method. Is null,
     * if no refresh relations exist.
     */
    @Override
    public String[] getRefreshRelations() {

        return m_refreshRelations;
    }

    /**
     * Returns the string representation of this IMethod.
     * @return the name of the method.
     */
    @Override
    public String toString() {
        return getName();
    }

    // Methodinvokation

    /**
     * Determine the context of the method from the current invokation strategy.
     * @return the context of the method.
     */
    @Override
    public IMethodContext getContext() {
        // The context depends on whatever strategy is currently set on the core method.
        return getStrategy().getContext(this);
    }

    /**
     * Set the invokation strategy for this Method.
     * @param strategy the strategy.
     */
    @Override
    public void setStrategy(IStrategyMethodCalling strategy) {
        // The strategy is stored on the core method, not on this object.
        m_coreMethod.setInvokationStrategy(strategy);
    }

    /**
     * Get the invokation strategy of the core method.
     */
    private IStrategyMethodCalling getStrategy() {
        return m_coreMethod.getInvokationStrategy();
    }

    /**
     * Calls the method on the device with the given arguments.
     * @param args the arguments.
     * @return the result, or null if the method has no return value.
     */
    @Override
    public synchronized Object call(Object args)
            throws NapiException, TypeCheckException {

        // Synchronized, so calls on one DeviceMethod run one at a time.
        try {
            final NodeConverter l_nodeConverter = new NodeConverter();
            IDANode l_argsNode;
            if (m_coreMethod.getType().hasParameter()) {
                // The default argument string is handed to the converter along with the caller's
                // object.
                l_argsNode = l_nodeConverter.object2node(args, m_coreMethod.getType().getParameter().getStruct(), getDefaultArgumentAsString());
            } else {
                // Without a parameter, the caller's args are ignored and an argument node from the
                // core method is sent instead.
                l_argsNode = m_coreMethod.createArgs();
            }

            IDANode l_retNode = m_coreMethod.invoke(l_argsNode);

            Object l_retObj;

            if (m_coreMethod.getType().hasReturnValue()) {
                // The return node is converted only when the type declares a return value;
                // otherwise the result is null.
                l_retObj = l_nodeConverter.node2object(l_retNode, m_coreMethod.getType().getReturnValue().getStruct());
            } else {
                l_retObj = null;
            }

            return l_retObj;
        } catch (DAConnectionException e) {
            // Connection failures map to NapiException, and every other device-access failure maps
            // to TypeCheckException. This catch must stay above the general one.
            throw new NapiException(e);
        } catch (DAException e) {
            throw new TypeCheckException(e);
        }
    }

    /**
     * Calls the method with the arguments from the context's argument register
     * and stores the result in the context's result register.
     * @return the result.
     */
    @Override
    public Object call()
            throws NapiException, TypeCheckException {

        // Only call(args) holds the lock. Reading the argument register and writing the result
        // register happen outside it.
        IMethodContext l_context = getContext();
        Object l_args = l_context.getArgsRegister().getValue();

        Object l_result = call(l_args);
        // The result is written to the register even when it is null.
        l_context.getResultRegister().setValue(l_result);

        return l_result;
    }

    /**
     * Returns, whether this method is currently being executed.
     * @return true if this method is executed currently, else false.
     */
    @Override
    public boolean isRunning() {
        // Only the RUNNING state counts; every other state reports false.
        return m_coreMethod.getMethodState().equals(DAMethodState.RUNNING);
    }

    /**
     * Interrupt the method.
     */
    @Override
    public void interrupt()
            throws NapiException {
        // Interruption goes through the current strategy, which receives the core method.
        getStrategy().terminateMethod(m_coreMethod);
    }
}
