package de.galrivio.sopas.framework.frontend.dialogs;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The device window's page of extra parameters. Needs a display (xvfb-run). */
public class ExtraPageTest {

	private DeviceListenerAdapter m_listener;

	private IDeviceObject device() {
		return (IDeviceObject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDeviceObject.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "addDeviceListener":
				m_listener = (DeviceListenerAdapter) a[0];
				return null;
			case "getExtraParameters":
				return Collections.emptyList();
			case "getInstanceName":
				return "Device";
			case "getAuthenticator":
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
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> m_listener.extraPageChanged(null));
			SwingUtilities.invokeAndWait(() -> { });
			Component[] l_tree = new Component[1];
			SwingUtilities.invokeAndWait(() -> l_tree[0] = ((BorderLayout) l_page.getLayout()).getLayoutComponent(BorderLayout.CENTER));
			assertTrue(l_tree[0] instanceof JScrollPane);
			assertTrue("the new tree has its place on the page", l_tree[0].getWidth() > 0 && l_tree[0].getHeight() > 0);
		} finally {
			SwingUtilities.invokeAndWait(l_frame::dispose);
		}
	}
}
