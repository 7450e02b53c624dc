/*
 * Renders a StatusBar as a single HBox whose children are content-bound to the control's item
 * list.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.statusbar;

import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;

import javafx.beans.binding.Bindings;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;

/**
 * Skin of the {@link StatusBar}: shows the items of the status bar from left to right in one row. The row follows
 * the item list, so items added or removed later are shown at once.
 */
public class StatusBarSkin extends SkinBase<StatusBar> {

    private static final String DEFAULT_CONTAINER_STYLE_CLASS = "container";

    private final HBox m_container = new HBox();

    public StatusBarSkin(final StatusBar control) {
        super(control);

        // setAll leaves container as the only style class of the HBox, and that class is the
        // selector for styling the row.
        m_container.getStyleClass().setAll(DEFAULT_CONTAINER_STYLE_CLASS);
        Bindings.bindContent(m_container.getChildren(), control.getItems());

        getChildren().add(m_container);
    }

    @Override
    public void dispose() {
        // Unbinding before super.dispose stops the item list from driving a container that is no
        // longer shown.
        Bindings.unbindContent(m_container.getChildren(), getSkinnable().getItems());
        super.dispose();
    }
}
