package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreConditionManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the Conditions und Evaluates them. 
 * It is also possible, to test whether the change of a parameter value makes all local and validity conditions fulfilled.
 */
class CoreConditionManager implements ICoreConditionManager
{
    //---------------------------------------------------------------
    // class / interface fields
    //---------------------------------------------------------------
    
   protected static final Logger LOG = Logger.getLogger( CoreConditionManager.class.getName() );
   
   //---------------------------------------------------------------
   // member fields
   //---------------------------------------------------------------
   
   /** The device whose conditions are managed. */
   private ICoreDevice m_coreDevice;

   /** Collection of managed conditions. */
   private Collection<ICoreCondition> m_conditions;
   
   /** Mapping of connected variables to their conditions. */
   private Map<IDAVariable,Set<ICoreCondition>> m_variableToConditions;
   
   /** Listener updating the dependent conditions when a used variable changes. */
   private DAVariableListener m_variableListener;
   
   //---------------------------------------------------------------
   // else
   //---------------------------------------------------------------

   /**
    * Initializes the condition manager.
    * 
    * @param conditions Conditions managed by the manager
    * @param coreDevice Device owning the conditions
    */
   void initialize(Collection<ICoreCondition> conditions,
		           ICoreDevice coreDevice)
   {
      LOG.log( Level.FINE, "Initializing ConditionManager" );

      m_coreDevice = coreDevice;
      m_conditions = conditions;
      
      // Keyed by variable, so a variable used by several conditions appears once and gets exactly
      // one listener below.
      m_variableToConditions = new HashMap<IDAVariable,Set<ICoreCondition>>();
      
      for (ICoreCondition l_condition : m_conditions) 
      {
         Collection<IDAVariable> l_usedVariables = new ArrayList<IDAVariable>();
    	  
         for (String l_varName : l_condition.getUsedVariables())
         {
            IDAVariable l_variable = m_coreDevice.getVariable( l_varName );
            // A name listed twice by one condition appears twice in this list, but the set below
            // records the condition only once.
            l_usedVariables.add( l_variable );
            
            Set<ICoreCondition> l_referringConditions = m_variableToConditions.get( l_variable );
            
            if ( l_referringConditions == null )
            {
            	l_referringConditions = new HashSet<ICoreCondition>();
            	m_variableToConditions.put( l_variable, l_referringConditions );
            }
            
            l_referringConditions.add( l_condition );
         }

         ((CoreCondition)l_condition).initialize( l_usedVariables );
      }
      
      // Conditions are initialized above before listeners are attached, because a change
      // notification evaluates them and throws IllegalStateException on an uninitialized
      // condition.
      m_variableListener = new DAVariableListener() {

         public void valueChanged(IDAVariable source, IDANode value)
         {
        	 try
                {
                   variableChanged((ICoreVariable)source, value);
                }
                catch ( DAException e )
                {
                    // The failure is only logged. Conditions after the failing one are not updated
                    // for this change.
                    LOG.log(Level.SEVERE, "Error updating the conditions of variable " + source.getName());
                }
         }
      };
      
      for ( IDAVariable l_variable : m_variableToConditions.keySet() )
      {
    	  l_variable.addVariableListener(m_variableListener);
      }
       
      // Runs after the listeners are attached, so a change arriving between setup and the first
      // evaluation is not lost.
      initialEvaluation();
   }
   
   /**
    * Evaluates all conditions and sets the consistency and write states of their evaluation targets.
    */
   private void initialEvaluation()
   {
	   ICoreVariable l_coreVar;
	   String l_simplifiedName;
	   
	   for( ICoreCondition l_c : m_conditions )
       {
	       // Unlike variableChanged, targets are set here even when the state did not change, so
	       // every target starts with a defined flag.
	       boolean l_evalResult = l_c.evaluateAndUpdate();
	       
               switch( l_c.getType() )
        {
        case LOCAL:
        case VALIDITY:
        	for( String l_targetName : l_c.getEvaluationTargets() )
                {
        		// Targets are looked up by the part after the last dot only.
        		l_simplifiedName = simplifyCIDItemName(l_targetName);
        		l_coreVar = (ICoreVariable) m_coreDevice.getVariable( l_simplifiedName );
        		l_coreVar.setConsistent( l_evalResult );
                }
                break;
                    
        case WRITE:
        	for( String l_targetName : l_c.getEvaluationTargets() )
        	{
        		l_simplifiedName = simplifyCIDItemName(l_targetName);
        		l_coreVar = (ICoreVariable) m_coreDevice.getVariable( l_simplifiedName );
        		l_coreVar.setWriteConditionState( l_evalResult );
        	}
        	break;
        	
        default:
        	break;
        	}
       }
   }

