/*
 * Builds the first page of the DIV03 transfer wizard for a given device type, collects the texts
 * of the radio buttons it lays out and checks which data kinds each type gets. Proxies that return
 * one fixed value from every method provide the configurable entity and the device, so the device
 * proxy answers every call with the device type under test.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.ftp.DownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.ftp.TransferToDeviceJob;
import de.galrivio.sopas.framework.common.repository.IConfigurableEntity;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JRadioButton;

import org.junit.Test;

/** The first page of the DIV03 transfer wizard names each data kind it offers a device type. */
public class SelectDataKindPageTest {

	private static <T> T proxy(Class<T> type, Object answer) {
		// Every method returns answer, whatever it was asked; null fits any object return type.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer));
	}

	private static Set<String> kinds(IFtpDevice.DeviceType deviceType) {
		SelectDataKindPage page = new SelectDataKindPage(new TransferToDeviceJob(null, null, null, proxy(IConfigurableEntity.class, null)),
				new DownloadFileFilter(), proxy(IFtpDevice.class, deviceType));
		// Controls are created and laid out before the page's children are read.
		page.createControls();
		page.createLayout();
		// A TreeSet drops duplicate texts, so the comparison with Set.of depends only on which
		// texts appear.
		Set<String> kinds = new TreeSet<>();
		for (Component c : page.getComponents()) {
			// Every child is cast to JRadioButton, so a child of any other kind fails the test
			// with ClassCastException.
			kinds.add(((JRadioButton) c).getText());
		}
		return kinds;
	}

	@Test
	public void eachKindHasItsText() {
		assertEquals(Set.of("Calibration data", "Firmware"), kinds(IFtpDevice.DeviceType.SENSOR));
		assertEquals(Set.of("Device description", "Edit element", "Firmware"), kinds(IFtpDevice.DeviceType.SCU));
		assertEquals(Set.of("Firmware"), kinds(IFtpDevice.DeviceType.DUMMY));
	}
}
