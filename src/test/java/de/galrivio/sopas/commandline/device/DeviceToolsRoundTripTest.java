/*
 * Runs the command-line backup, restore and diff tools against ColaDevice instances on local
 * ports, and checks their exit codes and the values they leave in the devices. In the first test
 * the source device gets three changed values. Its backup is diffed against a target, restored
 * into it and backed up again, and that copy is diffed against the source, where zero differences
 * are expected. The same restore is then done from a .sopas project into a device that still has
 * the first values. The second test runs the diff tool in its own JVM without a description file
 * and looks for the upload message in its output.
 */
package de.galrivio.sopas.commandline.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.ColaDevice;

/**
 * CLI-01..03 as programs against the CoLa A device stand-in: backup of one device, restore into
 * another, backup of that one, and the differences to the devices; backup and restore as .sopas.
 */
public class DeviceToolsRoundTripTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void restoreBackupAndDiff() throws Exception {
        Properties l_values = new Properties();
        try (InputStream l_in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
            l_values.load(l_in);
        }
        // The target and fresh devices are created before the three properties below are
        // overwritten, so only the source starts with the changed values.
        ColaDevice l_target = new ColaDevice(0, l_values).start();
        ColaDevice l_fresh = new ColaDevice(0, l_values).start();
        l_values.setProperty("Gain", "+1234");
        l_values.setProperty("Mode", "2");
        l_values.setProperty("Label", "6 cloned");
        ColaDevice l_source = new ColaDevice(0, l_values).start();
        String l_sdd = new File(getClass().getResource("/standin/StandinDevice.xml").toURI()).getPath();
        String l_sourceConn = connection(l_source), l_targetConn = connection(l_target);
        String l_saved = new File(m_folder.getRoot(), "source.sdv").getPath();
        String l_copy = new File(m_folder.getRoot(), "target.sdv").getPath();
        try {
            // The assertions use the tool's exit code from ParamBackupTest.run: 0 for a successful
            // backup or restore, and for DeviceSDVDiff the number of differing values, 3 here and
            // 0 after the restore.
            assertEquals(0, ParamBackupTest.run(ParamBackup.class, "-s", l_sdd, "-c", l_sourceConn, "-b", l_saved));
            // Gain, Mode and Label differ
            assertEquals(3, ParamBackupTest.run(DeviceSDVDiff.class, "-c", l_targetConn, "-b", l_saved, "-s", l_sdd));
            assertEquals(0, ParamBackupTest.run(ParamRestore.class, "-c", l_targetConn, "-b", l_saved, "-p", "SavePermanent", "-s", l_sdd,
                    "-u", "service/servicelevel"));
            // Gain was set as +1234 and reads back as 4D2, the hexadecimal form of 1234 (4·256 +
            // 13·16 + 2).
            assertEquals("4D2", l_target.getValue("Gain"));
            assertEquals("6 cloned", l_target.getValue("Label"));
            assertEquals(0, ParamBackupTest.run(ParamBackup.class, "-s", l_sdd, "-c", l_targetConn, "-b", l_copy));
            // Diffing the target's new backup against the source closes the loop: 0 means the
            // restore carried over every value the backup holds.
            assertEquals(0, ParamBackupTest.run(DeviceSDVDiff.class, "-c", l_sourceConn, "-b", l_copy, "-s", l_sdd));
            // the same with -sopas: a .sopas project as backup, restored into a device with the first values
            String l_project = new File(m_folder.getRoot(), "source.sopas").getPath();
            // The -sopas run writes the backup as a .sopas project instead of a .sdv file, and the
            // restore below reads that project into the untouched device.
            assertEquals(0, ParamBackupTest.run(ParamBackup.class, "-s", l_sdd, "-c", l_sourceConn, "-b", l_project, "-sopas"));
            assertEquals(0, ParamBackupTest.run(ParamRestore.class, "-c", connection(l_fresh), "-b", l_project, "-p", "SavePermanent",
                    "-s", l_sdd, "-u", "service/servicelevel"));
            assertEquals("6 cloned", l_fresh.getValue("Label"));
        } finally {
            // Closed in finally, so all three devices are closed even when an assertion fails.
            l_source.close();
            l_target.close();
            l_fresh.close();
        }
    }

    @Test
    public void diffWithoutSddUploadsTheDescription() throws Exception {
        Properties l_values = new Properties();
        try (InputStream l_in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
            l_values.load(l_in);
        }
        File l_sdd = new File(getClass().getResource("/standin/StandinDevice.xml").toURI());
        // describe(l_sdd) gives the device its description file, so the diff below can get the
        // description from the device when no -s is passed.
        ColaDevice l_device = new ColaDevice(0, l_values).describe(l_sdd).start();
        String l_saved = new File(m_folder.getRoot(), "device.sdv").getPath();
        try {
            String l_conn = connection(l_device);
            // The backup still gets -s; only the diff run below goes without it.
            assertEquals(0, ParamBackupTest.run(ParamBackup.class, "-s", l_sdd.getPath(), "-c", l_conn, "-b", l_saved));
            // without -s the description is asked of the device while connecting
            Process l_process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), DeviceSDVDiff.class.getName(), "-v", "-c", l_conn, "-b", l_saved)
                    .redirectErrorStream(true).start();
            // The diff runs as a separate java process with this test's classpath so that its
            // console output can be captured. redirectErrorStream merges stderr into that output,
            // and reading it to the end before waitFor keeps the child from blocking on a full
            // pipe.
            String l_output = new String(l_process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            l_process.waitFor();
            // The whole tool output is the assertion message, so a failure shows what the diff
            // printed.
            assertTrue(l_output, l_output.contains(".... successfully uploaded."));
        } finally {
            l_device.close();
        }
    }

    private String connection(ColaDevice device) throws Exception {
        // Writes a connection file named after the device's port into the temporary folder,
        // passing 2000 as the last argument, and returns its path for the -c option.
        return ParamBackupTest.connection(m_folder.newFile("conn" + device.getPort() + ".xml"), device.getPort(), 2000).getPath();
    }
}