   /**
    * Terminates the condition manager.
    */
   void terminate()
   {
      LOG.log( Level.FINE, "Terminating ConditionManager" );
      
      // Listeners are removed first, so no callback reaches conditions that are being cleared.
      for(IDAVariable l_variable : m_variableToConditions.keySet())
      {
    	  l_variable.removeVariableListener(m_variableListener);
      }
      
      m_variableToConditions.clear();
      m_variableToConditions = null;
      
      for (ICoreCondition l_condition : m_conditions) 
      {
          ((CoreCondition)l_condition).terminate();
      }
      
      m_variableListener = null;
      // This is the collection passed to initialize, so the caller's collection is emptied too.
      m_conditions.clear();
      m_conditions = null;
   }
   
   /**
    * Tests whether the assignment of value 'a_newValue' to variable 'a_parameterFromDevice' 
    * would keep all validity and local conditions which are dependent on 'a_parameterFromDevice' fulfilled.
    * 
    * @param a_conditions conditions of each parameter
    * @param a_parameterFromDevice parameter whose change shall be checked
    * @param a_newValue new value of the parameter, whose changes shall be checked
    * 
    * @return <code>true</code> if all validity conditions are fulfilled
    * 
    * @throws DAInvalidValueException if a local condition is violated
    */
   private boolean testVariableChange(Collection<ICoreCondition> a_conditions,
		                              IDAVariable a_parameterFromDevice,
		         					  IDANode a_newValue)
		        					  throws DAInvalidValueException
   {
      boolean l_newConfigValid = true;

      for (ICoreCondition l_c : a_conditions)
      {
         switch (l_c.getType())
         {
            case LOCAL:
               
               // Trial evaluation with a_newValue in place of the variable's value. Stored states
               // are not touched.
               if (!l_c.evaluate(a_parameterFromDevice, a_newValue))
               {
                  // The first violated local condition ends the check, and later conditions are
                  // not evaluated.
                  throw new DAInvalidValueException( "ERR.TYPE_LOCAL_CONDITION_VIOLATED" );
               }
               
               break;
               
            case VALIDITY:
               
               // The non-short-circuit &= evaluates every validity condition even after one fails.
               // WRITE conditions do not affect the result.
               l_newConfigValid &= l_c.evaluate(a_parameterFromDevice, a_newValue);
               break;

            default:
               break;
         }
      }
      
      return l_newConfigValid;
   }
   
   /**
    * Retrieves all conditions which are influenced by the given variable.
    * 
    * @param a_variable Variable to check.
    * 
    * @return Collection of conditions which depend on the given variable.
    */
   private Collection< ICoreCondition > getDependentConditions( IDAVariable a_variable )
   {
      Collection< ICoreCondition > l_conditions = m_variableToConditions.get( a_variable );

      if ( l_conditions == null )
      {
    	 LOG.log( Level.FINER, "ConditionManager.LOG_NO_CONDITIONS_FOR_PARAMETER", a_variable.getName() );
    	 // Null rather than an empty collection marks a variable that no condition uses. Both
    	 // callers test for it.
    	 return null;
      }
      else
      {
    	  // A read-only view of the live set, not a copy.
    	  return Collections.unmodifiableCollection(l_conditions);
      }
   }
   
   //---------------------------------------------------------------
   // Interface implementation
   //---------------------------------------------------------------
   
