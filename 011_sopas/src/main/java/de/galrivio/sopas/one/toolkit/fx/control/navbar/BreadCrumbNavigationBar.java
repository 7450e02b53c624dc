package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar.BreadCrumbNavigationBarSkin;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Skin;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * A simpler {@linkplain NavigationBar} implementation that enables hierarchical navigation.
 *
 */
public class BreadCrumbNavigationBar extends NavigationBar
{
    private static final String DEFAULT_STYLE_CLASS = "breadcrumb-navbar";

    private final ObjectProperty<AnchorPane> m_rootPaneProperty =
            new SimpleObjectProperty<AnchorPane>(this, "parentPanel", null);

    private final ObjectProperty<BorderPane> m_navigationPanelLocationProperty =
            new SimpleObjectProperty<BorderPane>(this, "navigationLocation", null);

    private final ObjectProperty<NavigationBarItem> m_rootProperty =
            new SimpleObjectProperty<NavigationBarItem>(this, "root");

    /**
     * Creates a {@linkplain BreadCrumbNavigationBar} from an array of navigation items.
     *
     * @param home
     *            the home items
     * @param items
     *            the items for the navigation bar skin
     */
    public BreadCrumbNavigationBar(NavigationBarItem home, NavigationBarItem... items)
    {
        // The items are wrapped under one synthetic root item, so the top-level list is always
        // [home, root].
        this(home, createRootItem(items));
    }

    /**
     * Creates a {@linkplain BreadCrumbNavigationBar} from a given list of navigation items.
     *
     * @param items
     *            the items for the navigation bar skin
     */
    public BreadCrumbNavigationBar(List<NavigationBarItem> items)
    {
        // The first element is home. A single-element list gives a root without children, and an
        // empty list throws IndexOutOfBoundsException.
        this(items.get(0), createRootItem(items.size() > 1 ? items.subList(1, items.size())
                .toArray(new NavigationBarItem[0]) : new NavigationBarItem[0]));
    }

    /**
     * Basic constructor invoked by all other constructors.
     *
     * @param home
     *            the home item
     * @param root
     *            the root item holding the navigation items as children
     */
    private BreadCrumbNavigationBar(NavigationBarItem home, NavigationBarItem root)
    {
        // The root sits at index 1, right after home.
        super(home, Arrays.asList(root));
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        setRoot(root);

        // When the tree under root changes and the selected item no longer resolves to a path, the
        // selection falls back to home.
        root.addEventHandler(NavigationBarItem.CHILDREN_MODIFICATION_EVENT, event -> {
            if (getPath(getSelectionModel().getSelectedItem()).isEmpty())
            {
                getSelectionModel().select(home);
            }
        });
    }

    public BorderPane getNavigationPanelLocation()
    {
        return m_navigationPanelLocationProperty.get();
    }

    public void setNavigationPanelLocation(BorderPane location)
    {
        m_navigationPanelLocationProperty.set(location);
    }

    public ObjectProperty<BorderPane> navigationPanelLocationProperty()
    {
        return m_navigationPanelLocationProperty;
    }

    public AnchorPane getNavigationPaneParent()
    {
        return m_rootPaneProperty.get();
    }

    public void setNavigationPaneParent(AnchorPane parent)
    {
        m_rootPaneProperty.set(parent);
    }

    public ObjectProperty<AnchorPane> navigationPaneParentProperty()
    {
        return m_rootPaneProperty;
    }

    private void setRoot(NavigationBarItem root)
    {
        m_rootProperty.set(root);
    }

    public NavigationBarItem getRoot()
    {
        return m_rootProperty.get();
    }

    @Override
    public List<Integer> getPath(NavigationBarItem item)
    {
        List<Integer> l_path = super.getPath(item);

        // items below the root count as top-level items after home:
        // drop the root index and shift the first child index by one
        if (!l_path.isEmpty() && l_path.get(0) >= 1)
        {
            l_path.remove(0);
            if (!l_path.isEmpty())
            {
                l_path.set(0, l_path.get(0) + 1);
            }
        }

        return l_path;
    }

    private static NavigationBarItem createRootItem(NavigationBarItem[] items)
    {
        NavigationBarItem l_root = new NavigationBarItem("root");
        l_root.getChildren().addAll(items);
        return l_root;
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new BreadCrumbNavigationBarSkin(this);
    }
}
