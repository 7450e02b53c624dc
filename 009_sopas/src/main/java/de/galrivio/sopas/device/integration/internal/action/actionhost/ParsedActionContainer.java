/*
 * Holds an action together with the named arguments meant for it, and offers them through
 * IArguments. Only arguments are kept: getResults always returns null.
 */
package de.galrivio.sopas.device.integration.internal.action.actionhost;

import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import javax.swing.Action;

public class ParsedActionContainer implements
                                   IArguments {
   private final Action       m_action;

   /**
    * Stays null until setArguments is called.
    */
   private INamedValues m_arguments;

   public ParsedActionContainer(Action action) {
      this.m_action = action;
   }

   public Action getAction() {
      return m_action;
   }

   @Override
   public INamedValues getArguments() {
      return m_arguments;
   }

   @Override
   public INamedValues getResults() {
      // only arguments are supported
      return null;
   }

   @Override
   public void setArguments(INamedValues arguments) {
      this.m_arguments = arguments;
   }

}
