package de.galrivio.sopas.framework.frontend.menu.items;

import de.galrivio.sopas.device.integration.internal.menu.SopasSeparator;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;

import java.awt.Component;

import javax.swing.Action;

/**
 * Default impl for a menu separator.
 */
public class ETSeparator extends SopasSeparator implements IContextProvider {
    public ETSeparator() {
        super();
    }

    public ETSeparator(Action action) {
        super(action);
    }

    @Override
    public IContext getContext() {
        // Returns null unless the direct parent provides a context.
        final Component l_parent = getParent();
        if (l_parent instanceof IContextProvider) {
            return ((IContextProvider)l_parent).getContext();
        }
        else {
            return null;
        }
    }

    /*
     * ETSeparators should use the original Separator UI independent of the look and feel!
     *
     */
    @Override
    public String getUIClassID() {
        // UIManager resolves the delegate from this ID, so the Swing popup-menu separator UI is
        // always used instead of one chosen for this class.
        return "PopupMenuSeparatorUI";
    }
}
