package de.galrivio.davinci.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;

/**
 * Runs work on a shared cached thread pool and reports the result through a CompletableFuture.
 */
public class AsyncUtils {

	private AsyncUtils() {
	}

	/**
	 * Creates threads as needed and reuses idle ones; all callers share this one pool.
	 */
	private static ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * Executes the given `Runnable` asynchronously on a thread of a thread pool.
	 *
	 * @param runnable The `Runnable` to execute asynchronously.
	 */
	public static void runAsync(Runnable runnable) {
		// Create a dummy BooleanProperty whose value is not used.
		BooleanProperty dummyProp = new SimpleBooleanProperty();

		// Create a new `Supplier` that calls the given `Runnable` and returns null.
		Supplier<Object> sup = () -> {
			runnable.run();
			return null;
		};

		// Call the `doAsync` method below with our custom `Supplier` and dummy
		// `BooleanProperty`.
		doAsync(sup, dummyProp);
	}

	/**
	 * Executes the given `Supplier` asynchronously.
	 *
	 * @param call The `Supplier` to execute asynchronously.
	 * @param <T>  The return type of the `Supplier`.
	 * @return A `CompletableFuture` that will be completed with the return value of
	 *         the `Supplier` when it completes.
	 */
	public static <T> CompletableFuture<T> doAsync(Supplier<T> call) {
		// Create a dummy BooleanProperty whose value is not used.
		BooleanProperty dummyProp = new SimpleBooleanProperty();

		// Call the below `doAsync` method with the given `Supplier` and dummy
		// `BooleanProperty`.
		return doAsync(call, dummyProp);
	}

	/**
	 * Executes the given `Supplier` asynchronously. This method is similar to the
	 * above method, but takes a BooleanProperty. When the `Supplier` is running,
	 * the BooleanProperty will have a value of true. When the `Supplier` completes,
	 * the BooleanProperty will have a value of false.
	 *
	 * @param call                The `Supplier` to execute asynchronously.
	 * @param whileTaskIsRunning  The BooleanProperty that will change between true
	 *                            and false based on whether the `Supplier` is
	 *                            currently running.
	 * @param <T>                 The return type of the `Supplier`.
	 * @return                    A `CompletableFuture` that will be completed with
	 *                            the return value of the `Supplier` when it
	 *                            completes.
	 */
	public static <T> CompletableFuture<T> doAsync(Supplier<T> call, BooleanProperty whileTaskIsRunning) {

		final CompletableFuture<T> c = new CompletableFuture<>();
		boolean async = true;

		if (!async) {
			c.complete(call.get());
		} else {
			// A JavaFX Task is used because succeeded(), failed() and runningProperty updates
			// happen on the JavaFX Application Thread. Non-async stages attached to c before it
			// completes therefore also run there.
			var task = new Task<T>() {
				@Override
				protected void succeeded() {
					try {
						// The task has already succeeded, so get() returns at once.
						c.complete(get());
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void failed() {
					{
						// A supplier that throws completes the future with null rather than
						// exceptionally, so callers get null and never see the exception.
						c.complete(null);
					}
				}

				@Override
				protected T call() throws Exception {
					return call.get();
				}
			};

			// The property is bound, not set, so other code can't set it while it is bound.
			// Binding it to a later task replaces this link.
			whileTaskIsRunning.bind(task.runningProperty());
			pool.submit(task);
		}
		return c;
	}
}
