/*
 * A Spring context holds a proxy repository whose getJobs returns one list: a project job, a
 * global job, then a second project job. That context becomes the application context, the dialog
 * is built on the FX thread, and the second project job is moved up. The dialog works on the
 * repository's single list, so the new order is read straight from that list once callLaterAndWait
 * returns.
 */
package de.galrivio.sopas.et.view.scanning;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob.ScanJobType;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/** The dialog that orders the scan jobs; global and project jobs share one repository list. Needs a display (xvfb-run). */
public class ManageScanSettingsTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    /**
     * ScanJob is instantiated through an empty anonymous subclass; the first constructor argument
     * is null, and only the label and type are used by this test.
     */
    private static ScanJob job(String label, ScanJobType type) {
        ScanJob l_job = new ScanJob(null, label) { };
        l_job.setType(type);
        return l_job;
    }

    @Test
    public void upSwapsAProjectJobWithThePreviousProjectJob() throws Exception {
        ScanJob l_first = job("first", ScanJobType.PROJECT_SCANJOB);
        ScanJob l_global = job("global", ScanJobType.GLOBAL_SCANJOB);
        ScanJob l_second = job("second", ScanJobType.PROJECT_SCANJOB);
        ObservableList<ScanJob> l_jobs = FXCollections.observableArrayList(l_first, l_global, l_second);
        StaticApplicationContext l_context = new StaticApplicationContext();
        // Every method but getJobs returns null; getJobs always returns the same list, so the
        // dialog's changes show up in l_jobs.
        l_context.getBeanFactory().registerSingleton("ScanJobRepository", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IScanJobRepository.class }, (p, m, a) -> m.getName().equals("getJobs") ? l_jobs : null));
        l_context.refresh();
        // Injected before the dialog is made, so the repository registered as ScanJobRepository
        // can be found when the dialog loads its data.
        AppContext.injectAppContext(l_context);

        FXUtil.callLaterAndWait(() -> {
            Label l_owner = new Label();
            new Scene(new StackPane(l_owner));
            ManageScanSettings l_dialog = new ManageScanSettings(l_owner);
            Parent l_content = (Parent) ((ScrollPane) l_dialog.createContent()).getContent();
            l_dialog.loadData();
            ((ListView<?>) l_content.lookup("#projectScanJobList")).getSelectionModel().select(1);
            // Selected index 1 of the project list is second, since the global job is not in that
            // list; onUp swaps it with first in the shared list, where global keeps its place,
            // giving second, global, first.
            l_dialog.onUp(null);
            return null;
        });
        assertEquals(Arrays.asList("second", "global", "first"), l_jobs.stream().map(ScanJob::getLabel).collect(Collectors.toList()));
    }
}
