package de.galrivio.sopas.framework.frontend.menu;

import de.galrivio.sopas.device.integration.internal.action.IActionInfo;

/**
 * IMenuInfo is the interface to different menu structures which are part of the menu bar.
 * 
 */
public interface IMenuInfo extends IActionInfo
{
   /**
    * If the MenuInfo has this type or does not have a type, it is interpreted as Menu
    */
   public static final int MENU = 0;
   /**
    * If the MenuInfo has this type, it is interpreted as MenuItem 
    */
   public static final int MENU_ITEM = 1;
   /**
    * If the MenuInfo has this type, it is interpreted as RadioItem
    */
   public static final int RADIO_ITEM = 2;
   /**
    * If the MenuInfo has this type, it is interpreted as ToggleItem
    */
   public static final int TOGGLE_ITEM = 3;
   /**
    * If the MenuInfo has this type, it is interpreted as a MenuSeparator
    */
   public static final int SEPARATOR = 4;
   
   
   /**
    * Gets the menu type of this info.
    * Can either be IMenuInfo.MENU, IMenuInfo.MENU_ITEM. IMenuInfo.RADIO_ITEM, IMenuInfo.TOGGLE_ITEM or IMenuInfo.SEPARATOR
    * 
    * @return the menu type.
    */
   int getType();
   
   /**
    * Returns the Group for Radio- and ToggleItems. Can be null
    * 
    * @return the group
    */
   String getGroup();
   
   /**
    * Returns the parent of this menu info if declared.
    * 
    * @return the parent, null if no parent was declared
    * 
    */
   IMenuInfo getParent();
   /**
    * Returns a set of submenus which this menu contains. This provides a tree-like structure
    * of menu definitions
    * 
    * @return the submenu array. An array of zero length has the menu no submenus.
    */
   IMenuInfo[] getSubMenus();
}
