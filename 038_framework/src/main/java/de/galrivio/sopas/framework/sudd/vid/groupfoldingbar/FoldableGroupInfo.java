package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

/**
 * Holds the description of one foldable group. All fields are final and set only in the
 * constructor, and the ControlGroupInfo is kept by reference. The name and the XorGroupSet name
 * may be null, because the parsers read both from optional attributes.
 */
public final class FoldableGroupInfo {

    /// Name of the group page
    private final String m_name;
    /// Initially collapsed group?
    private final boolean m_initiallyCollapsed;
    /// ControlGroupInfo contained within the FoldableGroup
    private final ControlGroupInfo m_controlGroupInfo;
    /// Name of the XORGroupSet the group belongs to
    private final String m_xorGroupSetName;

    /**
     * Constructor
     *
     * @param name           Name of the group page
     * @param initCollapsed  Initially collapsed group?
     * @param controlGroupInfo ControlGroupInfo to set
     * @param xorGroupSetName Name of the XORGroupSet the group belongs to
     */
    public FoldableGroupInfo(String name, boolean initCollapsed, ControlGroupInfo controlGroupInfo, String xorGroupSetName) {
        m_name = name;
        // XorGroupSetContext sets this to true unless the name equals the set's ExpandInitially
        // value.
        m_initiallyCollapsed = initCollapsed;
        m_controlGroupInfo = controlGroupInfo;
        m_xorGroupSetName = xorGroupSetName;
    }

    /** @return Group page name */
    public String getName() {
        return m_name;
    }

    /** @return Initially collapsed group? */
    public boolean isInitiallyCollapsed() {
        return m_initiallyCollapsed;
    }

    /** @return ControlGroupInfo contained within the FoldableGroup */
    public ControlGroupInfo getControlGroupInfo() {
        return m_controlGroupInfo;
    }

    /** @return Name of the XORGroupSet the group belongs to  */
    public String getXorGroupSetName() {
        return m_xorGroupSetName;
    }

    @Override
    public String toString() {
        StringBuffer l_str = new StringBuffer();
        l_str.append("[FoldableGroupInfo Name=").append(m_name);
        l_str.append(", XorGroupSetName=").append(m_xorGroupSetName);
        l_str.append(", InitiallyCollapsed=").append(m_initiallyCollapsed);
        l_str.append(", ControlGroupInfo=").append(m_controlGroupInfo);
        return l_str.toString();
    }

}
