package de.galrivio.sopas.framework.frontend.menu;

import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenu;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenuItem;
import de.galrivio.sopas.framework.frontend.menu.items.ETRadioItem;
import de.galrivio.sopas.framework.frontend.menu.items.ETSeparator;
import de.galrivio.sopas.framework.frontend.menu.items.ETToggleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * MenuBuilder supports the building of menu and popup menu structures from menu info objects.
 * It creates ETMenu objects for menu infos and ETMenuItem objects for menu item infos.
 * 
 */
public class MenuBuilder
{
   private static final Logger LOG = Logger.getLogger(MenuBuilder.class.getName());
   
   /**
    * Default constructor. This is a helper class not intended for instantiation, but a set
    * of utility class helper methods. This constructor shouldn't be used.
    */
   private MenuBuilder()
   {
   }

   /**
    * This method builds a set of menu item objects based on the given menu info.
    * The root menu info itself is represented by the array of MenuItem objects which is
    * returned by this method.
    * The MenuBuilder can build ETMenuItems from ETMenus and creates
    * ETMenu objects for all sub menu infos contained within this menu info
    * 
    * 
    * @param menuInfo The menu info for which the menu items have to be built.
    * @return A MenuItem array.
    */
   public static JComponent [] buildMenuItems(final IMenuInfo menuInfo)
   {
      // Only the sub-menus become components; the root info itself yields none. Infos of unknown
      // type are dropped, so the result can be shorter than getSubMenus, and it is empty when
      // there are none.
      final List<JComponent> l_result = new ArrayList<JComponent>();
      final IMenuInfo [] l_subMenus = menuInfo.getSubMenus();

      for( int i=0; i < l_subMenus.length; i++ )
      {
         final JComponent l_newMenuItem = buildJMenuItem( l_subMenus[i] );
         if (l_newMenuItem != null)
         {
            l_result.add(l_newMenuItem);
         }
      }
      return l_result.toArray(new JComponent[0]);
   }

   /**
    * This methods takes as input an actioninfo and returns a JComponent.
    * 
    * The returned component can be an ETMenuItem, an ETMenu, a Separtor, a ToggleItem or a RadioItem
    * 
    * @param info the MenuInfo defining the JMenuItem to build
    * @return the built menu item
    */
   private static JComponent buildJMenuItem( final IMenuInfo info )
   {
      // A MENU_ITEM with children is built as a menu so its children stay reachable. A MENU is
      // built as a menu even without children.
      if (info.getType() == IMenuInfo.MENU ||
            (info.getType() == IMenuInfo.MENU_ITEM && info.getSubMenus().length > 0))
      {
         final ETMenu l_menu = new ETMenu(new ParsedActionHost( info ));
         final IMenuInfo [] l_subMenus = info.getSubMenus();

         for( int i=0; i < l_subMenus.length; i++ )
         {
            // Recursion depth follows the depth of the info tree; children of unknown type are
            // skipped without affecting their siblings.
            final JComponent l_newMenuItem = buildJMenuItem( l_subMenus[i] );
            if (l_newMenuItem != null)
            {
               l_menu.add( l_newMenuItem );
            }
         }
         return l_menu;
      }
      else
      {
         if (info.getType() == IMenuInfo.MENU_ITEM)
         {
            final ETMenuItem l_menuItem = new ETMenuItem(new ParsedActionHost( info ));
            return l_menuItem;
         }
         else if (info.getType() == IMenuInfo.RADIO_ITEM)
         {
            final ETRadioItem l_radioItem = new ETRadioItem(new ParsedActionHost( info ));
            // The group may be null for radio and toggle items.
            l_radioItem.setGroup(info.getGroup());
            return l_radioItem;
         }
         else if (info.getType() == IMenuInfo.TOGGLE_ITEM)
         {
            final ETToggleItem l_toggleItem = new ETToggleItem(new ParsedActionHost( info ));
            l_toggleItem.setGroup(info.getGroup());
            return l_toggleItem;
         }
         else if(info.getType() == IMenuInfo.SEPARATOR)
         {
            return new ETSeparator(new ParsedActionHost(info));
         }
         else
         {
            // Unknown type values are logged and dropped rather than thrown, so one bad entry does
            // not stop the rest of the menu.
            LOG.log(Level.WARNING, "Skipping illegal MenuInfo");
            return null;
         }
      }
   }

   /**
    * This method builds a menu based on the given menu info.
    * The MenuBuilder can convert MenuInfo objects to ETMenus
    * 
    * @param menuInfo The menu info for which the menu has to be built.
    * @return a concrete ETMenu based on the given menu info.
    */
   public static ETMenu buildETMenu( final IMenuInfo menuInfo )
   {
      // Unlike buildETPopupMenu, the root info also becomes this menu's own action host.
      final ETMenu l_menu = new ETMenu( new ParsedActionHost( menuInfo ) );
      final JComponent [] l_components = buildMenuItems( menuInfo );

      for( int i=0; i < l_components.length; i++ )
      {
         l_menu.add( l_components[i] );
      }
      return l_menu;
   }

   /**
    * This method builds a popup menu based on the given menu info.
    * 
    * @param menuInfo The menu info for which the popup menu has to be built.
    * @return a concrete ETPopup based on the given menu info.
    */
   public static ETPopupMenu buildETPopupMenu( final IMenuInfo menuInfo )
   {
      // The root info is used only for its sub-menus. The popup comes back uninitialized, so the
      // caller must call one of its initialize methods.
      final ETPopupMenu l_menu = new ETPopupMenu();
      final JComponent [] l_components = buildMenuItems( menuInfo );

      for( int i=0; i < l_components.length; i++ )
      {
         l_menu.add( l_components[i] );
      }
      return l_menu;
   }

}
