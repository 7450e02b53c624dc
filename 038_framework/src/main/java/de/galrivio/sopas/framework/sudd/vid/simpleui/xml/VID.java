/*
 * Holds the element and attribute names matched by the SimpleUI handlers, spelled exactly as they
 * appear in the XML.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

/** The VID xml tag and attribute names as constants. */
class VID {

    public static final String NODE_SIMPLEUI = "SimpleUI";

    /**
     * The forced-SimpleUI flag is read from an attribute named useAtDeviceOpeningTime on the
     * SimpleUI tag, so the XML name differs from the constant's name.
     */
    public static final String ATTR_FORCE_SIMPLEUI = "useAtDeviceOpeningTime";
    public static final String NODE_ALWAYSOPENPAGES = "AlwaysOpenPages";

    public static final String NODE_GROUPFOLDINGBAR = "GroupFoldingBar";
    public static final String NODE_TASKHELP        = "TaskHelp";
    public static final String NODE_CONTEXTHELP     = "ContextHelp";

    public static final String ATTR_GROUPFOLDINGBARNAME = "GroupFoldingBarName";
    public static final String ATTR_DEVICEPAGENAME = "DevicePageName";
    public static final String ATTR_RESOURCEKEY    = "ResourceKey";
    public static final String ATTR_VISIBLE        = "Visible";
    public static final String ATTR_MINUSERLEVEL   = "ViewMinUserLevel";
}
