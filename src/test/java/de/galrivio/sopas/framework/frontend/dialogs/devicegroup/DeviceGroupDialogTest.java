/*
 * Builds three group items from device proxies, one carrying the source core device, and checks
 * that the dialog offers only the others, in reverse order. The table model, given the same list,
 * must lock the source's row, and cancelling must empty the choice.
 */
package de.galrivio.sopas.framework.frontend.dialogs.devicegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeviceGroupDialogTest {

  /**
   * Answers getCoreDevice with the given object, and equals and hashCode by identity so distinct
   * proxies never compare equal; every other call returns null.
   */
  private static <T> T proxy(Class<T> type, Object coreDevice) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      switch (m.getName()) {
        case "getCoreDevice": return coreDevice;
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == a[0];
        default: return null;
      }
    }));
  }

  @Test
  public void theSourceDeviceIsLockedTheOthersAreOfferedAndCancelChoosesNone() {
    ICoreDevice l_source = proxy(ICoreDevice.class, null);
    IETDevice d1 = proxy(IETDevice.class, l_source);
    IETDevice d2 = proxy(IETDevice.class, proxy(ICoreDevice.class, null));
    IETDevice d3 = proxy(IETDevice.class, proxy(ICoreDevice.class, null));
    List<GroupItem> l_items = new ArrayList<>(Arrays.asList(new GroupItem(d1), new GroupItem(d2), new GroupItem(d3)));

    DeviceGroupDialog l_dialog = new DeviceGroupDialog(l_items, l_source);
    // d1 is left out because its core device is the source; d3 before d2 is the reverse of their
    // list order.
    assertEquals(Arrays.asList(d3, d2), l_dialog.getItems());

    DeviceGroupTableModel l_model = new DeviceGroupTableModel(l_source);
    // setItems gets the very list the dialog reordered, so row 2 is d1, the source device.
    l_model.setItems(l_items);
    // the dialog turned the list round: d3, d2, d1
    assertFalse(l_model.isCellEditable(2, 0));
    assertTrue(l_model.isCellEditable(1, 0));

    l_dialog.doCancel();
    // After doCancel the dialog offers no device at all.
    assertTrue(l_dialog.getItems().isEmpty());
  }
}
