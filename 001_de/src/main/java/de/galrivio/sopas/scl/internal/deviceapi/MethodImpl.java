package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAMethod;
import de.galrivio.sopas.scl.IMethodStatistics;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.statistics.IStatisticsProvider;
import de.galrivio.sopas.scl.internal.statistics.MethodStatistics;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-side method built from one method type description. invoke serializes the arguments, runs
 * an invoke-method transaction and turns the answer into a node, reporting RUNNING for the
 * duration of the call.
 */
class MethodImpl extends DAMethod implements IStatisticsProvider<IMethodStatistics> {


  /**
   * Default response timeout, in milliseconds. 
   * This timeout will be used to measure the time between the request for execution
   * and the response from the server to just tell the caller that the method is being executed.
   */
  private static final int DEFAULT_RESPONSE_TIMEOUT = 2000;
  /**
   * Default execution timeout, in milliseconds.
   * This timeout will be used to measure the time between the request for execution
   * to retrieve the result of the method call. If the execution comes to a waiting 
   * state (Waiting on HW), this timeout must be understood as an overall timeout 
   * for the restart.
   */
  private static final int DEFAULT_EXECUTION_TIMEOUT = 5000;
  /**
   * Shared empty struct type for methods without a parameter or return value, so argument and
   * result nodes are never null.
   */
  private static final IStructType EMPTY_TYPE = new StructType.Builder().build();

  /**
   * The type description of the method.
   */
  private final IMethodInType m_methodType;

  /**
   * The device of the method.
   */
  private final IDADevice m_device;

  /**
   * The data which are provided by the internal world.
   */
  private final IDeviceContext m_context;

  /** Builders told of each finished invocation, the local one among them. */
  private final List<MethodStatistics.Builder> m_methodStatisticBuilders;

  /** Collects the statistics of this method alone. */
  private final MethodStatistics.Builder m_localMethodStatisticsBuilder;

  /**
   * Volatile so that getMethodState on another thread sees the state most recently set by invoke.
   */
  private volatile DAMethodState m_methodState;

  /**
   * Instantiates a new impl method.
   *
   * @param methodType
   *          the method in type
   * @param device
   *          the device
   * @param context
   *          the device context
   */
  MethodImpl(final IMethodInType methodType, final IDADevice device, final IDeviceContext context) {
    this.m_methodType = methodType;
    this.m_device = device;
    this.m_context = context;
    this.m_methodState = DAMethodState.NOT_RUNNING;
    this.m_methodStatisticBuilders = new ArrayList<>();
    this.m_localMethodStatisticsBuilder = new MethodStatistics.Builder();
    // Like every builder added later, the local one is told of each finished invocation.
    addMethodStatisticsBuilder(m_localMethodStatisticsBuilder);
  }

  void addMethodStatisticsBuilder(final MethodStatistics.Builder builder) {
    m_methodStatisticBuilders.add(builder);
  }

  @Override
  public synchronized IMethodStatistics getStatistics() {
    return m_localMethodStatisticsBuilder.build(getName());
  }

