/*
 * Runs the cloud login against local cloud services on a free port. startCloud starts them with
 * one-second tokens and points the redirect URL at them. signIn plays the login dialog's part in a
 * JavaFX web engine. The test logs in with a wrong and then a right password, refreshes the token
 * and logs out. signIn's callback blocks its caller on a future, which the web engine completes on
 * the FX thread with the code, or with null when the form comes back. stopCloud shuts the services
 * down.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.oauthclient.provider.AuthorizationServiceProvider;
import de.galrivio.sopas.one.oauthclient.ui.javafx.CloudLoginDialogModel;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.util.Callback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cloud.CloudServices;

/**
 * Cloud login (ET-37) as Cloud > Log in runs it: the login task gets the code from the login dialog's model driving a
 * web engine (no window) through the sign-in form of the cloud stand-in, the user service redeems it for tokens and user
 * details, refreshes the token and logs out. Needs a display (xvfb-run).
 */
public class CloudLoginTest {

    /**
     * Started once for the class in startCloud and stopped in stopCloud.
     */
    private static CloudServices s_cloud;
    private static String s_base;
    /** the web engine of the current sign-in, held while it loads */
    private static WebEngine s_engine;

    @BeforeClass
    public static void startCloud() throws Exception {
        Properties l_table = new Properties();
        try (InputStream l_in = CloudLoginTest.class.getResourceAsStream("/standin/cloud.properties")) {
            l_table.load(l_in);
        }
        // tokens of one second: the credential counts them as expired and refreshes on each use
        l_table.setProperty("token.lifetime", "1");
        // getPort gives the port actually in use, from which the base URL of every request below
        // is built.
        s_cloud = new CloudServices(0, l_table, Files.createTempDirectory("cloud").toFile()).start();
        s_base = "http://127.0.0.1:" + s_cloud.getPort();
        // Set in the class setup, so it is in place before any login in the test starts.
        System.setProperty("sopaset.cloud.redirect.url", s_base + "/auth/done");
        CountDownLatch l_started = new CountDownLatch(1);
        // startup runs the runnable once the toolkit is up, and await blocks until then, so web
        // engines can be made right away.
        Platform.startup(l_started::countDown);
        l_started.await();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        s_cloud.stop();
    }

    /** The login dialog's part: its model loads the form into a web engine, the "user" fills it in. */
    private static Callback<AuthorizationCodeFlow, AuthorizationCode> signIn(String password) {
        return flow -> {
            CompletableFuture<AuthorizationCode> l_code = new CompletableFuture<>();
            Platform.runLater(() -> {
                // WebEngine must be created and used on the FX thread, hence the runLater around
                // all of this.
                WebEngine l_engine = s_engine = new WebEngine();
                CloudLoginDialogModel l_model = new CloudLoginDialogModel(flow);
                // Completes the future with the authorization code as soon as the model sets it.
                l_model.authorizationCodeProperty().addListener((o, a, code) -> l_code.complete(code));
                // A one-element array, so the listener lambda can count the form loads.
                int[] l_forms = {0};
                l_engine.getLoadWorker().stateProperty().addListener((o, a, state) -> {
                    if (state == Worker.State.SUCCEEDED && l_engine.getDocument().getElementsByTagName("form").getLength() > 0) {
                        // The first form is filled in and sent; a second load of a form means the
                        // sign-in was refused and the form shown again.
                        if (l_forms[0]++ > 0) {
                            l_code.complete(null); // the form again: refused
                        } else {
                            l_engine.executeScript("document.forms[0].username.value='demo';"
                                    + "document.forms[0].password.value='" + password + "';document.forms[0].submit();");
                        }
                    }
                });
                // The listeners are attached before the model gets the engine, so the first page
                // load cannot be missed.
                l_model.setWebEngine(l_engine);
            });
            // orTimeout makes join throw after 30 seconds instead of blocking forever if neither a
            // code nor a second form arrives.
            return l_code.orTimeout(30, TimeUnit.SECONDS).join();
        };
    }

    @Test
    public void loginRefreshAndLogout() throws Exception {
        IMessageBoxHandler l_messages = (IMessageBoxHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMessageBoxHandler.class}, (p, m, a) -> null);
        CloudUserService l_service = new CloudUserService(new AuthorizationServiceProvider(),
                new ClientAuthentication("<client-id>", "<client-secret>"), new URL(s_base + "/auth"));

        // a wrong password is refused by the form: no code, the task does not run
        assertTrue(new CloudLoginTask(l_messages, signIn("wrong"), l_service).isInvalid());
        // The refused sign-in leaves the service logged out.
        assertFalse(l_service.isLoggedIn());

        CloudLoginTask l_login = new CloudLoginTask(l_messages, signIn("demo-pw"), l_service);
        assertFalse(l_login.isInvalid());
        // execute redeems the code for tokens and fetches the user details that the next two lines
        // check.
        assertTrue(l_login.execute(null).isSuccessful());
        assertEquals("Dana Demo", l_service.getUser().getName());
        assertEquals("demo", l_service.getUser().getUsername());

        // each use refreshes the expired token through the refresh grant
        String l_first = l_service.get().get().getAccessToken();
        // With one-second tokens every get refreshes, so two calls in a row give different access
        // tokens.
        assertNotEquals(l_first, l_service.get().get().getAccessToken());

        l_service.logout();
        assertFalse(l_service.isLoggedIn());
        // After logout, get returns an empty Optional.
        assertFalse(l_service.get().isPresent());
    }
}
