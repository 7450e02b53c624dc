/*
 * Reads menu item attributes from a SAX Attributes object and turns each into a typed value
 * (String, Boolean or UserLevel) through a handler registered under the attribute name. The static
 * initializer fills the shared static maps once, at class initialization, so every public method
 * sees them already built; constraint handlers go into both the general map and the constraint
 * map. getAttribute resolves a single name, getConstraints evaluates every constraint handler
 * against one element, and getDefaultConstraints builds a cached map of the constraint defaults
 * once and hands out copies of it.
 */
package de.galrivio.sopas.framework.common.resources.menuparser;

import de.galrivio.sopas.framework.common.UserLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Data structure holding all the menu attributes that may appear in menu xml files. 
 *
 */
public final class MenuAttributes 
{
    /**
     * Every attribute name mapped to its handler; constraint handlers are also stored here, so
     * getAttribute can resolve them.
     */
    private static Map<String, AttributeHandler> ms_attributeMap;
    /**
     * Only the constraint handlers, stored as Object and cast back to AttributeHandler when read.
     */
    private static Map<String, Object> ms_constraintMap;
    /**
     * Lazily built cache of constraint defaults; it is filled on the first getDefaultConstraints
     * call and never rebuilt.
     */
    private static Map<String, Object> ms_defaultConstraints;
    
    /**
     * Sentinel default meaning the attribute is required; handlers test it by reference, so only
     * this instance marks a required attribute, while a null default just makes a missing
     * attribute yield null.
     */
    protected static final Object ERROR_VALUE = new Object();
    
    private abstract static class AttributeHandler
    {
        protected final String m_attributeName;
        protected final Object m_defaultValue;
        
        public AttributeHandler(String attributeName, Object defaultValue)
        {
            m_attributeName = attributeName;
            m_defaultValue = defaultValue;
        }
        
        /**
         * Returns the converted value, the default when the attribute is absent or unusable, or
         * throws when the default is ERROR_VALUE.
         */
        abstract Object getValue(Attributes attributes) throws InvalidMenuItemException;
        
        public String getAttributeName()
        {
            return m_attributeName;
        }
        
        public Object getDefaultValue()
        {
            return m_defaultValue;
        }
    }
    
    private static class StringHandler extends AttributeHandler
    {

        public StringHandler(String attributeName, Object defaultValue) 
        {
            super(attributeName, defaultValue);
        }

        public Object getValue(Attributes attributes) throws InvalidMenuItemException 
        {
            String l_value = attributes.getValue(m_attributeName);
            if(l_value == null){
                // Reference comparison with the sentinel; for IDENT a missing attribute throws,
                // while CAPTION yields "<empty menu caption>".
                if(m_defaultValue == ERROR_VALUE)
                {
                    throw new InvalidMenuItemException("The required attribute " + m_attributeName + " is missing");
                }else{
                    return m_defaultValue;
                }
            }else{
                return l_value;
            }
        }
        
    }
    
    private static class BooleanHandler extends AttributeHandler
    {

        public BooleanHandler(String attributeName, Object defaultValue) 
        {
            super(attributeName, defaultValue);
        }

        public Object getValue(Attributes attributes) throws InvalidMenuItemException 
        {
            String l_boolString = attributes.getValue(m_attributeName);
            Object l_bool = null;
            // Three outcomes, traced for ProjectRelated with default FALSE: "TRUE" gives
            // Boolean.TRUE, "yes" falls back to FALSE, and a missing attribute also gives FALSE.
            if(l_boolString == null){
                if(m_defaultValue == ERROR_VALUE)
                {
                    throw new InvalidMenuItemException("The required attribute " + m_attributeName + " is missing");
                }else{
                    l_bool = m_defaultValue;
                }
            }else{
                // Matching ignores case, so "True" and "FALSE" are accepted; any other text leaves
                // l_bool null.
                if(l_boolString.equalsIgnoreCase("true")){
                    l_bool = Boolean.TRUE;
                }else if(l_boolString.equalsIgnoreCase("false")){
                    l_bool = Boolean.FALSE;
                }
                // Still null here means the text was neither true nor false, which is treated like
                // a missing value only when a default exists.
                if(l_bool == null){
                    if(m_defaultValue == ERROR_VALUE)
                    {
                        throw new InvalidMenuItemException("The attribute " + m_attributeName + " specified an illegal Boolean value " + l_boolString);
                    }else{
                        l_bool = m_defaultValue;
                    }
                }
            }
            
            return l_bool;
        }
        
    }
    
