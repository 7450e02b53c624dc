/*
 * Represents one device variable that reads and writes its value through single-item transactions
 * taken from the context's transaction pool. read and readAsBytes both go through readInternal,
 * which picks a timeout, runs the transaction, reports the first result to every registered
 * statistics builder under this object's lock, and only then checks it; read also turns the bytes
 * into a node. write checks conditions when the context enables them, then permissions,
 * serializes, transacts, reports statistics and optionally fires a value change. Values pushed by
 * the refresh machinery enter through consumeRefreshValue, which counts an event in both builder
 * lists before firing. Conditions are set after construction and stay null, meaning no check,
 * until then.
 */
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
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.IVariableStatistics;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;
import de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer;
import de.galrivio.sopas.scl.internal.statistics.EventStatistics;
import de.galrivio.sopas.scl.internal.statistics.IStatisticsProvider;
import de.galrivio.sopas.scl.internal.statistics.VariableStatistics;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @exclude
 */
public final class VariableImpl extends DAVariable implements IRefreshConsumer, IStatisticsProvider<IVariableStatistics> {

    /**
     * Fallback timeout for read and write transactions when the context has no timeout provider;
     * when a provider exists it is passed in as the provider's default.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    private final IDADevice m_device;

    private final IDeviceContext m_context;

    private final IVariableType m_variableType;

    private static final String ERR_LOCAL_CONDITION_FAILED = "Local condition failed.";
    private static final String ERR_WRITE_CONDITION_FAILED = "Write condition failed.";

    /**
     * Every builder in these lists receives each read/write result or refresh event, so statistics
     * kept elsewhere can watch this variable; the local builders below are also members.
     */
    private final List<VariableStatistics.Builder> m_variableStatisticBuilders;
    private final List<EventStatistics.Builder> m_eventStatisticBuilders;

    /**
     * Local builders back getStatistics and resetStatistics; the event builder stays null when the
     * variable type provides no event.
     */
    private final VariableStatistics.Builder m_localVariableStatisticsBuilder;
    private final EventStatistics.Builder m_localEventStatisticsBuilder;

    /**
     * A null condition skips its check; the write condition also decides isWritable.
     */
    private ISCLCondition m_localCondition;
    private ISCLCondition m_writeCondition;

    /**
     * Constructor.
     *
     * @param type The variable type.
     * @param device
     * @param context The context.
     * @param refreshInstructionListener Listener for refresh instruction changes.
     */
    public VariableImpl(IVariableType type, IDADevice device,
                        IDeviceContext context, IDARefreshInstructionListener refreshInstructionListener) {

        m_device = device;
        m_context = context;
        m_variableType = type;

        m_localCondition = null;
        m_writeCondition = null;

        m_variableStatisticBuilders = new ArrayList<>();
        m_localVariableStatisticsBuilder = new VariableStatistics.Builder();
        // The local builder is registered in the shared list so it gets the same reports as any
        // builder added later.
        addVariableStatisticsBuilder(m_localVariableStatisticsBuilder);

        m_eventStatisticBuilders = new ArrayList<>();
        // Event statistics exist only for types whose provideEvent is not NO_EVENT; otherwise null
        // is later handed to build in getStatistics.
        if (isEventProvided(type)) {
            m_localEventStatisticsBuilder = new EventStatistics.Builder(true);
            addEventStatisticsBuilder(m_localEventStatisticsBuilder);
        }else{
            m_localEventStatisticsBuilder = null;
        }

        // Forwards refresh instruction changes of the inherited refresh calculator to the given
        // listener.
        getRefreshCalculator().addRefreshInstructionListener(refreshInstructionListener);
    }

    @Override
    public byte[] readAsBytes() throws DAException {
        // Copies the whole result buffer into a new array of exactly its size, so the caller gets
        // plain bytes with no node conversion and no value-change event.
        ByteBuffer l_result = readInternal();
        byte[] l_dst = new byte[l_result.getSize()];
        l_result.copyInto(l_dst, 0, 0, l_result.getSize());
        return l_dst;
    }

