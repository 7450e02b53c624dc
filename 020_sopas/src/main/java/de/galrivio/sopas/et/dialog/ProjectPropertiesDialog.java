/*
 * Edits the name and password of the shared "Project" bean, which is fetched from the application
 * context on each use. createContent loads the FXML layout, makes the dialog valid only while the
 * two password fields match, and fills the fields from the project. loadData then focuses the name
 * field. applyChanges writes back only the values that differ from the project's current ones.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public class ProjectPropertiesDialog extends Dialog {

    /** The resource driver instance. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProjectPropertiesDialog.class);

    /** The project name field */
    @FXML
    TextField projectnameField;

    /** The new password field */
    @FXML
    PasswordField passwordnewField;

    /** The confirm password field */
    @FXML
    PasswordField passwordconfirmField;

    /**
     * Creates the dialog.
     * 
     * @param owner the owner window
     */
    public ProjectPropertiesDialog(Window owner) {
        super(owner, true, false,
                RES.getString("projectproperties.dialog.title"), RES.getString("projectproperties.dialog.titlebar"),
                380, 240,
                380, 240);
    }

    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create projectproperties dialog", e);
        }

        // Must follow the FXML load, because the password fields are injected by it. Two empty
        // fields count as matching, so clearing both passwords keeps the dialog valid.
        validProperty().bind(passwordnewField.textProperty().isEqualTo(passwordconfirmField.textProperty()));

        Project l_project = getProject();
        projectnameField.setText(l_project.getName());
        passwordnewField.setText(l_project.getPassword());
        passwordconfirmField.setText(l_project.getPassword());

        return l_content;
    }

    @Override
    protected void loadData() {
        projectnameField.requestFocus();
        // Selecting the whole name means the first keystroke replaces it.
        projectnameField.selectAll();
    }

    @Override
    protected boolean applyChanges() {
        Project l_project = getProject();

        String l_oldProjectName = l_project.getName();
        String l_newProjectName = projectnameField.getText();
        // Unchanged names are not written back, so setName is only called on a real edit.
        if (!equalStrings(l_oldProjectName, l_newProjectName)) {
            l_project.setName(l_newProjectName);
        }
        String l_oldPassword = l_project.getPassword();
        CharSequence l_passwordChars = passwordnewField.getCharacters();
        String l_newPassword = null;
        // An empty field becomes null rather than "", so clearing the field removes the password.
        // For example, an old null password with an empty field gives null and null, which are
        // equal, so setPassword is not called.
        if (l_passwordChars.length() > 0) {
            l_newPassword = l_passwordChars.toString();
        }
        if (!equalStrings(l_oldPassword, l_newPassword)) {
            l_project.setPassword(l_newPassword);
        }

        return true;
    }

    /**
     * Gets the project.
     *
     * @return the project
     */
    private Project getProject() {
        return AppContext.getBean("Project", Project.class);
    }

    /**
     * Tests if two strings are equal where nulls are handled.
     *
     * @param s1 first string
     * @param s2 second string
     * @return true if equal, false otherwise
     */
    private boolean equalStrings(String s1, String s2) {
        // Covers the same reference and the case where both values are null.
        if (s1 == s2) {
            return true;
        }

        // When s1 is non-null, equals decides and returns false for a null s2. A null s1 with a
        // non-null s2 falls through to false, so equalStrings(null, "a") is false.
        if (s1 != null) {
            return s1.equals(s2);
        }
        else {
            return false;
        }
    }
}