    private static class UserLevelHandler extends  AttributeHandler
    {

        public UserLevelHandler(String attributeName, Object defaultValue) 
        {
            super(attributeName, defaultValue);
        }

        public Object getValue(Attributes attributes) throws InvalidMenuItemException 
        {
            String l_userLevelName = attributes.getValue(m_attributeName);
            Object l_userLevel = null;
            if(l_userLevelName == null){
                if(m_defaultValue == ERROR_VALUE)
                {
                    throw new InvalidMenuItemException("The required attribute " + m_attributeName + " is missing");
                }else{
                    l_userLevel = m_defaultValue;
                }
            }else{
                // The name is resolved by UserLevel.fromString; a null result counts as an unknown
                // level and is handled like a missing attribute.
                l_userLevel = UserLevel.fromString(l_userLevelName);
                if(l_userLevel == null){
                    if(m_defaultValue == ERROR_VALUE)
                    {
                        throw new InvalidMenuItemException("The attribute " + m_attributeName + " specified an invalid user level name " + l_userLevelName);
                    }else{
                        l_userLevel = m_defaultValue;
                    }
                }
            }
            
            return l_userLevel;
        }
        
    }

    public final static String IDENT = "Ident";
    public final static String CAPTION = "Caption";
    public final static String MENULOCATION = "MenuLocation";
    public final static String ACTION = "ActionName";
    public final static String KEYSTROKE = "KeyStroke";
    public final static String TOOLTIP = "ToolTip";
    public final static String HELPID = "HelpID";
    public final static String ICON = "Icon";
    public final static String IMAGE = "Image";
    public final static String SELECTEDIMAGE = "SelectedImage";
    public final static String SELECTED = "Selected";
    public final static String GROUP = "Group";
    
    public final static String MINUSERLEVEL = "minUserLevel";
    public final static String MAXUSERLEVEL = "maxUserLevel";
    public final static String CONDITIONNAME = "Condition";
    public final static String VISIBILITYCONDITION = "VisibilityCondition";
    public final static String PROJECTRELATED = "ProjectRelated";
    public final static String DEVICERELATED = "DeviceRelated";
    public final static String PAGENODERELATED = "PageNodeRelated";
    public final static String OPENNODEPAGERELATED = "OpenNodePageRelated";
    public final static String OPENDEVICEPAGESRELATED = "OpenDevicePagesRelated";
    
    /**
     * Holds only static members, so no instances are made.
     */
    private MenuAttributes()
    {
        
    }
    
    /**
     * Retrieves the contents of the specified attribute from the specified <tt>Attributes</tt> object.
     * 
     * @param attributeName The name of the attribute. Use one of the attribute name constants
     * in this class.
     * @param attributes The attributes in which to retrieve the attribute value.
     * @return The contents of the specified attribute.
     * @throws InvalidMenuItemException If a required attribute is missing or the attribute value is invalid.
     */
    public static Object getAttribute(String attributeName, Attributes attributes) throws InvalidMenuItemException 
    {
        // Every name constant declared above has a handler registered in the static initializer,
        // so using those constants always finds one.
        AttributeHandler l_handler = ms_attributeMap.get(attributeName);
        // An unregistered name is a programming error and gets an unchecked exception without a
        // message, rather than InvalidMenuItemException.
        if(l_handler == null){throw new RuntimeException();}
        return l_handler.getValue(attributes);
    }
    
    /**
     * Retrieves a <tt>Map&lt;String, Object&gt;</tt> containing the constraints (name, value) found in the
     * specified <tt>Attributes</tt>. Constraints that are not set for the menu item get their default value;
     * constraints whose value cannot be retrieved are not listed in the result map. 
     * 
     * @param attributes The attributes of the menu item.
     * @return A <tt>Map&lt;String, Object&gt;</tt> containing the available constraints (name,value).
     */
    public static Map<String, Object> getConstraints(Attributes attributes)
    {
        Map<String, Object> l_result = new HashMap<String, Object>();
        // A guard for the case where no constraint has been registered; the result is then an
        // empty map.
        if(ms_constraintMap == null) return l_result;
        // Iteration follows HashMap order, not the order in which constraints were registered.
        Iterator<String> l_iterator = ms_constraintMap.keySet().iterator();
        while(l_iterator.hasNext())
        {
            String l_attributeName = l_iterator.next();
            try {
                // Goes through getAttribute, which works because addConstraint also put each
                // constraint handler into the general attribute map.
                Object l_attributeValue = MenuAttributes.getAttribute(l_attributeName, attributes);
                // A constraint whose handler returns null, such as a missing Condition, is still
                // stored with a null value.
                l_result.put(l_attributeName, l_attributeValue);
            } catch (InvalidMenuItemException e) {
                //Constraints that cannot be retrieved are left out
            }   
        }
        return l_result;
    }
    
