/*
 * Builds a collapsible group of controls: an outer panel with rounded corners that holds a toggle
 * button above an inner panel, which holds the controls. initialize() must create these panels
 * before any addComponentToGroup call, because that method writes into the inner panel. Pressing
 * the toggle shows or hides the inner panel and swaps the button icon. A policy listener hides or
 * shows the whole outer panel when the group's visibility changes. The group always starts
 * collapsed.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer;

import de.galrivio.sopas.framework.frontend.controlcontainer.context.IContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.ILabelAlignmentHelper;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.NestedGroupAlignmentHelper;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A nested group is a group of controls in an expandable panel.
 * 
 * 
 */
public final class NestedGroup extends ControlContainer {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(NestedGroup.class);
    /** icon for opened state */
    private static final ImageIcon EXPANDED_ICON = new ImageIcon(RES.getImage("nestedgroup.ok.expanded"));
    /** icon for closed state */
    private static final ImageIcon COLLAPSED_ICON = new ImageIcon(RES.getImage("nestedgroup.ok.collapsed"));
    /** Layout helper */
    private final NestedGroupAlignmentHelper m_layoutHelper = new NestedGroupAlignmentHelper(this);
    /** outer panel holding the expand button and the control container */
    private JPanel m_groupContainer;
    /** container for all controls which are contained in this group */
    private JPanel m_controlContainer;
    /** expand button */
    private JToggleButton m_btnExpand;

    /**
     * Constructor.
     * 
     * @param controlGroupInfo
     *            the control group info from the container
     * @param deviceComponentFactory
     *            for creating contexts
     */
    protected NestedGroup(final ControlGroupInfo controlGroupInfo, final IContextFactory deviceComponentFactory) {
        super(controlGroupInfo, deviceComponentFactory);
    }

    /**
     * {@inheritDoc}
     */
    protected ILabelAlignmentHelper getAlignmentHelper() {
        return m_layoutHelper;
    }

    @Override
    protected IControlGroupPolicyListener createPolicyListener() {
        // Swaps in the nested listener, so a visibility change hides the outer panel as well as
        // updating the inherited state.
        return new NestedGroupPolicyListener();
    }

    @Override
    public void initialize(final IControlGroupContext context,
            final IGroupInfoComponentFactory groupInfoComponentFactory) {
        m_groupContainer = new JPanel() {
            @Override
            protected void paintComponent(final Graphics g) {
                // Paints the panel background colour as a rounded rectangle with arcs of 5 by 5.
                // The panel is non-opaque, so Swing does not fill the square corners over it.
                g.setColor(UIManager.getColor("Panel.background"));
                g.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
                super.paintComponent(g);
            }
        };
        m_groupContainer.setName("nestedGroup");
        m_groupContainer.setOpaque(false);

        m_controlContainer = new JPanel();
        m_controlContainer.setName("controlContainer");

        m_btnExpand = new JToggleButton();
        m_btnExpand.setName("expandButton");
        m_btnExpand.setBorderPainted(false);
        m_btnExpand.setFocusPainted(true);
        m_btnExpand.setContentAreaFilled(false);
        m_btnExpand.setOpaque(false);
        m_btnExpand.setSelected(false);
        m_btnExpand.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The button has already flipped when this runs, so isSelected() gives the new
                // state: after the first press it is true and the group expands.
                if (m_btnExpand.isSelected()) {
                    expand();
                } else {
                    collapse();
                }
            }
        });

        // With GridBag each control keeps the constraints given to addComponentToGroup; otherwise
        // a GroupLayout keyed by the group's name arranges the controls.
        if (isGridBagLayout()) {
            m_controlContainer.setLayout(new GridBagLayout());
        } else {
            m_controlContainer.setLayout(new GroupLayout(this.getControlGroupInfo().getName()));
        }
        m_controlContainer.setOpaque(false);
        m_controlContainer.setBorder(new EmptyBorder(0, 0, 0, 0));

        m_groupContainer.setLayout(new GridBagLayout());
        GridBagConstraints l_constraints = new GridBagConstraints();
        // Row 0 holds the button at its natural size, pinned to the leading edge. weightx 1.0 lets
        // the column take spare width.
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.fill = GridBagConstraints.NONE;
        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.weightx = 1.0;
        m_groupContainer.add(m_btnExpand, l_constraints);

        // The same constraints object is reused for row 1. GridBagLayout copies constraints on
        // add, so these changes do not alter the button's constraints. The inner panel fills both
        // directions and takes spare height.
        l_constraints.fill = GridBagConstraints.BOTH;
        l_constraints.weighty = 1.0;
        l_constraints.gridy = 1;
        m_groupContainer.add(m_controlContainer, l_constraints);

        // Runs after both panels exist, so any component added through addComponentToGroup during
        // the super call has a container to land in.
        super.initialize(context, groupInfoComponentFactory);

        m_btnExpand.setText(getCaption());
        // Matches the unselected button set above: the controls are hidden and the collapsed icon
        // is shown.
        collapse();
    }

    @Override
    public void terminate() {
        super.terminate();
    }

    /**
     * {@inheritDoc}
     */
    protected void initContainerLayout() {
        // done in initialize()
    }

    @Override
    protected void addComponentToGroup(final JComponent component, final Object constraints) {
        if (isGridBagLayout()) {
            m_controlContainer.add(component, constraints);
        } else {
            // GroupLayout gets no constraints, so with it the order of adding decides the
            // arrangement.
            m_controlContainer.add(component);
        }
    }

    @Override
    public JComponent getComponent() {
        return m_groupContainer;
    }

    /**
     * @return the container where the contained componentes are added to
     */
    public JComponent getContainerComponent() {
        return m_controlContainer;
    }

    /**
     * Closes the nested group.
     */
    private void collapse() {
        m_controlContainer.setVisible(false);
        m_btnExpand.setIcon(COLLAPSED_ICON);
    }

    /**
     * Opens the nested group.
     */
    private void expand() {
        m_controlContainer.setVisible(true);
        m_btnExpand.setIcon(EXPANDED_ICON);
        // Asks any enclosing scroll pane to scroll the whole group panel into view, from its
        // origin to its current size, after it opens.
        m_groupContainer.scrollRectToVisible(new Rectangle(m_groupContainer.getSize()));
    }

    /**
     * Policy listener which also shows or hides the whole group panel.
     * 
     * 
     */
    private class NestedGroupPolicyListener extends InnerPolicyListener {

        /**
         * {@inheritDoc}
         */
        public void visibleChanged(boolean isVisible) {
            super.visibleChanged(isVisible);
            // Hides the whole panel, button included, not just the controls, so an invisible group
            // leaves no header behind.
            m_groupContainer.setVisible(isVisible);
        }
    }
}
