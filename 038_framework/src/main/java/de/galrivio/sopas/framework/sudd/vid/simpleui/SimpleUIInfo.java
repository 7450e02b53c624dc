package de.galrivio.sopas.framework.sudd.vid.simpleui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The data for SUDD SimpleUI node. */
public class SimpleUIInfo {

    /**
     * The folding bar name and help key stay null when the SimpleUI node had no matching child
     * tag.
     */
    private final String  m_groupFoldingBarName;
    private final List<AlwaysOpenPageInfo>    m_alwaysOpenPages;
    private final String  m_taskHelpResourceKey;
    private final boolean m_contextHelpVisible;
    private final boolean m_forceSimpleUI;

    /**
     * Creates an immutable {@link SimpleUIInfo} data object.
     * 
     * @param groupFoldingBarName name of group folding bar
     * @param alwaysOpenPages list of pages that should always be open
     * @param taskHelpResourceKey key of task help resource
     * @param contextHelpVisible flag indicating if context help is visible or not
     * @param forceSimpleUI flag indicating if SimpleUI should be set or not
     */
    public SimpleUIInfo(
        final String groupFoldingBarName, final List<AlwaysOpenPageInfo> alwaysOpenPages,
        final String taskHelpResourceKey, final boolean contextHelpVisible,
        final boolean forceSimpleUI) {
        m_groupFoldingBarName = groupFoldingBarName;
        m_taskHelpResourceKey = taskHelpResourceKey;
        m_contextHelpVisible = contextHelpVisible;
        m_forceSimpleUI = forceSimpleUI;

        // Copying first keeps later additions to the caller's list out of this object. A null list
        // throws NullPointerException here.
        List<AlwaysOpenPageInfo> l_privateCopy =
                new ArrayList<AlwaysOpenPageInfo>(alwaysOpenPages);
        // The list returned by getAlwaysOpenPages is read-only: add or remove throws
        // UnsupportedOperationException.
        m_alwaysOpenPages = Collections.unmodifiableList(l_privateCopy);
    }

    public String getGroupFoldingBarName() {
        return m_groupFoldingBarName;
    }

    public List<AlwaysOpenPageInfo> getAlwaysOpenPages() {
        return m_alwaysOpenPages;
    }

    public String getTaskHelpResourceKey() {
        return m_taskHelpResourceKey;
    }

    public boolean isContextHelpVisible() {
        return m_contextHelpVisible;
    }

    public boolean isForceSimpleUI() {
        return m_forceSimpleUI;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Only the folding bar name and the page list are printed; the help key and both flags are
        // not.
        StringBuffer l_str = new StringBuffer();
        l_str.append("[SimpleUIInfo");
        l_str.append(" GroupFoldingBarName=").append(m_groupFoldingBarName);
        l_str.append(", AlwaysOpenPages=").append(m_alwaysOpenPages);
        l_str.append("]");
        return l_str.toString();
    }
}
