package de.galrivio.sopas.framework.frontend.menu;

/**
 * This class contains the constants used to identify the existing menu structures.
 * 
 */
public final class MENU
{
   public static final String LEGACY_DEVICE_MENU = "LegacyDeviceMenu";
   public static final String EDIT_MENU = "EditMenu";
   public static final String DEVICE_MENU = "DeviceMenu";
   public static final String COMMUNICATION_MENU = "CommunicationMenu";
   public static final String CLOUD_MENU = "CloudMenu";
   public static final String VIEW_MENU = "ViewMenu";
   public static final String OPTIONS_MENU = "OptionsMenu";
   public static final String HELP_MENU = "HelpMenu";
   /**
    * Order of the main menu bar. Communication, cloud and options menus are not part of it.
    */
   private static final String [] MENU_BAR = { LEGACY_DEVICE_MENU, DEVICE_MENU, EDIT_MENU,  VIEW_MENU, HELP_MENU };
   public static final String TREE_POPUP = "TreePopupMenu";
   public static final String EDITELEMENT_POPUP = "EditElementPopupMenu";
   public static final String DEVICEGROUP_POPUP = "DeviceGroupPopupMenu";
   public static final String DEVICEPAGE_POPUP = "DevicePagePopupMenu";

   private MENU( )
   {
      super();
   }

   /**
    * Returns the main menu bar menu identifiers.
    * 
    * @return The menu bar menu identifiers.
    */
   public static String [] getMenus()
   {
      // A copy is returned so callers cannot reorder or replace the shared array.
      return MENU_BAR.clone();
   }


}
