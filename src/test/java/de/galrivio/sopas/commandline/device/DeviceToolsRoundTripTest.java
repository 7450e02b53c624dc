package de.galrivio.sopas.commandline.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.ColaDevice;

/**
 * CLI-01..03 as programs against the CoLa A device stand-in: backup of one device, restore into
 * another, backup of that one, and the differences to the devices.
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
        ColaDevice l_target = new ColaDevice(0, l_values).start();
        l_values.setProperty("Gain", "+1234");
        l_values.setProperty("Mode", "2");
        l_values.setProperty("Label", "6 cloned");
        ColaDevice l_source = new ColaDevice(0, l_values).start();
        String l_sdd = new File(getClass().getResource("/standin/StandinDevice.xml").toURI()).getPath();
        String l_sourceConn = connection(l_source), l_targetConn = connection(l_target);
        String l_saved = new File(m_folder.getRoot(), "source.sdv").getPath();
        String l_copy = new File(m_folder.getRoot(), "target.sdv").getPath();
        try {
            assertEquals(0, run(ParamBackup.class, "-s", l_sdd, "-c", l_sourceConn, "-b", l_saved));
            // Gain, Mode and Label differ
            assertEquals(3, run(DeviceSDVDiff.class, "-c", l_targetConn, "-b", l_saved, "-s", l_sdd));
            assertEquals(0, run(ParamRestore.class, "-c", l_targetConn, "-b", l_saved, "-p", "SavePermanent", "-s", l_sdd,
                    "-u", "service/pw"));
            assertEquals("4D2", l_target.getValue("Gain"));
            assertEquals("6 cloned", l_target.getValue("Label"));
            assertEquals(0, run(ParamBackup.class, "-s", l_sdd, "-c", l_targetConn, "-b", l_copy));
            assertEquals(0, run(DeviceSDVDiff.class, "-c", l_sourceConn, "-b", l_copy, "-s", l_sdd));
        } finally {
            l_source.close();
            l_target.close();
        }
    }

    private String connection(ColaDevice device) throws Exception {
        File l_file = m_folder.newFile("conn" + device.getPort() + ".xml");
        Files.write(l_file.toPath(), ("<ConnectionSettings version=\"1.0\"><General/><Settings><ColaTCPSettings"
                + " addressingMode=\"BY_NAME\" byteOrder=\"BIG_ENDIAN\" serializationDialect=\"COLA_A\" duplexMode=\"FULL_DUPLEX\""
                + " connectionTimeout=\"2000\" hostName=\"127.0.0.1\" port=\"" + device.getPort() + "\" /></Settings></ConnectionSettings>")
                .getBytes(StandardCharsets.UTF_8));
        return l_file.getPath();
    }

    /** @return the exit code as the signed byte the program passed to System.exit */
    private static int run(Class<?> main, String... args) throws Exception {
        String[] l_command = new String[args.length + 4];
        l_command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        l_command[1] = "-cp";
        l_command[2] = System.getProperty("java.class.path");
        l_command[3] = main.getName();
        System.arraycopy(args, 0, l_command, 4, args.length);
        Process l_process = new ProcessBuilder(l_command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(main.getSimpleName() + " did not end", l_process.waitFor(60, TimeUnit.SECONDS));
        return (byte) l_process.exitValue();
    }
}
