/*
 * Checks SDDHost in the application's DTM mode. The first test builds a driver jar with
 * PlainSensorDriver in a temporary folder and points the device database at it. It expects
 * configure to create a CoreDeviceWrapper for the driver's Ident, then fail with an IOException
 * because the jar holds no description. The second test writes a small description package by hand
 * and calls the private setupActionsButton through reflection. It reads the private popup menu and
 * expects only the login item to be left.
 */
package de.galrivio.sopas.dtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;

import de.galrivio.sopas.framework.frontend.actions.DownloadFirmwareAction;
import de.galrivio.sopas.framework.frontend.actions.LogInDeviceAction;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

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
        // A fresh home folder keeps the application's user files out of the real home.
        System.setProperty("user.home", Files.createTempDirectory("dtm013").toString());
        File l_drivers = Files.createTempDirectory("dtmdrivers").toFile();
        PlainSensorDriver.main(new String[] {new File(l_drivers, "PlainSensor.jar").getPath()});
        // Set before the mode switch and the bean lookup, so the device database finds the
        // generated jar.
        System.setProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath", l_drivers.getPath());
        AppContext.setMode(AppContext.Mode.DTM);
        IDeviceDatabase l_database = AppContext.getBean("DeviceDatabase");
        Ident l_ident = l_database.getIdent("PlainSensor", "V1.00", false);
        SDDHost l_host = new SDDHost();
        try {
            // configure must throw. The device is checked afterwards, so it must already exist by
            // the time the missing description is noticed.
            l_host.configure(l_ident, l_database.getPackageFile(l_ident), "COLA_A");
            fail("a generated driver holds no description");
        } catch (IOException e) {
            assertEquals("SDD File doesn't contain device description", e.getMessage());
        }
        assertTrue(l_host.getDevice() instanceof CoreDeviceWrapper);
        CoreDeviceWrapper l_device = (CoreDeviceWrapper) l_host.getDevice();
        assertEquals(l_ident, l_device.getIdent());
        // The Name child of the DeviceIdent variable shows the device was built from the generated
        // driver.
        assertEquals("PlainSensor", l_device.getDelegate().getCoreDevice().getVariable("DeviceIdent").read().getChild("Name").getString());
    }

    @Test // the host leaves out what it does not support: firmware download
    public void deviceToolsLeaveOutTheFirmwareDownload() throws Exception {
        File l_sdd = Files.createTempDirectory("toolsdd").toFile();
        // Package.xml points to ToolSpec.xml and names three resources in the tools package: the
        // text bundle, the bean bundle and the argument XML.
        write(l_sdd, "Package.xml", "<JarDescription Version=\"1.0\"><Device><Ident><DeviceInfo Name=\"Tools\" Version=\"V1\"/></Ident>"
                + "<Properties><Prop Ident=\"ToolSpec\" Value=\"ToolSpec.xml\"/></Properties><Resources PackageName=\"tools\">"
                + "<TextResource BundleName=\"Texts\"/><PropertyBeanResource BundleName=\"Beans\"/>"
                + "<XmlArgumentsResource XML=\"Args.xml\" Class=\"Args\"/></Resources></Device></JarDescription>");
        // Two menu items: the firmware one is expected to be dropped, and the login one kept with
        // its caption from Texts.properties.
        write(l_sdd, "ToolSpec.xml", "<Tool><Menu Ident=\"DeviceMenu\" Caption=\"DEVICE\">"
                + "<MenuItem Caption=\"FIRMWARE\" ActionName=\"DownloadFirmwareAction\"/><MenuItem Caption=\"LOGIN\" ActionName=\"LogInDeviceAction\"/>"
                + "</Menu></Tool>");
        write(l_sdd, "tools/Texts.properties", "FIRMWARE=Firmware download\nLOGIN=Login\n");
        // Maps the action names used in ToolSpec.xml to the action classes.
        write(l_sdd, "tools/Beans.properties", "DownloadFirmwareAction=" + DownloadFirmwareAction.class.getName()
                + "\nLogInDeviceAction=" + LogInDeviceAction.class.getName() + "\n");
        write(l_sdd, "tools/Args.xml", "<BeanArguments/>");
        SDDHost l_host = new SDDHost();
        Method l_setup = SDDHost.class.getDeclaredMethod("setupActionsButton", File.class, Ident.class);
        l_setup.setAccessible(true);
        // The package folder is passed as the File and the Ident as null.
        l_setup.invoke(l_host, l_sdd, null);
        Field l_popup = SDDHost.class.getDeclaredField("m_popupMenu");
        l_popup.setAccessible(true);
        List<String> l_items = new ArrayList<>();
        for (Component l_item : ((JPopupMenu) l_popup.get(l_host)).getComponents()) {
            l_items.add(((JMenuItem) l_item).getText());
        }
        // Only the login caption from Texts.properties remains.
        assertEquals(Collections.singletonList("Login"), l_items);
    }

    private static void write(File folder, String name, String text) throws IOException {
        File l_file = new File(folder, name);
        // Creates the tools subfolder before writing resource files into it.
        l_file.getParentFile().mkdirs();
        Files.write(l_file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
