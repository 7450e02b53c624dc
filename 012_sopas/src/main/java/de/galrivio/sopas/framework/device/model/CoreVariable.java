/*
 * Holds one device variable's current value and state flags, and handles reads and writes for it.
 * A write first passes a writability gate built from the write condition and the user level. It is
 * then handed to the IVariableWriter, and only on success is it stored through setValue, which
 * stamps the time, resets the hash and notifies listeners with a copy. Reads return copies of the
 * stored node, while readAsBytes goes to the communicator when the device is online. The state
 * flags fire change events only when their value really changes.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.LazyNode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Defines the implementation of a device variable. In the CoreVariable is also the access to the physical device implemented.
 */
public class CoreVariable extends DAVariable implements ICoreVariable
{
    private static final Logger LOG = Logger.getLogger(CoreVariable.class.getName());
    
    /**
     * These flags are volatile, so a change made on one thread is visible to readers on other
     * threads without locking.
     */
    private volatile boolean m_modified;
    private volatile boolean m_synchron;
    private volatile boolean m_consistent;
    private volatile boolean m_isReplayed;
    private volatile boolean m_writableByWriteCondition;
    private volatile boolean m_writableByUserLevel;
    private volatile boolean m_writable;
    private long m_timeStamp;
    private long m_hashValue;

    private final IVariableType m_variableType;
    /**
     * Callback that does the actual write; write calls it before any local state changes.
     */
    private final IVariableWriter m_variableWriter;
    /**
     * Wraps this instance and is created last, after every other field has been set.
     */
    private final FileReadingVariableWrapper m_fileReadingWrapper;
    
    private final INodeFactory m_nodeFactory = new NodeFactory();

    private final IDANode m_defaultValue;
    private IDANode m_value;
    
    private ICoreDevice m_device;

    /**
     * Initializes a new instance of the {@link CoreVariable}-class with a variableType and a variableWriter.
     * @param variableType Description of a variable.
     * @param variableWriter Instance of {@link IVariableWriter}.
     * @param device The device owning this variable.
     */
    CoreVariable(IVariableType variableType, IVariableWriter variableWriter, ICoreDevice device)
    {
        this.m_variableType = variableType;
        this.m_variableWriter = variableWriter;
        
        this.m_hashValue = 0;
        this.m_consistent = true;
        this.m_modified = false;
        this.m_isReplayed = false;
        this.m_synchron = false;
        this.m_writable = false;
        m_writableByWriteCondition = true;
        
        // Runs before m_device is assigned, so it relies only on the passed device. Because
        // m_writable starts false and m_writableByWriteCondition starts true, it may already fire
        // a writable change during construction.
        updateCurrentUserLevel(device.getUserLevel());

        // The default node is built once and also serves as the starting value. Until the first
        // setValue, m_value and m_defaultValue are the same object.
        this.m_defaultValue = createValue();
        this.m_value = m_defaultValue;

        m_timeStamp = getCurrentTime();
        
        this.m_device = device;
        
        m_fileReadingWrapper = new FileReadingVariableWrapper(this);
    }
    
    @Override
    public IDAVariable getFileReadingWrapper()
    {
        return m_fileReadingWrapper;
    }

    @Override
    public IDANode read() throws DAException
    {
        // Returns a clone, so callers cannot change the stored node; getIDANode below hands out
        // the stored instance itself.
        return m_nodeFactory.cloneNode(m_value);
    }
    
    @Override
    public byte[] readAsBytes() throws DAException 
    {
        // While online, the bytes come from the device's variable of the same name through the
        // communicator, not from m_value.
        if(m_device.isOnline())
        {
            return m_device.getCommunicator().getSclDevice().getVariable(getName()).readAsBytes();
        }
        // While offline, only a LazyNode holds raw bytes; any other node type yields an empty
        // array rather than null.
        if(m_value instanceof LazyNode)
            return ((LazyNode)m_value).getRawBytes();
        else
            return new byte[0];
    }
    
    @Override
    public IDANode getIDANode()
    {
        return m_value;
    }

