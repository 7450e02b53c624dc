/*
 * Extends a Swing split pane so one of its two children can be hidden and later shown again with
 * the old divider restored. collapse hides a child, sets the divider size to zero and saves the
 * old divider position and size. restore undoes this, and maximize collapses the other side. While
 * a child is collapsed, the saved position takes the place of the live one in the proportional
 * getter and setter. getCollapsedState and setCollapsedState turn the state into "left", "right",
 * "top", "bottom" or "" and back, and each change fires a "collapsed" property change.
 */
package de.galrivio.sopas.framework.frontend.util;

import java.awt.Component;

import javax.swing.JSplitPane;

public class CollapsableSplitPane extends JSplitPane {
	/**
	 * Non-null exactly while a child is hidden; isCollapsed tests only this field.
	 */
	private Component m_collapsedComponent = null;

	/**
	 * Divider location and size saved by collapse and applied again by restore.
	 */
	private int m_oldDividerPos;

	private int m_oldDividerSize;

	public CollapsableSplitPane() {
		super();
	}

	public CollapsableSplitPane(int a_inNewOrientation) {
		super(a_inNewOrientation);
	}

	public CollapsableSplitPane(int a_inNewOrientation, boolean a_inNewContinuousLayout) {
		super(a_inNewOrientation, a_inNewContinuousLayout);
	}

	public CollapsableSplitPane(int a_inNewOrientation, boolean a_inNewContinuousLayout,
			Component a_inNewLeftComponent, Component a_inNewRightComponent) {
		super(a_inNewOrientation, a_inNewContinuousLayout, a_inNewLeftComponent, a_inNewRightComponent);
	}

	public CollapsableSplitPane(int a_inNewOrientation, Component a_inNewLeftComponent,
			Component a_inNewRightComponent) {
		super(a_inNewOrientation, a_inNewLeftComponent, a_inNewRightComponent);
	}

	public boolean isCollapsed() {
		if (m_collapsedComponent != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public Component getCollapsedComponent() {
		return m_collapsedComponent;
	}

	/**
	 * Returns the component that isn't collapsed and might be zoomed.
	 * 
	 * @return the unfolded component or null
	 */
	public Component getMaximizedComponent() {
		Component lb_unfoldedComp = null;
		// With nothing collapsed this field is null, so a result appears only if one child slot is
		// empty.
		if (getLeftComponent() == m_collapsedComponent) {
			lb_unfoldedComp = getRightComponent();
		}
		else if (getRightComponent() == m_collapsedComponent) {
			lb_unfoldedComp = getLeftComponent();
		}
		return lb_unfoldedComp;
	}

	public final void collapse(Component a_comp) {
		// Only a direct child of this pane is accepted; anything else is silently ignored.
		if (a_comp != null && a_comp.getParent() == this) {
			// if the collapsable component is changed, restore the
			// other component
			if (isCollapsed() && m_collapsedComponent != a_comp) {
				restore();
			}
			// collapse, if possible
			if (!isCollapsed()) {
				m_oldDividerPos = getDividerLocation();
				m_oldDividerSize = getDividerSize();
				a_comp.setVisible(false);
				setDividerSize(0);
				m_collapsedComponent = a_comp;
				firePropertyChange("collapsed", false, true);
			}
		}
	}

	public final void maximize(Component a_comp) {
		if (getLeftComponent() == a_comp) {
			collapse(getRightComponent());
		}
		else if (getRightComponent() == a_comp) {
			collapse(getLeftComponent());
		}
	}

	public final void restore() {
		if (isCollapsed()) {
			m_collapsedComponent.setVisible(true);
			setDividerSize(m_oldDividerSize);
			setDividerLocation(m_oldDividerPos);
			m_collapsedComponent = null;
			firePropertyChange("collapsed", true, false);
		}
	}

	public double getProportionalDividerLocation() {
		int li_pos;
		if (isCollapsed()) {
			li_pos = m_oldDividerPos;
		}
		else {
			li_pos = getDividerLocation();
		}
		if (getOrientation() == JSplitPane.VERTICAL_SPLIT) {
			// For example, location 200 in a pane 410 pixels high with a divider of 10 gives 200 /
			// 400 = 0.5.
			return (double) li_pos / ((double) (getHeight() - getDividerSize()));
		}
		else {
			return (double) li_pos / ((double) (getWidth() - getDividerSize()));
		}
	}

	public void setDividerLocation(double a_proportionalLocation) {
		if (isCollapsed()) {
			if (getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				// While collapsed, only the saved position changes, using the saved divider size,
				// so restore applies it later; for example 0.25 with width 810 and old size 10
				// gives 200.
				m_oldDividerPos = (int) (a_proportionalLocation * (getHeight() - m_oldDividerSize));
			}
			else {
				m_oldDividerPos = (int) (a_proportionalLocation * (getWidth() - m_oldDividerSize));
			}
		}
		else {
			super.setDividerLocation(a_proportionalLocation);
		}
	}

	public String getCollapsedState() {
		Component lb_collapsedComponent = getCollapsedComponent();
		if (lb_collapsedComponent != null) {
			// The top and left slots hold the same child, so the name returned follows the
			// orientation.
			if (getOrientation() == HORIZONTAL_SPLIT) {
				if (getLeftComponent() == lb_collapsedComponent) {
					return "left";
				}
				else {
					return "right";
				}
			}
			else {
				if (getTopComponent() == lb_collapsedComponent) {
					return "top";
				}
				else {
					return "bottom";
				}
			}
		}
		else {
			return "";
		}
	}

	public void setCollapsedState(String a_state) {
		if ("top".equals(a_state)) {
			collapse(getTopComponent());
		}
		else if ("bottom".equals(a_state)) {
			collapse(getBottomComponent());
		}
		else if ("left".equals(a_state)) {
			collapse(getLeftComponent());
		}
		else if ("right".equals(a_state)) {
			collapse(getRightComponent());
		}
		else {
			// Any other string, including null or "", shows the hidden child again.
			restore();
		}
	}
}