  @Override
  public synchronized void resetStatistics() {
    m_localMethodStatisticsBuilder.reset();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#invoke(de.galrivio.sopas.device.api.IDANode)
   */
  /**
   * Invokes a method on the device. If defined by the method the given timeouts
   * are time intervals in which the phases of an invocation happen. For
   * example, if the response timeout is 2 seconds, it takes less than 2 seconds
   * to receive information that the device accepted the method call.
   * <p>
   * If no response timeout is given, a default response timeout of 2 seconds
   * is used. The default execution timeout of 5 seconds is used if no execution
   * timeout is given.
   *
   *
   * @param args
   *          the node representing the input arguments
   * @return an IDANode representing the return value
   * @throws DAException
   *           communication problems with the device
   */
  @Override
  public IDANode invoke(final IDANode args) throws DAException {
    // Set before any check so that the finally block always moves the state back, and listeners
    // see RUNNING followed by NOT_RUNNING even when a check below throws.
    this.setMethodState(DAMethodState.RUNNING);
    try {

      // Check if we are connected
      ITransactionPool l_transactionPool = m_context.getTransactionPool();
      if (l_transactionPool == null) {
        throw new DAConnectionException("Disconnected.");
      }

      // Check user level
      if (!hasInvocationPermissions()) {
        throw new DAAccessException();
      }

      // Serialize the input args
      final ByteBuffer l_argBytes = new ByteBuffer();
      // Without a parameter the argument buffer stays empty and args is not read.
      if (m_methodType.hasParameter()) {
        try {
          m_context.getSerializer().serialize(args, l_argBytes, m_methodType.getParameter().getStruct());
        } catch (SerializerException e) {
          throw new DAInvalidTypeException(e);
        }
      }

      // Get the methods execution timeout and check if a timeout provider exists.
      int l_executionTimeout = DEFAULT_EXECUTION_TIMEOUT;
      if (m_methodType.hasExecutionTimeout()) {
        // The type's timeout can only lengthen the default, e.g. 3000 ms gives 5000 ms and 8000 ms
        // gives 8000 ms.
        l_executionTimeout = Math.max(l_executionTimeout, m_methodType.getExecutionTimeout());
      }
      if (m_context.getTimeoutProvider() != null) {
        final int l_providedExecutionTimeout = m_context.getTimeoutProvider()
            .getMethodExecutionTimeout(this.m_device, this.getName(),
                m_context.getNodeFactory().unmodifiableNode(args), l_executionTimeout);
        // The provider receives the current value and, like the type, can only raise it.
        l_executionTimeout = Math.max(l_executionTimeout, l_providedExecutionTimeout);
      }

      // Get the methods response timeout and check if a timeout provider exists.
      final int l_responseTimeout;
      // Only asynchronous methods get a separate, shorter response timeout, which the provider may
      // set to any value. For synchronous methods the response carries the result, so it is bound
      // by the execution timeout.
      if (m_methodType.isAsynchronous()) {
        if (m_context.getTimeoutProvider() != null) {
          l_responseTimeout = m_context.getTimeoutProvider()
              .getMethodResponseTimeout(this.m_device, this.getName(),
                  m_context.getNodeFactory().unmodifiableNode(args), DEFAULT_RESPONSE_TIMEOUT);
        } else {
          l_responseTimeout = DEFAULT_RESPONSE_TIMEOUT;
        }
      } else {
        l_responseTimeout = l_executionTimeout;
      }

      // Create transaction and execute
      ITransaction l_transaction = l_transactionPool.getInvokeMethodTransaction(this.getMethodIdentifier(), l_argBytes,
          l_responseTimeout, l_executionTimeout, Util.needsLogin(m_device, this.getUserLevel(), this), false);

      List<? extends TransactionResult> l_results = l_transaction.execute();

      // Failed invocations are counted too; one method was invoked, so only the first result is
      // reported.
      if (l_results.size() > 0) {
        synchronized (this) {
          for (MethodStatistics.Builder l_msBuilder : m_methodStatisticBuilders) {
            l_msBuilder.reportResult(l_results.get(0));
          }
        }
      }

      // Check result and return.
      if (!Util.isValid(l_results, 1)) {
        // For device-reset methods an invalid result is not an error; the caller gets the default
        // result node instead of an exception.
        if (m_methodType.getMethodType() == IMethodInType.MethodType.DEVICE_RESET) {
          return createResult();
        }
        throw Util.buildException(l_results);
      }

      final ByteBuffer l_resultBytes = new ByteBuffer();
      try {
        // Reached only when Util.isValid accepted the results with an expected count of 1.
        if (m_methodType.hasReturnValue()) {
          ((RegularResult) l_results.get(0)).getDataInto(l_resultBytes);
          IDANode node = m_context.getNodeFactory().createNode(m_methodType.getReturnValue().getStruct(), l_resultBytes,
              m_context.getSerializer());
          return node;
        }
        // Methods without a return value get an empty-typed node built from an empty buffer.
        return m_context.getNodeFactory().createNode(EMPTY_TYPE, l_resultBytes, m_context.getSerializer());
      } catch (SerializerException e) {
        throw new DAInvalidTypeException(e);
      }
    } finally {
      setMethodState(DAMethodState.NOT_RUNNING);
    }
  }

  @Override
  public String getName() {
    return m_methodType.getName();
  }

  /**
   * Returns the method's index.
   * <p>
   * @return the index of the method in the devices type description
   */
  int getIndex() {
    return m_methodType.getMethodIndex();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAMethod#getUserLevel()
   */
  @Override
  public DAUserLevel getUserLevel() {
    return DAUserLevel.fromInteger(m_methodType.getInvocationAccessRef());
  }

  /**
   * Gets the identifier.
   *
   * @param index
   *          the index
   * @return the identifier
   */
  final ItemIdentifier getIdentifier(final int index) {
    String l_name = null;
    l_name = m_methodType.getCommunicationName();
    if (l_name == null) {
      l_name = m_methodType.getName();
    }
    if (l_name != null) {
      if (index == -1) {
        return ItemIdentifier.createInstance(l_name);
      }
      return ItemIdentifier.createInstance(index, l_name);
    }
    return ItemIdentifier.createInstance(index);
  }

  @Override
  public IDANode createArgs() {
    try {
      if (m_methodType.hasParameter()) {
        return m_context.getNodeFactory().createNode(m_methodType.getParameter().getStruct(),
            m_methodType.getParameter().getDefaultValue());
      } else {
        return m_context.getNodeFactory().createNode(EMPTY_TYPE);
      }
    } catch (DAException e) {
      // We should not get here!
      throw new IllegalStateException(e);
    }
  }

  @Override
  public IDANode createResult() {
    try {
      if (m_methodType.hasReturnValue()) {
        return m_context.getNodeFactory().createNode(m_methodType.getReturnValue().getStruct(),
            m_methodType.getReturnValue().getDefaultValue());
      } else {
        return m_context.getNodeFactory().createNode(EMPTY_TYPE);
      }
    } catch (DAException e) {
      // We should not get here!
      throw new IllegalStateException(e);
    }
  }

  @Override
  public DAMethodState getMethodState() {
    return m_methodState;
  }

  private void setMethodState(final DAMethodState methodState) {
    // Listeners are notified only on an actual change, so repeated sets of the same state fire
    // nothing.
    if (!m_methodState.equals(methodState)) {
      m_methodState = methodState;
      fireStateChanged(m_methodState);
    }
  }

  @Override
  public void interrupt() throws DAException {
    throw new RuntimeException("Not implemented yet");
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  private ItemIdentifier getMethodIdentifier() {
    return getIdentifier(m_methodType.getMethodIndex());
  }

  private boolean hasInvocationPermissions() {
    final DAUserLevel l_currentDeviceUserLevel = m_device.getUserLevel();
    final DAUserLevel l_invocationAccessRef = DAUserLevel.fromInteger(m_methodType.getInvocationAccessRef());
    // Invocation needs the device's current level to be at least the method's access level, in the
    // order defined by DAUserLevel.
    return (l_currentDeviceUserLevel.compareTo(l_invocationAccessRef) >= 0) ? true : false;
  }

  @Override
  public String toString() {
    return this.getName();
  }

}