    @Override
    public void write(IDANode node) throws DAException
    {
        // A refused write is logged at INFO and returns normally, so the caller gets no exception
        // and the value stays unchanged.
        if (!isWritable())
        {
            StringBuilder sb = new StringBuilder("The variable '");
            sb.append(m_variableType.getName()).append("' is not writable.");
            LOG.log(Level.INFO, sb.toString());
            return;
        }

        // An equal value skips the writer, the timestamp and the modified flag.
        if (node.equals(m_value))
        {
            LOG.log(Level.FINE, "Value for variable ''{0}'' has not changed.", m_variableType.getName());
            return;
        }

        // The writer and the stored value both get this clone, so later changes to the caller's
        // node do not reach this variable.
        IDANode newNode = m_nodeFactory.cloneNode(node);

        // Invoke external API call. In this layer the action is the write callback.
        try
        {
            // If the writer throws, the method leaves before setValue, so the stored value,
            // timestamp and modified flag keep their old state.
            m_variableWriter.write(this, newNode);
        }
        catch (DAException e)
        {
            LOG.log(Level.WARNING, "Change of parameter {0} refused because of {1}", new Object[]
            { m_variableType.getName(), e.toString() });
            // DASRTException is turned into DAInvalidValueException carrying the device error
            // number. Any other DAException, DAInvalidValueException included, is passed on
            // unchanged.
            if (e instanceof DASRTException)
            {
                throw new DAInvalidValueException("Error writing value to device. The error number is " + ((DASRTException) e).getErrorNumber());
            }
            throw e;
        }

        // Stores the clone with the local clock as its timestamp, then marks the variable
        // modified; setModified fires only when the flag goes from false to true.
        setValue(newNode, getCurrentTime());
        setModified(true);
    }

    @Override
    public final IDANode createValue()
    {
        try
        {
            // When the type declares a default, the node is built from it; otherwise it is built
            // from the type alone. A DAException here becomes an IllegalStateException, which also
            // aborts the constructor.
            if (m_variableType.hasDefaultValue())
            {
                return m_nodeFactory.createNode(m_variableType.getType(), m_variableType.getDefaultValue());
            }
            return m_nodeFactory.createNode(m_variableType.getType());
        }
        catch (DAException e)
        {
            String message = new StringBuilder("The default value of the variable ").append(getName()).append(" cannot be created.").toString();
            LOG.log(Level.SEVERE, message);
            throw new IllegalStateException(message, e);
        }
    }

    @Override
    public final void setValue(IDANode node, long timestamp)
    {
        // Only logs a warning when the calling thread's name lacks the DeviceExecutor prefix; the
        // value is still set.
        if (!Thread.currentThread().getName().startsWith("DeviceExecutor: "))
        {
            LOG.warning("The value is not set in the DeviceModelExecutor thread!");
        }

        m_value = node;
        // A new value drops any stored hash; setHashValue ignores this when the type has no hash
        // sync.
        setHashValue(0L);
        m_timeStamp = timestamp;

        // Listeners get their own clone, while m_value keeps the node that was passed in.
        IDANode clone = m_nodeFactory.cloneNode(node);
        fireValueChanged(clone);
    }

    private long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    @Override
    public long getTimeStamp()
    {
        return m_timeStamp;
    }

    @Override
    public final IVariableType getVariableType()
    {
        return m_variableType;
    }

    @Override
    public ITypeElement getType()
    {
        return m_variableType.getType();
    }

    /**
     * Using the {@link NodeFactory} to create a clone of the DefaultValue.
     * @return A clone of the default value
     */
    IDANode getDefaultValue()
    {
        // Builds a new node from the stored default on each call, so callers may change the result
        // without affecting m_defaultValue.
        return m_nodeFactory.createNode(m_defaultValue);
    }

    @Override
    public boolean isEventProvided()
    {
        // Only UNRELIABLE_EVENT counts as event-provided; every other event type returns false.
        if (m_variableType.getProvideEvent() == IVariableType.EventType.UNRELIABLE_EVENT) return true;
        return false;
    }

    @Override
    public void addRefreshableListener(IDARefreshInstructionListener listener)
    {
        getRefreshCalculator().addRefreshInstructionListener(listener);
    }

