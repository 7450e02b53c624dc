/*
 * Checks what a thread waiting on the latch passed to createFrame sees when Sheet.doFinish opens
 * it. Each latch subclass records the sheet's state inside countDown, just before the release. One
 * test expects wasSuccess to be true by then. The other expects the update-device-model choice,
 * unticked through the page's first check box, to be stored by then.
 */
package de.galrivio.sopas.firmwaredownload.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.CountDownLatch;

import javax.swing.JCheckBox;

import org.junit.Test;

/** The thread waiting on the latch reads what the finished wizard chose. */
public class SheetTest {

	/**
	 * The 2-second timeout fails the test if finishing does not return in time.
	 */
	@Test(timeout = 2000)
	public void finishIsSuccessWhenTheLatchOpens() {
		final Sheet sheet = new Sheet(null, null);
		final boolean[] successAtRelease = new boolean[1];
		CountDownLatch latch = new CountDownLatch(1) {
			@Override
			public void countDown() {
				// Read inside countDown, before the latch opens, so this is the value a waiting
				// thread would read.
				successAtRelease[0] = sheet.wasSuccess();
				super.countDown();
			}
		};
		sheet.createFrame("Firmware download", latch);
		sheet.doFinish();
		assertTrue(successAtRelease[0]);
	}

	@Test(timeout = 2000)
	public void finishStoresTheNextStepsBeforeTheLatchOpens() {
		final Sheet sheet = new Sheet(null, null);
		sheet.setUpdateDeviceModelEnabled(true);
		// Page 0 is the page searched for the check box below.
		sheet.setActivePage(0);
		final boolean[] updateAtRelease = new boolean[1];
		CountDownLatch latch = new CountDownLatch(1) {
			@Override
			public void countDown() {
				updateAtRelease[0] = sheet.isUpdateDeviceModelEnabled();
				super.countDown();
			}
		};
		sheet.createFrame("Firmware download", latch);
		JCheckBox updateDeviceModel = firstCheckBox((Container) sheet.getActivePage());
		assertTrue(updateDeviceModel.isSelected());
		// doClick turns the box from selected to unselected, and doFinish has to carry that into
		// the sheet before counting down.
		updateDeviceModel.doClick();
		sheet.doFinish();
		assertFalse(updateAtRelease[0]);
	}

	/**
	 * Returns the first direct JCheckBox child of the container, or null; nested containers are
	 * not searched.
	 */
	private static JCheckBox firstCheckBox(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JCheckBox) {
				return (JCheckBox) child;
			}
		}
		return null;
	}
}
