package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a condition.
 */
class CoreCondition extends DACondition implements ICoreCondition
{
    //---------------------------------------------------------------
    // class / interface fields
    //---------------------------------------------------------------

    /**
     * Condition type boolean.
     */
    private static final BasicTypeType BOOLEAN_TYPE = new BasicTypeType.Builder(new BooleanType.Builder().build()).build();
    
    /**
     * NodeFactory.
     */
    private static final NodeFactory NODE_FACTORY = new NodeFactory();
    
    private static final Logger LOG = Logger.getLogger(CoreCondition.class.getName());
    
    //---------------------------------------------------------------
    // member fields
    //---------------------------------------------------------------
    
    /** The conditiondescription belonging to this condition. */
    private final ConditionDescription m_conditionDescription;
    
    /** Collection of all variables, used by this condition. */
    private Collection< ? extends IDAVariable > m_usedVariables;
    
    /** The state of the condition. */
    private boolean m_state = false;

    /**
     * Its condition manager resolves the input conditions during evaluation.
     */
    private final ICoreDevice m_coreDevice;

    private Collection<String> m_usedVariableNames;
   
    //---------------------------------------------------------------
    // else
    //---------------------------------------------------------------
    
    /**
     * Constructor.
     * @param a_conditionDescription condition description
     * @param a_coreDevice device owning this condition
     */
    CoreCondition( ConditionDescription a_conditionDescription, ICoreDevice a_coreDevice )
    {
        m_conditionDescription = a_conditionDescription;
        m_coreDevice = a_coreDevice;
    }
    
    /**
     * Sets the variables used by this condition.
     * 
     * @param a_usedVariableList variables used by this condition
     */
    void initialize( Collection< ? extends IDAVariable > a_usedVariableList )
    {
        // The collection is kept by reference, so terminate empties the caller's collection. Until
        // this runs, every evaluation throws IllegalStateException.
        m_usedVariables = a_usedVariableList;
    }
    
