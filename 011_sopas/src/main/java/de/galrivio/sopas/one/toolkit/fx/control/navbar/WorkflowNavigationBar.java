/*
 * Builds a NavigationBar with a "wf-navbar" style class and a fixed id, using
 * WorkflowNavigationBarSkin, where the first item is the home item and the rest follow it.
 */
package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar.WorkflowNavigationBarSkin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.Skin;

public class WorkflowNavigationBar extends NavigationBar {

  private static final String DEFAULT_STYLE_CLASS = "wf-navbar";
  private static final String NODE_ID = "workflow-panel";


  public WorkflowNavigationBar(final List<NavigationBarItem> items) {
    // The first element becomes home; an empty list makes get(0) throw, and with a single element
    // the other items are an empty list.
    this(items.get(0), items.size() > 1 ? items.subList(1, items.size()) : Collections.emptyList());
  }

  public WorkflowNavigationBar(final NavigationBarItem home, final NavigationBarItem... items) {
    this(home, Arrays.asList(items));
  }

  public WorkflowNavigationBar(final NavigationBarItem home, final List<NavigationBarItem> items) {
    super(home, items);
    getStyleClass().add(DEFAULT_STYLE_CLASS);
    setId(NODE_ID);
  }


  @Override
  protected Skin<?> createDefaultSkin() {
    return new WorkflowNavigationBarSkin(this);
  }

}
