/*
 * Toggle menu item with seven constructors that forward text, icon, initial selection or an action
 * to the superclass unchanged. It stores no context and borrows the one of its enclosing
 * component.
 */
package de.galrivio.sopas.framework.frontend.menu.items;

import de.galrivio.sopas.device.integration.internal.menu.SopasToggleItem;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Default impl for JCheckBoxMenuItem.
 */
public class ETToggleItem extends SopasToggleItem implements IContextProvider {

    public ETToggleItem() {
        super();
    }

    public ETToggleItem(Action action) {
        super(action);
    }

    public ETToggleItem(Icon icon) {
        super(icon);
    }

    public ETToggleItem(String text, boolean selected) {
        super(text, selected);
    }

    public ETToggleItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public ETToggleItem(String text, Icon icon) {
        super(text, icon);
    }

    public ETToggleItem(String text) {
        super(text);
    }

    @Override
    public IContext getContext() {
        // For example, an item inside an ETMenu asks that menu, which in turn asks its own parent.
        // A bare item with no parent gets null.
        final Component l_parent = getParent();
        if (l_parent instanceof IContextProvider) {
            return ((IContextProvider)l_parent).getContext();
        }
        else {
            return null;
        }
    }
}
