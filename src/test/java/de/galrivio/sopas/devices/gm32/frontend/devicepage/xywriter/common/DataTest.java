/*
 * Loads points into the XY writer's Data and checks the borders it gives the diagram, both after
 * setInitialLoad and after a zoom.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The XY writer's data keeps every loaded point inside the borders it gives the diagram. */
public class DataTest {

	@Test
	public void narrowYRangeFarFromZeroStaysInsideTheBorders() {
		Data data = new Data();
		// The values spread only 0.9 apart, far above zero, and both borders must still enclose
		// 1234.2 and 1235.1.
		data.addData(0, 1234.2f);
		data.addData(1, 1235.1f);
		data.addData(2, 1234.6f);
		data.setInitialLoad();
		assertTrue(data.getFMinY() + " > 1234.2", data.getFMinY() <= 1234.2f);
		assertTrue(data.getFMaxY() + " < 1235.1", data.getFMaxY() >= 1235.1f);
	}

	@Test
	public void zoomOverTheWholeXRangeKeepsTheXBorders() {
		Data data = new Data();
		for (int i = 0; i < 10; i++) {
			// The points sit at x = 0, 10, up to 90, so after the zoom the x borders must still be
			// the data's own ends, 0 and 90.
			data.addData(i * 10, i % 3);
		}
		data.setInitialLoad();
		data.setZoomMode(true, 0, 0, 9, 10);
		assertEquals(0f, data.getFMinX(), 0f);
		assertEquals(90f, data.getFMaxX(), 0f);
	}
}
