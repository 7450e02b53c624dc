package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar.BasicNavigationBarSkin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.Skin;

/**
 * A basic {@linkplain NavigationBar} implementation that enables hierarchical navigation.
 *
 */
public class BasicNavigationBar extends NavigationBar
{
    private static final String DEFAULT_STYLE_CLASS = "basic-navbar";

    /**
     * This fixed id replaces the "navigation-bar" id that the NavigationBar constructor sets.
     */
    private static final String NODE_ID = "basic-navigation-bar";

    /**
     * Creates a NavigationBar from a given list of navigation items.
     *
     * @param items
     *            the items for the navigation bar skin
     */
    public BasicNavigationBar(List<NavigationBarItem> items)
    {
        // The first element becomes home and the rest become items. An empty list throws
        // IndexOutOfBoundsException from get(0).
        this(items.get(0), items.size() > 1 ? items.subList(1, items.size()) : Collections.emptyList());
    }

    /**
     * Creates a NavigationBar from an array of navigation items.
     *
     * @param items
     *            the items for the navigation bar skin
     */
    public BasicNavigationBar(NavigationBarItem home, NavigationBarItem... items)
    {
        this(home, Arrays.asList(items));
    }

    /**
     * Creates a NavigationBar from a home item and a list of navigation items.
     *
     * @param items
     *            the items for the navigation bar skin
     */
    public BasicNavigationBar(NavigationBarItem home, List<NavigationBarItem> items)
    {
        super(home, items);
        // This is added after the superclass calls setAll, so both "navbar" and "basic-navbar"
        // apply.
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        setId(NODE_ID);
    }

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new BasicNavigationBarSkin(this);
    }
}
