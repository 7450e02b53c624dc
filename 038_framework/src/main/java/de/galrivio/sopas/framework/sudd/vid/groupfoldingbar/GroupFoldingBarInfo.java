package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupFoldingBarInfo {

    /// Name of GroupFoldingBar
    private final String m_name;
    /// List containing FoldableGroupInfos
    private final List<?> m_foldableGroupInfos;

    /**
     * Constructor
     *
     * @param name  Name of the GroupFoldingBar
     * @param foldableGroupInfos List of FoldableGroupInfos to set
     */
    public GroupFoldingBarInfo(String name, List<?> foldableGroupInfos) {
        m_name = name;
        // The list is copied before wrapping, so later changes to the caller's list stay out of
        // this object. The returned list is read-only. A null list throws NullPointerException.
        ArrayList<?> l_privateCopy = new ArrayList<Object>(foldableGroupInfos);
        m_foldableGroupInfos = Collections.unmodifiableList(l_privateCopy);
    }

    /** @return GroupFoldingBar Name */
    public String getName() {
        return m_name;
    }

    /** @return List containing information about the FoldableGroups */
    public List<?> getFoldableGroupInfos() {
        return m_foldableGroupInfos;
    }

    @Override
    public String toString() {
        StringBuffer l_str = new StringBuffer();
        l_str.append("[GroupFoldingBarInfo Name=").append(m_name);
        l_str.append("[GroupFoldingBarInfo FoldableGroupInfos=").append(m_foldableGroupInfos);
        return l_str.toString();
    }

}
