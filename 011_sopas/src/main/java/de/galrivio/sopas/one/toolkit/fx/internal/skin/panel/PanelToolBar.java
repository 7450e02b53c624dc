package de.galrivio.sopas.one.toolkit.fx.internal.skin.panel;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * Horizontal toolbar implementation used for {@link Panel} class
 * <p>
 * Naming convention is the same like in JavaFX classes. The toolbar consists of three parts:
 * <ul>
 * <li>{@code toolBar} - contains the toolbar of the current view
 * <li>{@code toolBarOptions} - contains the view switch buttons and the context menu button
 * <li>{@code contextMenu} - contextual menu for current view located on the right end of the toolbar, shown
 * whenever it has items.
 * </ul>
 * 
 */
public class PanelToolBar extends HBox {

    /** custom style class */
    private static final String DEFAULT_STYLE_CLASS = "panel-tool-bar";

    /** spacing in toolbar */
    private static final double SPACING = 3;

    /**
     * primary toolbar container
     */
    private final Pane m_toolBar;

    /**
     * pane glued on the right side of main toolbar
     */
    private final HBox m_toolBarOptions;

    /**
     * Button that shows context menu
     */
    private final MenuButton m_contextMenuButton;

    /**
     * view switch menu items, appended to the context menu after the externally provided items. These items are
     * bound to each view's selection
     * <p>
     * It is filled only when more than one view is present on panel
     */
    private final List<MenuItem> m_panelViewMenuItems;

    /** the group of the view switch toggle buttons inside toolbarOptions */
    private final ToggleGroup m_viewSwitchToggle;

    /** the group of the view switch menu items inside the panelViewMenuItems list */
    private final ToggleGroup m_viewMenuToggle;

    /**
     * Views are read once. Switch buttons and switch menu items are made only when there is more
     * than one view.
     */
    public PanelToolBar(Panel control, String id) {
	// setup default CSS
	getStyleClass().setAll(DEFAULT_STYLE_CLASS);
	setSpacing(SPACING);

	// prepare toolbar options (on the right)
	m_toolBarOptions = new HBox(SPACING);
	m_toolBarOptions.setAlignment(Pos.CENTER);
	m_toolBarOptions.getStyleClass().setAll("panel-tool-bar-options");
	// anchor right
	FXUtil.setAnchor(m_toolBarOptions, 0d, 0d, 0d, -1d);

	// setup toggles list
	m_viewSwitchToggle = new ToggleGroup();
	// Buttons and menu items need separate groups because a toggle belongs to only one group. Both
	// are bound to each view's selected flag, so they stay in step.
	m_viewMenuToggle = new ToggleGroup();

	// setup context menu part
	m_panelViewMenuItems = new ArrayList<>(control.getViews().size());

	// populate initial configuration only when these options are necessary
	if (control.getViews().size() > 1) {
	    // initially add all toggle buttons to toolbar options
	    control.getViews().stream().map(v -> new ViewSwitchToggleButton(v)).forEach(m_toolBarOptions.getChildren()::add);
	    // initially add 'view' items to context menu static list
	    control.getViews().stream().map(v -> new ViewSwitchMenuItem(v)).forEach(m_panelViewMenuItems::add);
	}

	// context menu button
	m_contextMenuButton = new MenuButton("", new GlyphIcon(FontAwesomeGlyphs.ELLIPSIS_V));
	m_contextMenuButton.setId(id + "-contextMenuButton");
	m_contextMenuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	// only show context menu if it is filled
	FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(m_contextMenuButton.getItems()), m_contextMenuButton);
	// add to toolbaroptions
	m_toolBarOptions.getChildren().add(m_contextMenuButton);


	// prepare main toolbar - empty at the beginning
	m_toolBar = new StackPane();
	// Max width plus ALWAYS grow let the view toolbar take all spare width, which keeps the
	// options pushed to the right end.
	m_toolBar.setMaxWidth(Double.MAX_VALUE);
	HBox.setHgrow(m_toolBar, Priority.ALWAYS);

