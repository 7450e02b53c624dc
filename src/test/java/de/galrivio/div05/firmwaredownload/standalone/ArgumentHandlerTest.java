/*
 * Runs ArgumentHandler batch commands inside the test JVM. A SecurityManager catches the
 * System.exit that ends run, records its status and throws instead of exiting. Each test then
 * checks the exit code and the ExeResponse the handler leaves behind.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.div05.firmwaredownload.ExeResponse;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;

/**
 * The batch commands of the PackageLoader (L-02) as StandaloneAppl hands them on: no dialogs, one
 * /A= action, then the exit code. Only actions that stop before the native download library are
 * run here.
 */
public class ArgumentHandlerTest {

	/** Runs the handler as its thread would and returns the exit code it ends the program with. */
	private static int run(ArgumentHandler handler) {
		// Stays -1 when run returns without calling System.exit.
		final int[] code = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the temporary manager from blocking the test's
			// own work.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				code[0] = status;
				// Throwing keeps the JVM from exiting; the exception unwinds out of run to the
				// catch below.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.run();
		} catch (SecurityException e) {
			// the exit at the end of run()
		} finally {
			// The previous manager is restored even when run throws something else.
			System.setSecurityManager(old);
		}
		return code[0];
	}

	private static ExeResponse batch(int expectedExit, String... args) {
		ArgumentHandler handler = new ArgumentHandler(null, args);
		handler.setShowConfirmDialogs(false);
		assertEquals(expectedExit, run(handler));
		return handler.getResult();
	}

	@Test
	public void wrongArgumentsAreLoggedAndExitWithOne() throws Exception {
		File log = File.createTempFile("plerror", ".txt");
		log.deleteOnExit();
		// These arguments are refused as wrong; the message goes both into the result and into the
		// given error log file.
		ExeResponse result = batch(1, "/A=GetVersionString", "/Ffwp=", "/ErrorLogFile=" + log.getPath());
		assertEquals("Wrong arguments passed to application", result.sAdditionalInfo);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Wrong arguments passed to application"));
	}

	@Test
	public void firstActionWinsIgnoringCase() {
		// A second /RunInBackGround= is not removed by StandaloneAppl and must not disturb the choice.
		ExeResponse result = batch(1, "/RunInBackGround=tray_icon", "/a=packfirmware", "/A=GetDeviceNames", "/ErrorLogFile=none");
		// The builder class is not shipped in this edition, so the action stays refused.
		assertEquals("This feature is not allowed in this version", result.sAdditionalInfo);
		assertEquals("This feature is not allowed in this version",
				batch(1, "/A=EncryptKeyfile", "/Fxmlkey=k.xml", "/ErrorLogFile=none").sAdditionalInfo);
	}

	@Test
	public void fsExecEndsTheSearchWithoutAction() {
		// FSexec ends the search for an action, so the later GetDeviceNames is never run and the
		// handler exits with 0 and no error.
		assertFalse(batch(0, "/A=FSexec", "/A=GetDeviceNames", "/ErrorLogFile=none").isError());
	}
}
