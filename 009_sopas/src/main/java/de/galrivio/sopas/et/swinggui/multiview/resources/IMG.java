/*
 * Defines string keys for icons and images as constants whose values repeat their own identifiers;
 * for example, IMG_UNDO holds "IMG_UNDO". The class has no methods or state. Callers use a key
 * through its constant, so a misspelt identifier fails at compile time, where a misspelt literal
 * would compile.
 */
package de.galrivio.sopas.et.swinggui.multiview.resources;

/**
 * This class simply contains String names of icons/images.
 */
public class IMG {

    /**
     * Renaming a constant alone leaves its key value unchanged, but editing the string changes the
     * key that every user of the constant passes on.
     */
    public final static String IMG_UNDO = "IMG_UNDO";
    public final static String IMG_REDO = "IMG_REDO";
    
    public final static String ADD ="ADD";
    public final static String REMOVE = "REMOVE";
    public final static String WARNING_BIG = "WARNING_BIG";
    
    public final static String APP_ICON = "APP_ICON";
    public final static String COMPARATOR_DIFFERENT_TYPES = "COMPARATOR_DIFFERENT_TYPES";
    public final static String COMPARATOR_SPACER = "COMPARATOR_SPACER";
    /**
     * The five CSMETER keys are FULL, HIGH, LOW, MEDIUM and NONE, declared here in alphabetical
     * order.
     */
    public final static String CSMETER_FULL = "CSMETER_FULL";
    public final static String CSMETER_HIGH = "CSMETER_HIGH";
    public final static String CSMETER_LOW = "CSMETER_LOW";
    public final static String CSMETER_MEDIUM = "CSMETER_MEDIUM";
    public final static String CSMETER_NONE = "CSMETER_NONE";
    public final static String IMG_HELP = "IMG_HELP";
    public final static String IMG_NEW = "IMG_NEW";
    public final static String IMG_OPEN = "IMG_OPEN";
    public final static String IMG_PRINT = "IMG_PRINT";
    public final static String IMG_SAVE = "IMG_SAVE";
    public final static String IMG_SAVEALL = "IMG_SAVEALL";
    /**
     * Five LED keys: four colours (blue, green, red, yellow) and LED_OFF.
     */
    public final static String LED_BLUE = "LED_BLUE";
    public final static String LED_GREEN = "LED_GREEN";
    public final static String LED_OFF = "LED_OFF";
    public final static String LED_RED = "LED_RED";
    public final static String LED_YELLOW = "LED_YELLOW";
    /**
     * Four LOG keys, ERROR, GOOD, NORMAL and WARNING, also declared in alphabetical order.
     */
    public final static String LOG_ERROR = "LOG_ERROR";
    public final static String LOG_GOOD = "LOG_GOOD";
    public final static String LOG_NORMAL = "LOG_NORMAL";
    public final static String LOG_WARNING = "LOG_WARNING";
    public final static String TOOL_SQUARE = "TOOL_SQUARE";
    
    public final static String USER = "USER";
    public final static String DEVICE = "DEVICE";
    public final static String DEVICE_LOCKED = "DEVICE_LOCKED";
    public final static String OFFLINE = "OFFLINE";
    public final static String ONLINE ="ONLINE";
    public final static String CHECKING ="CHECKING";
    
    /**
     * Two pairs of keys: SYNCHRONIZED with NOTSYNCHRONIZED, and IMMEDIATELY with ONDEMAND.
     */
    public final static String SYNCHRONIZED ="SYNCHRONIZED";
    public final static String NOTSYNCHRONIZED ="NOTSYNCHRONIZED";
    public final static String IMMEDIATELY ="IMMEDIATELY";
    public final static String ONDEMAND ="ONDEMAND";
    
    public final static String PARAMETER ="PARAMETER";
    
    /**
     * Five keys share the TOOL_DEVCAT prefix, each value carrying that prefix as its identifier
     * does.
     */
    public final static String TOOL_DEVCAT_DEVICE_FOLDER = "TOOL_DEVCAT_DEVICE_FOLDER";
    public final static String TOOL_DEVCAT_DEVICE = "TOOL_DEVCAT_DEVICE";
    public final static String TOOL_DEVCAT_DEVICE_WARNING = "TOOL_DEVCAT_DEVICE_WARNING";
    public final static String TOOL_DEVCAT_UPDATES_AVAILABLE = "TOOL_DEVCAT_UPDATES_AVAILABLE";
    public final static String TOOL_DEVCAT_DEVICE_INSTALLED = "TOOL_DEVCAT_DEVICE_INSTALLED";

    /**
     * Five MENU_LAYOUTICON keys, followed by MENU_SPACER, which has no such prefix.
     */
    public final static String MENU_LAYOUTICON_HORIZONTALSPLIT = "MENU_LAYOUTICON_HORIZONTALSPLIT";
    public final static String MENU_LAYOUTICON_ROTATEDT = "MENU_LAYOUTICON_ROTATEDT";
    public final static String MENU_LAYOUTICON_SINGLEVIEW = "MENU_LAYOUTICON_SINGLEVIEW";
    public final static String MENU_LAYOUTICON_T = "MENU_LAYOUTICON_T";
    public final static String MENU_LAYOUTICON_VERTICALSPLIT = "MENU_LAYOUTICON_VERTICALSPLIT";
    public final static String MENU_SPACER = "MENU_SPACER";

    
    public final static String PROJECTTREE_OFFLINE =  "PROJECTTREE_OFFLINE";
    public final static String PROJECTTREE_ONLINE =  "PROJECTTREE_ONLINE";
    
    public final static String SQUARE = "SQUARE";
    
    /**
     * Eight REPLAY keys: seek to beginning, reverse play, stop, play, eject, single step back and
     * forward, and open configuration.
     */
    public final static String REPLAY_SEEK_TO_BEGINNING = "REPLAY_SEEK_TO_BEGINNING";
    public final static String REPLAY_REVERSE_PLAY = "REPLAY_REVERSE_PLAY";
    public final static String REPLAY_STOP = "REPLAY_STOP";
    public final static String REPLAY_PLAY = "REPLAY_PLAY";
    public final static String REPLAY_EJECT = "REPLAY_EJECT";
    public final static String REPLAY_SINGLESTEP_BACK = "REPLAY_SINGLESTEP_BACK";
    public final static String REPLAY_SINGLESTEP_FORWARD = "REPLAY_SINGLESTEP_FORWARD";
    public final static String REPLAY_OPEN_CONFIGURATION = "REPLAY_OPEN_CONFIGURATION";
    
    public final static String STARTUP_SCREEN_BACKGROUND = "STARTUP_SCREEN_BACKGROUND";
}
