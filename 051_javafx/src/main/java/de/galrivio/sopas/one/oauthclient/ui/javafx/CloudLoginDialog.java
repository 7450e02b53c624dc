/*
 * Shows the login web page in a window-modal stage and returns the authorization code captured
 * there. The constructor loads the FXML layout with this object as controller, and loading then
 * calls initialize, which hands the web engine to the model so the login request starts. The
 * model's visible flag closes the window when it turns false. showModal blocks in showAndWait
 * until that happens, then reads the code from the model.
 */
package de.galrivio.sopas.one.oauthclient.ui.javafx;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Modal dialog window to perform a {@link AuthorizationCodeFlow} for the cloud. The Dialog must be created and
 * displayed in the JavaFX UI thread:
 *
 * <pre>
 * Platform.runLater(() -> {
 *   CloudLoginDialog dialog = new CloudLoginDialog(...);
 *   Optional<AuthorizationCode> authorizationCode = dialog.showModal();
 * });
 * </pre>
 */
public class CloudLoginDialog extends Stage implements Initializable {

	private static final Logger LOG = Logger.getLogger(CloudLoginDialog.class.getName());

	@FXML
	private WebView loginWebView;

	@FXML
	private ProgressIndicator progressIndicator;

	private final CloudLoginDialogModel m_model;

	public CloudLoginDialog(Window owner, AuthorizationCodeFlow authorizationCodeFlow) {
		this(owner, new CloudLoginDialogModel(authorizationCodeFlow));
	}

	public CloudLoginDialog(Window owner, CloudLoginDialogModel viewModel) {

		// Checked before any window setup, so a null model fails before a stage is half
		// configured.
		m_model = Objects.requireNonNull(viewModel, "ViewModel is null.");

		initModality(Modality.WINDOW_MODAL);
		initOwner(owner);
		setResizable(false);

		try {
			// The layout is found next to this class by its simple name, so renaming the class
			// also requires renaming CloudLoginDialog.fxml.
			FXMLLoader loader = new FXMLLoader(CloudLoginDialog.class.getResource(CloudLoginDialog.class.getSimpleName() + ".fxml"));
			// Setting the controller before load lets FXMLLoader fill the @FXML fields and call
			// initialize during load.
			loader.setController(this);
			Scene scene = new Scene((Parent) loader.load());
			setScene(scene);
			// With a null owner or an owner that is not a Stage, the icon list is cleared instead.
			getIcons().setAll(owner instanceof Stage ? ((Stage) owner).getIcons() : Collections.emptyList());
			titleProperty().bind(viewModel.titleProperty());

		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Failed to create CloudLoginDialog!", e);
			// The IOException is wrapped unchecked so the constructors declare no checked
			// exception.
			throw new RuntimeException("Failed to create CloudLoginDialog", e);
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		loginWebView.setZoom(0.8);
		// Only a change to false hides the window, which the model makes on cancel or after it
		// stores a code.
		m_model.visibleProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				hide();
			}
		});

		// setWebEngine immediately starts loading the authorization request.
		m_model.setWebEngine(loginWebView.getEngine());
		// While a page load is scheduled or running, the spinner shows and the web view takes no
		// input.
		progressIndicator.visibleProperty().bind(m_model.inProgressProperty());
		loginWebView.disableProperty().bind(m_model.inProgressProperty());
	}

	public Optional<AuthorizationCode> showModal() {
		showAndWait();
		// If the window closed without a stored code, the result is an empty Optional.
		return Optional.ofNullable(m_model.getAuthorizationCode());
	}

}
