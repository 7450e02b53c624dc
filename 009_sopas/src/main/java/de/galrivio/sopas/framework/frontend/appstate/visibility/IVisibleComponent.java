package de.galrivio.sopas.framework.frontend.appstate.visibility;

import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;

/**
 * Interface for components/menu information providers.
 * 
 */
public interface IVisibleComponent
{

   /**
    * Initializes the policy of the component.
    * 
    * @param policyFactory factory for generation of policies
    */
   void initialize(IPolicyFactory policyFactory);

   /**
    * Terminates the policy of the component.
    */
   void terminate();

   /**
    * Get visibility constraints of component.
    * 
    * @return an instance of {@link IVisibilityConstraints}
    */
   IVisibilityConstraints getVisibilityConstraints();

   /**
    * Method to set the visibility of a component.
    * 
    * @param enabled <code>true</code> for a visible component, <code>false</code> else
    */
   void setVisible(boolean enabled);

   /**
    * Method to set the state of a component to enabled.
    * 
    * @param enabled <code>true</code> for a enabled component, <code>false</code> for a disabled one
    */
   void setEnabled(boolean enabled);
}
