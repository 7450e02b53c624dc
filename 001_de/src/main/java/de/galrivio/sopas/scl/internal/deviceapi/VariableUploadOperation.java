/*
 * Reads the values of several variable jobs in one read-variables transaction on a given
 * transaction sequence and writes each outcome back into its job. doUpload maps each job to its
 * variable's identifier through the device's wrapper and delegate, adds itself as a transaction
 * listener for the length of the read so progress steps reach the progress listener with the job
 * count as total, and then walks the results. A regular result becomes a node stored as the job
 * value with an exception-free job result; an error result becomes a DAException stored in the job
 * result. The device is remembered only once doUpload starts a non-empty upload.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.apiimpl.DAReadVariableJob;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class VariableUploadOperation extends TransactionListener {

    private static final Logger LOG = Logger.getLogger(VariableUploadOperation.class.getName());
    private final NodeFactory m_nodeFactory = new NodeFactory();
    private final List<IDAReadVariableJob> m_jobs;
    private final DAProgressListener m_progressListener;
    /**
     * Must be positive, as the constructor asserts; it is the timeout for the single read
     * transaction.
     */
    private int m_timeout;
    private AbstractDeviceImpl m_device;

    VariableUploadOperation(final List<IDAReadVariableJob> jobs, final int timeout, final DAProgressListener progressListener) {
        m_jobs = jobs;
        m_progressListener = progressListener;
        Assert.evalAssertion(timeout > 0);
        m_timeout = timeout;
    }

    void doUpload(final ITransactionSequence transactionSequence, final AbstractDeviceImpl device)
            throws SerializerException, DAException {

        // An empty job list returns at once, without touching the sequence and without setting the
        // device.
        if (m_jobs.size() == 0) {
            return;
        }

        m_device = device;
        // create an array of item identifiers for all jobs
        final ItemIdentifier[] l_itemIdentifiers = new ItemIdentifier[m_jobs.size()];
        for (int i = 0; i < m_jobs.size(); i++) {
            final IDAReadVariableJob l_variableJob = m_jobs.get(i);
            // The casts assume the device hands out VariableWrapper objects wrapping VariableImpl
            // delegates.
            final VariableWrapper l_variable = (VariableWrapper) device.getVariable(l_variableJob.getVariable().getName());
            final VariableImpl l_delegate = (VariableImpl) l_variable.getDelegate();
            // Identifiers follow the job order, so result i is matched back to job i below.
            l_itemIdentifiers[i] = l_delegate.getVariableIdentifier();
        }

        // Registered only around the read so progress callbacks count this upload alone.
        transactionSequence.addTransactionListener(this);

        // perform the read items
        final List<? extends TransactionResult> l_transactionResults = transactionSequence.executeReadVariablesTransaction(
                l_itemIdentifiers, m_timeout);

        transactionSequence.removeTransactionListener(this);

        // map of jobs to the exception of their read (null on success)
        final Map<IDAReadVariableJob, Exception> l_variablesToExceptions = new HashMap<>();
        // Walks from the last result down and indexes jobs by the result index, so the result list
        // must not be longer than the job list.
        for (int i = l_transactionResults.size() - 1; i >= 0; i--) {
            final TransactionResult l_transactionResult = l_transactionResults.get(i);
            final VariableWrapper l_variable = (VariableWrapper) device.getVariable(m_jobs.get(i).getVariable().getName());
            final VariableImpl l_delegate = (VariableImpl) l_variable.getDelegate();
            final DAReadVariableJob l_readVariableJob = (DAReadVariableJob) m_jobs.get(i);

            // determine result value for this variable
            final int l_resultType = l_transactionResult.getType();
            // Type 1 is handled as a regular result and type 2 as an error result, matching the
            // casts below.
            switch (l_resultType) {
                case 1: // regular result
                    final RegularResult l_regResult = (RegularResult) l_transactionResult;
                    final ByteBuffer l_buffer = new ByteBuffer();
                    l_regResult.getDataInto(l_buffer);

                    try {
                        final IDANode l_value;
                        if (l_delegate.getVariableType().hasDefaultValue()) {
                            l_value = m_nodeFactory.createNode(l_delegate.getTypeElement(),
                                    l_buffer, device.getContext().getSerializer(),
                                    l_delegate.getVariableType().getDefaultValue());
                        } else {
                            l_value = m_nodeFactory.createNode(l_delegate.getTypeElement(),
                                    l_buffer, device.getContext().getSerializer());
                        }
                        // The job result carries a null exception to mark success before the value
                        // is set.
                        l_readVariableJob.setResult(new DAJobResult(null));
                        l_readVariableJob.setValue(l_value);
                        l_variablesToExceptions.put(l_readVariableJob, null);

                    } catch (SerializerException e) {
                        // The exception is rethrown, ending the loop; with three jobs and a
                        // failure at index 1, job 2 already holds its value while job 0 is left
                        // unset.
                        LOG.log(Level.SEVERE,
                                "Could not serialize data for variable " + l_itemIdentifiers[i]);
                        throw e;
                    }
                    break;
                case 2: // error result
                    final ErrorResult l_errorResult = (ErrorResult) l_transactionResult;

                    // the exception is stored in the job result
                    LOG.log(Level.FINE, "Error while uploading variables: "
                            + l_errorResult);
                    // The error result alone is turned into a DAException, so one failing variable
                    // does not stop the other jobs.
                    final DAException l_ex = Util.buildException(Collections.singletonList(l_errorResult));
                    l_readVariableJob.setResult(new DAJobResult(l_ex));
                    l_variablesToExceptions.put(l_readVariableJob, l_ex);
                    break;
                default:
                    // Any other result type stops the upload with an IllegalStateException.
                    LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", l_resultType);
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * @see TransactionListener#progress(int)
     */
    @Override
    public void progress(final int steps) {
        // Forwards the transaction's steps with the total number of jobs as the range.
        m_progressListener.progress(steps, m_jobs.size());
    }

    /**
     * Null until a non-empty doUpload has run.
     */
    public AbstractDeviceImpl getDevice() {
        return m_device;
    }
}