    @Override
    public IDANode read() throws DAException {
        ByteBuffer l_bytes = readInternal();
        try {
            IDANode l_ret;

            // A type with a default value passes it to the node factory together with the received
            // bytes.
            if (getVariableType().hasDefaultValue()) {
                l_ret = getContext().getNodeFactory().createNode(getVariableType().getType(), l_bytes, getContext().getSerializer(), getVariableType().getDefaultValue());
            } else {
                l_ret = getContext().getNodeFactory().createNode(getVariableType().getType(), l_bytes, getContext().getSerializer());
            }

            // The event is fired only when the context asks for it; refresh values fire
            // unconditionally in consumeRefreshValue.
            if(m_context.getFireValueChange()) {
                fireValueChanged(l_ret);
            }

            return l_ret;
        } catch (SerializerException e) {
            throw new DAInvalidTypeException(e);
        }
    }

    private ByteBuffer readInternal() throws DAConnectionException, DAException {
        ITransactionPool l_transactionPool = getContext().getTransactionPool();
        // A missing pool means no connection, so the read fails before any timeout lookup or
        // transaction.
        if (l_transactionPool == null) {
            throw new DAConnectionException("Disconnected.");
        }

        // determine wait time out
        final int l_timeout;
        if (getContext().getTimeoutProvider() != null) {
            l_timeout = getContext().getTimeoutProvider().getReadVariableTimeout(getDevice(), getName(), DEFAULT_TIMEOUT);
        } else {
            l_timeout = DEFAULT_TIMEOUT;
        }

        // do transaction
        final ITransaction l_transaction = l_transactionPool.getReadVariablesTransaction(new ItemIdentifier[] {
                getVariableIdentifier()
        }, l_timeout);
        List<? extends TransactionResult> l_results = l_transaction.execute();

        // Statistics see only the first result and are recorded before the validity check, so
        // failed reads are counted too; an empty result list reports nothing.
        if(l_results.size()>0){
            synchronized(this) {
                for(VariableStatistics.Builder l_vsBuilder : m_variableStatisticBuilders) {
                    l_vsBuilder.reportResult(VariableStatistics.Direction.READ, l_results.get(0));
                }
            }
        }

        // check for invalid transaction result
        if (!Util.isValid(l_results, 1)) {
            throw Util.buildException(l_results);
        }

        // copy result contents
        final ByteBuffer l_bytes = new ByteBuffer();
        // The cast depends on the validity check above having accepted the results.
        final RegularResult l_regularResult = (RegularResult) l_results.get(0);
        l_regularResult.getDataInto(l_bytes);
        return l_bytes;
    }

    @Override
    public void write(IDANode value) throws DAException {

        // Local condition first, then write condition, each tested with the proposed value; this
        // runs before the permission check, so a failing condition raises DAInvalidValueException
        // even for a user without write rights.
        if (m_context.getEvaluateConditions()) {
            evaluateCondition(m_localCondition, value, ERR_LOCAL_CONDITION_FAILED);
            evaluateCondition(m_writeCondition, value, ERR_WRITE_CONDITION_FAILED);
        }

        // Permissions are checked before serializing, so no bytes are built for a write that would
        // be refused.
        if (!hasWritePermissions()) {
            // No write permissions
            throw new DAAccessException();
        }

        ByteBuffer l_bytes = new ByteBuffer();

        // Serialization comes before the pool lookup, so a value of the wrong type is rejected
        // with DAInvalidTypeException even while disconnected.
        try {
            // write value: serialize value
            getContext().getSerializer().serialize(value, l_bytes, getVariableType().getType());
        } catch (SerializerException e) {
            throw new DAInvalidTypeException(e);
        }

        ITransactionPool l_transactionPool = getContext().getTransactionPool();
        if (l_transactionPool == null) {
            throw new DAConnectionException("Disconnected.");
        }

        // determine wait time out
        final int l_timeout;
        if (getContext().getTimeoutProvider() != null) {
            // The write timeout provider also receives the value, passed through the node
            // factory's unmodifiableNode.
            l_timeout = getContext().getTimeoutProvider().getWriteVariableTimeout(getDevice(), getName(),
                      getContext().getNodeFactory().unmodifiableNode(value), DEFAULT_TIMEOUT);
        } else {
            l_timeout = DEFAULT_TIMEOUT;
        }

        // do transaction
        final ITransaction l_transaction = l_transactionPool.getWriteVariablesTransaction(new ItemIdentifier[] {
                getVariableIdentifier()
        }, new ByteBuffer[] {
                l_bytes
        }, l_timeout, Util.needsLogin(getDevice(), getUserLevel()));
        // Whether the transaction needs a login is decided by Util.needsLogin from the device and
        // the level required to write.
        List<? extends TransactionResult> l_results = l_transaction.execute();

        // Same statistics rule as in readInternal, reported as WRITE, before the results are
        // checked.
        if(l_results.size()>0){
            synchronized(this) {
            for(VariableStatistics.Builder l_vsBuilder : m_variableStatisticBuilders) {
                l_vsBuilder.reportResult(VariableStatistics.Direction.WRITE, l_results.get(0));
                }
            }
        }

        // check for invalid transaction results
        if (!Util.isValid(l_results, 1)) {
            throw Util.buildException(l_results);
        }

        // Fires with the written value only after the results passed the check, and only if the
        // context asks for it.
        if(m_context.getFireValueChange()) {
            fireValueChanged(value);
        }
    }

