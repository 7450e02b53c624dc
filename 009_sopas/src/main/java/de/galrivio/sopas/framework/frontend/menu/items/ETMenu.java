/*
 * Menu whose four constructors each hand their arguments to the superclass and then run one shared
 * setup step. It holds no context of its own and fetches it from the component that contains it.
 */
package de.galrivio.sopas.framework.frontend.menu.items;

import de.galrivio.sopas.device.integration.internal.menu.SopasMenu;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;

import java.awt.Component;

import javax.swing.Action;

/**
 * Default impl for JMenu.
 */
public class ETMenu extends SopasMenu implements IContextProvider {
    public ETMenu() {
        super();
        init();
    }

    public ETMenu(Action action) {
        super(action);
        init();
    }

    public ETMenu(String label, boolean b) {
        super(label, b);
        init();
    }

    public ETMenu(String label) {
        super(label);
        init();
    }

    /**
     * make all common initializations that every constructor need.
     */
    private void init() {
        setPruningSeparators(true);
    }

    @Override
    public IContext getContext() {
        final Component l_parent = getParent();
        // A null parent fails the instanceof test, so a menu not yet added to any container gets
        // null.
        if (l_parent instanceof IContextProvider) {
            return ((IContextProvider)l_parent).getContext();
        }
        else {
            return null;
        }
    }


}
