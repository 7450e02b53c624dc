/*
 * Element and attribute names of the group folding bar XML, shared by the handlers in this package
 * to bind tags and read attributes.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

class VID {

    public static final String NODE_GROUPFOLDINGBARS = "GroupFoldingBars";
    public static final String ATTR_COMPACT_LAYOUT = "CompactLayout";
    public static final String NODE_GROUPFOLDINGBAR = "GroupFoldingBar";
    public static final String ATTR_NAME = "Name";
    public static final String NODE_XORGROUPSET = "XorGroupSet";
    /**
     * Names the FoldableGroup of a set that starts expanded; it is compared with group names by
     * exact string equality.
     */
    public static final String ATTR_EXPANDINITIALLY = "ExpandInitially";
    public static final String NODE_FOLDABLEGROUP = "FoldableGroup";
    public static final String NODE_CONTROLGROUPDEFINITION = "ControlGroupDefinition";
    public static final String ATTR_DEFINITIONNAME = "DefinitionName";
    
}
