/*
 * Callback given an owner stage and a help context id.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.stage.Stage;

public interface IHelpProvider {
    void showHelp(Stage owner, String helpContextId);
}
