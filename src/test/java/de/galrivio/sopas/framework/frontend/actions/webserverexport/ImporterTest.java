/*
 * Feeds the importer a file whose only entry is shorter than its announced length and checks that
 * it fails with IMPORT_ERROR_UNEXPECTED_EOF. The device is a proxy that records the name of every
 * method called on it, so an empty record shows that the device was neither read nor written
 * before the error.
 */
package de.galrivio.sopas.framework.frontend.actions.webserverexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImporterTest {

  @Test
  public void aFileCutOffInsideAnEntryIsRejectedAndNothingReachesTheDevice() throws Exception {
    ByteArrayOutputStream l_file = new ByteArrayOutputStream();
    l_file.write("FormatVersion=RAW01.01".getBytes("US-ASCII"));
    // the entry announces 16 bytes, but the file ends after 9 of them
    l_file.write(new byte[] { 0, 0, 0, 16 });
    // These are 9 ASCII bytes, 7 short of the 16 that the four bytes before them announce.
    l_file.write("WF f1 ABC".getBytes("US-ASCII"));

    List<String> l_lookups = new ArrayList<>();
    ICoreDevice l_device = (ICoreDevice) Proxy.newProxyInstance(ICoreDevice.class.getClassLoader(),
        new Class<?>[] { ICoreDevice.class }, (proxy, method, args) -> {
          // Every call, whatever the method, is recorded and answered with null.
          l_lookups.add(method.getName());
          return null;
        });

    try {
      new Importer().importData(new ByteArrayInputStream(l_file.toByteArray()), l_device);
      // Reached only if importData returns normally.
      fail("a truncated import file must be reported");
    }
    catch (WSException e) {
      assertEquals(WSErrorReason.IMPORT_ERROR_UNEXPECTED_EOF, e.getReason());
    }
    // The recorded names serve as the failure message, so a failing run shows which calls reached
    // the device.
    assertTrue(l_lookups.toString(), l_lookups.isEmpty());
  }
}
