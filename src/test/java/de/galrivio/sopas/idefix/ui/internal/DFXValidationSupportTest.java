/*
 * Checks that a field's validation message disappears once its value becomes synchronized, even
 * though the value itself never changes. A proxy value, valid but not synchronized, is registered
 * with DFXValidationSupport for a TextField under a proxy device context, on the JavaFX thread.
 * The test reaches the ValidationSupport kept for that context through the private
 * getValidationSupport method and expects a message on the field. It then sets the synchronized
 * flag and expects none.
 */
package de.galrivio.sopas.idefix.ui.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextField;

import org.controlsfx.validation.ValidationSupport;
import org.junit.BeforeClass;
import org.junit.Test;

public class DFXValidationSupportTest {

    /**
     * Platform.startup may run only once per JVM and throws IllegalStateException on a second
     * call, which is ignored here.
     */
    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    /**
     * Queues a task behind every task already posted and waits up to 5 seconds for it, so those
     * earlier tasks have run; a timeout fails the test.
     */
    private static void flushFxThread() throws InterruptedException {
        CountDownLatch l_latch = new CountDownLatch(1);
        Platform.runLater(l_latch::countDown);
        assertTrue(l_latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void syncWithUnchangedValueClearsWarning() throws Exception {
        SimpleBooleanProperty l_valid = new SimpleBooleanProperty(true);
        SimpleBooleanProperty l_synchron = new SimpleBooleanProperty(false);
        // The property methods and the plain getters both read the same two properties, so either
        // way of asking sees the same state; all other methods return null.
        IDFXReadOnlyValue<?> l_value = (IDFXReadOnlyValue<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDFXReadOnlyValue.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "validProperty": return l_valid;
                        case "isValid": return l_valid.get();
                        case "synchronProperty": return l_synchron;
                        case "isSynchron": return l_synchron.get();
                        default: return null;
                    }
                });
        IDFXDeviceContext l_context = (IDFXDeviceContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDFXDeviceContext.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        // Identity hashCode and equals let the context serve as a key for finding
                        // its ValidationSupport.
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        default: return null;
                    }
                });
        TextField l_field = new TextField("1");
        Platform.runLater(() -> DFXValidationSupport.registerValidator(l_context, l_field, l_value));
        flushFxThread();
        // A second flush lets tasks that the registration itself posted with runLater finish as
        // well.
        flushFxThread();

        Method l_get = DFXValidationSupport.class.getDeclaredMethod("getValidationSupport", IDFXDeviceContext.class);
        l_get.setAccessible(true);
        ValidationSupport l_support = (ValidationSupport) l_get.invoke(null, l_context);
        // The value is valid but not synchronized, which must show up as a message on the field.
        assertTrue(l_support.getHighestMessage(l_field).isPresent());

        // The flag is changed on the JavaFX thread, where the listeners that update the validation
        // run.
        Platform.runLater(() -> l_synchron.set(true));
        flushFxThread();
        flushFxThread();
        assertFalse(l_support.getHighestMessage(l_field).isPresent());
    }
}
