/*
 * Menu item that passes each constructor's arguments straight to the superclass and keeps no
 * context of its own. It reads the context from whatever component currently holds it.
 */
package de.galrivio.sopas.framework.frontend.menu.items;

import de.galrivio.sopas.device.integration.internal.menu.SopasMenuItem;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Default impl for JMenuItem.
 */
public class ETMenuItem extends SopasMenuItem implements IContextProvider {

    public ETMenuItem() {
    }

    public ETMenuItem(Action action) {
        super(action);
    }

    public ETMenuItem(Icon icon) {
        super(icon);
    }

    public ETMenuItem(String label, Icon icon) {
        super(label, icon);
    }

    public ETMenuItem(String label, int mnemonic) {
        super(label, mnemonic);
    }

    public ETMenuItem(String label) {
        super(label);
    }

    @Override
    public IContext getContext() {
        // The lookup walks up the component tree: a parent that is itself a provider may ask its
        // own parent in turn. It stops when some ancestor answers or when a missing or
        // non-provider parent gives null.
        final Component l_parent = getParent();
        if (l_parent instanceof IContextProvider) {
            return ((IContextProvider)l_parent).getContext();
        }
        else {
            return null;
        }
    }

}
