/*
 * Turns parsed ToolBarInfo entries into toolbar components and later releases them.
 * createComponent builds a separator, a SopasButton around a ParsedActionHost, or a bean looked up
 * for the owning device. DAControl beans are initialized with a context adapter, and their
 * component is tagged with the control. That tag lets disposeToolBarComponent find the control and
 * terminate it.
 */
package de.galrivio.sopas.framework.frontend.toolbar;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.adapter.DAControlContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost;
import de.galrivio.sopas.device.integration.internal.menu.IInternalCommonContextAware;
import de.galrivio.sopas.device.integration.internal.menu.SopasButton;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Create and dispose JToolBar components
 *
 */
public class Util {

  private static final int SEPARATOR_WIDTH = 8;
  private static final int SEPARATOR_HEIGHT = 16;

  public static Component createComponent(ToolBarInfo toolBarInfo, InternalCommonContext commonContext) {
    IDeviceObject l_owner = commonContext.getDeviceObject();
    Component l_result = null;
    // Separator width is always 8. Height is 16 only under the Windows theme and 0 otherwise.
    if (toolBarInfo.isSeparator()) {
      if (DialogSupport.isWindowsThemeActive())
      {
        l_result = new JToolBar.Separator(new Dimension(SEPARATOR_WIDTH, SEPARATOR_HEIGHT));
      } else
      {
        l_result = new JToolBar.Separator(new Dimension(SEPARATOR_WIDTH, 0));
      }
      
    }
    // This is not an else-if, so an entry that is also an action replaces the separator built
    // above.
    if (toolBarInfo.isAction()) {
      ParsedActionHost l_actionHost = new ParsedActionHost(toolBarInfo);
      l_result = new SopasButton(l_actionHost);
    } else if (toolBarInfo.isBean()) {
      // A bean that is neither a DAControl nor a Component leaves the result null, and the caller
      // receives that null.
      Object l_bean = Resources.getBean(l_owner, toolBarInfo.getBeanKey());
      if (l_bean instanceof DAControl) {
        INamedValues l_arguments = FrontendResources.getArguments(l_owner, toolBarInfo.getBeanKey());
        InternalContext l_context = new InternalContext(commonContext, toolBarInfo, l_arguments);
        DAControlContextAdapter l_controlContext = new DAControlContextAdapter(l_context);
        ((DAControl) l_bean).initialize(l_controlContext);
        JComponent l_component = ((DAControl) l_bean).getComponent();
        // Stores the control on its component, so disposeToolBarComponent can later reach
        // DAControl.terminate from the component alone.
        l_component.putClientProperty("DAControlRef", l_bean);
        l_result = l_component;
      } else if (l_bean instanceof Component) {
        l_result = (Component) l_bean;
      }
    }
    // This runs after every branch, so any context-aware result gets the shared context, beans
    // included.
    if (l_result instanceof IInternalCommonContextAware) {
      ((IInternalCommonContextAware)l_result).initialize(commonContext);
    }
    return l_result;
  }

  public static void disposeToolBarComponent(Component component) {
    // A button is also a JComponent. For buttons only the Action is disposed, and the DAControlRef
    // property is never checked.
    if (component instanceof AbstractButton) {
      Action l_action = ((AbstractButton)component).getAction();
      disposeAction(l_action);
    }
    else if (component instanceof JComponent) {
      JComponent l_jComponent = (JComponent) component;
      DAControl l_daControl = (DAControl) l_jComponent.getClientProperty("DAControlRef");
      if (l_daControl != null) {
        l_daControl.terminate();
      }
    }
    // Context-aware components are terminated after their action or control, whichever branch ran.
    // A null component matches no test and nothing happens.
    if (component instanceof IInternalCommonContextAware) {
      ((IInternalCommonContextAware)component).terminate();
    }
  }
  
  /**
   * A null or plain Swing action fails both tests and is left alone.
   */
  private static void disposeAction(Action action) {
    if (action instanceof IInternalAction) {
      ((IInternalAction)action).terminate();
    }
    else if (action instanceof DAAction) {
      ((DAAction)action).terminate();
    }
  }

}
