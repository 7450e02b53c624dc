package de.galrivio.sopas.et.cloud.auth;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.oauthclient.ui.javafx.CloudLoginDialog;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.styling.IStylingManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Window;
import javafx.util.Callback;

/**
 * A {@link Callback} implementation that is used by the OAuth framework to get the {@link AuthorizationCode}.
 * This implementation gets the authorization code by showing a {@link CloudLoginDialog}.
 */
public class AuthorizationCodeCallback implements Callback<AuthorizationCodeFlow, AuthorizationCode> {

    private static final Logger LOG = Logger.getLogger(AuthorizationCodeCallback.class.getName());

    private final Window m_parent;

    /**
     * With no parent window, the login dialog is created without an owner.
     */
    public AuthorizationCodeCallback() {
        this(null);
    }

    public AuthorizationCodeCallback(final Window parent) {
        m_parent = parent;
    }

    @Override
    public AuthorizationCode call(final AuthorizationCodeFlow flow) {
        try {
            CloudLoginDialog l_cloudLoginDialog = new CloudLoginDialog(m_parent, flow);

            // Styling is applied before the dialog is shown, so it opens with the application
            // styles.
            IStylingManager.getInstance().getStyling().apply(
                    l_cloudLoginDialog.getScene(),
                    l_cloudLoginDialog.getScene().getRoot());

            // Centering runs each time the dialog becomes visible; the change to hidden (false) is
            // ignored.
            l_cloudLoginDialog.showingProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    FXUtil.centerInOwner(l_cloudLoginDialog);
                }
            });

            l_cloudLoginDialog.showingProperty().addListener((observable, oldValue, newValue) -> {
            });

            // showModal returns an Optional of AuthorizationCode. An empty
            // Optional, meaning no code was obtained, is handed to the OAuth framework as null.
            Optional<AuthorizationCode> result = FXUtil.callLaterAndWait(
                    () -> l_cloudLoginDialog.showModal()
            );
            return result.orElse(null);

        } catch (InvocationTargetException e) {
            // Only the message is logged at WARNING; the full stack trace is logged at FINE. The
            // caller gets null, the same as when no code is obtained.
            LOG.log(Level.WARNING, "Failed to show CloudLoginDialog: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to show CloudLoginDialog.", e);
            return null;
        }
    }
}
