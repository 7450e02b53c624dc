/*
 * Builds a source and a target device from dynamic proxies whose variable read always throws
 * DAException, then checks that ShareParametersModel offers no targets. One proxy helper serves
 * every interface by method name, so devices, core devices and variables all follow the same
 * scripted answers.
 */
package de.galrivio.sopas.etlogic.tasks.sharewithgroup;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShareParametersModelTest {

  @BeforeClass
  public static void startToolkit() {
    try {
      Platform.startup(() -> { });
    } catch (IllegalStateException alreadyStarted) {
      // started by another test
    }
  }

  /**
   * Methods not listed return null, and a proxy throws when null is returned for a primitive
   * return type, so a newly called primitive-returning method needs its own case here.
   */
  private static <T> T proxy(Class<T> type, Object result) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      switch (m.getName()) {
        // Every read fails, which is the condition under test.
        case "read": throw new DAException("device not reachable");
        // Both getters return the value given to proxy: a device proxy yields its core device, and
        // that core device yields the variable.
        case "getCoreDevice": case "getCoreVariable": return result;
        case "isAvailable": return true;
        case "getLabel": return "device";
        // hashCode and equals work by identity, so the proxies behave as distinct objects in lists
        // and hash-based collections.
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == a[0];
        default: return null;
      }
    }));
  }

  @Test
  public void aFailedReadOfTheSourceValueOffersNoTargets() {
    ICoreVariable l_variable = proxy(ICoreVariable.class, null);
    // Source and target are separate proxies that reach the same variable proxy.
    IETDevice l_source = proxy(IETDevice.class, proxy(ICoreDevice.class, l_variable));
    IETDevice l_target = proxy(IETDevice.class, proxy(ICoreDevice.class, l_variable));

    ShareParametersModel l_model = new ShareParametersModel(l_source, "speed");
    // The source is in the first list as well; l_target is the only candidate target.
    l_model.initModel(Arrays.asList(l_source, l_target), Collections.singletonList(l_target));

    assertTrue(l_model.getTargets().isEmpty());
  }
}
