/*
 * Radio-style menu item with eight constructors that pass text, icon, selection state or an action
 * unchanged to the superclass. Its context comes from its parent component, so it has none until
 * it is added to a container that provides one.
 */
package de.galrivio.sopas.framework.frontend.menu.items;

import de.galrivio.sopas.device.integration.internal.menu.SopasRadioItem;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Default impl for JRadioButtonMenuItem.
 */
public class ETRadioItem extends SopasRadioItem implements IContextProvider {
    public ETRadioItem() {
        super();
    }

    public ETRadioItem(Action action) {
        super(action);
    }

    public ETRadioItem(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public ETRadioItem(Icon icon) {
        super(icon);
    }

    public ETRadioItem(String text, boolean selected) {
        super(text, selected);
    }

    public ETRadioItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public ETRadioItem(String text, Icon icon) {
        super(text, icon);
    }

    public ETRadioItem(String text) {
        super(text);
    }

    @Override
    public IContext getContext() {
        // The parent is looked up on every call rather than cached, so moving the item to another
        // parent changes the answer. A missing or non-provider parent yields null.
        final Component l_parent = getParent();
        if (l_parent instanceof IContextProvider) {
            return ((IContextProvider)l_parent).getContext();
        }
        else {
            return null;
        }
    }

}
