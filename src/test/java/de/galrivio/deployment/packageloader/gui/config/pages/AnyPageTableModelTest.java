/*
 * Checks that the Broker page's table is laid out again once settings are loaded into it. On the
 * Swing event thread, the page's frame is packed while the table is still empty. Then the broker
 * scope is loaded, the frame is validated again, and the table's bounds and row height are
 * recorded. Since that scope yields one row, the table's height must equal one row height.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import static org.junit.Assert.assertEquals;

import de.galrivio.deployment.broker.settings.BrokerSettingsScope;
import de.galrivio.deployment.broker.settings.SettingsRepository;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * PL-03: the Broker tab of the connection dialog, a table laid out before AnyPage.setToPage loads
 * the broker scope (one row, MODEL).
 */
public class AnyPageTableModelTest {

	@Test
	public void setToPageLaysOutTheLoadedRows() throws Exception {
		// These carry results out of the event-thread lambda; invokeAndWait returns only after the
		// lambda has run, so reading them afterwards sees the stored values.
		AtomicReference<Rectangle> bounds = new AtomicReference<>();
		AtomicReference<Integer> rowHeight = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			AnyPage page = new AnyPage("Broker", "broker");
			JTable table = (JTable) ((JScrollPane) page.getPanel()).getViewport().getView();
			JFrame frame = new JFrame();
			frame.add(page.getPanel());
			// Packing before the load lays out the empty table first, so the test depends on the
			// later load triggering a new layout.
			frame.pack();
			page.setToPage(new SettingsRepository(new BrokerSettingsScope()));
			frame.validate();
			bounds.set(table.getBounds());
			rowHeight.set(table.getRowHeight());
			frame.dispose();
		});
		// One loaded row gives a height of exactly one row height; an empty or stale layout would
		// differ.
		assertEquals(rowHeight.get().intValue(), bounds.get().height);
	}
}
