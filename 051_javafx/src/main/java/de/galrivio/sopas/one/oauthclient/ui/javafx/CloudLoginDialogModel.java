/*
 * Runs an OAuth authorization-code login inside a JavaFX WebEngine. setWebEngine registers
 * listeners on the engine's load worker, location, document and status, then loads an
 * authorization request URL that carries random state and nonce values. When a load succeeds at a
 * location starting with the redirect URL, the state is checked, the code is stored and the
 * visible flag turns false so the dialog closes. Locations on external hosts, or unsupported pages
 * on internal hosts, are cancelled and sent to the system browser. Form input is cached from each
 * replaced document and written back after a reload that follows a connection reset.
 */
package de.galrivio.sopas.one.oauthclient.ui.javafx;

import com.google.common.base.Splitter;
import com.google.common.io.BaseEncoding;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;

import java.awt.Desktop;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;

public class CloudLoginDialogModel {

	private static final Logger LOG = Logger.getLogger(CloudLoginDialogModel.class.getName());

	/**
	 * 16 random bytes encode to 22 base64url characters without padding.
	 */
	private static final int DEFAULT_NONCE_LENGTH = 16;
	private static final int DEFAULT_STATE_LENGTH = 16;
	/**
	 * Read once when the class loads; the system property overrides the default.
	 */
	private static final String DEFAULT_REDIRECT_URL = System.getProperty("sopaset.cloud.redirect.url", "https://example.org");
	/**
	 * Only pages on these hosts are tested against the unsupported snippets.
	 */
	private static final List<String> INTERNAL_HOSTS = Arrays.asList("id.vendor.example", "id.uat.vendor.example");
	/**
	 * Matched as substrings anywhere in the full location, including path and query.
	 */
	private static final List<String> UNSUPPORTED_URL_SNIPPETS = Arrays.asList("reset-credentials", "registration");
	private static final String URL_SICK_COM = "https://www.vendor.example";
	/**
	 * Compared exactly with the host part of a location; matches are opened in the system browser.
	 */
	private static final List<String> EXTERNAL_HOSTS = Arrays.asList("www.vendor.example", "www.uat.vendor.example");

	/**
	 * Starts true; the dialog hides when this turns false.
	 */
	private final BooleanProperty m_visible = new SimpleBooleanProperty(this, "visible", true);
	private final BooleanProperty m_pageLoadInProgress = new SimpleBooleanProperty(this, "pageLoadInProgress");
	private final StringProperty m_titleProperty = new SimpleStringProperty(this, "title", null);

	private WebEngine m_webEngine;
	private final AuthorizationCodeFlow m_authorizationCodeFlow;
	private final ObjectProperty<AuthorizationCode> m_authorizationCode = new SimpleObjectProperty<>(this, "authorizationCode", null);
	/**
	 * Generated once per instance, so each model serves a single authorization request whose
	 * redirect must echo this state.
	 */
	private final String m_state = createRandomString(DEFAULT_STATE_LENGTH);
	private final String m_nonce = createRandomString(DEFAULT_NONCE_LENGTH);

	/**
	 * Both checks default to the built-in host tests; the setters below can replace them.
	 */
	private Predicate<String> m_externalHosts = this::isExternalHost;
	private Predicate<String> m_unsupportedUrls = this::isUnsupportedURL;
	private String m_redirectUrl = DEFAULT_REDIRECT_URL;

	/**
	 * Keyed by the inputs' autocomplete attribute; filled as documents are replaced and emptied
	 * after a restore.
	 */
	private final Map<String, String> m_valueCache = new HashMap<>();

	public CloudLoginDialogModel(AuthorizationCodeFlow authorizationCodeFlow) {
		m_authorizationCodeFlow = Objects.requireNonNull(authorizationCodeFlow, "AuthorizationCodeFlow is null.");
	}

	public ReadOnlyProperty<AuthorizationCode> authorizationCodeProperty() {
		return m_authorizationCode;
	}

	public AuthorizationCode getAuthorizationCode() {
		return m_authorizationCode.get();
	}

	public ReadOnlyBooleanProperty visibleProperty() {
		return m_visible;
	}

