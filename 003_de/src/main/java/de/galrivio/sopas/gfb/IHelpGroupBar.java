package de.galrivio.sopas.gfb;

import javax.swing.Icon;

/**
 * This interface represents the view part of the "Help Group Bar" concept.
 */
public interface IHelpGroupBar extends IGroupFoldingBar {

    /**
     * Update the title.
     * 
     * @param title The title text.
     * @param icon The icon.
     */
    void updateTitle(String title, Icon icon);
}
