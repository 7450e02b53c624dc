package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Invokes a device method through a transaction sequence and deserializes the returned value into
 * a node.
 */
final class MethodInvoker {

  private static final Logger LOG = Logger.getLogger(MethodInvoker.class.getName());

  /**
   * The instance of the recycle bin.
   */
  private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);


  MethodInvoker(ISerializer serializer, ITransactionSequence transactionSequence) {
    this(serializer, transactionSequence, new NodeFactory());
  }

  MethodInvoker(ISerializer serializer, ITransactionSequence transactionSequence, INodeFactory nodeFactory) {
    m_serializer = serializer;
    m_transactionSequence = transactionSequence;
    m_nodeFactory = nodeFactory;
  }

  IDANode invoke(ItemIdentifier methodIdentifier, IMethodInType type, IDANode args, int responseTimeout,
      int executionTimeout, boolean enableErrorReport) throws SerializerException, ConnectException {
    // Serialize the input args
    final ByteBuffer l_argBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
    if (type.hasParameter()) {
      final ITypeElement l_type = type.getParameter().getStruct();
      m_serializer.serialize(args, l_argBuffer, l_type);
    }

    // Perform the raw invocation.
    final List<? extends TransactionResult> l_results = m_transactionSequence.executeInvokeMethodTransaction(
        methodIdentifier, l_argBuffer, responseTimeout, executionTimeout, enableErrorReport);
    final int l_resCount = l_results.size();

    // Now process the results.
    switch (l_resCount) {

    // This mean the method transaction was interrupted in execution
    // due to the connection being closed.
    case 0:
      throw new ConnectException("The transaction has been interrupted.");

    // We got exactly one response. Can be result or error.
    case 1:
      final TransactionResult l_result = l_results.get(0);
      // A single result must belong to the method that was called.
      Assert.evalAssertion(methodIdentifier.matches(l_result.getItemIdentifier()),
          "Method index of result is not equal to the index of the called method.");
      final int l_resultType = l_result.getType();
      switch (l_resultType) {
      // Regular result.
      case 1:

        final ByteBuffer l_buffer = (ByteBuffer) RECYCLE_BIN.getObject();
        try {
          try {
            ((RegularResult) l_result).getDataInto(l_buffer);

            // Deserialize the raw result value.
            IDANode l_node;
            if (type.hasReturnValue()) {
              l_node = m_nodeFactory.createNode(type.getReturnValue().getStruct(), l_buffer, m_serializer, type
                  .getReturnValue().getDefaultValue());
            } else {
              // Methods without a return value yield a void node rather than null.
              l_node = m_nodeFactory.createVoidNode();
            }
            return l_node;
          } catch (final Exception e) {
            LOG.log(Level.WARNING, "Error deserializing the method return value for " + methodIdentifier, e);
            return null;
          }
        } finally {
          // Runs after the node has been built, so the buffer goes back to the bin only once
          // deserialization is done.
          RECYCLE_BIN.putObject(l_buffer);
        }

        // We got an error, extract the details.
      case 2:
        final ErrorResult l_errorResult = (ErrorResult) l_result;
        l_errorResult.getCause();
        break;
      default:
        // Unknown result type, should never happen!
        LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!",
            new Object[] { Integer.valueOf(l_resultType) });
        throw new RuntimeException();
      }
      break;
    default:
      // More than one result for a single method call violates the expected one-to-one answer.
      Assert.evalAssertion(false, "Unexpected number of transaction results: " + l_resCount);
    }

    // An error result ends here, so callers must handle null.
    return null;
  }


  /**
   * The serializer used for the arguments and return values.
   */
  private final ISerializer m_serializer;

  /**
   * The transaction sequence used to send transactions to the network and
   * receive the associated results.
   */
  private final ITransactionSequence m_transactionSequence;

  /**
   * The factory to be used for NodeType creation.
   */
  private final INodeFactory m_nodeFactory;

}