	/**
	 * Exposed as a BooleanExpression so the dialog can bind to it but cannot set it.
	 */
	public BooleanExpression inProgressProperty() {
		return m_pageLoadInProgress;
	}

	public StringProperty titleProperty() {
		return m_titleProperty;
	}

	/**
	 * Each call adds another set of listeners and starts a new load, so this is meant to be called
	 * once per engine.
	 */
	public void setWebEngine(WebEngine webEngine) {
		m_webEngine = Objects.requireNonNull(webEngine);
		webEngine.getLoadWorker().exceptionProperty().addListener(this::onError);
		webEngine.getLoadWorker().stateProperty().addListener(this::onStateChanged);
		webEngine.locationProperty().addListener(this::onLocationChanged);
		webEngine.documentProperty().addListener(this::onDocumentChanged);
		webEngine.setOnStatusChanged(this::onStatusChanged);
		// The dialog's title follows this property, so it shows the current page title.
		m_titleProperty.bind(webEngine.titleProperty());

		// Only the language part of the default locale is sent, for example "de" for
		// Locale.GERMANY.
		String authorizationRequestUrl = createAuthorizationRequestUrl(Locale.getDefault());
		LOG.log(Level.FINE, "Loading URL " + authorizationRequestUrl);
		webEngine.load(authorizationRequestUrl);

		m_visible.set(true);
	}

	/**
	 * Works before setWebEngine as well; with no engine there is nothing to cancel, but the dialog
	 * still hides.
	 */
	public void cancel() {
		Optional.ofNullable(m_webEngine).ifPresent(e -> e.getLoadWorker().cancel());
		m_visible.set(false);
	}

	public void setExternalHostChecker(Predicate<String> checker) {
		// Passing null turns this check off by using a predicate that always answers false.
		m_externalHosts = Optional.ofNullable(checker).orElse((s) -> false);
	}

	public void setUnsupportedUrlChecker(Predicate<String> checker) {
		m_unsupportedUrls = Optional.ofNullable(checker).orElse((s) -> false);
	}

	/**
	 * Must be set before setWebEngine, because the request URL is built there; it is also the
	 * prefix used to detect the redirect.
	 */
	public void setRedirectUrl(String url) {
		if (url != null && !url.trim().isEmpty()) {
			m_redirectUrl = url;
		} else {
			m_redirectUrl = DEFAULT_REDIRECT_URL;
		}
	}

	// Internals ---------------------------------------------------------------------------------

	private void onStateChanged(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
		// Check if the page load is in progress
		boolean busy = newState == Worker.State.SCHEDULED || newState == Worker.State.RUNNING;
		// The dialog binds its spinner and web view state to this flag.
		m_pageLoadInProgress.set(busy);

		// Detect the redirect that carries the authorization code
		String location = m_webEngine.getLocation();

		// The code is taken only after a load has succeeded at a location starting with the
		// redirect URL.
		if (Worker.State.SUCCEEDED.equals(newState) && location != null && location.startsWith(m_redirectUrl)) {
			String query = location.split("\\?")[1];
			Map<String, String> parameters = Splitter.on('&').trimResults().withKeyValueSeparator("=").split(query);
			String authorizationCode = parameters.get("code");
			if (authorizationCode == null) {
				// Thrown from inside the worker's state listener, so no code is stored and the
				// dialog stays open.
				throw new UnsupportedOperationException("Redirected to an url without 'code' parameter");
			}

			// A state that differs from the one sent means the response does not belong to this
			// request, so it is rejected.
			if (!Objects.equals(parameters.get("state"), m_state)) {
				throw new IllegalStateException("Redirected to an url with wrong 'state' parameter");
			}
			m_webEngine.getLoadWorker().cancel();

			// The code is stored before visible turns false, because hiding ends showAndWait and
			// showModal then reads the code.
			m_authorizationCode.set(new AuthorizationCode(authorizationCode));
			m_visible.set(false);
		}
	};

