package de.galrivio.sopas.fxdialogs;

import javafx.stage.Stage;

/**
 * The Dialogs API interface to allow an object to provide
 * context sensitive help.
 */
public interface IHelpProvider
{
    /**
     * Shows context sensitive help to the user.
     * @param stage the dialog/stage to associate the help window to
     * @param topic the help topic
     */
    void showHelp(Stage stage, String topic);
}
