/*
 * Tests that the dialog asking for a device method's arguments rejects text that cannot be parsed
 * and reports it. A dynamic proxy acts as the device: it answers getParameter for "Run.MethodArg"
 * with a proxy parameter whose getValue gives a map holding "Speed" as an Integer. A Spring static
 * context is injected into AppContext. A ViewControllerHost registered there carries a controller
 * that returns that device and records error messages. The dialog gets its arguments and is
 * initialized, and "abc" is typed into its first text field. Its results must then hold no
 * parameters, and exactly one error must have been recorded.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/** The dialog that asks for the arguments of a device method. Needs a display (xvfb-run). */
public class SimpleMethodArgumentDialogTest {

	/**
	 * Searches the component tree depth first and returns the first JTextField it meets, or null
	 * when the tree has none; a matching child container is searched a second time to return the
	 * result.
	 */
	private static JTextField field(Container container) {
		for (Component l_child : container.getComponents()) {
			if (l_child instanceof JTextField) {
				return (JTextField) l_child;
			}
			if (l_child instanceof Container && field((Container) l_child) != null) {
				return field((Container) l_child);
			}
		}
		return null;
	}

	@Test // the user types "abc" for a numeric argument and presses OK
	public void unparsableArgumentIsReported() throws Exception {
		HashMap<String, Object> l_argument = new HashMap<>();
		l_argument.put("Speed", Integer.valueOf(0));
		IDeviceParameter l_register = (IDeviceParameter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDeviceParameter.class }, (p, m, a) -> {
					if ("getValue".equals(m.getName())) {
						// With no arguments getValue returns the whole map, and with one it
						// returns that key's entry, so asking for "Speed" yields Integer 0.
						return a == null ? l_argument : l_argument.get(a[0]);
					}
					return null;
				});
		IDeviceObject l_device = (IDeviceObject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDeviceObject.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getParameter":
						// Only the name "Run.MethodArg" resolves to the proxy parameter; every
						// other name gives null.
						return "Run.MethodArg".equals(a[0]) ? l_register : null;
					// hashCode and equals are answered by identity because the default null cannot
					// be unboxed to int or boolean and would throw a NullPointerException.
					case "hashCode":
						return System.identityHashCode(p);
					case "equals":
						return p == a[0];
					default:
						return null;
					}
				});
		List<String> l_errors = new ArrayList<>();
		StaticApplicationContext l_context = new StaticApplicationContext();
		// A StaticApplicationContext has to be refreshed before it is used as a live context.
		l_context.refresh();
		AppContext.injectAppContext(l_context);
		ViewControllerHost l_host = new ViewControllerHost();
		AppContext.registerSingleton("ViewControllerHost", l_host);
		// The frame's controller hands out the proxy device and collects error messages in the
		// list instead of showing them, always answering 0.
		l_host.addFrame(new JFrame(), new ViewController() {
			@Override
			public IDeviceObject getActiveDevice() {
				return l_device;
			}

			@Override
			public int showErrorMessage(String title, String errorMessage) {
				l_errors.add(errorMessage);
				return 0;
			}
		});

		NamedValues l_arguments = new NamedValues();
		l_arguments.setValue("KEY_DEVICEMETHOD_DeviceMethod", "Run");
		l_arguments.setValue(SimpleMethodArgumentDialog.METHOD_ARG_DIALOG_LOCATION, "Speed");
		l_arguments.setValue(SimpleMethodArgumentDialog.METHOD_ARG_DIALOG_LABEL, "Speed");
		SimpleMethodArgumentDialog l_dialog = new SimpleMethodArgumentDialog();
		l_dialog.setArguments(l_arguments);
		l_dialog.initialize();
		// The typed text is not a valid number for the Integer-valued "Speed" argument.
		field(l_dialog).setText("abc");
		INamedValues l_results = l_dialog.getResults();

		assertNull(l_results.getValue("KEY_PARAMETERS"));
		assertEquals("the user is told why the method gets no arguments", 1, l_errors.size());
	}
}
