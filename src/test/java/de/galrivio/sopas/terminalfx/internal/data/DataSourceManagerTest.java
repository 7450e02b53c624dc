package de.galrivio.sopas.terminalfx.internal.data;

import static org.junit.Assert.assertFalse;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.terminalfx.internal.connection.SettingsBasedTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.connection.TerminalConnection;

import java.net.InetAddress;
import java.util.Properties;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.ColaDevice;

/**
 * The data source manager holds one source; a connection that is replaced by another source is closed.
 */
public class DataSourceManagerTest {

	@BeforeClass
	public static void startToolkit() {
		try {
			// startup throws IllegalStateException when the toolkit is already running, which is
			// the case when another test class in the same JVM started it first.
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e) {
			// already running
		}
	}

	@Test
	public void replacedConnectionIsDisconnected() throws Exception {
		ColaDevice l_device = new ColaDevice(0, new Properties()).start();
		ColaTCPSettings l_settings = new ColaTCPSettings.Builder(InetAddress.getByName("127.0.0.1"), l_device.getPort(), ColaDialect.COLA_A).build();
		DataSourceManager l_manager = new DataSourceManager(null);
		TerminalConnection l_first = new SettingsBasedTerminalConnection("first", l_settings);
		try {
			l_manager.setDataSource(l_first);
			l_manager.openDataSource();
			// the connected state is set on the FX thread
			FXUtil.runLaterAndWait(() -> {});

			l_manager.setDataSource(new SettingsBasedTerminalConnection("second", l_settings));
			FXUtil.runLaterAndWait(() -> {});
			assertFalse(l_first.isConnected());
		}
		finally {
			if (l_first.isConnected()) {
				l_first.disconnect();
			}
			l_manager.terminate();
			l_device.close();
		}
	}
}
