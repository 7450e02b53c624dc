/*
 * Collects the string IDs of the interfaces on a transport layer, the devices on an interface and
 * the data streams on a device. Each is gathered by asking the native side for a count and then
 * for the ID at each index.
 */
package org.talrevia.gentl;

import java.util.ArrayList;
import java.util.List;

public class GenTLHelper {
  public static List<String> getInterfaceList(TransportLayerHandle th) {
    List<String> resp = new ArrayList<>();
    // A count of zero or less leaves the loop unrun and the list empty.
    int number = gentl.TLGetNumInterfaces(th);
    for (int i=0; i<number; i++) {
      String id = gentl.TLGetInterfaceID(th, i);
      resp.add(id);
    }

    return resp;
  }

  public static List<String> getDeviceList(InterfaceHandle ih) {
    List<String> resp = new ArrayList<>();
    int number = gentl.IFGetNumDevices(ih);
    for (int i=0; i<number; i++) {
      String id = gentl.IFGetDeviceID(ih, i);
      resp.add(id);
    }

    return resp;
  }

  public static List<String> getStreamList(DeviceHandle dh) {
    List<String> resp = new ArrayList<>();
    int number = gentl.DevGetNumDataStreams(dh);
    for (int i=0; i<number; i++) {
      String id = gentl.DevGetDataStreamID(dh, i);
      resp.add(id);
    }

    return resp;
  }

}
