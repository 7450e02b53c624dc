/*
 * Context provider that can additionally be given a parent context.
 */
package de.galrivio.sopas.framework.frontend.context;

public interface IContextAware extends IContextProvider
{
   public void setParentContext(IContext newParentContext);
}
