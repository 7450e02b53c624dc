/*
 * Shows the logged-in cloud user's details and makes the dialog's OK button log that user out.
 * createContent loads the FXML view and takes the title and OK-button text from its resource
 * bundle; loadData then fills six labels from the cloud user service, and applyChanges queues a
 * logout task on the global task manager. The labels are injected by the FXML load, so they are
 * filled only after createContent.
 */
package de.galrivio.sopas.et.cloud.auth;

import de.galrivio.sopas.etlogic.auth.CloudLogoutTask;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.auth.cloud.IUserInformation;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Window;

/**
 * This dialog shows logged-in user details and allows to log out
 */
public final class CloudUserDetailsDialog extends Dialog {

    /**
     * Shown in place of any user property that is null.
     */
    private static final String PROPERTYVALUE_PLACEHOLDER = "---";

    @FXML
    private Label username;
    @FXML
    private Label name;
    @FXML
    private Label firstname;
    @FXML
    private Label lastname;
    @FXML
    private Label email;
    @FXML
    private Label company;

    private final ICloudUserService m_cloudUserService;
    private final IGlobalTaskManager m_taskManager;

    private ResourceBundle m_resources;

    public CloudUserDetailsDialog(final Window owner, final ICloudUserService cloudUserService, final IGlobalTaskManager taskManager) {
        // The title is left empty here and set from the FXML resource bundle in createContent.
        super(owner, true, false, "");

        m_cloudUserService = Objects.requireNonNull(cloudUserService, "CloudUserService is null.");
        m_taskManager = Objects.requireNonNull(taskManager, "GlobalTaskManager is null.");
    }

    @Override
    protected Node createContent() {
        try {
            FXMLLoader l_loader = FXUtil.loadFXML(this);
            m_resources = l_loader.getResources();
            setTitle(m_resources.getString("title"));
            setOKButtonText(m_resources.getString("button.logout"));
            return l_loader.getRoot();
        } catch (IOException e) {
            // Wrapped unchecked because createContent cannot declare IOException.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void loadData() {
        // Each null property is shown as the placeholder; a user with no company, for example,
        // shows "---" in the company label.
        IUserInformation l_cloudUser = m_cloudUserService.getUser();
        username.setText(Optional.ofNullable(l_cloudUser.getUsername()).orElse(PROPERTYVALUE_PLACEHOLDER));
        name.setText(Optional.ofNullable(l_cloudUser.getName()).orElse(PROPERTYVALUE_PLACEHOLDER));
        firstname.setText(Optional.ofNullable(l_cloudUser.getFirstName()).orElse(PROPERTYVALUE_PLACEHOLDER));
        lastname.setText(Optional.ofNullable(l_cloudUser.getLastName()).orElse(PROPERTYVALUE_PLACEHOLDER));
        email.setText(Optional.ofNullable(l_cloudUser.getEmail()).orElse(PROPERTYVALUE_PLACEHOLDER));
        company.setText(Optional.ofNullable(l_cloudUser.getCompany()).orElse(PROPERTYVALUE_PLACEHOLDER));
    }

    @Override
    protected boolean applyChanges() {
        // Logout is only queued here, not awaited; errors go to a message box owned by this
        // dialog's owner, and the base class result decides whether the dialog closes.
        m_taskManager.enqueue((GlobalTask) new CloudLogoutTask((new FXMessageBoxHandler(this.getOwner())),m_cloudUserService));
        return super.applyChanges();
    }
}
