/*
 * Stand-in for the JTaskPaneGroup changes of the patched l2fprod-common build the code was made
 * with (Maven Central has 6.9.1 only, without them). It extends the served 6.9.1 JTaskPaneGroup by
 * what the group folding bar calls: the constructor with the animation flag, collapse()/expand(),
 * the selection group number (expanding a group collapses the other groups of its number in the
 * same bar) and the project interface IFoldableGroup.
 */
package com.l2fprod.common.swing;

import de.galrivio.sopas.gfb.IFoldableGroup;
import de.galrivio.sopas.gfb.SelectionGroup;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/** A task pane group that is an IFoldableGroup of a group folding bar. */
public class FoldingTaskPaneGroup extends JTaskPaneGroup implements IFoldableGroup {

    private static final long serialVersionUID = 1L;

    private int m_selectionGroupNumber = SelectionGroup.INITIAL_VALUE;

    /** @param animated whether folding and unfolding is animated */
    public FoldingTaskPaneGroup(boolean animated) {
        setAnimated(animated);
    }

    /** @param number the selection group of this group; SelectionGroup.INITIAL_VALUE for none */
    public void setSelectionGroupNumber(int number) {
        m_selectionGroupNumber = number;
    }

    /** Expanding collapses the other groups of the same selection group in the same bar. */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            collapseOthers();
        }
    }

    /** Collapses the groups beside this one that share its selection group number. */
    void collapseOthers() {
        Container l_bar = getParent();
        if (l_bar == null || m_selectionGroupNumber == SelectionGroup.INITIAL_VALUE) {
            return;
        }
        for (Component l_component : l_bar.getComponents()) {
            if (l_component != this && l_component instanceof FoldingTaskPaneGroup) {
                FoldingTaskPaneGroup l_other = (FoldingTaskPaneGroup) l_component;
                if (l_other.m_selectionGroupNumber == m_selectionGroupNumber && l_other.isExpanded()) {
                    l_other.collapse();
                }
            }
        }
    }

    @Override
    public void collapse() {
        setExpanded(false);
    }

    @Override
    public void expand() {
        setExpanded(true);
    }

    /** @return the component added to this group, or <code>null</code> */
    @Override
    public JComponent getComponent() {
        Container l_content = getContentPane();
        return l_content.getComponentCount() > 0 && l_content.getComponent(0) instanceof JComponent
            ? (JComponent) l_content.getComponent(0) : null;
    }
}
