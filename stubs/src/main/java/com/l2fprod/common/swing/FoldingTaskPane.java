/*
 * Stand-in for the JTaskPane changes of the patched l2fprod-common build the code was made with
 * (Maven Central has 6.9.1 only, without them). It extends the served 6.9.1 JTaskPane by what the
 * group folding bar and the help bar call: the constructor with a border size, a title line
 * (updateTitle), setGroupAnimated, setGroupScrollable, recalculateGroupHeights and the project
 * interfaces IGroupFoldingBar / IHelpGroupBar. Its groups are the FoldingTaskPaneGroups it holds.
 */
package com.l2fprod.common.swing;

import de.galrivio.sopas.gfb.IFoldableGroup;
import de.galrivio.sopas.gfb.IHelpGroupBar;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** A task pane that is a group folding bar (and a help group bar). */
public class FoldingTaskPane extends JTaskPane implements IHelpGroupBar {

    private static final long serialVersionUID = 1L;

    /** Whether the pane got its own border size (it then keeps it over look and feel changes). */
    private boolean m_hasBorderSize;

    private int m_borderSize;

    private int m_groupAnimated;

    private int m_groupScrollable = 1;

    /** The title line above the groups, made by the first updateTitle. */
    private JLabel m_title;

    public FoldingTaskPane() {
        super();
    }

    /** @param borderSize the empty border around the groups, in pixels */
    public FoldingTaskPane(int borderSize) {
        this();
        m_hasBorderSize = true;
        m_borderSize = borderSize;
        setBorder(BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (m_hasBorderSize) {
            setBorder(BorderFactory.createEmptyBorder(m_borderSize, m_borderSize, m_borderSize, m_borderSize));
        }
    }

    /** @param animated non-zero: groups added afterwards fold and unfold animated */
    public void setGroupAnimated(int animated) {
        m_groupAnimated = animated;
    }

    /**
     * @param scrollable non-zero: in a scroll pane the bar stretches to the visible height when its
     *            groups need less (JTaskPane's own behaviour); 0: it keeps the height its groups need
     */
    public void setGroupScrollable(int scrollable) {
        m_groupScrollable = scrollable;
        revalidate();
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return m_groupScrollable != 0 && super.getScrollableTracksViewportHeight();
    }

    /**
     * Lays out <code>group</code> and the groups after it anew, so their heights follow their
     * contents again (e.g. after contents were shown or hidden).
     *
     * @throws IllegalArgumentException if the group is not in this bar
     */
    public void recalculateGroupHeights(JTaskPaneGroup group) {
        List<IFoldableGroup> l_groups = groups();
        int l_first = l_groups.indexOf(group);
        if (l_first < 0) {
            throw new IllegalArgumentException("Group " + (group == null ? null : group.getName()) + " is not in bar " + getName());
        }
        for (IFoldableGroup l_group : l_groups.subList(l_first, l_groups.size())) {
            ((JTaskPaneGroup) l_group).getContentPane().invalidate();
            ((JComponent) l_group).invalidate();
        }
        revalidate();
        repaint();
    }

    /** Shows <code>title</code> and <code>icon</code> above the groups; both <code>null</code> hides the line. */
    @Override
    public void updateTitle(String title, Icon icon) {
        if (m_title == null) {
            m_title = new JLabel();
            m_title.setFont(m_title.getFont().deriveFont(Font.BOLD));
            super.add(m_title, 0);
        }
        m_title.setText(title);
        m_title.setIcon(icon);
        m_title.setVisible(title != null || icon != null);
        revalidate();
        repaint();
    }

    @Override
    public JComponent getGroupFoldingBarComponent() {
        return this;
    }

    private List<IFoldableGroup> groups() {
        List<IFoldableGroup> l_groups = new ArrayList<>();
        for (Component l_component : getComponents()) {
            if (l_component instanceof IFoldableGroup) {
                l_groups.add((IFoldableGroup) l_component);
            }
        }
        return l_groups;
    }

    @Override
    public void addGroup(IFoldableGroup group) {
        insertGroupAt(group, getGroupCount());
    }

    @Override
    public void insertGroupAt(IFoldableGroup group, int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > getGroupCount()) {
            throw new IndexOutOfBoundsException("Index " + index + ", groups " + getGroupCount());
        }
        JTaskPaneGroup l_group = (JTaskPaneGroup) group;
        l_group.setAnimated(m_groupAnimated != 0);
        super.add(l_group, (m_title != null ? 1 : 0) + index);
        if (l_group.isExpanded() && l_group instanceof FoldingTaskPaneGroup) {
            ((FoldingTaskPaneGroup) l_group).collapseOthers();
        }
        revalidate();
        repaint();
    }

    @Override
    public void removeGroup(IFoldableGroup group) {
        remove((Component) group);
        revalidate();
        repaint();
    }

    @Override
    public void removeGroupAt(int index) throws IndexOutOfBoundsException {
        removeGroup(getGroupAt(index));
    }

    @Override
    public void removeAllGroups() {
        for (IFoldableGroup l_group : groups()) {
            remove((Component) l_group);
        }
        revalidate();
        repaint();
    }

    @Override
    public int getGroupCount() {
        return groups().size();
    }

    @Override
    public List<?> getAllGroups() {
        return Collections.unmodifiableList(groups());
    }

    @Override
    public IFoldableGroup getGroupAt(int index) throws IndexOutOfBoundsException {
        return groups().get(index);
    }
}
