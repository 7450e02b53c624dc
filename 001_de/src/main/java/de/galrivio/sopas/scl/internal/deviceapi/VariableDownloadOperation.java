package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sequence that is used for downloading a set of variables.
 */
final class VariableDownloadOperation extends TransactionListener {

  /**
   * {@link Logger} used in this class.
   */
  private final static Logger LOG = Logger.getLogger(VariableDownloadOperation.class.getName());

  /**
   * Set of jobs to be executed
   */
  private final List<IDAWriteVariableJob> m_jobs;

  /**
   * Listener to be informed about the operations progress
   */
  private final DAProgressListener m_progressListener;

  /**
   * Timeout to be used for the operation.
   */
  private int m_timeout;

  /**
   * Device to be used for the operation.
   */
  private AbstractDeviceImpl m_device;

  /**
   * Constructor.
   * @param jobs
   *          Set of jobs to be executed
   * @param timeout
   *          Timeout to be used for the operation.
   * @param progressListener
   *          Listener to be informed about the operations progress
   */
  VariableDownloadOperation(final List<IDAWriteVariableJob> jobs, final int timeout, final DAProgressListener progressListener) {
    m_jobs = jobs;
    m_progressListener = progressListener;
    // Timeout must be positive. It is passed unchanged to the write transaction.
    Assert.evalAssertion(timeout > 0);
    m_timeout = timeout;
  }

  /**
   * Downloads the values of all jobs to the given device and stores the results in the jobs.
   * 
   * @param transactionSequence
   *          to be used for the download.
   * @param device
   *          device impl to be used to download the variable values.
   * @throws SerializerException if an serializer exception occured
   * @throws DAException if an DA exception occured
   */
  void doDownload(final ITransactionSequence transactionSequence, final AbstractDeviceImpl device) throws SerializerException, DAException {

    // Nothing is sent for an empty job list. The listener is never registered and m_device keeps
    // its previous value.
    if (m_jobs.size() == 0) {
      return;
    }

    m_device = device;

    // First, create a list of item identifiers and data buffers to be used with the
    // corresponding concrete transaction.
    final ItemIdentifier[] l_itemIdentifier = new ItemIdentifier[m_jobs.size()];
    final ByteBuffer[] l_data = new ByteBuffer[m_jobs.size()];

    for (int i = 0; i < m_jobs.size(); i++) {
      final IDAWriteVariableJob l_variableJob = m_jobs.get(i);
      // The variable is looked up by name on the target device. The casts require it to be a
      // VariableWrapper around a VariableImpl.
      final VariableWrapper l_variable = (VariableWrapper) device.getVariable(l_variableJob.getVariable().getName());
      final VariableImpl l_delegate = (VariableImpl) l_variable.getDelegate();

      // Identifiers and buffers are kept in parallel with m_jobs. Index i must refer to the same
      // job in all three.
      l_itemIdentifier[i] = l_delegate.getVariableIdentifier();

      final ByteBuffer l_buffer = new ByteBuffer();
      final IDANode l_srcNode = l_variableJob.getValue();
      final ITypeElement l_typeElement = l_delegate.getTypeElement();

      try {
        // A serialization failure aborts before anything is written or the listener is registered.
        device.getContext().getSerializer().serialize(l_srcNode, l_buffer, l_typeElement);
      }
      catch (SerializerException e) {
        LOG.log(Level.SEVERE, "Could not serialize data for variable " + l_itemIdentifier[i]);
        throw e;
      }
      l_data[i] = l_buffer;

    }

    // Register myself to the concrete sequence...
    transactionSequence.addTransactionListener(this);

    // add write transaction to the sequence and execute it

    List<? extends TransactionResult> l_transactionResults;

    l_transactionResults = transactionSequence.executeWriteVariablesTransaction(l_itemIdentifier, l_data, m_timeout);

    // unregister myself
    transactionSequence.removeTransactionListener(this);

    // iterate over list of job results to put them to job instances
    Map<IDAWriteVariableJob, Exception> l_variablesToExceptions = new HashMap<IDAWriteVariableJob, Exception>();
    // Result i is matched to job i, so the results must follow job order. Direction does not
    // matter because each job gets its own result.
    for (int i = l_transactionResults.size() - 1; i >= 0; i--) {
      TransactionResult l_result = l_transactionResults.get(i);
      DAWriteVariableJob l_writeVariableJob = (DAWriteVariableJob) m_jobs.get(i);

      switch (l_result.getType()) {

      // error result
      case TransactionResult.TYPE_ERROR:
        ErrorResult l_errorResult = (ErrorResult) l_result;
        System.err.println("Error while downloading variables: " + l_errorResult);
        // The failed job keeps the error's cause as its result. Other jobs are still processed.
        l_writeVariableJob.setResult(new DAJobResult(l_errorResult.getCause()));
        l_variablesToExceptions.put(l_writeVariableJob, l_errorResult.getCause());
        break;

      // regular result
      case TransactionResult.TYPE_REGULAR:
        l_writeVariableJob.setResult(new DAJobResult(null));
        l_variablesToExceptions.put(l_writeVariableJob, null);
        break;

      default:
        LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", new Object[] {Integer.valueOf(l_result.getType())});
        // Jobs with higher indices already have results set when this is thrown, because the loop
        // runs backwards.
        throw new IllegalStateException();
      }

    }
  }

  /**
   * @see TransactionListener#progress(int)
   */
  @Override
  public void progress(final int steps) {
    // Reports completed steps against the total number of jobs.
    m_progressListener.progress(steps, m_jobs.size());
  }
  
  /** Getter for m_device.
   * @return the device
   */
  public AbstractDeviceImpl getDevice() {
    // Null until doDownload has run with at least one job.
    return m_device;
  }

}
