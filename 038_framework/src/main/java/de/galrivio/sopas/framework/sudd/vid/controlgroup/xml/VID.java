/*
 * Element and attribute names matched by the control-group handlers; the NODE_ prefix marks
 * element names and the ATTR_ prefix marks attribute names.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

/** Constants from the VID schema. */
public class VID 
{
    /**
     * Values are compared as exact tag and attribute names, so their case must match the XML.
     */
    public static final String NODE_CONTROLGROUPDEFINITIONS = "ControlGroupDefinitions";
    public static final String NODE_CONTROLGROUP = "ControlGroup";
    public static final String ATTR_NAME = "Name";
    public static final String ATTR_LAYOUT = "Layout";
    public static final String ATTR_RESOURCES = "Resources";
    public static final String ATTR_IMAGE = "Image";
    
    public static final String NODE_LINEBREAK = "LineBreak";
    public static final String NODE_LINESEPARATOR = "LineSeparator";
    public static final String NODE_STATICTEXT = "StaticText";
    public static final String ATTR_TEXT = "Text";
    
    public static final String NODE_STANDARDCONTROL = "StandardControl";
}
