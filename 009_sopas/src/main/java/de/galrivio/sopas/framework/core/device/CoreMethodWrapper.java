/*
 * Presents a core method through the legacy IMethod interface. call(Object) converts a plain
 * argument object to a node using the method's parameter type, invokes the core method and
 * converts the returned node back. The no-argument call takes its arguments from the legacy method
 * register and writes any non-null result back there. Listener adapters are kept in a map so
 * removal can find the delegate that was registered. Type queries map the core type to BasicType,
 * and 27 of the class's methods throw UnsupportedOperationException.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IMethodListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IStrategyMethodCalling;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

import java.util.HashMap;
import java.util.Map;

/**
 * Delegates the calls to the related ICoreMethod.
 */
public class CoreMethodWrapper implements IMethod {

  private final ICoreMethod m_coreMethod;
  /**
   * Maps each caller listener to the adapter registered at the core method; an entry exists only
   * between an add and the matching remove.
   */
  private final Map<IMethodListener, DAMethodListener> m_listeners = new HashMap<>();
  /**
   * Per-method argument and result storage, read and written only by the no-argument call.
   */
  private final IDALegacyMethodRegister m_register;
  /**
   * Returned unchanged by getContext; the wrapper itself never reads it.
   */
  private final IMethodContext m_methodContext;

  CoreMethodWrapper(ICoreMethod method, IDALegacyMethodRegister register, IMethodContext methodContext) {
    m_coreMethod = method;
    m_register = register;
    m_methodContext = methodContext;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public UserLevel getUserLevel() {
    // The core user level is read as an int and mapped by UserLevel.fromInt.
    return UserLevel.fromInt(m_coreMethod.getUserLevel().intValue());
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public String getName() {
    return m_coreMethod.getName();
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public String getFullName() {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public boolean isAvailable() {
    return m_coreMethod.isAvailable();
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void addMethodListener(final IMethodListener listener) {
    // A listener already in the map reuses its delegate, which is still handed to the core method
    // again below.
    DAMethodListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate == null) {
      l_listenerDelegate = new DAMethodListener() {

        @Override
        public void availableChanged(IDACidItem source, boolean isAvailable) {
          // Only availability changes are forwarded, with the core source passed on unchanged.
          listener.availableStateChanged(source, isAvailable);
        }
      };
      m_listeners.put(listener, l_listenerDelegate);
    }

    m_coreMethod.addMethodListener(l_listenerDelegate);
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void removeMethodListener(final IMethodListener listener) {
    // A listener that was never added is ignored, and the core method is not called.
    DAMethodListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate != null) {
      m_listeners.remove(listener);
      m_coreMethod.removeMethodListener(l_listenerDelegate);
    }
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public IMethodContext getContext() {
    return m_methodContext;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public Object call(Object args) throws NapiException, TypeCheckException {
    Object l_retObj;
    IDANode l_argsNode;
    IDANode l_retNode;
    try {
      NodeConverter l_nodeConverter = new NodeConverter();
      // With a parameter, args is converted against the parameter struct together with its default
      // value; without one, args is ignored and a node from createArgs is sent instead.
      if (m_coreMethod.getType().hasParameter()) {
        l_argsNode = l_nodeConverter.object2node(
          args,
          m_coreMethod.getType().getParameter().getStruct(),
          m_coreMethod.getType().getParameter().getDefaultValue());
      } else {
        l_argsNode = m_coreMethod.createArgs();
      }
      l_retNode = m_coreMethod.invoke(l_argsNode);

      // A null node counts as an error even for a method without a return value. A non-null node
      // is converted only when the type declares a return value, so a method with a parameter but
      // no return value returns null here after invoke succeeds.
      if (l_retNode == null) {
        throw new NapiException("Return value was null");
      } else if (m_coreMethod.getType().hasReturnValue()) {
        l_retObj = l_nodeConverter.node2object(l_retNode, m_coreMethod.getType().getReturnValue().getStruct());
      } else {
        l_retObj = null;
      }
    } catch (DAConnectionException e) {
      throw new NapiException(e);
    } catch (DAException e) {
      throw new TypeCheckException(e);
    }

    return l_retObj;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public Object call() throws NapiException, TypeCheckException {

    // Get the last set argument wrapper.
    IDANode l_args = m_register.getArgumentRegister(m_coreMethod);
    // The register may not yet hold an argument node for this method; then one from createArgs is
    // used. In either case the node is passed as the args object to call(Object).
    if (l_args == null) {
      // if not exists create new one.
      l_args = m_coreMethod.createArgs();
    }

    // Perform the call
    final Object l_result = call(l_args);

    // A null result, for example from a method whose type declares no return value, leaves the
    // result register untouched. Otherwise the object is written there, and a value the register
    // rejects becomes TypeCheckException.
    try {
      // Set the result in the result wrapper
      if (l_result != null) {
        m_register.getResultRegister(m_coreMethod).setValue(l_result);
      }
    } catch (DAInvalidTypeException | DAInvalidValueException e) {
      throw new TypeCheckException(e);
    }

    return l_result;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public boolean isRunning() {
    // Running means the core method's state equals DAMethodState.RUNNING; every other state
    // reports false.
    return m_coreMethod.getMethodState().equals(DAMethodState.RUNNING);
  }

  @Override
  public void interrupt() throws NapiException {
    try {
      // Any DAException from the interrupt is rethrown as NapiException.
      m_coreMethod.interrupt();
    } catch (DAException e) {
      throw new NapiException(e);
    }
  }

  @Override
  public ItemIdentifier getMethodIdentifier() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isCallReliable() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isResultReliable() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getExecutionTimeout() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isAsynchronous() {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] buildArgData(Object args, ILegacyTransformer trafo) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object buildResult(byte[] data, ILegacyTransformer trafo)
    throws TypeCheckException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void initialize(int subIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void terminate() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isPublished() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSubIndex() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ICIDElement getParent() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setParent(ICIDElement parent) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ICIDElement getClosestPublishedElement() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ICIDElement getCIDRoot() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String[] getRefreshRelations() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BasicType getArgumentType() {
    final IMethodInType l_type = m_coreMethod.getType();
    // A method without a parameter reports a void BasicType; otherwise TypeConverter translates
    // the parameter struct.
    if (!l_type.hasParameter()) {
      return BasicType.createVoid();
    } else {
      return TypeConverter.getType(l_type.getParameter().getStruct());
    }
  }

  @Override
  public BasicType getResultType() {
    final IMethodInType l_type = m_coreMethod.getType();
    // Uses the same rule as getArgumentType, applied to the return value: no return value gives a
    // void BasicType, otherwise TypeConverter translates the return struct.
    if (!l_type.hasReturnValue()) {
      return BasicType.createVoid();
    } else {
      return TypeConverter.getType(l_type.getReturnValue().getStruct());
    }
  }

  @Override
  public boolean hasSameTypesAs(IMethod method) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getMethodType() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAvailable(boolean available) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setStrategy(IStrategyMethodCalling strategy) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getDefaultArgument() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getDefaultResult() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getDefaultArgumentAsString() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getDefaultResultAsString() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getCommunicationName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public de.galrivio.sopas.framework.core.device.model.ICoreMethod getCoreMethod() {
    throw new UnsupportedOperationException();
  }
}
