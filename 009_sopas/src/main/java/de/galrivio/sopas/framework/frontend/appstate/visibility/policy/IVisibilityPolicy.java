package de.galrivio.sopas.framework.frontend.appstate.visibility.policy;

/**
 * Interface for a policy of a {@link IVisibleComponent}.
 * A Policy contains the decsision if a component is visible or not.
 * 
 */
public interface IVisibilityPolicy
{
   /**
    * Initializes a policy.
    */
   void initialize();

   /**
    * Terminates a policy.
    */
   void terminate();
}
