/*
 * Swing scroll pane that shows on-screen help for the component holding keyboard focus in a view
 * controller's main frame. A focus listener walks up from the focus owner to find help content.
 * Event-bus events carry a view controller and are acted on only when it matches the one given to
 * initialize. What appears follows a fixed priority: an explicit component, else a hint label,
 * else the default help, else the idle image. initialize must run before events or focus changes
 * arrive, and terminate undoes its registrations.
 */
package de.galrivio.sopas.framework.frontend.contexthelp;

import com.google.common.eventbus.Subscribe;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInEDT;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.ETTextBlock;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.frontend.interfaces.IOSHProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Context help component showing the onscreen help of every component that has focus.
 * <p>
 * A context page is shown without the default JScrollPane borders.
 * 
 */
public class ContextHelp extends JScrollPane
{
   /** Resource driver used by this class */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ContextHelp.class);

   /**
    * Painted centred whenever the viewport holds no view.
    */
   private static final Image IDLE_IMAGE = RES.getImage("idle.image");

   private static final Icon HINT_ICON = new ImageIcon(RES.getImage("hint.image"));

   /**
    * Size of the idle image, measured on the first empty paint and then shared by all instances.
    */
   private static Dimension ms_idleImageDim;

   private final FocusHandler m_focusHandler;

   /**
    * Fallback content shown when neither a component nor a hint is set; it may be null.
    */
   private Component m_defaultHelp;

   /**
    * Current hint label. Empty and component events clear it, so later fallbacks reach the default
    * help.
    */
   private JLabel m_hint;

   /**
    * Owner of this pane. Events naming any other view controller are ignored, and focus changes
    * count only inside its main frame.
    */
   private ViewController m_viewController;

   /**
    * Constructor
    */
   public ContextHelp()
   {
      m_focusHandler = new FocusHandler();
   }

   /**
    * Initialization of the context help. Set the {@link ViewController} for which the component is used
    * 
    * @param viewController related ViewController
    */
   public void initialize(ViewController viewController)
   {
      m_viewController = viewController;
      EventBus.register(this);
      // Removing the border and making the pane and viewport non-opaque lets the surrounding
      // background show through.
      setBorder(null);
      setOpaque(false);
      getViewport().setOpaque(false);
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", m_focusHandler);
   }

   /**
    * Terminates the context help component
    */
   public void terminate()
   {
      // The focus listener is removed first because it dereferences m_viewController, which is set
      // to null at the end.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", m_focusHandler);
      EventBus.unregister(this);
      m_viewController = null;
   }

   /**
    * Chooses the content: the given component, else the hint, else the default. If all three are
    * null, the viewport is emptied and the idle image appears.
    */
   private void internalSetContextHelp(Component comp)
   {
      Component l_comp = comp;

      if (l_comp == null)
      {
         l_comp = m_hint;
         if (l_comp == null)
         {
            l_comp = m_defaultHelp;
         }
      }
      // Content is made unfocusable, so clicking into the help cannot move keyboard focus and
      // start a new lookup for the help itself.
      makeUnfocusable(l_comp);
      setViewportView(l_comp);
   }

   @Subscribe
   @RunInEDT
   public void onSetEmpty(SetEmptyEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         // Dropping the hint makes the call below fall back to the default help, or to an empty
         // view.
         m_hint = null;
         internalSetContextHelp(null);
      }
   }

   @Subscribe
   @RunInEDT
   public void onSetHint(SetHintEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         // The hint text is wrapped in a centred label with the hint icon, a 3-pixel empty border
         // and a 12-point font.
         m_hint = new JLabel(evt.getHint(), HINT_ICON, SwingConstants.CENTER);
         m_hint.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
         m_hint.setFont(m_hint.getFont().deriveFont(12f));

         internalSetContextHelp(null);
      }
   }

   @Subscribe
   @RunInEDT
   public void onSetComponent(SetComponentEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         Component l_comp = evt.getComponent();

         // Children of a text block are made transparent to match the non-opaque pane.
         if (l_comp instanceof ETTextBlock)
         {
            ETTextBlock l_tb = (ETTextBlock) l_comp;
            for (Component c : l_tb.getComponents())
            {
               if (c instanceof JComponent)
               {
                  ((JComponent) c).setOpaque(false);
               }
            }
         }

         // The hint is cleared so that a later null lookup falls back to the default and not to a
         // stale hint.
         m_hint = null;
         internalSetContextHelp(l_comp);
      }
   }

   @Subscribe
   @RunInEDT
   public void onSetDefault(SetDefaultEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         m_defaultHelp = evt.getComponent();

         // A new default is shown at once only when nothing is displayed; otherwise it waits for
         // the next fallback.
         if (isEmpty())
         {
            internalSetContextHelp(m_defaultHelp);
         }
      }
   }

   @Subscribe
   @RunInEDT
   public void onSetVisible(SetVisibleEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         internalSetVisible(evt.isVisible());
      }
   }

   private void internalSetVisible(boolean bVisible)
   {
      // The layout is taken from the host's current view controller, not from m_viewController.
      ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
      final ILayout l_layout = l_vc.getLayout();
      if (bVisible)
      {
         // This check stops the pane from being added to the layout a second time while it is
         // already present.
         if (l_layout.containsInfoComponent(this) == false)
         {
            l_layout.addInfoComponent(RES.getString("title.text"), null, this, false);
         }
      }
      else
      {
         l_layout.removeInfoComponent(this);
      }
   }

   @Subscribe
   @RunInEDT
   public void onToggleVisible(ToggleVisibleEvent evt)
   {
      if (m_viewController == evt.getViewController())
      {
         // Inverts the state the controller reports, so a controller reporting visible leads to
         // removal from the layout.
         internalSetVisible(m_viewController.isContextHelpVisible() == false);
      }
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);

      if (isEmpty())
      {
         // The size is measured once. For example, a 100×60 image in a 300×200 pane is drawn at
         // (100, 70).
         if (ms_idleImageDim == null)
         {
            ms_idleImageDim = new Dimension(IDLE_IMAGE.getWidth(this), IDLE_IMAGE.getHeight(this));
         }
         g.drawImage(IDLE_IMAGE, (getWidth() - ms_idleImageDim.width) / 2, (getHeight() - ms_idleImageDim.height) / 2, this);
      }
   }

   private boolean isEmpty()
   {
      if (getViewport().getView() == null)
      {
         return true;
      }
      return false;
   }

   /**
    * Recurses through every nested container, so each descendant also becomes unfocusable.
    */
   private void makeUnfocusable(Component c)
   {
      if (c != null)
      {
         c.setFocusable(false);
         if (c instanceof Container)
         {
            Container l_cont = (Container) c;
            for (int i = 0; i < l_cont.getComponentCount(); i++)
            {
               makeUnfocusable(l_cont.getComponent(i));
            }
         }
      }
   }

   /**
    * Clears the context help.
    */
   public static final class SetEmptyEvent
   {
      private final ViewController m_viewController;

      public SetEmptyEvent(ViewController viewController)
      {
         m_viewController = viewController;
      }

      /**
       * Private accessors like this one stay reachable from the enclosing class, which is the only
       * code that reads event contents.
       */
      private ViewController getViewController()
      {
         return m_viewController;
      }
   }

   /**
    * Context help page representing the given text as a hint.
    */
   public static final class SetHintEvent
   {
      private final String m_strHint;
      private final ViewController m_viewController;

      public SetHintEvent(String strHint, ViewController viewController)
      {
         m_strHint = strHint;
         m_viewController = viewController;
      }

      private String getHint()
      {
         return m_strHint;
      }

      private ViewController getViewController()
      {
         return m_viewController;
      }
   }

   /**
    * Sets the context help to show the given component.
    */
   public static final class SetComponentEvent
   {
      private final Component m_component;
      private final ViewController m_viewController;

      /**
       * A null component acts like an empty event: the hint is cleared and the default help is
       * shown.
       */
      public SetComponentEvent(Component comp, ViewController viewController)
      {
         m_component = comp;
         m_viewController = viewController;
      }

      private Component getComponent()
      {
         return m_component;
      }

      private ViewController getViewController()
      {
         return m_viewController;
      }

   }

   /**
    * Sets the default component.
    * Default means a GUI component that is somehow related to the application and that is to be shown
    * whenever <i>no</i> other component is shown on the context help area.
    * The component to be set should not get any focus.
    */
   public static final class SetDefaultEvent
   {
      private final Component m_component;
      private final ViewController m_viewController;

      /**
       * With a null default, the pane shows the idle image whenever nothing else is set.
       */
      public SetDefaultEvent(Component comp, ViewController viewController)
      {
         m_component = comp;
         m_viewController = viewController;
      }

      private Component getComponent()
      {
         return m_component;
      }

      private ViewController getViewController()
      {
         return m_viewController;
      }
   }

   /**
    * Make the context help visible or invisible.
    * Has impact on the layout.
    */
   public static final class SetVisibleEvent
   {
      private final boolean m_bVisible;
      private final ViewController m_viewController;

      /**
       * true adds the pane to the current layout as an info component; false removes it.
       */
      public SetVisibleEvent(boolean bVisible, ViewController viewController)
      {
         m_bVisible = bVisible;
         m_viewController = viewController;
      }

      private boolean isVisible()
      {
         return m_bVisible;
      }

      private ViewController getViewController()
      {
         return m_viewController;
      }
   }

   /**
    * Toggles the visibility of the context help.
    */
   public static final class ToggleVisibleEvent
   {
      private final ViewController m_viewController;

      public ToggleVisibleEvent(ViewController viewController)
      {
         m_viewController = viewController;
      }

      private ViewController getViewController()
      {
         return m_viewController;
      }
   }

   /**
    * Turns focus-owner changes into help content found by walking the owner's ancestors.
    */
   private final class FocusHandler implements PropertyChangeListener
   {
      protected Component findOnScreenHelp(Component comp)
      {
         // for a tabbed pane, look at the content of the selected tab
         if (comp instanceof JTabbedPane)
         {
            // For a tabbed pane, the selected tab is searched. When that tab is a scroll pane, its
            // first child is taken as the viewport and the view inside it is used.
            comp = ((JTabbedPane) comp).getSelectedComponent();
            if (comp instanceof JScrollPane)
            {
               final JViewport p = (JViewport) ((JScrollPane) comp).getComponent(0);
               if (p.getComponentCount() != 0)
               {
                  comp = p.getComponent(0);
               }
            }
         }

         // At each ancestor, the checks run in a fixed order: device group info, then the
         // ContextHelp client property, then an on-screen help provider. The first hit wins;
         // otherwise the walk climbs to the parent and returns null at the top.
         while (comp != null)
         {
            if (comp instanceof DeviceGroup)
            {
               final DeviceGroup l_group = (DeviceGroup) comp;
               final List<?> l_groupInfo = l_group.getGroupInfo();
               if (l_groupInfo != null && l_groupInfo.size() > 0)
               {
                  final JComponent l_osh = (JComponent) l_groupInfo.get(0);
                  // A single-cell grid makes the group's help content fill the whole pane.
                  l_osh.setLayout(new GridLayout(1, 1));
                  return l_osh;
               }
            }

            if (comp instanceof JComponent)
            {
               final JComponent l_jComponent = (JComponent) comp;
               final Object l_osh = l_jComponent.getClientProperty("ContextHelp");
               if (l_osh != null)
               {
                  // Empty strings and values of other types are skipped, and the search moves on
                  // to the parent.
                  if (l_osh instanceof String && ((String) l_osh).isEmpty() == false)
                  {
                     return OnlineHelpSnippetManager.getInstance().createOnScrHelpWText((String) l_osh);
                  }
                  else if (l_osh instanceof Component)
                  {
                     return (Component) l_osh;
                  }
               }
            }

            if (comp instanceof IOSHProvider)
            {
               final Component l_osh = ((IOSHProvider) comp).getCurrentOSH();
               if (l_osh != null)
               {
                  return l_osh;
               }
            }

            comp = comp.getParent();
         }

         return null;
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         // A null new value means focus left its owner, and the current help is kept.
         if (evt.getNewValue() != null)
         {
            Component l_component = FocusManager.getCurrentManager().getFocusOwner();
            Component l_findOnScreenHelp = findOnScreenHelp(l_component);
            // Focus in other windows, such as dialogs, leaves the help unchanged. A null lookup
            // result inside the main frame falls back to the hint or the default.
            if (l_component != null && SwingUtilities.getWindowAncestor(l_component) == m_viewController.getMainFrame())
            {
               internalSetContextHelp(l_findOnScreenHelp);
            }
         }
      }
   }
}
