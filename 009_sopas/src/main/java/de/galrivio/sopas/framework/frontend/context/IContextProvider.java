/*
 * Contract for any object able to hand out its current context.
 */
package de.galrivio.sopas.framework.frontend.context;

public interface IContextProvider
{
   public IContext getContext();
}