    /**
     * Unlike write, the write condition is evaluated here with an empty map, and the local
     * condition and the context's evaluate-conditions flag play no part.
     */
    @Override
    public boolean isWritable() {

        //check local permission
        if (hasWritePermissions() ) {

            //if there are no conditions OR the conditions can be evaluated to true,
            //the write function can be called
            if(m_writeCondition == null ||
               m_writeCondition.evaluate(Collections.<String,IDANode> emptyMap())){
                return true;
            }
        }


        return false;
    }

    /**
     * Package-private; null disables the local condition check in write.
     */
    void setLocalCondition(final ISCLCondition localCondition) {
        m_localCondition = localCondition;
    }

    /**
     * Package-private; null disables the write condition in both write and isWritable.
     */
    void setWriteCondition(final ISCLCondition writeCondition) {
        m_writeCondition = writeCondition;

    }

    /**
     * The condition sees a one-entry map from this variable's name to the proposed value; a
     * failure for condition "C" yields a message such as "Write condition failed. (C)".
     */
    private void evaluateCondition(final ISCLCondition condition,
                                  final IDANode value,
                                  final String errorMessage) throws DAInvalidValueException {
        if (condition != null &&
            !condition.evaluate(Collections.singletonMap(getName(), value))) {

                final String l_message = errorMessage + " ("
                                   + condition.getName() + ")";
                throw new DAInvalidValueException(l_message);
        }
    }

    /**
     * Both rules must hold: the device's current level must compare at least equal to
     * getUserLevel, and the direction must be BIDIRECTIONAL; an OUTPUT variable fails both, as
     * getUserLevel reports READONLY for it.
     */
    private boolean hasWritePermissions() {

        //Only allow write, if user level is high enough
        // and variable is not READONLY
        final DAUserLevel l_currentDeviceUserLevel = getDevice().getUserLevel();
        // find out userlevel required to write to variable
        final DAUserLevel l_writeAccessRef = getUserLevel();

        boolean hasPermissions = l_currentDeviceUserLevel.compareTo(l_writeAccessRef) >= 0;

        hasPermissions &= IVariableType.RWDirection.BIDIRECTIONAL.equals(getVariableType().getRWDirection());

        return hasPermissions;
    }

    /**
     * Addresses the variable by its variable index, using the naming rules of getIdentifier.
     */
    ItemIdentifier getVariableIdentifier() {

        return getIdentifier(getVariableType().getVariableIndex());
    }


    private final IDeviceContext getContext() {
        return m_context; }

    final IVariableType getVariableType() {
        return m_variableType; }

    @Override
    public final DAUserLevel getVisibilityUserLevel() {
        // The view access reference of the type is mapped through DAUserLevel.fromInteger.
        return DAUserLevel.fromInteger(getVariableType().getViewAccessRef()); }

    @Override
    public final boolean isEventProvided() {
        return isEventProvided(getVariableType()); }

    /**
     * Any provideEvent value other than NO_EVENT counts as providing events.
     */
    private static boolean isEventProvided(final IVariableType variableType) {

        // Variables without provideEvent fire events with getFireValueChange(),
        // when they perform an own read of the variable.
        if (variableType.getProvideEvent() != IVariableType.EventType.NO_EVENT) {
            return true;
        }

        return false;
    }
    /* @see de.galrivio.sopas.device.api.IDAVariable#getUserLevel() */
    @Override
    public final DAUserLevel getUserLevel() {

        final IVariableType.RWDirection l_rwDirection = getVariableType().getRWDirection();

        // OUTPUT variables report READONLY whatever write access reference the type holds.
        if(l_rwDirection.equals(IVariableType.RWDirection.OUTPUT)) {
            return DAUserLevel.READONLY; }

        return DAUserLevel.fromInteger(getVariableType().getWriteAccessRef());
    }

