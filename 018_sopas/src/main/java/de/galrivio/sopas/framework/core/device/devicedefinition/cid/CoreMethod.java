package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAMethod;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the default implementation of the initial methods delivered from the device definition.
 * A Method identity is given by an index and its string representation.
 */
public final class CoreMethod extends DAMethod implements ICoreMethod
{
    private static final Logger LOG = Logger.getLogger(CoreMethod.class.getName());

    private final Object m_thisMutex = new Object();
    private final INodeFactory m_nodeFactory = new NodeFactory();
    
    /** Contains the meta data of this item. */
    private final IMethodInType m_methodType;

    /** The method identifier of this item. */
    private final ItemIdentifier m_methodIdentifier;

    /** The user level of this method. */
    private final UserLevel m_userLevel;

    private IDANode m_defaultResult;
    
    /*
     * Immediate access variables, must be volatile
     */
    /** The availability of this method. */
    private volatile boolean m_available;

    /** The state of the initial core method. */
    private volatile DAMethodState m_state;

    /**
     * The strategy used to invoke this method.
     */
    private volatile IStrategyMethodCalling m_invokationStrategy;

    /**
     * The constructor of {@link CoreMethod}.
     * @param type The original type information of the method. It is gained from the device desription.
     * @param userLevel The user level needed to invoke this method.
     */
    CoreMethod( IMethodInType type, UserLevel userLevel)
    {
        m_methodType = type;
        m_userLevel = userLevel;
        m_methodIdentifier = ItemIdentifierFactory.safeCreate(m_methodType.getName(), m_methodType.getMethodIndex(), m_methodType.getCommunicationName());
        m_state = DAMethodState.NOT_RUNNING;
        
        try
        {
            // The default result is built once and wrapped unmodifiable so that every caller can
            // share it.
            if ( type.hasReturnValue() )
            {
                m_defaultResult = m_nodeFactory.unmodifiableNode( m_nodeFactory.createNode(type.getReturnValue().getStruct(), type.getReturnValue().getDefaultValue()) );
            }
            else
            {
                m_defaultResult = m_nodeFactory.createVoidNode();
            }
        }
        catch ( DAException e )
        {
            // Unlike createResult, a failure here only logs and falls back to a void node, so
            // construction never fails.
            LOG.log( Level.SEVERE, new StringBuilder("The default return value of method ").append(getName()).append(" is invalid.").toString() );
            // zero result
            m_defaultResult = m_nodeFactory.createVoidNode();
        }
        m_available = true;
        // no strategy set, core method
    }
    
    /**
     * Sets the method invokation strategy.
     */
    public void setInvokationStrategy(IStrategyMethodCalling strategy)
    {
        // A strategy must be set before invoke, because invoke calls it without a null check.
        m_invokationStrategy = strategy;
    }

    /**
     * Returns the current strategy used for method calls.
     */
    public IStrategyMethodCalling getInvokationStrategy()
    {
        return m_invokationStrategy;
    }

    /**
     * Access to the default return value of the method.
     * @return the default return node of this method
     */
    public IDANode getDefaultResult() {
      return m_defaultResult;
    }
    
    public IMethodInType getType()
    {
        return m_methodType;
    }

    public ItemIdentifier getMethodIdentifier()
    {
        return m_methodIdentifier;
    }

    /**
     * Answers whether this value is available.
     */
    public final boolean isAvailable()
    {
      synchronized (m_thisMutex) {
        return m_available;
      }  
    }

    /**
     * Sets whether this element is available.
     * @param available The availability of the method.
     */
    final void setAvailable(boolean available)
    {
      synchronized (m_thisMutex) {
        if ( m_available != available )
        {
          m_available = available;
          fireAvailableChanged(available);
        }
      }
    }

    public final DAUserLevel getUserLevel()
    {
        // The core level is converted through its integer value.
        return DAUserLevel.fromInteger(m_userLevel.intValue());
    }

    public final UserLevel getCoreUserLevel()
    {
        return m_userLevel;
    }

    /**
     * Creates an instance of the default arguments.
     * @return The argument Node.
     */
    public IDANode createArgs()
    {
        IDANode l_args;
        if ( m_methodType.hasParameter() )
        {
          try
          {
            l_args = m_nodeFactory.createNode(m_methodType.getParameter().getStruct(), m_methodType.getParameter().getDefaultValue());
          } catch (DAException e)
          {
            StringBuilder l_message = new StringBuilder("The default arguments of the method ")
              .append(getName())
              .append(" cannot be created.");
            
            LOG.log(Level.SEVERE, l_message.toString());
            
            throw new IllegalStateException(l_message.toString(), e);
          }
        }
        else
        {
          l_args = m_nodeFactory.createVoidNode();
        }
            
        return l_args;
    }

    /**
     * Creates an instance of the default result.
     * @return The result Node.
     */
    public IDANode createResult()
    {
        IDANode l_args;
        if ( m_methodType.hasReturnValue() )
        {
          try
          {
            l_args = m_nodeFactory.createNode(m_methodType.getReturnValue().getStruct(), m_methodType.getReturnValue().getDefaultValue());
          } catch (DAException e)
          {
            StringBuilder l_message = new StringBuilder("The default return value of the method ")
              .append(getName())
              .append(" cannot be created.");
            
            LOG.log(Level.SEVERE, l_message.toString());
            
            throw new IllegalStateException(l_message.toString(), e);
          }
        }
        else
        {
          l_args = m_nodeFactory.createVoidNode();
        }
            
        return l_args;
    }

    /**
     * The current method state. Indicates whether the method is currently being executed.
     */
    public DAMethodState getMethodState()
    {
        return m_state;
    }

    private void setMethodState( DAMethodState state )
    {
        // State listeners fire only when the state actually changes.
        if ( ! m_state.equals(state) )
        {
          m_state = state;
          fireStateChanged(state);
        }
    }

    /**
     * Starts the method.
     * Method is synchronized.
     * @param args The method parameter - may be void.
     * @return The result node, may be void.
     * @throws DAException If the method invokation fail.
     */
    public IDANode invoke(IDANode args) throws DAException
    {
        // The mutex is held for the whole call. Concurrent invocations of this method therefore
        // run one at a time, and setAvailable waits until the call returns.
        synchronized (m_thisMutex)
        {
          try
          {
            setMethodState(DAMethodState.RUNNING);
            // invoked the callback method, may return or throw DAException
            return getInvokationStrategy().callMethod(this, args);
          }
          catch ( NapiException e )
          {
              throw new DAException( e );
          }
          catch ( TypeCheckException e )
          {
              throw new DAInvalidTypeException( e );
          }
          finally
          {
            // Runs even when the call throws, so each invoke fires RUNNING followed by
            // NOT_RUNNING.
            setMethodState(DAMethodState.NOT_RUNNING);
          }
        }
    }

    /**
     * Does nothing: a running call continues until the strategy returns.
     */
    public void interrupt() throws DAException
    {
        // Interrupting is not supported.
    }

	public String getName()
	{
		return m_methodType.getName();
	}
}