	/**
	 * Status events give a further chance to stop a load that reached an external or unsupported
	 * location, but no browser is opened here.
	 */
	private void onStatusChanged(WebEvent<String> event) {
		if (event.getSource() instanceof WebEngine) {
			WebEngine engine = (WebEngine) event.getSource();
			String location = engine.getLocation();
			LOG.log(Level.FINE, "New event/location: " + event.getEventType() + " / " + location);
			if (m_externalHosts.test(location) || m_unsupportedUrls.test(location)) {
				engine.getLoadWorker().cancel();
			}
		}
	}

	private void onDocumentChanged(ObservableValue<? extends Document> observable, Document oldDocument, Document newDocument) {
		// Cache user input (username, email, password) when a new document is loaded
		if (oldDocument != null) {
			// The values typed into the outgoing page are cached before it is replaced, so a later
			// reload can restore them.
			NodeList inputs = oldDocument.getElementsByTagName("input");
			for (int i = 0; i < inputs.getLength(); i++) {
				HTMLInputElement inputElement = (HTMLInputElement) inputs.item(i);

				// login username
				// login password
				// register email
				// register password
				// register password-confirm
				String autocompleteAttribute = inputElement.getAttribute("autocomplete");

				if (autocompleteAttribute != null) {
					// A later document with the same autocomplete key overwrites the earlier
					// value.
					m_valueCache.put(autocompleteAttribute, inputElement.getValue());
				}
			}
		}

		// Set focus on username when a new document is loaded
		if (newDocument != null) {
			NodeList inputs = newDocument.getElementsByTagName("input");
			for (int i = 0; i < inputs.getLength(); i++) {
				HTMLInputElement inputElement = (HTMLInputElement) inputs.item(i);

				// Only the first input marked "username" gets focus.
				if ("username".equals(inputElement.getAttribute("autocomplete"))) {
					// Set focus on the element
					inputElement.focus();

					// break loop
					break;
				}
			}
		}
	}

	private void onLocationChanged(ObservableValue<? extends String> observable, String oldLocation, String newLocation) {
		// The external-host test runs first, so a location that matches both checks opens itself
		// in the browser.
		if (m_externalHosts.test(newLocation)) {
			LOG.log(
					Level.FINE,
					"Detected location change to an external host. Cancelling load worker and try to open location with external browser.");
			m_webEngine.getLoadWorker().cancel();

			openBrowser(newLocation);

		} else if (m_unsupportedUrls.test(newLocation)) {
			LOG.log(
					Level.FINE,
					"Location indicates that user clicked on unsupported URL e.g. register/forgotPW. Cancelling load worker and try to load vendor.example with external browser.");
			m_webEngine.getLoadWorker().cancel();

			// For unsupported pages, a fixed site address is opened instead of the location
			// itself.
			openBrowser(URL_SICK_COM);
		}
	}

