/*
 * Callback that receives the new context when an observed provider's context changes.
 */
package de.galrivio.sopas.framework.frontend.context;

public interface IMutableContextListener
{
   public void contextChanged(IContext newContext);
}
