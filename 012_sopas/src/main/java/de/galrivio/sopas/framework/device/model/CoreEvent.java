package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAEvent;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the IDAEvent interface. It is a generic class that
 * can be used for different types of events.<br>
 *
 * This class also contains functionality to handle replayed events.
 * <p>
 * The class stores the last received event value together with the
 * time of its reception and fires an event whenever a new value is set
 * through {@link #setEventValue(IDANode)}.
 */
public final class CoreEvent extends DAEvent implements ICoreEvent
{
    //---------------------------------------------------------------
    // class / interface fields
    //---------------------------------------------------------------
    
    private static final Logger LOG = Logger.getLogger( CoreEvent.class.getName() );

    //---------------------------------------------------------------
    // member fields
    //---------------------------------------------------------------
    
    /**
     * This field holds a member which can be used for locking
     * the member variables of this class.
     */
    private final Object m_thisMutex = new Object();
    
    /**
     * This field holds the currently valid event value.
     */
    private IDANode m_value;
    
    private final INodeFactory m_nodeFactory = new NodeFactory();

    private final IEventOutType m_eventType;

    /**
     * This field holds the implicit timestamp that tracks
     * the last update of the value
     * (in milliseconds since January 1, 1970).
     * 
     * @see #getTimeStamp()
     */
    private long m_timeStamp;
    
    /**
     * This variable holds the status for the observed replay mode.
     */
    private volatile boolean m_isReplayed;

    //---------------------------------------------------------------
    // else
    //---------------------------------------------------------------

    /**
     * Constructor.
     * 
     *@param type event out type
     */
    CoreEvent( IEventOutType type )
    {
    	this.m_eventType = type;
    	this.m_isReplayed = false;
    	this.m_value = null;
    	// Starts at construction time, so getTimeStamp has a defined value before the first event
    	// arrives.
    	this.m_timeStamp = getCurrentTime();
    }
    
    /**
     * This method returns the Event's type.
     * 
     * @return The associated event type.
     */
    @Override
    public ITypeElement getType()
    {
        return m_eventType.getParameter().getStruct();
    }

	@Override
	public final void setEventValue(IDANode a_node)
    {
    	if( LOG.isLoggable( Level.FINER ) )
    	{
    	    LOG.log( Level.FINER, "Received event data for {0}", getName() );
    	}
    	
    	// Value and timestamp are stored before listeners are notified, so a listener reading them
    	// sees this event.
    	m_value = a_node;
    	m_timeStamp = getCurrentTime();
    	fireEventReceived( m_value );
    }

	/**
     * This method returns the current time in milliseconds since
     * January 1, 1970, as a long.
         * 
     * @return This method returns the current time taken through 
     *         {@link System#currentTimeMillis()}
     */
	private long getCurrentTime()
    {
	    return System.currentTimeMillis();
    }
	
    /**
     * Returns the implicit timestamp that tracks the last update of the value.
     * Access with lock.
     * 
     * @return implicit timestamp
     * 
     * @see #m_timeStamp
     * @see #m_thisMutex
     */
	long getTimeStamp()
    {
        synchronized ( m_thisMutex )
        {
            return m_timeStamp;
        }
    }

    /**
     * This method returns the Event's name.
         * 
     * @return Event name
     */
	@Override
	public String getName()
    {
	    return m_eventType.getName();
    }

    public IDANode createValue()
    {
        // Every call returns a new node: the parameter's default value when one is defined, a
        // struct node without default otherwise, and a void node for an event without parameter.
        if( m_eventType.hasParameter() )
        {
            try
            {
                if( m_eventType.getParameter().hasDefaultValue() )
                {
                    return m_nodeFactory.createNode( m_eventType.getParameter().getStruct(), m_eventType.getParameter().getDefaultValue()  );
                }
                else
                {
                    return m_nodeFactory.createNode( m_eventType.getParameter().getStruct() );
                }
            }
            catch( DAException e )
            {
                String l_message = new StringBuilder()
                        .append( "The default value of the event " ).append( getName() )
                        .append( " cannot be created." )
                        .toString();
                LOG.log( Level.SEVERE, l_message );
                // A DAException is turned into an unchecked exception, so callers never handle
                // DAException here.
                throw new IllegalStateException( l_message, e );
            }
        }
        else
        {
            return m_nodeFactory.createVoidNode();
        }
    }

        /**
         * This method retrieves the currently valid "replay active"
         * state of the device.
         *
         * @return The current state of the device.
         */
	@Override
        public final boolean isReplayActive()
        {
            synchronized( m_thisMutex )
            {
                // The lock makes this read wait for a setReplayActive call that is in progress.
                return m_isReplayed;
            }
        }
        
        /**
         * This method sets the "replay active" state of the current
         * device. It is validated, thus a set of the state to the
         * current value does not perform a fireXXXX call.
         * 
         * @param a_isActive The new state of the device.
         */
        public final void setReplayActive( boolean a_isActive )
        {
            synchronized( m_thisMutex )
            {
                // Setting the current value again fires nothing. Listeners run while m_thisMutex
                // is held.
                if( m_isReplayed != a_isActive )
                {
                    m_isReplayed = a_isActive;
                    fireReplayActiveChanged( a_isActive );
                }
            }
        }
        
        /**
         * This method adds a listener that receives "refresh instruction"
         * events from this event. That is that every time the requested
         * "refresh rate" for the events changes it is signalled by this
         * listener.
         * 
         * @param a_listener The listener to register for changes.
         */
        @Override
        public void addRefreshableListener( IDARefreshInstructionListener a_listener )
        {
        	// Registration is delegated to the refresh calculator; this event keeps no listener
        	// list of its own.
        	getRefreshCalculator().addRefreshInstructionListener( a_listener );
        }
        
        /**
         * This method removes the given listener from its current
         * registration.
         * 
         * @param a_listener The listener to remove.
         */
        @Override
        public void removeRefreshableListener( IDARefreshInstructionListener a_listener )
        {
        	getRefreshCalculator().removeRefreshInstructionListener( a_listener );
        }

        /**
         * This method queries the current refresh rate instruction for
         * this event.
         * 
         * @return The new state of the event's request rate.
         */
        @Override
        public DARefreshInstruction getCurrentRefreshInstruction()
        {
            return getRefreshCalculator().getCurrentRefreshInstruction();
        }

        //---------------------------------------------------------------
        // toString
        //---------------------------------------------------------------

        @Override
        public String toString()
        {
            StringBuffer l_output = new StringBuffer();
            l_output.append( "CoreEvent[Index=" );
            l_output.append( m_eventType.getEventIndex() );
            l_output.append( ", Name=" );
            l_output.append( getName() );
            l_output.append( "]" );

            return l_output.toString();
        }
}
