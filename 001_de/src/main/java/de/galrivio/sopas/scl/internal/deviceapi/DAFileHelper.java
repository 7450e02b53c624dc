/*
 * Drives file transfer with a device by calling its file methods (open, read, write and close) as
 * synchronous method invocations over a caller-supplied transaction sequence. The constructor
 * looks up each method's index on the device and builds, once per instance, the identifier and the
 * parameter and return-value type for that call. Every operation follows the same path: fill an
 * argument node, serialize it, invoke the method, turn the single result into a return node in
 * evaluateMethodResult, then reject a negative State in checkState. The fields m_mode and
 * m_segmentSize hold the open state, so openFile must come before reads or writes, and closeFile
 * clears that state.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.serializer.nodes.ArrayOfByteNodeHelper;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance handles one file name and at most one open file at a time. A second openFile is
 * refused until closeFile has run.
 */
final class DAFileHelper implements IDAFileHelper {

    private static final Logger LOG = Logger.getLogger(DAFileHelper.class.getName());
    static final String MTH_PREFIX = "Gen";
    static final String MTH_OPEN_FILE = "OpenFile";
    static final String MTH_READ_FILE = "ReadFile";
    static final String MTH_WRITE_FILE = "WriteFile";
    static final String MTH_CLOSE_FILE = "CloseFile";
    static final String ARG_STATE = "State";
    static final String ARG_DATA = "Data";
    static final String ARG_SEQUENCE_NUMBER = "SequenceNumber";
    static final String ARG_FILE_HANDLE = "FileHandle";
    static final String ARG_MODE = "Mode";
    static final String ARG_NAME = "Name";
    /**
     * The identifiers and method types below are built in the constructor from the resolved method
     * indices. Every later call reuses them, and they are not changed after construction.
     */
    private ItemIdentifier ms_openFileIdentifier;
    private ItemIdentifier ms_closeFileIdentifier;
    private ItemIdentifier ms_readFileIdentifier;
    private ItemIdentifier ms_writeFileIdentifier;
    private IMethodInType ms_openFile;
    private IMethodInType ms_closeFile;
    private IMethodInType ms_readFile;
    private IMethodInType ms_writeFile;
    /**
     * This is the largest number of SInt elements the variable-length Data array may hold in the
     * ReadFile return type and the WriteFile parameter type.
     */
    private static final int MAX_TRANSFER_BUFFER = 16384;
    /**
     * This value is used both as the execution timeout baked into each method type and as the
     * default passed to, or used in place of, the device context's timeout provider.
     */
    private static final int DEFAULT_EXECUTION_TIMEOUT = 5000;
    private final INodeFactory m_nodeFactory = new NodeFactory();
    private final int m_mthOpenIndex;
    private final int m_mthCloseIndex;
    private final int m_mthReadIndex;
    private final int m_mthWriteIndex;
    private final IDADevice m_device;
    private final IDeviceContext m_deviceContext;
    private final String m_fileName;
    /**
     * This is -1 while no file is open. openFile copies the device's segment size into it,
     * closeFile sets it back to -1, and writeToFile uses it as the upper bound for one write.
     */
    private int m_segmentSize;
    /**
     * A null value means no file is open. Otherwise it holds the mode given to the last successful
     * openFile.
     */
    private IDAFileHelper.Mode m_mode;

