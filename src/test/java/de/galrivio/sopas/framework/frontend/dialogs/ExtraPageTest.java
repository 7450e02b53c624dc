/*
 * Tests a device's ExtraPage in two ways. After the device reports changed extra parameters, the
 * rebuilt tree must sit in the centre of the page with a real size. When a parameter name contains
 * < and &, the page's XML must still parse. The device is a proxy that keeps the listener the page
 * registers, answers getExtraParameters from m_parameters and gives an OPERATOR-level
 * authenticator; every other call returns null. Page work runs on the Swing event thread through
 * invokeAndWait.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.UserLevel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The device window's page of extra parameters. Needs a display (xvfb-run). */
public class ExtraPageTest {

	/**
	 * The listener the page registers through addDeviceListener; the first test calls
	 * extraPageChanged on it.
	 */
	private DeviceListenerAdapter m_listener;

	/**
	 * Extra parameters the device proxy reports; the list stays empty unless a test replaces it
	 * before building the page.
	 */
	private List<IDeviceParameter> m_parameters = Collections.emptyList();

	private IDeviceObject device() {
		return (IDeviceObject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDeviceObject.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "addDeviceListener":
				m_listener = (DeviceListenerAdapter) a[0];
				return null;
			case "getExtraParameters":
				return m_parameters;
			case "getInstanceName":
				return "Device";
			case "getAuthenticator":
				// The authenticator proxy is built for whatever type getAuthenticator declares,
				// and it answers only getCurrentUserLevel, with OPERATOR.
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { m.getReturnType() },
						(p2, m2, a2) -> "getCurrentUserLevel".equals(m2.getName()) ? UserLevel.OPERATOR : null);
			default:
				return null;
			}
		});
	}

	@Test // the device changes its extra parameters while the page is shown
	public void rebuiltPageIsLaidOut() throws Exception {
		ExtraPage l_page = new ExtraPage(device(), null, ExtraPage.MODE_EXTRAPAGE);
		JFrame l_frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				l_page.initialize();
				l_frame.add(l_page);
				l_frame.setSize(300, 200);
				l_frame.setVisible(true);
			});
			Thread.sleep(500); // the window settles
			// An empty invokeAndWait returns only after the events queued before it have been
			// handled.
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> m_listener.extraPageChanged(null));
			SwingUtilities.invokeAndWait(() -> { });
			Component[] l_tree = new Component[1];
			// The centre component is read on the event thread; it must be a scroll pane with
			// nonzero width and height, which holds only if the page was laid out again after the
			// rebuild.
			SwingUtilities.invokeAndWait(() -> l_tree[0] = ((BorderLayout) l_page.getLayout()).getLayoutComponent(BorderLayout.CENTER));
			assertTrue(l_tree[0] instanceof JScrollPane);
			assertTrue("the new tree has its place on the page", l_tree[0].getWidth() > 0 && l_tree[0].getHeight() > 0);
		} finally {
			SwingUtilities.invokeAndWait(l_frame::dispose);
		}
	}

	@Test // the page is printed with a parameter named "Min<Max & Co"
	public void printedPageIsWellFormedXml() throws Exception {
		// One parameter whose full name holds XML special characters, with RUN as both its user
		// level and its visibility level.
		m_parameters = Collections.singletonList((IDeviceParameter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDeviceParameter.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getFullName":
						return "Min<Max & Co";
					case "getUserLevel":
					case "getVisibilityUserLevel":
						return UserLevel.RUN;
					default:
						return null;
					}
				}));
		ExtraPage l_page = new ExtraPage(device(), null, ExtraPage.MODE_EXTRAPAGE);
		String[] l_xml = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			l_page.initialize();
			l_xml[0] = l_page.getXML();
		});
		// Parsing fails unless < and & were escaped; the text of the first Label element is then
		// checked.
		String l_label = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(l_xml[0].getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("Label").item(0).getTextContent();
		assertTrue(l_label, l_label.endsWith("Min<Max & Co")); // the test resources give the name behind a prefix
	}
}