   /*
    * (non-Javadoc)
    * @see de.galrivio.sopas.framework.device.model.api.ICoreConditionManager#validateVariableChanged(de.galrivio.sopas.framework.device.model.api.ICoreVariable, de.galrivio.sopas.device.api.IDANode)
    */
   @Override
   public synchronized boolean validateVariableChanged(ICoreVariable a_variable,
		   										       IDANode a_newValue)
		   										       throws DAInvalidValueException
   {
	  // A null variable counts as accepted.
	  if (a_variable == null) 
	  {
		  LOG.warning( "Variable is null !" );
		  return true;
	  }
	  
      Collection< ICoreCondition > l_depCond = getDependentConditions( a_variable );

      if ( l_depCond == null )
      {
    	  return true;
      }
      else
      {
    	  return testVariableChange(l_depCond, a_variable, a_newValue);
      }
   }
   
   /*
    * (non-Javadoc)
    * @see de.galrivio.sopas.framework.device.model.api.ICoreConditionManager#variableChanged(de.galrivio.sopas.framework.device.model.api.ICoreVariable, de.galrivio.sopas.device.api.IDANode)
    */
   @Override
   public synchronized void variableChanged(ICoreVariable a_variable,
		   									IDANode a_newValue)
		   									throws DAException
   {
      // Shares the instance lock with validateVariableChanged, so a trial check never interleaves
      // with a state update.
      Collection< ICoreCondition > l_depCond = getDependentConditions( a_variable );
      
      if ( l_depCond == null )
      {
    	  return;
      }
      
      if (LOG.isLoggable(Level.FINER))
      {
    	 LOG.finer( "Updating Conditions for Parameter " + a_variable.getName() );
      }

      for (ICoreCondition l_c : l_depCond)
      {
         // retrieve the fulfilled-state of the condition before setting its new state
         boolean l_stateBackup = l_c.getState();
         
         // evaluate the condition with its current input variables and their values
         boolean l_fulfilled = l_c.evaluateAndUpdate( a_variable, a_newValue );
            
         // skip further update if the condition state has not changed => "condition change actions" only if state has really changed
         if ( l_stateBackup == l_fulfilled )
         {
        	 continue;
         }
         
         switch( l_c.getType() )
         {
         case LOCAL:
         case VALIDITY:
        	for( String l_targetName : l_c.getEvaluationTargets() )
        	{
        		String l_simplifiedName = simplifyCIDItemName(l_targetName);
                ICoreVariable l_coreVar = (ICoreVariable) m_coreDevice.getVariable( l_simplifiedName );
                l_coreVar.setConsistent( l_fulfilled );
        	}
            break;
         
         case WRITE:
        	for( String l_targetName : l_c.getEvaluationTargets() )
           	{
        		String l_simplifiedName = simplifyCIDItemName(l_targetName);
        		ICoreVariable l_coreVar = (ICoreVariable) m_coreDevice.getVariable( l_simplifiedName );
           		l_coreVar.setWriteConditionState( l_fulfilled ); 
           	}
           	break;
         
           default:
        	   break;
         }
      }
   }
   
   /**
    * Removes the name space on an evaluation target name.
    * 
    * @param name Fully qualified name of an evaluation target.
    * 
    * @return Evaluation target name without namespace.
    */
   private static String simplifyCIDItemName(String name)
   {
	   // E.g. "Dev.Param.Speed" gives "Speed". A name without a dot is returned unchanged.
	   if ( name.indexOf(".") < 0 )
	   {
		   return name;
	   }
	   else
	   {
		   return name.substring( name.lastIndexOf(".") + 1 );
	   }
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.framework.device.model.api.ICoreConditionManager#getCondition(java.lang.String)
    */
   @Override
   public ICoreCondition getCondition(String a_inputCondition)
   {
      // Null or empty names never match. Otherwise a linear search returns the first condition
      // with exactly this name.
      if (a_inputCondition == null || a_inputCondition.isEmpty() )
      {
         return null;
      }
      
      for (ICoreCondition l_condition : m_conditions)
      {
         if (a_inputCondition.equals(l_condition.getName()))
         {
            return l_condition;
         }
      }
      
      return null;
   }


}
