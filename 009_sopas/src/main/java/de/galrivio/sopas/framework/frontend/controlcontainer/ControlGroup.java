/*
 * Builds a control group panel that, unlike its base container, names a non-grid-bag layout after
 * the caption instead of the group name and pads all four sides by ten pixels.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer;

import de.galrivio.sopas.framework.frontend.controlcontainer.context.IContextFactory;
import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

import javax.swing.border.EmptyBorder;

/**
 * ControlGroup.
 */
public class ControlGroup extends ControlContainer {
  /**
   * Constructor.
   * 
   * @param groupInfo
   *          group info
   * @param factory
   *          context factory
   */
  public ControlGroup(final ControlGroupInfo groupInfo, final IContextFactory factory) {
    super(groupInfo, factory);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initContainerLayout() {
    super.initContainerLayout();

    if (!isGridBagLayout()) {
      // The caption is already set here because initialize runs initResources before
      // initContainerLayout.
      getComponent().setLayout(new GroupLayout(getCaption()));
    }

    // Overrides the zero-width border that the base method just set.
    getComponent().setBorder(new EmptyBorder(10, 10, 10, 10));
  }
}
