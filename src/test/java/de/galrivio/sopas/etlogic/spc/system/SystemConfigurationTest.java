/*
 * Round-trips a SystemConfiguration through createInputStream and create, checking that the system
 * id, the name and the first device's UID survive. It also checks that a configuration built
 * without arguments reports an empty system name, not null.
 */
package de.galrivio.sopas.etlogic.spc.system;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class SystemConfigurationTest {

  @Test
  public void systemInfoAndDevicesSurviveExportAndImport() throws Exception {
    SystemConfiguration l_config = new SystemConfiguration(new SystemInfo("SYS-1", "Line 1"),
        Collections.singletonList(new SystemDeviceInfo(42L, "LMS", "A")));
    SystemConfiguration l_read = SystemConfiguration.create(l_config.createInputStream());
    assertEquals("SYS-1", l_read.getSystemInfo().getId());
    assertEquals("Line 1", l_read.getSystemInfo().getName());
    assertEquals(Long.valueOf(42L), l_read.getSystemDeviceInfos().get(0).getUID());
    assertEquals("", new SystemConfiguration().getSystemInfo().getName());
  }
}
