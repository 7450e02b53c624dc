/*
 * Builds the hosted action from an IActionInfo description and the context's resources.
 * createAction first writes caption, help id, icon, accelerator, tooltip and selected state into
 * the host's fallbacks. It then resolves the bean named by the action key, wraps the result by
 * type, passes it to the decorator factory, or uses DummyAction when nothing was found.
 * initializeAction gives the action the menu context and an InternalContext carrying the parsed
 * arguments. terminateAction reverses this and drops the description.
 */
package de.galrivio.sopas.device.integration.internal.action.actionhost;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.device.integration.adapter.DAActionWrapper;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;
import de.galrivio.sopas.device.integration.internal.legacy.LegacyActionWrapper;
import de.galrivio.sopas.device.integration.internal.menu.ISopasMenuContextAware;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class contains all logic to handle a {@link IActionInfo} and its found Action implementation (legacy and
 * internal)
 */
public class ParsedActionHost extends
                              GenericActionHost {
   /** this class replaces an action which cannot be created */
   static class DummyAction extends InternalAction implements IVisibleComponent {

      private static final long serialVersionUID = -499114892702655198L;

      /**
       * Visibility policy taken from the default factory; it stays null when either the factory or
       * the policy is missing.
       */
      private IVisibilityPolicy  m_policy;

      @Override
      public void initialize(InternalContext context) {
         super.initialize(context);
         IPolicyFactory l_policyFactory = context.getCommonContext().getDefaultPolicyFactory();
         if (l_policyFactory != null) {
            m_policy = l_policyFactory.createPolicy(this);
            if (m_policy != null) {
               m_policy.initialize();
            }
         }
      }

      @Override
      public void terminate() {
         // Cleared after terminating, so a second terminate call does not end the policy again.
         if (m_policy != null) {
            m_policy.terminate();
            m_policy = null;
         }
         super.terminate();
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // not implemented
      }

      @Override
      public IVisibilityConstraints getVisibilityConstraints() {
         return getContext().getVisibilityConstraints();
      }

      /**
       * Not supported; the policy is taken from the factory in initialize(InternalContext)
       * instead.
       */
      @Override
      public void initialize(IPolicyFactory policyFactory) {
         throw new UnsupportedOperationException("legacy: not implemented!");
      }

   }

   /**
    * Read by createAction, initializeAction and getParsedAction, and set to null by
    * terminateAction, so these cannot run after termination.
    */
   private IActionInfo m_actionInfo;

   public ParsedActionHost(IActionInfo actionInfo) {
      m_actionInfo = actionInfo;
   }

   @Override
   protected Action createAction(InternalCommonContext context) {
      IInternalResources l_resources = context.getResources();
      // Runs before the action exists, so each value written here fires to listeners at once.
      configureDefaults(m_actionInfo, l_resources);

      // resolve action; the result may be no action at all
      Action l_resolvedAction = null;
      String l_actionKey = m_actionInfo.getActionKey();
      // Without an action key nothing is resolved, and a DummyAction is created below. A bean of
      // any other type is logged and treated as missing.
      if (l_actionKey != null) {
         Object l_bean = l_resources.getBean(l_actionKey);
         if (l_bean instanceof ParsedActionContainer) {
            // getParsedAction repeats the same lookup and returns the container, whose action is
            // then used.
            l_resolvedAction = getParsedAction(context).getAction();
         } else if (l_bean instanceof Action) {
            l_resolvedAction = (Action) l_bean;
         } else {
            // no action bean found!
            LOG.log(Level.SEVERE, "The Bean called {0} is not described as Action!", l_actionKey);
         }
      }
      // Returns null only when the input is null, which selects the dummy below.
      IInternalAction l_action = wrapIntoInternalAction(l_resolvedAction); // adapt legacy actions and set the
      // return value to 'null' if the
      // implementation could not be found

      // wrap action into the configured decorators
      IActionDecoratorFactory l_actionDecoratorFactory = context.getActionDecoratorFactory();
      // Decorators are applied to resolved actions only, never to the dummy.
      if (l_action != null) {
         if (l_actionDecoratorFactory != null) {
            l_action = l_actionDecoratorFactory.addDecorator(l_action);
         }
      } else {
         // action dummy container, if we do NOT have an action
         l_action = new DummyAction();
      }

      // Never null, so the host always has an inner action.
      return l_action;
   }

   @Override
   protected void initializeAction(Action action, InternalCommonContext context) {
      // The description string is built on every call, even when FINE logging is off.
      LOG.log(Level.FINE, toString(action));

      // The menu context must be set on the host before initialize for the action to receive it.
      if (action instanceof ISopasMenuContextAware) {
         ((ISopasMenuContextAware) action).setMenuContext(getMenuContext());
      }

      if (action instanceof IInternalAction) {
         // Repeats the bean lookup. A container that never had setArguments called passes null
         // arguments, while a missing container passes an empty set.
         ParsedActionContainer l_parsedAction = getParsedAction(context);
         INamedValues l_arguments;
         if (l_parsedAction != null) {
            l_arguments = l_parsedAction.getArguments();
         } else {
            // no parsed arguments available
            l_arguments = new NamedValues();
         }
         InternalContext l_internalContext = new InternalContext(context, m_actionInfo, l_arguments);
         ((IInternalAction) action).initialize(l_internalContext);
      }
   }

   @Override
   protected void terminateAction(Action action) {
      LOG.log(Level.FINE, toString(action));
      // GenericActionHost passes its own m_action here, so this is the same object as the
      // parameter.
      Action l_action = super.getAction();
      if (l_action instanceof IInternalAction) {
         ((IInternalAction) l_action).terminate();
      }
      // The menu context given in initializeAction is cleared again.
      if (l_action instanceof ISopasMenuContextAware) {
         ((ISopasMenuContextAware) l_action).setMenuContext(null);
      }
      m_actionInfo = null;
   }

   protected IInternalAction wrapIntoInternalAction(Action action) {
      // The order decides the wrapper: a DAAction that is also an IInternalAction gets
      // DAActionWrapper.
      if (action instanceof DAAction) {
         return new DAActionWrapper(action);
      }
      if (action instanceof IInternalAction) {
         return new InternalActionWrapper(action);
      }
      if (action != null) { // only if implementation is available
         return new LegacyActionWrapper(action);
      }
      return null; // return null to remember a missing action
   }

   /**
    * Each value is written only when both its key and the resource are found; missing entries
    * leave earlier fallbacks in place.
    */
   private void configureDefaults(IActionInfo actionInfo, IInternalResources resources) {
      String l_captionKey = actionInfo.getCaptionKey();
      if (l_captionKey != null) {
         String l_caption = resources.getText(l_captionKey);
         if (l_caption != null) {
            putValue(Action.NAME, l_caption);
         }
      }
      String l_helpId = actionInfo.getHelpId();
      if (l_helpId != null) {
         putValue("ETHelpIdKey", l_helpId);
      }
      String l_imageKey = actionInfo.getImageKey();
      if (l_imageKey != null) {
         Image l_image = resources.getImage(l_imageKey);
         if (l_image != null) {
            putValue(Action.SMALL_ICON, new ImageIcon(l_image));
         }
      }
      String l_keyStrokeKey = actionInfo.getKeyStrokeKey();
      if (l_keyStrokeKey != null) {
         KeyStroke l_keyStroke = resources.getKeyStroke(l_keyStrokeKey);
         if (l_keyStroke != null) {
            putValue(Action.ACCELERATOR_KEY, l_keyStroke);
         }
      }

      String l_toolTipKey = actionInfo.getToolTipKey();
      if (l_toolTipKey != null) {
         String l_toolTip = resources.getText(l_toolTipKey);
         // The key-stroke key is appended even when no KeyStroke was resolved for it; for example
         // the tooltip text Save with key ctrl S becomes "Save (CTRL+S)".
         if ((l_toolTip != null) && (l_keyStrokeKey != null)) {
            // show the key stroke with '+' instead of spaces
            if (l_keyStrokeKey.indexOf(" ") > 0) {
               l_keyStrokeKey = l_keyStrokeKey.replaceAll(" ", "+");
            }
            l_toolTip = new StringBuilder(l_toolTip).append(" (").append(l_keyStrokeKey.toUpperCase()).append(")")
                            .toString();
         }
         if (l_toolTip != null) {
            // Every ampersand is removed; for example "&Save" becomes "Save".
            putValue(Action.SHORT_DESCRIPTION, l_toolTip.replace("&", ""));
         }
      }
      Boolean l_selected = actionInfo.getSelected();
      if (l_selected != null) {
         putValue(Action.SELECTED_KEY, l_selected);
      }
   }

   /**
    * Unwraps InternalActionWrapper through its getAction so the log shows the wrapped action.
    * Other actions appear as their class name plus identity hash.
    */
   private static String toString(Action action) {
      Class<?> l_klazz = action.getClass();
      if (action instanceof InternalActionWrapper) {
         return toString(((InternalActionWrapper) action).getAction());
      }
      return new StringBuilder(l_klazz.getName()).append(" [").append(System.identityHashCode(action)).append("]")
             .toString();
   }

   /**
    * Returns null when there is no action key or the bean is not a ParsedActionContainer.
    */
   private final ParsedActionContainer getParsedAction(InternalCommonContext context) {
      String l_actionKey = m_actionInfo.getActionKey();
      if (l_actionKey != null) {
         Object l_bean = context.getResources().getBean(l_actionKey);
         if (l_bean instanceof ParsedActionContainer) {
            return (ParsedActionContainer) l_bean;
         }
      }
      return null;
   }

}
