/*
 * Builds ready-to-use Swing actions for a device from an action description. createInternalAction
 * looks up a bean under the action key in the device object's frontend resources and wraps it
 * according to its type. It decorates the result if a decorator factory exists, and falls back to
 * a no-op DummyAction when nothing resolves. It then sets caption, help id, icon, accelerator and
 * tooltip, and finally initializes the action with a context carrying the arguments resolved for
 * the same key. Lookup failures are logged, not thrown, and disposeInternalAction terminates what
 * createInternalAction returned.
 */
package de.galrivio.sopas.device.integration.internal.util;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.device.integration.adapter.DAActionWrapper;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;
import de.galrivio.sopas.device.integration.internal.legacy.LegacyActionWrapper;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/** actions can come from different sources: e.g. external jar or internal */
public class ActionUtil {

    private static final Logger LOG = Logger.getLogger(ActionUtil.class.getName());

    /** a dummy action to never return <code>null</code> */
    static class DummyAction extends InternalAction implements IVisibleComponent {
        /**
         * Created in initialize from the common context's default policy factory; stays null when
         * there is no factory or it returns none, and is released in terminate.
         */
        private IVisibilityPolicy m_policy;

        @Override
        public void initialize(InternalContext context) {
            // The base initialization runs before the policy is created, since
            // getVisibilityConstraints below reads from getContext().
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
            // The policy is terminated and cleared before the base terminate, so a second
            // terminate call does not terminate it again.
            if (m_policy != null) {
                m_policy.terminate();
                m_policy = null;
            }
            super.terminate();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // empty implementation
        }

        /**
         * returns the VisibilityConstraints to be used by the default policy factory.
         */
        @Override
        public IVisibilityConstraints getVisibilityConstraints() {
            // reuse constraints as delivered by context.
            return getContext().getVisibilityConstraints();
        }

        @Override
        public void initialize(IPolicyFactory policyFactory) {
            // Policy setup for this action happens in initialize(InternalContext) instead, so this
            // overload is rejected.
            throw new UnsupportedOperationException("legacy: not implemented!");
        }

    }

    public static IInternalAction createInternalAction(IActionInfo actionInfo, InternalCommonContext commonContext) {
        // The device object is the owner for every resource lookup below: the bean, texts, icons,
        // keystrokes and arguments.
        Object l_owner = commonContext.getDeviceObject();

        Action l_resolvedAction = resolveAction(actionInfo, l_owner);

        // Null when no Action bean was found under the action key.
        IInternalAction l_action = wrapIntoInternalAction(l_resolvedAction);

        IActionDecoratorFactory l_actionDecoratorFactory = commonContext.getActionDecoratorFactory();
        // Only a resolved action gets a decorator; the dummy fallback stays undecorated.
        if (l_action != null) {
            if (l_actionDecoratorFactory != null) {
                l_action = l_actionDecoratorFactory.addDecorator(l_action);
            }
        } else {
            // default dummy action
            l_action = new DummyAction();
        }
        // Caption, icon and the other properties are applied to the dummy too, so a missing bean
        // still yields a labelled but inert action.
        configureAction(l_action, actionInfo, l_owner);

        if (l_action != null) {
            INamedValues l_arguments = resolveArguments(actionInfo, l_owner);

            InternalContext l_internalContext = new InternalContext(commonContext, actionInfo, l_arguments);
            // Initialization comes after configureAction, so the action's values are already set
            // when it receives its context.
            l_action.initialize(l_internalContext);
        }
        return l_action;
    }

    /**
     * Each property is written only when both its key and the resolved resource are non-null;
     * otherwise any existing value is kept.
     */
    private static void configureAction(IInternalAction action, IActionInfo actionInfo, Object owner) {
        String l_captionKey = actionInfo.getCaptionKey();
        if (l_captionKey != null) {
            String l_caption = FrontendResources.getText(owner, l_captionKey);
            if (l_caption != null) {
                action.putValue(Action.NAME, l_caption);
            }
        }

        String l_helpId = actionInfo.getHelpId();
        if (l_helpId != null) {
            action.putValue("ETHelpIdKey", l_helpId);
        }

        String l_imageKey = actionInfo.getImageKey();
        if (l_imageKey != null) {
            Icon l_image = FrontendResources.getIcon(owner, l_imageKey);
            if (l_image != null) {
                action.putValue(Action.SMALL_ICON, l_image);
            }
        }

        String l_keyStrokeKey = actionInfo.getKeyStrokeKey();
        if (l_keyStrokeKey != null) {
            KeyStroke l_keyStroke = resolveKeyStroke(l_keyStrokeKey, owner);
            if (l_keyStroke != null) {
                action.putValue(Action.ACCELERATOR_KEY, l_keyStroke);
            }
        }

        String l_toolTipKey = actionInfo.getToolTipKey();
        if (l_toolTipKey != null) {
            String l_toolTip = FrontendResources.getText(owner, l_toolTipKey);
            if (l_toolTip != null) {
                // Ampersands are stripped from the tooltip text, e.g. "Save &All" becomes "Save
                // All".
                action.putValue(Action.SHORT_DESCRIPTION, l_toolTip.replace("&", ""));
            }
        }
    }

