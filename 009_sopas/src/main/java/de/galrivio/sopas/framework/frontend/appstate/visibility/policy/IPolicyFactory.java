package de.galrivio.sopas.framework.frontend.appstate.visibility.policy;

import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;

/**
 * Interface for classes implementing a Policy-Factory
 * 
 */
public interface IPolicyFactory
{
   /**
    * Create a new policy for the given {@link IVisibleComponent}
    * 
    * @param component visible component using the policy
    * @return a policy for the component
    */
   IVisibilityPolicy createPolicy(IVisibleComponent component);
}