    @Override
    public final IDADevice getDevice() {
        return m_device; }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ItemIdentifier getEventIdentifier() {
        // Same naming rules as getVariableIdentifier, but with the event index.
        return getIdentifier(getVariableType().getEventIndex());
    }

    /**
     * Builds a valid ItemIdentifier with given index and this variable as payload.
     * Uses communication name or variable name as payload.
     * 
     * @param index Index of element
     * @return Instance of ItemIdentifier containing the given elements
     */
    final ItemIdentifier getIdentifier(final int index) {

        String l_name = null;

        /*
         * If provided use the communication name for communication
         * with devices. In case the name is not provided
         * the variable name is used.
         */
        l_name = m_variableType.getCommunicationName();
        // The communication name wins; the variable name is used only when it is null.
        if (l_name == null) {
            l_name = m_variableType.getName();
        }
        // With neither name set the identifier carries the index alone, even an index of -1.
        if (l_name == null) {
            // variable cannot be addressed without name
            return ItemIdentifier.createInstance(index);

        }

        // index -1: no communication index, address by name only
        if (index == -1) {

            // Index -1 with a name gives a name-only identifier; for example index 5 and name "X"
            // instead reach the next line and give createInstance(5, "X").
            return ItemIdentifier.createInstance(l_name);

        }
        return ItemIdentifier.createInstance(index, l_name);
    }

    @Override
    public final boolean isReplayActive() {
        return false;
    }

    /**
     * Under the same lock as result reporting, each variable builder counts an event and each
     * event builder gets a System.nanoTime stamp; the value change is then fired outside the lock,
     * with no check of the context flag.
     */
    @Override
    public final void consumeRefreshValue(final IDANode value) {

        synchronized(this) {
            for(VariableStatistics.Builder l_vsBuilder : m_variableStatisticBuilders) {
                l_vsBuilder.reportEvent();
            }
            for(EventStatistics.Builder l_esBuilder : m_eventStatisticBuilders) {
                l_esBuilder.reportEvent(System.nanoTime());
            }
        }

        fireValueChanged(value); }

	/**
	 * These three flags are constants for this class and depend on no state.
	 */
	@Override
	public final boolean isConsistent() { return true; }

	@Override
	public final boolean isModified() { return false; }

	@Override
	public final boolean isSynchron() { return true; }

	@Override
    public final ITypeElement getTypeElement() {
        return getVariableType().getType(); }

    @Override
    public String getDefaultValue() {
        return getVariableType().getDefaultValue();
    }

    /**
     * Factory errors become an unchecked IllegalStateException because this method declares no
     * checked exception.
     */
    @Override
    public IDANode createValue() {
        try {
            IDANode l_ret;
            if (getVariableType().hasDefaultValue()) {
                l_ret = getContext().getNodeFactory().createNode(getTypeElement(),getVariableType().getDefaultValue());
            } else {
                l_ret = getContext().getNodeFactory().createNode(getTypeElement());
            }
            return l_ret;
        } catch (DAException ex) {
            throw new IllegalStateException("Can't create default value for variable "+getName(), ex);
        }
    }

    @Override
    public final String getName() {
        return getVariableType().getName(); }

    /**
     * Always true, whatever the connection state.
     */
    @Override
    public final boolean isAvailable() {
        return true;
    }


    /**
     * Package-private; a builder added later gets only reports made after it joins.
     */
    void addVariableStatisticsBuilder(final VariableStatistics.Builder builder) {
        m_variableStatisticBuilders.add(builder);
    }

    void addEventStatisticsBuilder(final EventStatistics.Builder builder) {
        m_eventStatisticBuilders.add(builder);
    }

    /**
     * Shares the lock with reporting, so the snapshot is not built while a report is in progress;
     * it covers only the local builders.
     */
    @Override
    public synchronized IVariableStatistics getStatistics() {
        return m_localVariableStatisticsBuilder.build(getName(), m_localEventStatisticsBuilder);
    }

    /**
     * Resets only the local builders; builders added from outside keep their counts.
     */
    @Override
    public synchronized void resetStatistics() {
        m_localVariableStatisticsBuilder.reset();
        if(m_localEventStatisticsBuilder != null){
            m_localEventStatisticsBuilder.reset();
        }
    }

    @Override
    public String toString() {
        return getName(); }
}