    @Override
    public void removeRefreshableListener(IDARefreshInstructionListener listener)
    {
        getRefreshCalculator().removeRefreshInstructionListener(listener);
    }

    @Override
    public DARefreshInstruction getCurrentRefreshInstruction()
    {
        return getRefreshCalculator().getCurrentRefreshInstruction();
    }

    public List<IDARefreshInstructionListener> getRefreshListeners()
    {
        return getRefreshCalculator().getListeners();
    }

    @Override
    public final DAUserLevel getUserLevel()
    {
        // OUTPUT variables always report READONLY, whatever write access the type declares.
        if (m_variableType.getRWDirection() == IVariableType.RWDirection.OUTPUT)
        {
            return DAUserLevel.READONLY;
        }
        return DAUserLevel.fromInteger(m_variableType.getWriteAccessRef());
    }
    
    @Override
    public DAUserLevel getVisibilityUserLevel()
    {
        return DAUserLevel.fromInteger(m_variableType.getViewAccessRef());
    }

    @Override
    public final boolean isConsistent()
    {
        return m_consistent;
    }

    @Override
    public final void setConsistent(boolean consistent)
    {
        // Events fire only on a real change, so setting the same value again is silent. The
        // modified and replay flags follow the same pattern.
        if (m_consistent != consistent)
        {
            m_consistent = consistent;
            fireConsistentChanged(consistent);
        }
    }

    @Override
    public final boolean isModified()
    {
        return m_modified;
    }

    final void setModified(boolean modified)
    {
        if (m_modified != modified)
        {
            m_modified = modified;
            fireModifiedChanged(modified);
        }
    }

    @Override
    public final boolean isReplayActive()
    {
        return m_isReplayed;
    }

    @Override
    public final void setReplayActive(boolean replayed)
    {
        if (m_isReplayed != replayed)
        {
            m_isReplayed = replayed;
            fireReplayActiveChanged(replayed);
        }
    }

    @Override
    public final boolean isSynchron()
    {
        // Variables that are not sync-relevant always report synchron, and setSynchron leaves
        // their flag untouched.
        return m_variableType.isSyncRelevant() ? m_synchron : true;
    }

    @Override
    public final void setSynchron(boolean synchron)
    {
        if (m_variableType.isSyncRelevant() && m_synchron != synchron)
        {
            m_synchron = synchron;
            fireSynchronChanged(synchron);
        }
    }

    public final boolean isWritable()
    {
        return m_writable; 
    }
    
    @Override
    public void setWriteConditionState(boolean writable)
    {
        m_writableByWriteCondition = writable;
        updateWritable();
    }
    
    void updateCurrentUserLevel(DAUserLevel newUserLevel)
    {
        // The variable is writable by user level when its own level compares at most equal to the
        // new level. For example, a variable needing READONLY is allowed for any current level
        // that compares equal or higher.
        m_writableByUserLevel = getUserLevel().compareTo(newUserLevel) <= 0;
        updateWritable();
    }
    
    private void updateWritable()
    {
        // Both sources must allow writing, and the event fires only when the combined result
        // flips.
        boolean writable = m_writableByWriteCondition && m_writableByUserLevel;
        if (m_writable != writable)
        {
            m_writable = writable;
            fireWritableChanged(isWritable());
        }
    }
    
    @Override
    public final long getHashValue()
    {
        // Without hash sync, the hash always reads as 0 and setHashValue stores nothing.
        if (m_variableType.hasHashSync())
        {
            return m_hashValue;
        }
        return 0L;
    }

    @Override
    public final void setHashValue(long hashValue)
    {
        if (m_variableType.hasHashSync())
        {
            m_hashValue = hashValue;
        }
    }

    @Override
    public final String getName()
    {
        return m_variableType.getName();
    }

    @Override
    public String toString()
    {
        // Identifies the variable by its type's index and name, for example Variable[SVIdx=3,
        // Name=speed].
        return new StringBuilder("Variable[SVIdx=").append(m_variableType.getVariableIndex())
                .append(", Name=").append(m_variableType.getName()).append("]").toString();
    }
    
    @Override
    public String getFullName() {
    	return m_variableType.getFullName();
    }
    
    @Override
    public boolean isFile()
    {
        return false;
    }
}
