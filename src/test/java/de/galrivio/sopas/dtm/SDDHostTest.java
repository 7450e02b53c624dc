/*
 * Writes a generated driver jar into a temporary folder, points the device database at it,
 * switches AppContext to DTM mode and asks SDDHost to configure that driver's identity. configure
 * must fail with the no-description message. Even so, the host must already hold a
 * CoreDeviceWrapper for that identity, whose DeviceIdent variable reads the driver's name.
 */
package de.galrivio.sopas.dtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import standin.device.plainsensor.PlainSensorDriver;

/**
 * API-02: in the DTM mode (dtmApplicationContext.xml) the host configured with an installed driver gets its device from
 * the bean DeviceRepository, then reads the driver's description; the generated test driver has none, so configure
 * stops there. Needs a display (xvfb-run): the device model runs on the JavaFX thread.
 */
public class SDDHostTest {

    @Test
    public void configureCreatesTheDeviceOfTheInstalledDriverThenReadsItsDescription() throws Exception {
        // A fresh home keeps anything written during the run out of the real user folder.
        System.setProperty("user.home", Files.createTempDirectory("dtm013").toString());
        File l_drivers = Files.createTempDirectory("dtmdrivers").toFile();
        PlainSensorDriver.main(new String[] {new File(l_drivers, "PlainSensor.jar").getPath()});
        // Set before the mode is chosen and the bean fetched, so the database looks for
        // PlainSensor.jar in this folder.
        System.setProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath", l_drivers.getPath());
        AppContext.setMode(AppContext.Mode.DTM);
        IDeviceDatabase l_database = AppContext.getBean("DeviceDatabase");
        Ident l_ident = l_database.getIdent("PlainSensor", "V1.00", false);
        SDDHost l_host = new SDDHost();
        try {
            l_host.configure(l_ident, l_database.getPackageFile(l_ident), "COLA_A");
            fail("a generated driver holds no description");
        } catch (IOException e) {
            assertEquals("SDD File doesn't contain device description", e.getMessage());
        }
        // Checked after the failure, because configure has already created the device before it
        // reads the description.
        assertTrue(l_host.getDevice() instanceof CoreDeviceWrapper);
        CoreDeviceWrapper l_device = (CoreDeviceWrapper) l_host.getDevice();
        assertEquals(l_ident, l_device.getIdent());
        assertEquals("PlainSensor", l_device.getDelegate().getCoreDevice().getVariable("DeviceIdent").read().getChild("Name").getString());
    }
}
