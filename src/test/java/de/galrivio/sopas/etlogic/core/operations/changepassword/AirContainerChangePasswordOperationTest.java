/*
 * Checks that when an Air device refuses a new password for the level the user is logged in at,
 * the operation fails with NOT_ACCEPTED and logs in again with the current password, not the new
 * one. It reuses the stub helper of IdefixDeviceChangePasswordOperationTest and registers a
 * WebServer bean in the AppContext. It builds an AirModelContext whose changePassword always
 * answers status OK with result 2. The login factory records each password it receives and accepts
 * only "main". Each test gets its own executor, which stopExecutor shuts down while also clearing
 * the AppContext.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import static de.galrivio.sopas.etlogic.core.operations.changepassword.IdefixDeviceChangePasswordOperationTest.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.modelcontext.AirModelContext;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.model.api.air.DFXWebserverStatus;
import de.galrivio.sopas.idefix.model.api.air.IDFXJsonWebserverResponse;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.util.Callback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class AirContainerChangePasswordOperationTest {

	/**
	 * JUnit creates one instance per test method, so each test gets its own executor.
	 */
	private final DeviceModelExecutor m_executor = new DeviceModelExecutor("test");

	@After
	public void stopExecutor() {
		m_executor.shutdownNow();
		// The context is cleared after each test so that the WebServer bean does not reach other
		// tests.
		AppContext.injectAppContext(null);
	}

	@Test
	public void refusedChangeOfTheCurrentLevelRestoresItWithTheCurrentPassword() throws Exception {
		StaticApplicationContext l_beans = new StaticApplicationContext();
		// Every call on the WebServer stub returns null.
		l_beans.getBeanFactory().registerSingleton("WebServer", stub(IWebServer.class, (p, m, a) -> null));
		l_beans.refresh();
		AppContext.injectAppContext(l_beans);

		List<String> l_logins = new ArrayList<>();
		// The current level is MAINTENANCE, the same level whose password is changed below.
		ICoreAuthenticator l_authenticator = stub(ICoreAuthenticator.class,
				(p, m, a) -> m.getName().equals("getCurrentUserLevel") ? DAUserLevel.MAINTENANCE : null);
		ICoreDevice l_core = stub(ICoreDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getAuthenticator": return l_authenticator;
				case "getDeviceModelExecutor": return m_executor;
				default: return null;
			}
		});
		// Every factory call returns a Callable. When run, it records the password argument a[1]
		// and returns one LoginResult for level a[0], which succeeds only for "main"; so "newpass"
		// would be recorded and refused.
		IOperationFactory l_operations = stub(IOperationFactory.class, (p, m, a) -> (Callable<?>) () -> {
			l_logins.add((String) a[1]);
			return Collections.singletonList(new LoginResult("main".equals(a[1]), (DAUserLevel) a[0], null) { });
		});
		// A one-element array lets the device lambda return a context that is built only
		// afterwards, because the context constructor needs the device.
		AirModelContext[] l_context = new AirModelContext[1];
		ISopasAirDevice l_device = stub(ISopasAirDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getCoreDevice": return l_core;
				case "getOperationFactory": return l_operations;
				case "getModelContext": return l_context[0];
				// Each call returns a new read-only property whose value is null.
				case "userLevelProperty": return new ReadOnlyObjectWrapper<DAUserLevel>().getReadOnlyProperty();
				case "getDriverIdent": return new Ident("AirSensor", "V1.0.0.0");
				default: return null;
			}
		});
		l_context[0] = new AirModelContext(l_device, stub(IDeviceModelStateMachine.class,
				(p, m, a) -> m.getName().equals("currentState") ? new ReadOnlyObjectWrapper<>().getReadOnlyProperty() : null), null, null, null) {
			@Override
			public IDFXJsonWebserverResponse changePassword(DFXUserLevel authUl, String authPw, DFXUserLevel targetUl, String oldPassword,
					String newPassword) {
				// result 2: the device does not accept the new password
				return stub(IDFXJsonWebserverResponse.class, (p, m, a) -> m.getName().equals("getStatus") ? DFXWebserverStatus.OK
						: m.getName().equals("getData") ? new JSONObject().put("result", 2) : null);
			}
		};
		// The FeatureImpl constructor is not public, so it is reached by reflection; with a null
		// callback, the context lists a CHANGE_PASSWORD feature that has no callback.
		Constructor<?> l_feature = FeatureImpl.class.getDeclaredConstructor(Callback.class, FeatureType.class);
		l_feature.setAccessible(true);
		l_context[0].getFeatures().add((FeatureImpl<?, ?>) l_feature.newInstance(null, FeatureType.CHANGE_PASSWORD));

		try {
			new AirContainerChangePasswordOperation(l_device, DAUserLevel.MAINTENANCE, "main", DAUserLevel.MAINTENANCE, "", "newpass").call();
			fail("the device refused the change");
		} catch (ChangePasswordException e) {
			// Result 2 in the answer's data is reported as NOT_ACCEPTED, even though the status is
			// OK.
			assertEquals(ChangePasswordException.Code.NOT_ACCEPTED, e.getCode());
		}
		// the passwords of the logins: the check of the current password, then the restore
		assertEquals("[main, main]", l_logins.toString());
	}
}
