package de.galrivio.sopas.commandline.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ParamBackup started as its own program: its arguments are checked first, then it connects to
 * the device of the XML connection settings.
 */
public class ParamBackupTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void refusedConnectionEndsWithMinus9() throws Exception {
        int l_port;
        // a port on which nothing listens
        try (ServerSocket l_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Closing the socket at the end of the try frees the port, leaving it with no
            // listener.
            l_port = l_socket.getLocalPort();
        }
        File l_settings = connection(m_folder.newFile("conn.xml"), l_port, 500);
        File l_backup = new File(m_folder.getRoot(), "out.sdv");

        assertEquals(-9, run(ParamBackup.class, "-c", l_settings.getPath(), "-b", l_backup.getPath()));
        // A failed connection must leave no backup file behind.
        assertFalse(l_backup.exists());
        // a backup file that exists already is refused before any connection
        assertTrue(l_backup.createNewFile());
        assertEquals(-3, run(ParamBackup.class, "-c", l_settings.getPath(), "-b", l_backup.getPath()));
        // without -b nothing is done
        assertEquals(-4, run(ParamBackup.class, "-c", l_settings.getPath()));
    }

    /** @return the file, holding XML connection settings for CoLa A by name to 127.0.0.1:port */
    static File connection(File file, int port, int timeoutMillis) throws IOException {
        Files.write(file.toPath(), ("<ConnectionSettings version=\"1.0\"><General/><Settings><ColaTCPSettings"
                + " addressingMode=\"BY_NAME\" byteOrder=\"BIG_ENDIAN\" serializationDialect=\"COLA_A\" duplexMode=\"FULL_DUPLEX\""
                + " connectionTimeout=\"" + timeoutMillis + "\" hostName=\"127.0.0.1\" port=\"" + port + "\" /></Settings></ConnectionSettings>")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** @return the exit code as the signed byte the program passed to System.exit */
    public static int run(Class<?> main, String... args) throws IOException, InterruptedException {
        String[] l_command = new String[args.length + 4];
        l_command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        l_command[1] = "-cp";
        l_command[2] = System.getProperty("java.class.path");
        l_command[3] = main.getName();
        System.arraycopy(args, 0, l_command, 4, args.length);
        // Output is merged and discarded, so the child cannot block on a full pipe.
        Process l_process = new ProcessBuilder(l_command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor returns false if the child has not ended after 60 seconds, which fails the test
        // instead of letting it hang.
        assertTrue(main.getSimpleName() + " did not end", l_process.waitFor(60, TimeUnit.SECONDS));
        // The cast turns an exit status of 0 to 255 back into a signed value: 247 becomes -9,
        // which is how System.exit(-9) appears on systems that keep only the low byte.
        return (byte) l_process.exitValue();
    }
}
