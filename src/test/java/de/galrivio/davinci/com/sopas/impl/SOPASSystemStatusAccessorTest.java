/*
 * Checks that the status accessor still flips its messages-changed flag on a device change
 * notification after reading the message list failed with a connection error. A dynamic proxy
 * stands in for the device variable: it records the listeners added to it and throws on every
 * read. A second proxy answers every device call with that variable.
 */
package de.galrivio.davinci.com.sopas.impl;

import static org.junit.Assert.assertNotEquals;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Reading the device's message lists and telling the view when they change. */
public class SOPASSystemStatusAccessorTest {

    @Test // the device cannot be read once, e.g. while it is briefly unreachable
    public void changesAreStillReportedAfterAFailedRead() {
        // Collects whatever listeners the accessor registers, so the test can fire a change
        // itself.
        List<DAVariableListener> l_listeners = new ArrayList<>();
        IDAVariable l_variable = (IDAVariable) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDAVariable.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "addVariableListener":
                        l_listeners.add((DAVariableListener) args[0]);
                        return null;
                    case "removeVariableListener":
                        l_listeners.remove(args[0]);
                        return null;
                    case "read":
                        // Every read fails, so getStatusMessages always takes its failure path.
                        throw new DAConnectionException("no answer");
                    default:
                        return null;
                    }
                });
        IDADevice l_device = (IDADevice) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDADevice.class }, (proxy, method, args) -> l_variable);
        SOPASSystemStatusAccessor l_accessor = new SOPASSystemStatusAccessor(l_device, null);

        // Nothing catches here, so the failed read must be handled inside the accessor or the test
        // fails.
        l_accessor.getStatusMessages();
        // Only a change of the flag is checked, not any particular value.
        boolean l_before = l_accessor.getMessagesChangedProperty().get();
        // With no registered listener nothing fires, and the assertion can then pass only if the
        // flag already changed earlier.
        if (!l_listeners.isEmpty()) {
            // Only the first registered listener is notified, with the proxy variable as the
            // changed one.
            l_listeners.get(0).valueChanged(l_variable, null);
        }
        assertNotEquals(l_before, l_accessor.getMessagesChangedProperty().get());
    }
}
