/*
 * Drives the connection settings wizard on the JavaFX thread by looking up controls by id and
 * firing them. The steps go Ethernet, then CoLa, then the address, port, hub and dialect entries,
 * then finish. The test then checks the settings object handed to the result consumer. A second
 * test saves an IO-Link model with no detected ports and expects no value. Port detectors are
 * replaced with empty lists, so no real ports are scanned.
 */
package de.galrivio.sopas.settingseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** ET-15 / T-01: the connection wizard's pages turn the user's entries into the settings object. */
public class SettingsWizardTest {

    /**
     * Platform.startup may run only once per JVM; a second call throws IllegalStateException,
     * which is ignored so several test classes can share the toolkit.
     */
    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void ethernetColaPathDeliversColaTcpSettings() throws Exception {
        AtomicReference<ConnectionSettings> l_result = new AtomicReference<>();
        // All scene work runs inside this task on the JavaFX thread. get() waits up to 20 s and
        // rethrows any failure from that thread as an ExecutionException.
        FutureTask<Void> l_task = new FutureTask<>(() -> {
            SettingsWizardConfiguration l_config = new SettingsWizardConfiguration();
            l_config.setSerialPortDetector(Collections::emptyList);
            // The method reference l_result::set receives the ConnectionSettings when finish is
            // fired; the first argument is null.
            Scene l_scene = SettingsWizard.create(null, l_result::set, l_config).getScene();
            // Each page's controls exist only after its predecessor's choice and the next button,
            // so the order of the fire calls is required.
            fire(l_scene, "radioEthernet");
            fire(l_scene, "nextButton");
            fire(l_scene, "radioCola");
            fire(l_scene, "nextButton");
            ((IPAddressField) look(l_scene, "ipAddress")).setText("127.0.0.1");
            // Checking this box selects the port 2112 that the test checks below, without typing a
            // port.
            fire(l_scene, "checkPort2112");
            ((TextField) look(l_scene, "hubDepth")).setText("2");
            ((TextField) look(l_scene, "hubId0")).setText("1");
            ((TextField) look(l_scene, "hubId1")).setText("A");
            @SuppressWarnings("unchecked")
            ComboBox<ColaDialect> l_dialect = (ComboBox<ColaDialect>) look(l_scene, "comboDialect");
            l_dialect.setValue(ColaDialect.COLA_A);
            fire(l_scene, "finishButton");
            return null;
        });
        Platform.runLater(l_task);
        l_task.get(20, TimeUnit.SECONDS);

        assertTrue(l_result.get().getSettings() instanceof ColaTCPSettings);
        ColaTCPSettings l_settings = (ColaTCPSettings) l_result.get().getSettings();
        assertEquals("127.0.0.1", l_settings.getIpAddress().getHostAddress());
        assertEquals(2112, l_settings.getPort());
        assertEquals(ColaDialect.COLA_A, l_settings.getColaDialect());
        // The hub IDs 1 and A come out as 1 and 10, so the hub ID fields are read as hex.
        assertEquals(Arrays.asList(1, 10), l_result.get().getHubAddress());
    }

    @Test
    public void ioLinkWithoutPortSavesNoSettings() {
        SettingsWizardConfiguration l_config = new SettingsWizardConfiguration();
        l_config.setIOLinkPortDetector(Collections::emptyList);
        SettingsEditorModel l_model = new SettingsEditorModel(l_config, null, Collections.emptyList());
        // IO-Link is chosen while the detector returns no ports, so there is nothing to save.
        l_model.interfaceTypeProperty().set(InterfaceType.IOLINK);

        l_model.save();

        assertNull(l_model.getValue());
    }

    /** The page content sits in a ScrollPane, which adds it to the scene graph only once skinned. */
    private static Node look(Scene scene, String id) {
        // Applying CSS to the root skins the ScrollPane and puts its content into the scene graph;
        // without it, lookup would return null for controls on the page.
        scene.getRoot().applyCss();
        return scene.lookup("#" + id);
    }

    /**
     * ButtonBase.fire() runs the control's action as a click would, for buttons, radio buttons and
     * check boxes alike.
     */
    private static void fire(Scene scene, String id) {
        ((ButtonBase) look(scene, id)).fire();
    }
}
