package de.galrivio.sopas.et.view.device.items;

import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;

import javafx.scene.Node;

/**
 * Dialog for showing parameter specifics to the user. {@link ItemInfo} is used as its content.
 *
 * @see ItemInfo
 */
public class ItemInfoDialog extends Dialog {
    private Node m_content;

    /**
     * Constructs {@link Dialog} for showing {@link ItemInfo}
     *
     * @param owner   the owner of dialog
     * @param content the {@link ItemInfo} of parameter for which dialog will be shown
     */
    public ItemInfoDialog(Node owner, ItemInfo content) {
        // The title is read from the content before the dialog is built, so the content must be
        // fully constructed first.
        super(owner, false, false, content.getTitle());
        m_content = content;
    }

    @Override
    protected Node createContent() {
        // Returns the same ItemInfo instance passed to the constructor.
        return m_content;
    }
}
