/*
 * Builds a history of three page entries, steps back to the first, closes that page and checks
 * which entry becomes current and what a new entry does to the forward part. All entries share one
 * device proxy, so they differ only in page name.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class HistoryNavigatorTest {

  /**
   * equals and hashCode by identity; every other call returns null.
   */
  private static final IDeviceObject DEVICE = (IDeviceObject) Proxy.newProxyInstance(
      HistoryNavigatorTest.class.getClassLoader(), new Class<?>[] {IDeviceObject.class},
      (p, m, a) -> m.getName().equals("equals") ? p == a[0]
          : m.getName().equals("hashCode") ? System.identityHashCode(p) : null);

  private static HistoryEntry entry(String pageName) {
    return new HistoryEntry(new DevicePageIdent(DEVICE, null, pageName));
  }

  @Test
  public void closingTheCurrentFirstPageKeepsTheNextPageCurrent() {
    HistoryNavigator l_history = new HistoryNavigator();
    final HistoryEntry a = entry("A"), b = entry("B"), c = entry("C");
    l_history.addEntry(a);
    l_history.addEntry(b);
    l_history.addEntry(c);
    l_history.navigateBackward();
    // Two steps back from C make A current, with B and C ahead.
    l_history.navigateBackward();

    // the page of the current entry A is closed
    l_history.removeEntries(entry -> entry == a);
    // b takes A's place as current, rather than C or no entry.
    assertSame(b, l_history.getCurrentEntry());

    // a new page opened from there drops only the forward entries
    final HistoryEntry d = entry("D");
    l_history.addEntry(d);
    // The two are b and d: C, the forward entry, is dropped and b stays.
    assertEquals(2, l_history.getSize());
    assertSame(d, l_history.getCurrentEntry());
  }
}