    /**
     * Retrieves a <tt>Map&lt;String, Object&gt;</tt> containing the default values for all the constraints.
     * Constraints without a default value are listed with <tt>null</tt>.
     * 
     * @return A <tt>Map&lt;String, Object&gt;</tt> containing the default constraints (name,value).
     */
    public static synchronized Map<String, Object> getDefaultConstraints()
    {
        if(ms_defaultConstraints == null)
        {
            ms_defaultConstraints = new HashMap<String, Object>();
            if(ms_constraintMap != null)
            {
                Iterator<String> l_iterator = ms_constraintMap.keySet().iterator();
                while(l_iterator.hasNext())
                {
                    String l_attributeName = l_iterator.next();
                    AttributeHandler l_handler = (AttributeHandler)ms_constraintMap.get(l_attributeName);
                    // Takes the handler's stored default directly, without reading any attributes;
                    // for Condition this is null, for minUserLevel it is UserLevel.DEFAULT.
                    Object l_defaultValue = l_handler.getDefaultValue();
                    ms_defaultConstraints.put(l_attributeName, l_defaultValue);
                }
            }
        }  
        // Returns a new map each time, so callers who change it do not alter the shared cache.
        return new HashMap<String, Object>(ms_defaultConstraints);
    }
    
    /**
     * Creates the map on first use, because the static initializer calls this before anything else
     * has built it; a second handler under the same name replaces the first.
     */
    private static void addHandler(AttributeHandler handler)
    {
        if(ms_attributeMap == null){
            ms_attributeMap = new HashMap<String, AttributeHandler>();
        }
        ms_attributeMap.put(handler.getAttributeName(), handler);
    }
    
    private static void addConstraint(AttributeHandler handler)
    {
        // Registering in the general map first lets getAttribute, and therefore getConstraints,
        // find every constraint by name.
        addHandler(handler);
        if(ms_constraintMap == null)
        {
            ms_constraintMap = new HashMap<String, Object>();
        }
        ms_constraintMap.put(handler.getAttributeName(), handler);
    }
    
    static{
        // Ident is the only attribute registered with ERROR_VALUE, so a missing Ident is the only
        // missing attribute that makes getAttribute throw.
        addHandler(new StringHandler(IDENT, ERROR_VALUE));
        addHandler(new StringHandler(CAPTION, "<empty menu caption>"));
        addHandler(new StringHandler(ICON, null));
        addHandler(new StringHandler(IMAGE, null));
        addHandler(new StringHandler(SELECTEDIMAGE, null));
        addHandler(new StringHandler(TOOLTIP, null));
        addHandler(new StringHandler("ActionName", null));
        addHandler(new StringHandler("KeyStroke", null));
        addHandler(new StringHandler("HelpID", null));
        addHandler(new StringHandler("MenuLocation", null));
        
        // User levels with no attribute default to the widest range, from UserLevel.DEFAULT up to
        // UserLevel.MAX.
        addConstraint(new UserLevelHandler(MAXUSERLEVEL, UserLevel.MAX));
        addConstraint(new UserLevelHandler(MINUSERLEVEL, UserLevel.DEFAULT));
        // The relation flags default to FALSE, so any value other than true or false, in any case,
        // also yields FALSE instead of an error.
        addConstraint(new BooleanHandler(PROJECTRELATED, Boolean.FALSE));
        addConstraint(new BooleanHandler(DEVICERELATED, Boolean.FALSE));
        addConstraint(new StringHandler(CONDITIONNAME, null));
        addConstraint(new StringHandler(VISIBILITYCONDITION, null));
        addConstraint(new BooleanHandler(PAGENODERELATED, Boolean.FALSE));
        addConstraint(new BooleanHandler(OPENNODEPAGERELATED, Boolean.FALSE));
        addConstraint(new BooleanHandler(OPENDEVICEPAGESRELATED, Boolean.FALSE));
        
        // Selected and Group are plain attributes, not constraints, so getConstraints and
        // getDefaultConstraints leave them out.
        addHandler(new BooleanHandler(SELECTED, Boolean.FALSE));
        addHandler(new StringHandler(GROUP, null));
    }
}
