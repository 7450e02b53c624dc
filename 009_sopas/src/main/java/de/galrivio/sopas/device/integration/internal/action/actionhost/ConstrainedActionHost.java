/*
 * Hosts an Action that the caller builds up front, together with a map of integer constraint
 * values. createAction hands back the action unchanged when it already implements IInternalAction
 * and otherwise wraps it in LegacyActionWrapper. initializeAction then gives internal actions a
 * context built from empty named values and a placeholder action info whose only non-null answer
 * is the constraint lookup. terminateAction ends internal actions, and other actions get no
 * lifecycle calls.
 */
package de.galrivio.sopas.device.integration.internal.action.actionhost;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.legacy.LegacyActionWrapper;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.Map;

import javax.swing.Action;

/**
 * Wrapper for the implementation of an arbitrary {@link Action}. The legacy action is expected to be created
 * manually (i.e. using the 'new MyAction()' approach).
 */
public class ConstrainedActionHost extends
			   GenericActionHost {
   /**
    * Placeholder for the action description, because no parsed description exists for a manually
    * created action. Every getter returns null except getConstraint, which reads the outer
    * constraint map.
    */
   class DummyActionInfo implements IActionInfo {
      @Override
      public String getActionKey() {
	 return null; // unnecessary
      }

      @Override
      public String getCaptionKey() {
	 return null; // unnecessary
      }

      public String getGroup() {
	 return null; // unnecessary
      }

      @Override
      public String getHelpId() {
	 return null; // unnecessary
      }

      @Override
      public String getImageKey() {
	 return null; // unnecessary
      }

      @Override
      public String getKeyStrokeKey() {
	 return null; // unnecessary
      }

      @Override
      public Boolean getSelected() {
	 return null; // unnecessary
      }

      @Override
      public String getToolTipKey() {
	 return null;
      }

      @Override
      public Object getConstraint(String constraintName) {
	 // Looks up by name, so a name absent from the map gives null; for example a map holding "a"
	 // to 3 answers getConstraint("a") with 3.
	 return m_constraints.get(constraintName);
      }
   }

   private final Action                m_action;

   private final Map<String, Integer>  m_constraints;

   /**
    * Both references are kept as given, so the map the caller passes is the one getConstraint
    * reads later.
    */
   public ConstrainedActionHost(Action action, Map<String, Integer> constraints) {
      m_action = action;
      m_constraints = constraints;
   }

   @Override
   protected Action createAction(InternalCommonContext context) {
      // action is created by the application
      if (m_action instanceof IInternalAction) {
	 return m_action;
      }
      // wrap legacy actions
      return new LegacyActionWrapper(m_action);
   }

   @Override
   protected void initializeAction(Action action, InternalCommonContext context) {
      // Only IInternalAction instances receive a context; any other action is left as it is.
      if (action instanceof IInternalAction) {
	 // A fresh, empty set of arguments is built on each call, since this host has no parsed
	 // arguments to pass.
	 INamedValues l_arguments = new NamedValues();
	 DummyActionInfo l_actionInfo = new DummyActionInfo();
	 InternalContext l_internalContext = new InternalContext(context, l_actionInfo, l_arguments);
	 ((IInternalAction) action).initialize(l_internalContext);
      }
   }

   @Override
   protected void terminateAction(Action action) {
      if (action instanceof IInternalAction) {
	 ((IInternalAction) action).terminate();
      }
   }
}