    /**
     * Clears the variables used by this condition.
     */
    void terminate()
    {
        // Requires initialize to have run first. Afterwards the list is empty but not null, so
        // evaluation runs with no used variables instead of throwing.
        m_usedVariables.clear();
    }
    
    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#getName()
     */
    @Override
    public String getName()
    {
        return m_conditionDescription.getName();
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#getType()
     */
    @Override
    public ConditionDescription.Type getType()
    {
        return m_conditionDescription.getType();
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#getState()
     */
    @Override
    public boolean getState()
    {
        return m_state;
    }

    @Override
    public Collection< String > getEvaluationTargets()
    {
        return m_conditionDescription.getEvaluationTargets();
    }
    
    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#getUsedVariables()
     */
    @Override
    public Collection< String > getUsedVariables()
    {
       // Built once on the first call from the description's names and never rebuilt afterwards,
       // so later changes to the description are not reflected.
       if (m_usedVariableNames == null)
       {
          m_usedVariableNames = new ArrayList< String >();
          Collection< String > l_usedVariableFullNames = m_conditionDescription.getUsedVariables();
          for (String l_fullName : l_usedVariableFullNames)
          {
             // Keeps the part after the last dot, e.g. "Dev.Param.Speed" becomes "Speed". A name
             // without a dot stays whole, because lastIndexOf returns -1 and substring(0) is the
             // full string.
             m_usedVariableNames.add(l_fullName.substring(l_fullName.lastIndexOf(".")+1));
          }
       }
       return m_usedVariableNames;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#hasListenerChanged(boolean)
     */
    public void hasListenerChanged( boolean a_hasListener )
    {
    }

   
    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDACondition#evaluate(de.galrivio.sopas.device.api.IDAVariable, de.galrivio.sopas.device.api.IDANode)
     */
    @Override
    public boolean evaluate( IDAVariable a_var, IDANode a_value )
    {
        // Trial evaluation: the stored state stays unchanged and no state-change event fires.
        return evaluate( a_var, a_value, false );
    }
    
    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.device.model.api.ICoreCondition#evaluateAndUpdate()
     */
    @Override
    public boolean evaluateAndUpdate()
    {
        // Null for both arguments means every used variable is read from the device.
        return evaluate( null, null, true );
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.device.model.api.ICoreCondition#evaluateAndUpdate(de.galrivio.sopas.device.api.IDAVariable, de.galrivio.sopas.device.api.IDANode)
     */
    @Override
    public boolean evaluateAndUpdate( IDAVariable a_var, IDANode a_value )
    {
        return evaluate( a_var, a_value, true );
    }
    
    /**
     * Reads all used variables and evaluates the condition. If changeConditionState is enabled, the new state will be set.
     * 
     * @param changeConditionState If <code>true</code>, evaluation result will be set to the state.
     * @param a_var Variable to connect with a_value.
     * @param a_value Value to connect with a_var.
     * 
     * @return Result of evaluation
     * 
     * @throws IllegalStateException If condition is not initialized or a read operation of DAVariable failed.
     */
    private boolean evaluate( IDAVariable a_var, IDANode a_value, boolean changeConditionState )
    {
        // check condition state
        if ( m_usedVariables == null )
        {
            throw new IllegalStateException( "The condition is not initialized" );
        }
        
        // Keys are description variable names plus input condition names. A later put with the
        // same key replaces the earlier value.
        Map<String, IDANode> l_usedValues = new HashMap<String, IDANode>();
        
        /*
         * Read out the values of all involved variables
         */
        for( IDAVariable l_usedVar : m_usedVariables )
        {
            IDANode l_node = null;
            try
            {
            	String l_usedVariableName = l_usedVar.getName();
                // The substitute value is used only when both a_var and a_value are given and the
                // names match. Every other used variable is read from the device, so a
                // multi-variable condition mixes the proposed value with current values.
                if( ( a_var != null ) && ( a_value != null ) && ( l_usedVariableName.equals( a_var.getName() ) ) )
                {
                    l_node = a_value;
                }
                else
                {
                    l_node = l_usedVar.read();
                }

                String l_varNameFromConditionDescription = translate2VarNameFromConditionDescription( l_usedVariableName );
                
                l_usedValues.put( l_varNameFromConditionDescription, l_node );
                
            } catch( DAException e )
            {
                String l_message = new StringBuilder()
                        .append( "Evaluation of condition with name=" ).append( getName() )
                        .append( " cannot happen, because the used-variable with name=" )
                        .append( l_usedVar.getName() ).append( " could not be read." )
                        .toString();
                LOG.log( Level.SEVERE, l_message );
                // One unreadable variable aborts the whole evaluation, and the stored state is
                // left unchanged.
                throw new IllegalStateException( l_message, e );
            }
        }
        
        // Input conditions contribute their stored state, not a fresh evaluation, so that state
        // must already be current. They are added after the variables and replace a variable value
        // of the same name.
        for ( String l_inputCondition : m_conditionDescription.getEvaluator().getInputConditions() )
        {
            try
            {
                ICoreCondition l_condition = m_coreDevice.getConditionManager().getCondition( l_inputCondition );
                
                IDANode l_node = NODE_FACTORY.createNode( BOOLEAN_TYPE );
                l_node.setBoolean( l_condition.getState() );
                l_usedValues.put( l_condition.getName(), l_node );
            }
            catch ( DAException e )
            {
                String l_message = new StringBuilder()
                        .append( "Evaluation of condition with name=" ).append( getName() )
                        .append( " cannot happen, because the input-condition with name=" )
                        .append( l_inputCondition ).append( " could not be read." )
                        .toString();
                LOG.log( Level.SEVERE, l_message );
                throw new IllegalStateException( l_message, e );
            }
        }

        /*
         * Evaluate the condition with the given input variables and their values
         */
        boolean l_evalState = m_conditionDescription.getEvaluator().evaluate( l_usedValues );
        
        // The event fires only on a real change, after the new state is stored, so a listener
        // calling getState sees the new value.
        if ( changeConditionState && ( l_evalState != m_state ) )
        {
            m_state = l_evalState;
            fireStateChanged( l_evalState );
        }
        
        return l_evalState;
    }
    
    /**
     * Looks up the variable name which is used by the current condition.
     * <p /><p />
     * In case shortVarName could not be found, the given shortVarName will be returned.
     * 
     * @param shortVarName Name of variable as read from the DA API
     * 
     * @return Name of variable as used in the condition description (CID)
     */
    private String translate2VarNameFromConditionDescription( String shortVarName )
    {
        String l_descrptVarName;
        
        for (Iterator iterator = m_conditionDescription.getUsedVariables().iterator(); iterator
                .hasNext();)
        {
            l_descrptVarName = (String) iterator.next();

            // Requiring "." before the short name stops "Speed" from matching "MaxSpeed". The
            // first matching entry wins, e.g. "Dev.Speed" for "Speed".
            if ( l_descrptVarName.equals( shortVarName ) ||
                 l_descrptVarName.endsWith( "." + shortVarName ) )
            {
                return l_descrptVarName;
            }
        }
        
        // When no description entry matches, the value is stored under the short name.
        return shortVarName;
    }

    //---------------------------------------------------------------
    // else
    //---------------------------------------------------------------
    
    @Override
    public String toString()
    {
        return new StringBuilder()
            .append( "[Condition Name='" ).append( m_conditionDescription.getName() )
            .append( "' Type='" ).append( m_conditionDescription.getType() )
            .append( "']" )
            .toString();
    }
}
