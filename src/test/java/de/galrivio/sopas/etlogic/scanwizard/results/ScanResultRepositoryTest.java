/*
 * Checks that setting the repository's sort order on the JavaFX thread does not block on the
 * repository's monitor. The test thread holds that monitor, queues the sort change and then a
 * latch countdown, and passes only if the FX thread reaches the countdown within five seconds.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScanResultRepositoryTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void changingTheSortOrderDuringAReportLeavesTheFxThreadFree() throws Exception {
        // A dynamic proxy that returns null from every method gives the repository a database with
        // no behaviour at all.
        IDeviceDatabase l_database = (IDeviceDatabase) Proxy.newProxyInstance(IDeviceDatabase.class.getClassLoader(),
                new Class<?>[] { IDeviceDatabase.class }, (proxy, method, args) -> null);
        ScanResultRepository l_repository = new ScanResultRepository(l_database, new Project());
        CountDownLatch l_fxThreadFree = new CountDownLatch(1);
        // a report holds the repository while it waits for the FX thread
        synchronized (l_repository) {
            Platform.runLater(() -> l_repository.sortOrderProperty().set(SortOrder.CONNECTIONID));
            // runLater runs its runnables in the order they were posted, so the countdown comes
            // only after the sort change has returned; if that change waited for the monitor held
            // here, the await would time out and fail instead of hanging.
            Platform.runLater(l_fxThreadFree::countDown);
            assertTrue(l_fxThreadFree.await(5, TimeUnit.SECONDS));
        }
    }
}
