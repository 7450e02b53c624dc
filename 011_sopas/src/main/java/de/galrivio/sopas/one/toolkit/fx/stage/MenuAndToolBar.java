package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.Collections;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;

public class MenuAndToolBar extends HBox
{
	private static final String DEFAULT_STYLE_CLASS = "menu-and-toolbar";

	private final MenuButton m_menuBarButton;

	/**
	 * Kept in a field because the weak wrapper below holds it only weakly; otherwise it could be
	 * collected.
	 */
	private final ListChangeListener<Node> m_itemsChangedListener = this::handleItemsChanged;

	/**
	 * see {@link #MenuAndToolBar(ObservableList, ToolBar)}
	 */
	public MenuAndToolBar(ObservableList<? extends MenuItem> menu)
	{
		this(menu, null);
	}

	/**
	 * see {@link #MenuAndToolBar(ObservableList, ToolBar)}
	 */
	public MenuAndToolBar(ToolBar toolbar)
	{
		this(null, toolbar);
	}

	/**
	 * Creates a new menu and tool bar aligned to the right. The menu is styled as a MenuButton. The tool bar has reversed order of the children to render the
	 * items from right to left. The menu button is visible only when the menu contains items. When both, the menu and toolbar are visible, the bar
	 * is separated by a vertical separator.
	 * </p>
	 * The created menu and tool bar is focusable and will add the style class {@value #DEFAULT_STYLE_CLASS}.
	 *
	 * @param menu
	 * 		the list containing the menu items.
	 * @param toolBar
	 * 		the toolbar to be embedded in the menu and toolbar.
	 */
	public MenuAndToolBar(ObservableList<? extends MenuItem> menu, ToolBar toolBar)
	{
		setSpacing(4.0);
		setFocusTraversable(true);

		getStyleClass().setAll(DEFAULT_STYLE_CLASS);

		if (menu != null)
		{
			m_menuBarButton = new MenuButton("", new GlyphIcon(FontAwesomeGlyphs.ELLIPSIS_V));
			m_menuBarButton.setId("menuBarButton");
			// The button's items mirror the menu list for as long as this bar exists.
			Bindings.bindContent(m_menuBarButton.getItems(), menu);
			FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(menu), m_menuBarButton);
			// When the menu closes, focus returns to this bar.
			m_menuBarButton.showingProperty().addListener((observable, oldValue, newValue) -> handleContextMenuShowingChanged(observable, oldValue, newValue));
		}
		else
		{
			m_menuBarButton = null;
		}


		if (toolBar != null)
		{
			// The bar is laid out right to left and its items are reversed. For example, [a, b, c]
			// becomes [c, b, a], and c lands at the right edge, so the items read a b c and hug
			// the right side.
			toolBar.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
			// Reversal happens only here. Items added later go to the end of the list, which is
			// the left edge.
			Collections.reverse(toolBar.getItems());
			// Children would otherwise inherit right to left and draw mirrored. Explicit
			// orientations are kept.
			toolBar.getItems().forEach(this::adjustNodeOrientation);
			toolBar.getItems().addListener(new WeakListChangeListener<>(m_itemsChangedListener));

			getChildren().add(toolBar);

			if (m_menuBarButton != null)
			{
				Separator l_menuAndToolBarSeparator = new Separator(Orientation.VERTICAL);
				// The separator is shown only when the tool bar has items, the menu button is
				// visible, and the item next to the separator is not already a separator.
				FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(toolBar.getItems()).and(m_menuBarButton.visibleProperty()).and(lastItemIsNotSeparator(toolBar)), l_menuAndToolBarSeparator);
				getChildren().add(l_menuAndToolBarSeparator);
			}
		}

		// The menu button is added last, so it sits rightmost.
		Optional.ofNullable(m_menuBarButton).ifPresent(getChildren()::add);
	}

	public void focusMenu()
	{
		// Focus is requested only for a visible, enabled menu button. It is deferred to the FX
		// thread.
		if (m_menuBarButton != null && !(!m_menuBarButton.isVisible() || m_menuBarButton.isDisabled()))
		{
			Platform.runLater(m_menuBarButton::requestFocus);
		}
	}

	private void handleItemsChanged(ListChangeListener.Change<? extends Node> change)
	{
		while (change.next())
		{
			change.getAddedSubList().forEach((node) -> adjustNodeOrientation(node));
		}
	}

	private void adjustNodeOrientation(Node node)
	{
		if (NodeOrientation.INHERIT.equals(node.getNodeOrientation()))
		{
			node.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
		}
	}

	private BooleanBinding lastItemIsNotSeparator(ToolBar toolbar)
	{
		return Bindings.createBooleanBinding(() ->
		{
			// After the reversal, index 0 holds the originally last item, which is the one placed
			// next to the separator.
			if (!toolbar.getItems().isEmpty() && toolbar.getItems().get(0) instanceof Separator)
			{
				return true;
			}
			return false;
		}, toolbar.getItems()).not();
	}

	private void handleContextMenuShowingChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
	{
		if (!newValue) //if the showing was disabled.
		{
			requestFocus(); //we got the focus before we opened the menu. So go and move the focus to us again...
		}
	}
}
