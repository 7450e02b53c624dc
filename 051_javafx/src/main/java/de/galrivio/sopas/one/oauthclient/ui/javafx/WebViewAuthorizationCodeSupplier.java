/*
 * Supplies authorization codes by opening CloudLoginDialog on the JavaFX application thread and
 * settling a future with the result. The future completes with the code, or is cancelled when the
 * dialog closes without one.
 */
package de.galrivio.sopas.one.oauthclient.ui.javafx;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.oauthclient.api.flow.IAuthorizationCodeSupplier;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.stage.Window;

public class WebViewAuthorizationCodeSupplier implements IAuthorizationCodeSupplier {

	private final Window m_owner;

	/**
	 * With no owner, the dialog has no parent window and an empty icon list.
	 */
	public WebViewAuthorizationCodeSupplier() {
		this(null);
	}

	public WebViewAuthorizationCodeSupplier(Window owner) {
		m_owner = owner;
	}

	/**
	 * Returns at once. Callers waiting on the future get the code, or a CancellationException if
	 * the user closed the dialog first.
	 */
	public CompletableFuture<AuthorizationCode> getAuthorizationCode(AuthorizationCodeFlow authorizationCodeFlow) {
		CompletableFuture<AuthorizationCode> authorizationCode = new CompletableFuture<>();

		// The dialog must be created and shown on the JavaFX thread, so this runs there.
		Platform.runLater(() -> {
			Optional<AuthorizationCode> result = new CloudLoginDialog(m_owner, authorizationCodeFlow).showModal();
			result.ifPresent(authorizationCode::complete);
			if (!result.isPresent()) {
				authorizationCode.cancel(true);
			}
		});

		return authorizationCode;
	}

}
