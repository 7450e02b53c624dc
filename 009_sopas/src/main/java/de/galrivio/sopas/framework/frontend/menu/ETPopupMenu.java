package de.galrivio.sopas.framework.frontend.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.IInternalCommonContextAware;
import de.galrivio.sopas.device.integration.internal.menu.SopasPopupMenu;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupContextListenerSupport;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * ETPopupMenu is a popup menu class which is typically used exclusively to be shown as the
 * result of a right click mouse click operation.
 * 
 */
public class ETPopupMenu extends SopasPopupMenu implements IMutableContextProvider
{
   private JComponent[] m_extItems;
   private JSeparator m_extSeparator;
   private PopupContextListenerSupport m_listeners = new PopupContextListenerSupport();
   private IContext m_popupContext;

   /**
    * Default constructor.
    * 
    */
   public ETPopupMenu()
   {
   }

   /**
    * The device is taken only from an IDeviceContext; any other context gives a null device. The
    * context's root window becomes the container, so context must not be null.
    */
   public void initialize( final IContext context,
                           final IPolicyFactory newPolicyFactory,
                           final IActionDecoratorFactory actionDecoratorFactory)
   {
      IDeviceObject l_device = null;

      if (context instanceof IDeviceContext)
      {
         l_device = ((IDeviceContext)context).getDevice();
      }

      final Container l_container = context.getRootWindow();

      final InternalCommonContext l_actionContainerContext =
         new InternalCommonContext(l_container,
                                   l_device,
                                   newPolicyFactory,
                                   actionDecoratorFactory);

      super.initialize( l_actionContainerContext );

   }

   /**
    * Same as the context-based variant, but device and container are given directly.
    */
   public void initialize( final IDeviceObject device,
                           final Container container,
                           final IPolicyFactory newPolicyFactory,
                           final IActionDecoratorFactory actionDecoratorFactory)
   {
      final InternalCommonContext l_actionContainerContext =
         new InternalCommonContext(container,
                                   device,
                                   newPolicyFactory,
                                   actionDecoratorFactory);

      super.initialize( l_actionContainerContext );
   }

   /**
    * Replaces any earlier extended items: the old ones are terminated and removed first, then the
    * new ones are appended after a separator. The array is cloned so later changes to the caller's
    * array cannot alter which items are removed next time. Passing null only removes the current
    * items.
    */
   public void setExtendedItems( final JComponent[] items )
   {
      removeExtItems();
      if( items != null )
      {
         m_extItems = items.clone();
      }
      else
      {
         m_extItems = null;
      }
      addExtItems();
   }

   /**
    * This method is to add extended items.
    * 
    */
   private void addExtItems()
   {
      if( m_extItems != null )
      {
         // Only one separator exists at a time; removeExtItems clears it, so each call re-adds it
         // at the end, just before the new items.
         if( m_extSeparator == null )
         {
            m_extSeparator = new JSeparator( SwingConstants.HORIZONTAL );
            add( m_extSeparator );
         }
         for( int i=0; i<m_extItems.length; i++ )
         {
            add(m_extItems[i]);
            if( m_extItems[i] instanceof IInternalCommonContextAware )
            {
               final IInternalCommonContextAware l_contextAwareComponent =
                  (IInternalCommonContextAware)m_extItems[i];
               // Each context-aware item is initialized with this menu's common context.
               // removeExtItems terminates the same items, keeping initialize and terminate
               // paired.
               l_contextAwareComponent.initialize( getCommonContext() );
            }
         }
      }
   }

   /**
    * This method is to remove extended items.
    * 
    */
   private void removeExtItems()
   {
      if( m_extItems != null )
      {
         for( int i=0; i<m_extItems.length; i++ )
         {
            // Items are terminated before removal, mirroring the order in addExtItems.
            if( m_extItems[i] instanceof IInternalCommonContextAware )
            {
               final IInternalCommonContextAware l_contextAwareComponent =
                  (IInternalCommonContextAware)m_extItems[i];
               l_contextAwareComponent.terminate();
            }
            remove(m_extItems[i]);
         }
      }
      // The separator is removed even when there were no items, so setExtendedItems(null) leaves
      // none behind.
      if( m_extSeparator != null )
      {
         remove( m_extSeparator );
         m_extSeparator = null;
      }
   }

   /* (non-Javadoc)
    * @see de.galrivio.sopas.framework.frontend.context.IContextProvider#getContext()
    */
   public IContext getContext()
   {
      return m_popupContext;
   }

   /* (non-Javadoc)
    * @see de.galrivio.sopas.framework.frontend.context.IMutableContextProvider#addContextListener(de.galrivio.sopas.framework.frontend.context.IMutableContextListener)
    */
   public void addContextListener(final IMutableContextListener listener)
   {
      m_listeners.addPopupContextListener(listener);
   }

   /* (non-Javadoc)
    * @see de.galrivio.sopas.framework.frontend.context.IMutableContextProvider#removeContextListener(de.galrivio.sopas.framework.frontend.context.IMutableContextListener)
    */
   public void removeContextListener(final IMutableContextListener listener)
   {
      m_listeners.removePopupContextListener(listener);
   }

   /**
    * Sets the popup context the popup menu will apply to. This is a special context that is
    * only a copy of the 'normal' context and that is only provided to the menu items when the
    * popup menu is shown.
    * 
    * @param context The context to be set.
    * 
    * @see de.galrivio.sopas.framework.frontend.context.IContextProvider#getContext()
    */
   public void setContext(final IContext context)
   {
      // The field is set before listeners are told, so getContext called from a listener already
      // returns the new context.
      m_popupContext = context;
      m_listeners.firePopupContextChanged( m_popupContext );
   }

   /**
    * Display the popup menu for a given invoker using a context that is only valid
    * for this point in time.
    * 
    * @param popupContext The context the popup menu will use for the invocation.
    * @param invoker An swing component that uses the context to create the popup menu for.
    * @param x The point in x direction to show the popup menu.
    * @param y The point in y direction to show the popup menu.
    * @see javax.swing.JPopupMenu#show(Component, int, int)
    */
   public void show(final IContext popupContext, final Component invoker, final int x, final int y)
   {
      // The popup context is set and announced before showing, so items see it when the menu
      // becomes visible.
      setContext( popupContext );
      super.show(invoker, x, y);
   }

   /**
    * Checks whether at least one menu item of this popup menu is visible.
    * 
    * @return True, if at least one visible item, false otherwise.
    */
   public boolean hasVisibleItems()
   {
      boolean l_hasVisibleItems = false;

      final Component [] l_components = getComponents();
      // Stops at the first visible component; separators count too. An empty menu gives false.
      for( int i=0; !l_hasVisibleItems && i<l_components.length; i++)
      {
         if (l_components[i].isVisible())
         {
            l_hasVisibleItems = true;
         }
      }
      return l_hasVisibleItems;
   }

   @Override
   public void terminate()
   {
      super.terminate();
      // After terminate, addContextListener, removeContextListener, setContext and show throw
      // NullPointerException.
      m_listeners = null;
   }

}