	// build the bars into hbox
	getChildren().setAll(m_toolBar, m_toolBarOptions);
    }

    /**
     * Replaces the items of the context menu with the given items, followed by the view switch items.
     *
     * @param items
     *            to set into context menu, may be {@code null}
     */
    public void setContextMenu(final List<MenuItem> items) {
	// update items
	m_contextMenuButton.getItems().setAll(Optional.ofNullable(items).orElse(Collections.emptyList()));
	// add separator between normal items and 'view' menuitems
	if (items != null && !items.isEmpty() && !m_panelViewMenuItems.isEmpty())
	    m_contextMenuButton.getItems().add(new SeparatorMenuItem());
	// The same switch item instances are added again on each call; the setAll above has already
	// removed them. Example: 2 items and 3 views give 2 items, a separator and 3 switch items, 6
	// entries in all. A null or empty list gives only the 3 switch items, with no separator.
	m_contextMenuButton.getItems().addAll(m_panelViewMenuItems);
    }

    /**
     * This sets any non-null passed value into toolbar. It also empties current toolbar
     * 
     * @param toolBar
     *            node that will be added into common toolbar's container
     */
    public void setToolBarFunctions(final Parent toolBar) {
	// clear any previous items
	m_toolBar.getChildren().clear();
	// insert this object
	if (toolBar != null) m_toolBar.getChildren().setAll(toolBar);
    }

    /** helper button that represents an option for a view - switcher */
    private class ViewSwitchToggleButton extends ToggleButton {
	public ViewSwitchToggleButton(final IView view) {
	    super("");

	    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	    // The id comes from the view's content id, so the content must be set before the button is
	    // made.
	    setId("view-switch-button-" + view.getContent().getId());
	    selectedProperty().bindBidirectional(view.selectedProperty());
	    setToggleGroup(m_viewSwitchToggle);

	    if (view.getGlyphIcon() != null) {
		setGraphic(new GlyphIcon(view.getGlyphIcon()));
	    }
	    else {
		// get thumbnails
		ImageView l_imageNormal = view.getIconSet() != null
			? new ImageView(new Image(view.getIconSet().getNormalIcon().toExternalForm()))
			: new ImageView();
		// Without an icon set both images are empty. A glyph icon, when present, always wins over
		// the icon set.
		ImageView l_imageSelected = view.getIconSet() != null
			? new ImageView(new Image(view.getIconSet().getSelectedIcon().toExternalForm()))
			: new ImageView();
		// bind image
		graphicProperty().bind(Bindings.createObjectBinding(() -> view.isSelected() ? l_imageSelected : l_imageNormal,
			view.selectedProperty()));
	    }

	    // attach tooltip
	    Tooltip l_tip = new Tooltip();
	    l_tip.textProperty().bind(view.toolTipTextProperty());
	    Tooltip.install(this, l_tip);
	}

	/**
	 * This mocks the {@link javafx.scene.control.RadioButton} behaviour, such that if any radio button is selected
	 * then it cannot be re-selected
	 */
	@Override
	public void fire() {
	    // Ignores clicks on an already selected grouped button. A plain toggle would deselect it
	    // and leave no view selected.
	    if (getToggleGroup() == null || !isSelected()) {
		super.fire();
	    }
	}
    }

    /** radio menuitem used internally in {@link PanelToolBar#m_panelViewMenuItems} */
    private class ViewSwitchMenuItem extends RadioMenuItem {
	public ViewSwitchMenuItem(final IView view) {
	    // The group only makes the items exclusive. Selection itself follows the view through the
	    // binding below.
	    setToggleGroup(m_viewMenuToggle);
	    // set text
	    textProperty().bind(view.nameProperty());
	    // set id
	    setId("view-switch-menuitem-" + view.getContent().getId());
	    // set bidirectional binding
	    selectedProperty().bindBidirectional(view.selectedProperty());

	    // set graphic icon
	    if (view.getGlyphIcon() != null) {
		setGraphic(new GlyphIcon(view.getGlyphIcon()));
	    }
	    else {
		// get thumbnails
		ImageView l_imageNormal = view.getIconSet() != null
			? new ImageView(new Image(view.getIconSet().getNormalIcon().toExternalForm()))
			: new ImageView();
		ImageView l_imageSelected = view.getIconSet() != null
			? new ImageView(new Image(view.getIconSet().getSelectedIcon().toExternalForm()))
			: new ImageView();
		// bind image
		graphicProperty().bind(Bindings.createObjectBinding(() -> view.isSelected() ? l_imageSelected : l_imageNormal,
			view.selectedProperty()));
	    }
	}
    }
}
