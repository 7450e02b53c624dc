package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.stage.Window;

/**
 * @category view
 */
public class DragOptionDialog extends Dialog
{
    /**
     *
     * This Enum is used to decide the two possible modes to import a dropped file.
     *
     * @category view
     */
    public enum Mode
    {
        /**
         * Replace existing project with dropped file content.
         */
        REPLACE,
        /**
         * Append dropped file content to existing project.
         */
        APPEND
    }

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DragOptionDialog.class);

    @FXML
    RadioButton replaceOptionButton;

    @FXML
    RadioButton appendOptionButton;

    /**
     * APPEND is reported until applyChanges runs.
     */
    private Mode m_mode = Mode.APPEND; //The default value.

    /**
     * Ctor to create the DragOptionDialog.
     * @param p_stage is the parent stage of the dialog
     */
    public DragOptionDialog(Window p_stage)
    {
        super(p_stage, true, false, RES.getString("dragoption.dialog.title"), RES.getString("dragoption.dialog.titlebar"), 380, 270, 380, 270);
    }

    protected Node createContent()
    {
        Node l_content = null;

        try
        {
            l_content = (Node)FXUtil.loadFXML(this).getRoot();
        }
        catch (IOException e)
        {
            // An IOException is rethrown unchecked, so no dialog is shown without content.
            throw new RuntimeException("Cannot create login dialog", e);
        }

        return l_content;
    }

    @Override
    protected boolean applyChanges()
    {
        // Any state other than the replace button being selected gives APPEND, including the case
        // where neither button is selected.
        if (replaceOptionButton.isSelected())
        {
            m_mode = Mode.REPLACE;
        }
        else
        {
            m_mode = Mode.APPEND;
        }
        // Always accepts the input; the dialog does no validation.
        return true;
    }

    /**
     * The getter of the Mode.
     *
     * @return The mode.
     */
    public Mode getMode()
    {
        return m_mode;
    }
}
