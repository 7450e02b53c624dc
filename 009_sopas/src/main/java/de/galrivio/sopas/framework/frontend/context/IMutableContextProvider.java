/*
 * Context provider that lets callers register and remove listeners for changes of its context.
 */
package de.galrivio.sopas.framework.frontend.context;

public interface IMutableContextProvider extends IContextProvider
{
   public void addContextListener(IMutableContextListener listener);
   public void removeContextListener(IMutableContextListener listener);
}
