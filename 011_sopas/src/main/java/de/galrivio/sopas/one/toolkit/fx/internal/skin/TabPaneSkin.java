/*
 * Keeps the style classes "left" and "right" on the two tabs beside the selected tab of a TabPane.
 * The constructor marks the neighbours of the current selection, then registers two listeners: a
 * tab list change strips both classes from every tab and marks them again, and a selection change
 * removes the classes from the old neighbours before adding them to the new ones. The only state
 * involved is each tab's style class list.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/** Additional CSS class names for tab items:
 * <ul>
 * <li><code>left</code>: The tab item on the left side of the selected tab.</li>
 * <li><code>right</code>: The tab item on the right side of the selected tab.</li>
 * </ul>
 */
public class TabPaneSkin extends javafx.scene.control.skin.TabPaneSkin {

    private static final String STYLE_CLASS_LEFT = "left";
    private static final String STYLE_CLASS_RIGHT = "right";

    public TabPaneSkin(TabPane tabPane) {
        super(tabPane);

        tabPane.getTabs().addListener((ListChangeListener<Tab>) this::handleTabsChanged);
        updateLeftRightStyleClass(tabPane.getSelectionModel().getSelectedIndex());
        tabPane.getSelectionModel().selectedIndexProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) ->
                handleSelectedIndexChanged(observable, oldValue, newValue));
    }

    private void handleTabsChanged(ListChangeListener.Change<? extends Tab> change) {
        while(change.next()) {
            TabPane tabPane = getSkinnable();
            // Clearing every tab is needed because inserting or removing tabs shifts indices, so
            // the old neighbours can no longer be found by position.
            tabPane.getTabs().forEach(tab -> tab.getStyleClass().removeAll(STYLE_CLASS_LEFT, STYLE_CLASS_RIGHT));
            // Only marks neighbours when tabs remain.
            if(!tabPane.getTabs().isEmpty()) {
                updateLeftRightStyleClass(tabPane.getSelectionModel().getSelectedIndex());
            }
        }
    }

    private void handleSelectedIndexChanged(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        final TabPane tabPane = getSkinnable();

        // Neighbours are computed from the old index, so old 2 clears "left" from tab 1 and
        // "right" from tab 3 before the new index is applied.
        final int prevTabIndex = oldValue.intValue() - 1;
        final int nextTabIndex = oldValue.intValue() + 1;

        if (prevTabIndex >= 0 && prevTabIndex < tabPane.getTabs().size()) {
            tabPane.getTabs().get(prevTabIndex).getStyleClass().remove(STYLE_CLASS_LEFT);
        }
        if (nextTabIndex < tabPane.getTabs().size()) {
            tabPane.getTabs().get(nextTabIndex).getStyleClass().remove(STYLE_CLASS_RIGHT);
        }
        updateLeftRightStyleClass(newValue.intValue());
    }

    private void updateLeftRightStyleClass(int selectedIndex) {
        final TabPane tabPane = getSkinnable();
        final int prevTabIndex = selectedIndex - 1;
        final int nextTabIndex = selectedIndex + 1;

        // Assumes selectedIndex is within the tab list. For 4 tabs with index 2, tab 1 gets "left"
        // and tab 3 gets "right". With index 0, only tab 1 gets "right".
        if(prevTabIndex >= 0) {
            tabPane.getTabs().get(prevTabIndex).getStyleClass().add(STYLE_CLASS_LEFT);
        }
        if (nextTabIndex < tabPane.getTabs().size()) {
            tabPane.getTabs().get(nextTabIndex).getStyleClass().add(STYLE_CLASS_RIGHT);
        }
    }

}
