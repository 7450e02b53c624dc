/*
 * Checks that replacing the observed device list with one that still holds the same device leaves
 * that device in the topology. Building the pane needs a ScanResultRepository bean, so the test
 * installs a Spring context only while the pane is built. The topology root is replaced by one
 * that records the shown devices in a set. A TopologyProjectObserver listens to an observable
 * list, and the test adds one device to it and then calls setAll with the same device.
 */
package de.galrivio.sopas.et.view.topology;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/** Needs a display (xvfb-run). */
public class TopologyProjectObserverTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            // Platform.startup may run only once per JVM and throws IllegalStateException after
            // that, so the catch lets every test class in the same JVM call it.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void aDeviceKeptWhenTheDeviceListIsReplacedStaysInTheTopology() {
        // Every call on this database returns null.
        IDeviceDatabase l_database = (IDeviceDatabase) Proxy.newProxyInstance(IDeviceDatabase.class.getClassLoader(),
                new Class<?>[] { IDeviceDatabase.class }, (proxy, method, args) -> null);
        StaticApplicationContext l_context = new StaticApplicationContext();
        l_context.getBeanFactory().registerSingleton("ScanResultRepository", new ScanResultRepository(l_database, new Project()));
        l_context.refresh();
        AppContext.injectAppContext(l_context);
        TopologyPane l_pane;
        // The finally clears the injected context even if the constructor throws, so no other test
        // sees it.
        try {
            l_pane = new TopologyPane(new Project(), null);
        } finally {
            AppContext.injectAppContext(null);
        }
        Set<IETDevice> l_shown = new HashSet<>(); // keyed by device, as TopologyRoot's maps
        TopologyRoot l_root = new TopologyRoot() {
            @Override
            public void add(IETDevice device) {
                l_shown.add(device);
            }

            @Override
            public void remove(IETDevice device) {
                l_shown.remove(device);
            }
        };
        // equals compares identity and hashCode uses the identity hash, so the device is equal
        // only to itself and is found again in the set; every other call returns the string
        // "device".
        IETDevice l_device = (IETDevice) Proxy.newProxyInstance(IETDevice.class.getClassLoader(), new Class<?>[] { IETDevice.class },
                (proxy, method, args) -> "equals".equals(method.getName()) ? (Object) (proxy == args[0])
                        : "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy) : "device");
        ObservableList<IETDevice> l_devices = FXCollections.observableArrayList();
        l_devices.addListener(new TopologyProjectObserver(l_root, l_pane));
        l_devices.add(l_device);

        // setAll on an observable list reports one replace change that removes the device and adds
        // it back; if the observer applied the removal after the addition, the set would be empty
        // and the assertion would fail.
        l_devices.setAll(l_device);

        assertEquals(Collections.singleton(l_device), l_shown);
    }
}