	private void openBrowser(String newLocation) {
		// Open the location in the system browser
		if (Desktop.isDesktopSupported()) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				LOG.log(Level.INFO, "Opening browser to {0}", newLocation);
				(new Thread(() -> {
					try {
						Desktop.getDesktop().browse(new URL(newLocation).toURI());
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "Failed to open page in browser: ", e);
					}
				})).start();
			} else {
				LOG.log(Level.INFO, "Failed to open {0}. Desktop does not support browsing.", newLocation);
			}

		} else {
			LOG.log(Level.INFO, "Failed to open {0}. No desktop support found!", newLocation);
		}
	}

	private void onError(ObservableValue<? extends Throwable> observable, Throwable oldError, Throwable newError) {

		if (newError != null) {
			LOG.log(Level.WARNING, "An error occurred in a LoadWorker of the JavaFX WebEngine: " + newError.getMessage());
			LOG.log(Level.FINE, "An error occurred  in a LoadWorker of the JavaFX WebEngine.", newError);

			// On a connection reset, reload the page and restore the cached user input.
			if (isConnectionResetError(newError)) {
				// A one-shot listener: it fills cached values into the first non-null document
				// that appears after the reload, then removes itself.
				ChangeListener<Document> restoreUserInput = new ChangeListener<Document>() {

					@Override
					public void changed(ObservableValue<? extends Document> observable, Document oldDocument, Document newDocument) {
						if (newDocument != null) {
							NodeList inputs = newDocument.getElementsByTagName("input");
							for (int i = 0; i < inputs.getLength(); i++) {
								HTMLInputElement inputElement = (HTMLInputElement) inputs.item(i);
								String autocompleteAttribute = inputElement.getAttribute("autocomplete");

								if (autocompleteAttribute != null) {
									// Only inputs with a cached value for their key are changed.
									Optional.ofNullable(m_valueCache.get(autocompleteAttribute)).ifPresent(v -> inputElement.setValue(v));
								}
							}

							m_valueCache.clear();
							m_webEngine.documentProperty().removeListener(this);
						}
					}
				};
				// Registered before the reload so that it sees the reloaded document.
				m_webEngine.documentProperty().addListener(restoreUserInput);
				m_webEngine.reload();

			}
		}
	}

	/**
	 * Builds the server URL plus the query, for example
	 * "?response_type=code&client_id=app&redirect_uri=...&scope=openid%20profile&state=...&nonce=...&prompt=login&kc_locale=en".
	 * Scopes are joined with "%20" but not encoded. State and nonce use only base64url characters.
	 */
	private String createAuthorizationRequestUrl(Locale locale) {
		try {
			String requestParameters = "?response_type=code" + "&client_id=" + URLEncoder.encode(
					m_authorizationCodeFlow.getClientAuthentication().getClientId(), "UTF-8") + "&redirect_uri=" + URLEncoder.encode(
					m_redirectUrl, "UTF-8") + "&scope=" + String.join("%20", m_authorizationCodeFlow.getScopes()) + "&state=" + m_state
					+ "&nonce=" + m_nonce + "&prompt=login" + "&kc_locale=" + locale.getLanguage();
			return m_authorizationCodeFlow.getAuthorizationServerUrl().toExternalForm() + requestParameters;

		} catch (UnsupportedEncodingException e) {
			LOG.log(Level.SEVERE, "Failed to create authorization request URL: " + e.getMessage());
			LOG.log(Level.FINE, "Failed to create authorization request URL.", e);
			// The encoding failure is logged and rethrown unchecked, so setWebEngine fails before
			// any page load.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Create a random string from the given number of random bytes. Uses URL allowed Base64 characters.
	 *
	 * @param length
	 *            The number of random bytes for the random string.
	 * @return Random string.
	 */
	private static String createRandomString(int length) {

		// Lengths outside 1 to 255 bytes are rejected before any bytes are drawn.
		if (length < 1 || length > 255) {
			throw new IllegalArgumentException("Length for random string generator must be in between 1 and 255");
		}

		byte[] buffer = new byte[length];
		SecureRandom random = new SecureRandom();
		random.nextBytes(buffer);
		return BaseEncoding.base64Url().omitPadding().encode(buffer);
	}

	/**
	 * Null, empty or unparsable locations count as not external; otherwise only the host (without
	 * port) is compared.
	 */
	private boolean isExternalHost(String location) {
		if (location == null || location.isEmpty()) {
			return false;
		}

		boolean result = false;
		try {
			result = EXTERNAL_HOSTS.contains(new URI(location).getHost());

		} catch (URISyntaxException e) {
			LOG.log(Level.FINEST, "Failed to resolve URI for '" + location + "'", e);
		}

		return result;
	}

	/**
	 * True only when the host is internal and the location contains one of the snippets;
	 * otherwise, and for unparsable input, false.
	 */
	private boolean isUnsupportedURL(String location) {
		if (location == null || location.isEmpty()) {
			return false;
		}

		boolean result = false;
		try {
			String host = new URI(location).getHost();
			if (host != null && INTERNAL_HOSTS.contains(host)) {
				for (String urlSnippet : UNSUPPORTED_URL_SNIPPETS) {
					if (location.contains(urlSnippet)) {
						result = true;
						break;
					}
				}
			}

		} catch (URISyntaxException e) {
			LOG.log(Level.FINEST, "Failed to resolve URI for '" + location + "'", e);
		}

		return result;
	}

	/**
	 * Only an error whose message matches exactly counts as a reset; other errors are logged and
	 * the page is left as is.
	 */
	private boolean isConnectionResetError(Throwable error) {
		if (error != null && "Connection reset by server".equals(error.getMessage())) {
			return true;
		}
		return false;

	}

}
