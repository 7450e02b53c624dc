/*
 * Simulates a device that accepts a login only at Maintenance with m_password, tracks the current
 * level in m_loggedIn, counts refused logins, and refuses every password change. It then runs
 * IdefixDeviceChangePasswordOperation against it along two paths: a model context whose
 * CHANGE_PASSWORD feature callback answers UNKNOWN_ERROR, and a context without that feature,
 * where the core device answers null to changePassword. Both paths end in changeAndExpectFailure,
 * which requires UNKNOWN_ERROR, no refused login, and Maintenance logged in again. The stub helper
 * is package-visible and reused by the Air and legacy tests.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXChangePasswordReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXChangePasswordParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.Callable;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.util.Callback;

import org.junit.After;
import org.junit.Test;

/**
 * A device that refuses to change the password of the level the user is logged in at: the level is restored with the
 * password it still has, not with the new one that was never set.
 */
public class IdefixDeviceChangePasswordOperationTest {

	/**
	 * JUnit creates one instance per test method, so each test starts with its own executor,
	 * Maintenance logged in and a refusal count of zero.
	 */
	private final DeviceModelExecutor m_executor = new DeviceModelExecutor("test");

	/** the level the device is logged in at; null while logged out */
	private DAUserLevel m_loggedIn = DAUserLevel.MAINTENANCE;

	/** the Maintenance password of the device */
	private final String m_password = "main";

	/** logins the device refused */
	private int m_refusedLogins;

	@After
	public void stopExecutor() {
		m_executor.shutdownNow();
	}

	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, InvocationHandler answers) {
		// Only boolean return types get a default: a null answer becomes false, because a proxy
		// that returns null for a primitive type throws NullPointerException. equals is not
		// special-cased, so it answers false unless the handler answers it.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object l_answer = answers.invoke(proxy, method, args);
			return l_answer == null && method.getReturnType() == boolean.class ? false : l_answer;
		});
	}

	private ModelContextBase modelContext() {
		// The state machine's currentState is a read-only property holding null, and getModel
		// returns null.
		ModelContextBase l_context = new ModelContextBase(stub(IDeviceModelStateMachine.class,
				(p, m, a) -> m.getName().equals("currentState") ? new ReadOnlyObjectWrapper<>().getReadOnlyProperty() : null), null, null) {
			@Override
			public DFXModel getModel() {
				return null;
			}
		};
		return l_context;
	}

	private IETDevice device(ModelContextBase modelContext) {
		// The authenticator reads m_loggedIn on each call, so it reflects every login and logout
		// made during the operation.
		ICoreAuthenticator l_authenticator = stub(ICoreAuthenticator.class, (p, m, a) -> m.getName().equals("getCurrentUserLevel") ? m_loggedIn : null);
		ICoreDevice l_core = stub(ICoreDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getAuthenticator": return l_authenticator;
				case "getDeviceModelExecutor": return m_executor;
				// A logout clears the level; only a later successful login sets it again, which
				// the last check of changeAndExpectFailure requires.
				case "logout": m_loggedIn = null; return null;
				default: return null; // changePassword: refused
			}
		});
		IOperationFactory l_operations = stub(IOperationFactory.class, (p, m, a) -> {
			if (!m.getName().equals("createLoginOperation")) {
				return null;
			}
			// Whether the login succeeds is decided when the factory is called, but the level
			// changes only when the Callable runs. Example: MAINTENANCE with "newpass" gives l_ok
			// false, so running it only adds one to m_refusedLogins, and m_loggedIn stays null
			// after a logout.
			DAUserLevel l_level = (DAUserLevel) a[0];
			boolean l_ok = DAUserLevel.MAINTENANCE.equals(l_level) && m_password.equals(a[1]);
			return (Callable<?>) () -> {
				if (l_ok) {
					m_loggedIn = l_level;
				} else {
					m_refusedLogins++;
				}
				return Collections.singletonList(new LoginResult(l_ok, l_level, null) { });
			};
		});
		return stub(IETDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getCoreDevice": return l_core;
				case "getOperationFactory": return l_operations;
				case "getModelContext": return modelContext;
				// A boolean method, so without this case the stub would answer false.
				case "isSecureUserlevelV2Supported": return true;
				default: return null;
			}
		});
	}

	private void changeAndExpectFailure(IETDevice device) throws Exception {
		try {
			new IdefixDeviceChangePasswordOperation(device, DAUserLevel.MAINTENANCE, m_password, DAUserLevel.MAINTENANCE, "", "newpass").call();
			fail("the device refused the change");
		} catch (ChangePasswordException e) {
			assertEquals(ChangePasswordException.Code.UNKNOWN_ERROR, e.getCode());
		}
		// A count of zero means the operation never tried to log in with "newpass", which the
		// device never accepted.
		assertEquals("logins with a password the level does not have", 0, m_refusedLogins);
		// Maintenance must be logged in again after the refused change, whether or not the
		// operation logged out on the way.
		assertEquals(DAUserLevel.MAINTENANCE, m_loggedIn);
	}

	@Test
	public void refusedChangeThroughTheFeatureLogsBackInWithTheCurrentPassword() throws Exception {
		ModelContextBase l_context = modelContext();
		Constructor<?> l_constructor = FeatureImpl.class.getDeclaredConstructor(Callback.class, FeatureType.class);
		l_constructor.setAccessible(true);
		Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> l_refuse =
				parameter -> new DFXReturnCode<>(DFXChangePasswordReturnCode.UNKNOWN_ERROR);
		// Added through the non-public constructor; the callback refuses every change with
		// UNKNOWN_ERROR.
		l_context.getFeatures().add((FeatureImpl<?, ?>) l_constructor.newInstance(l_refuse, FeatureType.CHANGE_PASSWORD));

		changeAndExpectFailure(device(l_context));
	}

	@Test
	public void refusedChangeThroughTheCoreLayerLogsBackInWithTheCurrentPassword() throws Exception {
		// No feature is added here, so the change falls through to the core device, which returns
		// null to changePassword.
		changeAndExpectFailure(device(modelContext()));
	}
}