    DAFileHelper(final IDADevice device, final IDeviceContext deviceContext, final String fileName) {
        m_device = device;
        m_deviceContext = deviceContext;
        m_fileName = fileName;
        m_mode = null;
        m_segmentSize = -1;
        // The prefixed name is tried first, and the plain name is used only when the device has no
        // method under the prefixed one.
        IDAMethod l_openMethod = m_device.getMethod(MTH_PREFIX + MTH_OPEN_FILE);
        if (l_openMethod == null) {
            l_openMethod = m_device.getMethod(MTH_OPEN_FILE);
        }
        // Only MethodImpl and MethodWrapper expose an index. For any other result, including null
        // when neither name exists, the fixed fallback index is used.
        if (l_openMethod instanceof MethodImpl) {
            m_mthOpenIndex = ((MethodImpl) l_openMethod).getIndex();
        } else if (l_openMethod instanceof MethodWrapper) {
            m_mthOpenIndex = ((MethodWrapper) l_openMethod).getIndex();
        } else {
            m_mthOpenIndex = 10;
        }
        // The identifier carries the plain method name, while the method type below is named with
        // the prefix. Both share the same index.
        ms_openFileIdentifier = ItemIdentifier.createInstance(m_mthOpenIndex, MTH_OPEN_FILE);
        // OpenFile takes a struct of Name (a variable-length string of up to 256 characters) and
        // Mode (a variable-length string of up to 5). It returns a struct of State (Int) and
        // FileHandle (UDInt), and it runs synchronously.
        ms_openFile =
                new MethodInType.Builder(MTH_PREFIX + MTH_OPEN_FILE, m_mthOpenIndex).parameter(new ParameterType.Builder(
                        new StructType.Builder().element(new BasicTypeType.Builder(
                                new StringType.Builder(256).fixedLength(false).defaultValue("").build())
                                .name(ARG_NAME).build()).element(
                                new BasicTypeType.Builder(new StringType.Builder(5).fixedLength(false).defaultValue("")
                                        .build()).name(ARG_MODE).build()).build()).build()).returnValue(
                        new ReturnValueType.Builder(new StructType.Builder().element(
                                new BasicTypeType.Builder(new IntType.Builder().defaultValue((short) 0).build()).name(
                                        ARG_STATE).build()).element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_FILE_HANDLE).build()).build()).build()).asynchronous(false).executionTimeout(
                        DEFAULT_EXECUTION_TIMEOUT).build();
        // The same lookup order as for OpenFile applies here, with its own fallback index.
        IDAMethod l_closeMethod = m_device.getMethod(MTH_PREFIX + MTH_CLOSE_FILE);
        if (l_closeMethod == null) {
            l_closeMethod = m_device.getMethod(MTH_CLOSE_FILE);
        }
        if (l_closeMethod instanceof MethodImpl) {
            m_mthCloseIndex = ((MethodImpl) l_closeMethod).getIndex();
        } else if (l_closeMethod instanceof MethodWrapper) {
            m_mthCloseIndex = ((MethodWrapper) l_closeMethod).getIndex();
        } else {
            m_mthCloseIndex = 11;
        }
        ms_closeFileIdentifier = ItemIdentifier.createInstance(m_mthCloseIndex, MTH_CLOSE_FILE);
        // CloseFile takes only the FileHandle and returns only State.
        ms_closeFile =
                new MethodInType.Builder(MTH_PREFIX + MTH_CLOSE_FILE, m_mthCloseIndex).parameter(new ParameterType.Builder(
                        new StructType.Builder().element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_FILE_HANDLE).build()).build()).build()).returnValue(
                        new ReturnValueType.Builder(new StructType.Builder().element(
                                new BasicTypeType.Builder(new IntType.Builder().defaultValue((short) 0).build()).name(
                                        ARG_STATE).build()).build()).build()).asynchronous(false).executionTimeout(
                        DEFAULT_EXECUTION_TIMEOUT).build();
        // The same lookup order applies for ReadFile.
        IDAMethod l_readMethod = m_device.getMethod(MTH_PREFIX + MTH_READ_FILE);
        if (l_readMethod == null) {
            l_readMethod = m_device.getMethod(MTH_READ_FILE);
        }
        if (l_readMethod instanceof MethodImpl) {
            m_mthReadIndex = ((MethodImpl) l_readMethod).getIndex();
        } else if (l_readMethod instanceof MethodWrapper) {
            m_mthReadIndex = ((MethodWrapper) l_readMethod).getIndex();
        } else {
            m_mthReadIndex = 13;
        }
        ms_readFileIdentifier = ItemIdentifier.createInstance(m_mthReadIndex, MTH_READ_FILE);
        // ReadFile takes FileHandle and SequenceNumber. It returns State and a variable-length
        // Data array of up to MAX_TRANSFER_BUFFER SInt elements.
        ms_readFile =
                new MethodInType.Builder(MTH_PREFIX + MTH_READ_FILE, m_mthReadIndex).parameter(new ParameterType.Builder(
                        new StructType.Builder().element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_FILE_HANDLE).build()).element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_SEQUENCE_NUMBER).build()).build()).build()).returnValue(
                        new ReturnValueType.Builder(new StructType.Builder().element(
                                new BasicTypeType.Builder(new IntType.Builder().defaultValue((short) 0).build()).name(
                                        ARG_STATE).build()).element(
                                new ArrayType.Builder(MAX_TRANSFER_BUFFER,
                                        new BasicTypeType.Builder(new SIntType.Builder().defaultValue((byte) 0).build())
                                                .build()).fixedLength(false).name(ARG_DATA).build()).build()).build())
                                .asynchronous(false).executionTimeout(DEFAULT_EXECUTION_TIMEOUT).build();
        IDAMethod l_writeMethod = m_device.getMethod(MTH_PREFIX + MTH_WRITE_FILE);
        if (l_writeMethod == null) {
            l_writeMethod = m_device.getMethod(MTH_WRITE_FILE);
        }
        if (l_writeMethod instanceof MethodImpl) {
            m_mthWriteIndex = ((MethodImpl) l_writeMethod).getIndex();
        } else if (l_writeMethod instanceof MethodWrapper) {
            m_mthWriteIndex = ((MethodWrapper) l_writeMethod).getIndex();
        } else {
            m_mthWriteIndex = 14;
        }
        // The element order here is FileHandle, Data, SequenceNumber, which differs from ReadFile.
        // The serializer writes elements in declared order, so this order must match what the
        // device expects.
        ms_writeFile =
                new MethodInType.Builder(MTH_PREFIX + MTH_WRITE_FILE, m_mthWriteIndex).parameter(new ParameterType.Builder(
                        new StructType.Builder().element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_FILE_HANDLE).build()).element(
                                new ArrayType.Builder(MAX_TRANSFER_BUFFER,
                                        new BasicTypeType.Builder(new SIntType.Builder().defaultValue((byte) 0).build())
                                                .build()).fixedLength(false).name(ARG_DATA).build()).element(
                                new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(
                                        ARG_SEQUENCE_NUMBER).build()).build()).build()).returnValue(
                        new ReturnValueType.Builder(new StructType.Builder().element(
                                new BasicTypeType.Builder(new IntType.Builder().defaultValue((short) 0).build()).name(
                                        ARG_STATE).build()).build()).build()).asynchronous(false).executionTimeout(
                        DEFAULT_EXECUTION_TIMEOUT).build();
        ms_writeFileIdentifier = ItemIdentifier.createInstance(m_mthWriteIndex, MTH_WRITE_FILE);
    }

    /**
     * Opens the file on the device and returns the handle that the device reports. It also records
     * the mode and the segment size that later reads and writes depend on.
     */
    @Override
    public long openFile(final IDAFileHelper.Mode mode,
                         final ITransactionSequence transactionSequence) throws DAException {

        // This refuses a second open while a previous one has not been closed.
        if (m_mode != null) {
            throw new DAException("File is aready open [Mode: " + m_mode + "].");
        }
        // The mode is set before the transaction, and it is cleared again below if a DAException
        // escapes, so a failed open does not leave the helper looking open.
        m_mode = mode;
        try {
            final IDANode l_argumentsNode = m_nodeFactory.createNode(ms_openFile.getParameter().getStruct());
            l_argumentsNode.getChild(ARG_NAME).setString(m_fileName);
            // Every mode other than READ is sent as "w".
            l_argumentsNode.getChild(ARG_MODE).setString(m_mode == IDAFileHelper.Mode.READ ? "r" : "w");
            final ByteBuffer l_buffer = new ByteBuffer();
            try {
                // The segment size is fetched at open time, so writeToFile can later bound each
                // write by it.
                m_segmentSize = m_deviceContext.getDeviceInfo().getSegmentSize().getValue();
                m_deviceContext.getSerializer().serialize(l_argumentsNode, l_buffer,
                        ms_openFile.getParameter().getStruct());
                final int l_responseTimeout = getResponseTimeout(ms_openFile, l_argumentsNode);
                final int l_executionTimeout = getExecutionTimeout(ms_openFile, l_argumentsNode);
                // The arguments node is passed to the timeout lookups, so a timeout provider can
                // choose timeouts from the actual file name and mode.
                final List<? extends TransactionResult> l_transactionResults =
                        transactionSequence.executeInvokeMethodTransaction(ms_openFileIdentifier, l_buffer,
                                l_responseTimeout, l_executionTimeout, true);
                final IDANode l_returnedNode =
                        evaluateMethodResult(l_transactionResults, ms_openFileIdentifier, ms_openFile);
                // The handle is read before the State check. If State is negative, checkState
                // throws and the handle is never returned.
                final long l_fileHandle = l_returnedNode.getChild(ARG_FILE_HANDLE).getNumber().longValue();

                checkState(l_returnedNode);
                return l_fileHandle;
            } catch (SerializerException e) {
                LOG.severe("Exception during serialization: " + e.getMessage());
                throw new DAInvalidTypeException(e.getMessage());
            } catch (NumberFormatException e) {
                LOG.severe("Number Format Exception during serialization: " + e.getMessage());
                throw new DAException(e.getMessage());
            }
        } catch (DAException ex) {
            // Resetting here lets a later openFile try again after a failed open.
            m_mode = null;
            throw ex;
        }
    }

    /**
     * Reads one segment, selected by seqNo, and appends its bytes to the end of the caller's
     * buffer without clearing what the buffer already holds. The caller chooses and increments the
     * sequence numbers.
     */
    @Override
    public void readFromFile(final long fileHandle,
                             final ByteBuffer bytes,
                             final long seqNo,
                             final ITransactionSequence transactionSequence) throws DAException {
        if (bytes == null) {
            throw new NullPointerException();
        }
        // This also rejects the call when no file is open, because m_mode is then null.
        if (m_mode != IDAFileHelper.Mode.READ) {
            throw new DAException("File is not open for read operation. Current mode is " + m_mode);
        }
        final IDANode l_argumentsNode = m_nodeFactory.createNode(ms_readFile.getParameter().getStruct());
        l_argumentsNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        l_argumentsNode.getChild(ARG_SEQUENCE_NUMBER).setNumber(seqNo);
        final ByteBuffer l_buffer = new ByteBuffer();
        try {
            m_deviceContext.getSerializer().serialize(l_argumentsNode, l_buffer,
                    ms_readFile.getParameter().getStruct());
            final int l_responseTimeout = getResponseTimeout(ms_readFile, l_argumentsNode);
            final int l_executionTimeout = getExecutionTimeout(ms_readFile, l_argumentsNode);
            final List<? extends TransactionResult> l_transactionResults =
                    transactionSequence.executeInvokeMethodTransaction(ms_readFileIdentifier, l_buffer,
                            l_responseTimeout, l_executionTimeout, true);
            final IDANode l_returnedNode = evaluateMethodResult(l_transactionResults, ms_readFileIdentifier, ms_readFile);
            checkState(l_returnedNode);
            final IDANode l_dataChildNode = l_returnedNode.getChild(ARG_DATA);
            final int l_arrayLength = l_dataChildNode.getArrayLength();
            // Each Data element becomes one byte from the low 8 bits of its value. For example, an
            // element of -1 gives short -1, masked to 0xFF, and cast back to byte -1. The element
            // count comes from the returned array length, so an empty Data array appends nothing.
            for (int i = 0; i < l_arrayLength; i++) {
                // Array elements are child nodes addressed by their decimal index as a string,
                // such as "0", "1" and so on.
                final IDANode l_shortNode = l_dataChildNode.getChild(Integer.toString(i));
                bytes.append((byte) (l_shortNode.getNumber().shortValue() & 0xFF));
            }
        } catch (SerializerException e) {
            LOG.severe("Exception during serialization: " + e.getMessage());
            throw new DAInvalidTypeException(e.getMessage());
        }
        
    }

    /**
     * When the device context has a timeout provider, it may pick a response timeout per method
     * name and arguments, with DEFAULT_EXECUTION_TIMEOUT as its default. Without a provider, that
     * default is used directly.
     */
    private int getResponseTimeout(final IMethodInType type, final IDANode args) {
        if (m_deviceContext.getTimeoutProvider() != null) {
            return m_deviceContext.getTimeoutProvider().getMethodResponseTimeout(m_device, type.getName(), args,
                    DEFAULT_EXECUTION_TIMEOUT);
        } else {
            return DEFAULT_EXECUTION_TIMEOUT;
        }
    }

    /**
     * This works the same way as getResponseTimeout, but it asks the provider for the execution
     * timeout.
     */
    private int getExecutionTimeout(final IMethodInType type, final IDANode args) {
        if (m_deviceContext.getTimeoutProvider() != null) {
            return m_deviceContext.getTimeoutProvider().getMethodExecutionTimeout(m_device, type.getName(), args,
                    DEFAULT_EXECUTION_TIMEOUT);
        } else {
            return DEFAULT_EXECUTION_TIMEOUT;
        }
    }

    /**
     * Sends one segment of bytes with the given sequence number. The bytes are only read and not
     * removed from the caller's buffer.
     */
    @Override
    public void writeToFile(final long fileHandle,
                            final ByteBuffer bytes,
                            final long seqNo,
                            final ITransactionSequence transactionSequence) throws DAException {
        if (bytes == null) {
            throw new NullPointerException("Bytes cannot be null!");
        }
        // The size must lie from 1 up to the segment size. While no file is open, the segment size
        // is -1, so any non-empty buffer fails here with IllegalArgumentException before the mode
        // check is reached. With a segment size of 1024, for example, 1024 bytes are accepted and
        // 1025 are rejected.
        if ((bytes.getSize() == 0) || (bytes.getSize() > getSegmentSize())) {
            throw new IllegalArgumentException("Size of bytes to write (" + bytes.getSize()
                    + " bytes) cannot be 0 or greater than the segment size (" + getSegmentSize() + ").");
        }
        // This also rejects the call when no file is open, because m_mode is then null.
        if (m_mode != IDAFileHelper.Mode.WRITE) {
            throw new DAException("File is not open for write operation. Current mode is: " + m_mode);
        }
        final IDANode l_argumentsNode = m_nodeFactory.createNode(ms_writeFile.getParameter().getStruct());
        l_argumentsNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        l_argumentsNode.getChild(ARG_SEQUENCE_NUMBER).setNumber(seqNo);
        final IDANode l_dataChildNode = l_argumentsNode.getChild(ARG_DATA);
        final ArrayOfByteNodeHelper l_arrayHelper = new ArrayOfByteNodeHelper();
        // The bytes are copied into the Data array node, which sets the array length sent to the
        // device.
        l_arrayHelper.copyToNode(bytes, l_dataChildNode);
        final ByteBuffer l_buffer = new ByteBuffer();
        try {
            // Unlike the other calls, timeouts are taken here before serialization. Both steps use
            // the same fully filled arguments node.
            final int l_responseTimeout = getResponseTimeout(ms_writeFile, l_argumentsNode);
            final int l_executionTimeout = getExecutionTimeout(ms_writeFile, l_argumentsNode);
            m_deviceContext.getSerializer().serialize(l_argumentsNode, l_buffer,
                    ms_writeFile.getParameter().getStruct());
            final List<? extends TransactionResult> l_transactionResults =
                    transactionSequence.executeInvokeMethodTransaction(ms_writeFileIdentifier, l_buffer,
                            l_responseTimeout, l_executionTimeout, true);
            final IDANode l_returnedNode = evaluateMethodResult(l_transactionResults, ms_writeFileIdentifier, ms_writeFile);
            checkState(l_returnedNode);
        } catch (SerializerException e) {
            // Serialization failures surface as DAInvalidTypeException, here without a log entry.
            throw new DAInvalidTypeException(e.getMessage());
        }
        
    }

    /**
     * Closes the file on the device. The handle passed in is sent as given and is not compared
     * with the one that openFile returned.
     */
    @Override
    public void closeFile(final long fileHandle,
                          final ITransactionSequence transactionSequence) throws DAException {
        // Only the open state is checked here, so closing without an open file is refused before
        // any transaction is sent.
        if (m_mode == null) {
            throw new DAException("File with handle " + fileHandle + " is not opened.");
        }
        final IDANode l_argumentsNode = m_nodeFactory.createNode(ms_closeFile.getParameter().getStruct());
        l_argumentsNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        final ByteBuffer l_buffer = new ByteBuffer();
        try {
            m_deviceContext.getSerializer().serialize(l_argumentsNode, l_buffer,
                    ms_closeFile.getParameter().getStruct());
            final int l_responseTimeout = getResponseTimeout(ms_closeFile, l_argumentsNode);
            final int l_executionTimeout = getExecutionTimeout(ms_closeFile, l_argumentsNode);
            final List<? extends TransactionResult> l_transactionResults =
                    transactionSequence.executeInvokeMethodTransaction(ms_closeFileIdentifier, l_buffer,
                            l_responseTimeout, l_executionTimeout, true);
            final IDANode l_returnedNode = evaluateMethodResult(l_transactionResults, ms_closeFileIdentifier, ms_closeFile);
            checkState(l_returnedNode);
        } catch (SerializerException e) {
            LOG.severe("Exception during serialization: " + e.getMessage());
            throw new DAInvalidTypeException(e.getMessage());
        } finally {
            // The finally block clears the mode and segment size even when the device reports a
            // failure or the transaction fails. This ensures a failed close still allows a new
            // open.
            m_mode = null;
            m_segmentSize = -1;
        }
        
    }

    /**
     * Returns true when the device's current user level compares equal to or above the user level
     * of the file entry for m_fileName. This check does not depend on whether the file is open.
     */
    @Override
    public boolean hasWritePermissions() {
        final DAUserLevel l_currentDeviceUserLevel = m_device.getUserLevel();
        final DAUserLevel l_writeAccessUserLevel = m_device.getFile(m_fileName).getUserLevel();
        if (l_currentDeviceUserLevel.compareTo(l_writeAccessUserLevel) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * A negative State means the device refused the operation, so it becomes a
     * DAInvalidValueException naming the file. Zero and positive values are accepted.
     */
    void checkState(final IDANode returnedNode) throws DAException {
        final int l_nodeState = returnedNode.getChild(ARG_STATE).getNumber().intValue(); if (l_nodeState < 0) { throw
        new DAInvalidValueException("Can't access file " + m_fileName + ". State = " + l_nodeState);         }
    }

    /**
     * Returns -1 while no file is open. Otherwise it returns the value captured by openFile.
     */
    @Override
    public int getSegmentSize() throws DAException {
        return m_segmentSize;
    }

    /**
     * Turns the transaction results into the returned node. An empty list means the transaction
     * was interrupted, and exactly one result is expected. For an error result this method throws
     * DAConnectionException.
     */
    private IDANode evaluateMethodResult(final List<? extends TransactionResult> transactionResults,
                                         final ItemIdentifier methodIdentifier,
                                         final IMethodInType methodType) throws DAConnectionException {

        // Zero results mean the transaction was interrupted, and one result is the normal case.
        // More than one result is handled by the default branch.
        final int l_resultCount = transactionResults.size();
        switch (l_resultCount) {
            case 0:
                throw new DAConnectionException("The transaction has been interrupted.");
            case 1:
                final TransactionResult l_transactionResult = transactionResults.get(0);
                // The result must belong to the method that was invoked, judged by matching its
                // identifier against the one used for the call.
                Assert.evalAssertion(methodIdentifier.matches(l_transactionResult.getItemIdentifier()),
                        "Method index of result is not equal to the index of the called method.");
                // Type 1 is treated as a RegularResult carrying return data, and type 2 as an
                // ErrorResult. The casts below depend on this mapping.
                final int l_resultType = l_transactionResult.getType();
                switch (l_resultType) {
                    case 1:
                        final ByteBuffer l_buffer = new ByteBuffer();
                        try {
                            ((RegularResult) l_transactionResult).getDataInto(l_buffer);
                            final IDANode l_obj;
                            // All four file method types built in the constructor declare a return
                            // value, so for them the void node branch is not reached.
                            if(methodType.hasReturnValue()) {
                                l_obj = m_nodeFactory.createNode(methodType.getReturnValue().getStruct(),
                                    l_buffer, m_deviceContext.getSerializer(),
                                    methodType.getReturnValue().getDefaultValue());
                            } else {
                                l_obj = m_nodeFactory.createVoidNode();
                            }
                            return l_obj;
                        } catch (Exception e) {
                            LOG.log(Level.WARNING, "Error deserializing the method return value for "
                                    + methodIdentifier, e);
                            throw new DAConnectionException("Error deserializing the method return value for "
                                    + methodIdentifier);
                        }
                    case 2:
                        // The error's cause is only logged. The break then leads to the
                        // DAConnectionException thrown after the inner switch.
                        final ErrorResult l_errorResult = (ErrorResult) l_transactionResult;
                        LOG.log(Level.WARNING, "Method call resulted in an error: " + methodIdentifier, l_errorResult
                                .getCause());
                        break;
                    default:
                        // Any result type other than 1 or 2 ends in an unchecked RuntimeException
                        // rather than a DAException.
                        LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", l_resultType);
                        throw new RuntimeException();
                }
                throw new DAConnectionException("Method call resulted in an error: " + methodIdentifier);
            default:
                // More than one result is reported as an assertion failure with the count in the
                // message.
                Assert.evalAssertion(false, "Unexpected number of transaction results: " + l_resultCount);
                break;
        }
        return null;
    }

}