    /**
     * The key is first parsed as a literal keystroke such as "ctrl S"; if that fails it is treated
     * as a resource key and the looked-up text is parsed instead. Null is returned, with a SEVERE
     * log, when neither yields a keystroke.
     */
    private static KeyStroke resolveKeyStroke(String keyStrokeKey, Object owner) {
        KeyStroke l_keyStroke = KeyStroke.getKeyStroke(keyStrokeKey);
        if (keyStrokeKey != null && l_keyStroke == null) {
            String l_resolvedKeyStrokeKey = FrontendResources.getText(owner, keyStrokeKey);
            if (l_resolvedKeyStrokeKey == null) {
                LOG.log(Level.SEVERE, "'" + keyStrokeKey + "' is not a valid KeyStroke");
                l_keyStroke = null;
            } else {
                l_keyStroke = KeyStroke.getKeyStroke(l_resolvedKeyStrokeKey);
                if (l_keyStroke == null) {
                    LOG.log(Level.SEVERE, "'" + keyStrokeKey + "' is not a valid KeyStroke");
                    l_keyStroke = null;
                }
            }
        }
        return l_keyStroke;
    }

    /**
     * Returns null after a warning when no arguments are defined under the action key.
     */
    private static INamedValues resolveArguments(IActionInfo actionInfo, Object owner) {
        INamedValues l_arguments = null;
        try {
            String l_actionKey = actionInfo.getActionKey();
            l_arguments = FrontendResources.getArguments(owner, l_actionKey);
        } catch (MissingResourceException e) {
            LOG.log(Level.WARNING, "The Action '" + actionInfo + "' is not defined!");
        }
        return l_arguments;
    }

    private static Action resolveAction(IActionInfo actionInfo, Object owner) {
        Action l_action = null;

        try {
            String l_actionKey = actionInfo.getActionKey();
            Object l_resolvedAction = FrontendResources.getBean(owner, l_actionKey);
            // A missing bean (null) also fails this check and is logged as not being an Action.
            if (l_resolvedAction instanceof Action) {
                l_action = (Action) l_resolvedAction;
            } else {
                LOG.log(Level.SEVERE, "The Bean '" + l_actionKey + "' is not an Action!");
            }
        } catch (MissingResourceException e) {
            LOG.log(Level.WARNING, "The Action '" + actionInfo + "' is not defined!");
        }

        return l_action;
    }

    /**
     * The DAAction test comes first, so an action that is also an IInternalAction gets the
     * DAActionWrapper; any other non-null action gets the legacy wrapper, and null stays null.
     */
    private static IInternalAction wrapIntoInternalAction(Action action) {
        if (action instanceof DAAction) {
            return new DAActionWrapper(action);
        } else if (action instanceof IInternalAction) {
            return new InternalActionWrapper(action);
        } else if (action != null) {
            return new LegacyActionWrapper(action);
        }
        return null;
    }

    /** sets properties on the Action that are not yet defined */
    public static void configureAction(Action action, Map<?, ?> properties) {
        // add Properties to the defaults.
        Iterator<?> i = properties.entrySet().iterator();
        // Only keys whose current value in the action is null are filled, e.g. properties {Name:
        // "Save"} leave an action already named "Open" unchanged. Keys must be Strings or the cast
        // below fails.
        while (i.hasNext()) {
            Map.Entry<?, ?> l_entry = (Map.Entry<?, ?>) i.next();
            String l_key = (String) l_entry.getKey();
            if (action.getValue(l_key) == null) {
                action.putValue(l_key, l_entry.getValue());
            }
        }
    }

    public static void disposeInternalAction(IInternalAction action) {
        // Counterpart to createInternalAction; for a DummyAction this also terminates its
        // visibility policy.
        action.terminate();
    }
}
