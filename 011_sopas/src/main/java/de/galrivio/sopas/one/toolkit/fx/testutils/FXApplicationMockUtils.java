package de.galrivio.sopas.one.toolkit.fx.testutils;

import java.util.concurrent.CountDownLatch;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Helper class for using JavaFX in test cases. Typical usage:
 * <p>
 * <blockquote>
 * 
 * <pre>
 * <code>Stage l_javaFXStage = FXApplicationMockUtils.startApplication();</code>
 * </pre>
 * </blockquote> This launches a dummy JavaFX {@link Application} and blocks until it has been started. The returned
 * primary {@link Stage} can be used for the further handling of the JavaFX-UI. An {@link Application} can only be
 * launched once per runtime, so further calls return the same {@link Stage}.
 * <p>
 * After the test is finished, call {@link #stopApplication()} to close the {@link Stage}.
 */
public class FXApplicationMockUtils {
	private final static int NUMBER_OF_COUNT_DOWN_CALLS = 1;

	/**
	 * Counted down once by Dummy.start. Once open, every later await returns immediately.
	 */
	private static CountDownLatch ms_appStartLatch = new CountDownLatch(NUMBER_OF_COUNT_DOWN_CALLS);
	private static Stage ms_stage;

	public static class Dummy extends Application {
		@Override
		public void start(Stage stage) throws Exception {
			ms_stage = stage;
			ms_appStartLatch.countDown();
		}
	}

	/**
	 * Starts the JavaFX Application and blocks until it has been fully started.
	 * 
	 * @return the JavaFX {@link Stage}
	 */
	public static Stage startApplication() {
		// Application.launch may run only once per JVM, so later calls reuse the stage captured at
		// the first start.
		if (ms_stage != null) {
			return ms_stage;
		}

		// launch blocks until the JavaFX platform exits, so it runs on its own thread. Marking it
		// daemon keeps that thread from holding the JVM open.
		Thread l_thread = new Thread("JavaFX Init Thread") {
			@Override
			public void run() {
				Application.launch(Dummy.class, new String[0]);
			}
		};
		l_thread.setDaemon(true);
		l_thread.start();

		try {
			// Waits until Dummy.start has stored the stage, so the returned stage is never null
			// here.
			ms_appStartLatch.await();
			return ms_stage;
		} catch (InterruptedException l_exception) {
			throw new RuntimeException("FXApplication init interrupted.");
		}

	}

	/**
	 * Stops the JavaFX Application by closing its primary {@link Stage}.
	 * 
	 * @throws InterruptedException
	 *             is thrown if the waiting thread is interrupted
	 */
	public static void stopApplication() throws InterruptedException {
		stopApplication(ms_stage);
	}
	/**
	 * Closes the given {@link Stage} on the JavaFX thread and blocks until it has been closed.
	 * 
	 * @param stage
	 *            the stage to close, may be null
	 * @throws InterruptedException
	 *             is thrown if the waiting thread is interrupted
	 */
	public static void stopApplication(final Stage stage) throws InterruptedException {
		final CountDownLatch l_latch = new CountDownLatch(1);
		// close has to run on the JavaFX application thread. Calling this from that thread
		// deadlocks, because await blocks the thread that would run the close.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (stage != null) {
					stage.close();
				}
				l_latch.countDown();
			}
		});
		l_latch.await();
	}
}
