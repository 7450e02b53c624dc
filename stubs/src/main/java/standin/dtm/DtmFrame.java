/*
 * Stand-in for the FDT frame that hosts the DTM (a host program, not rebuilt here): it does the frame's part for
 * 013 SDDHost: DTM mode, configure with a driver of the device database, connect with a byte connection, here a
 * CoLa A connection over TCP to a device on 127.0.0.1 (e.g. the device stand-in).
 * Start: DtmFrame <device name> <device version> [port]
 */
package standin.dtm;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dtm.DTMByteConnection;
import de.galrivio.sopas.dtm.SDDHost;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.InputStream;
import java.net.Socket;

/** The FDT frame's part: DTM mode, configure with an installed driver, connect with a CoLa A byte connection. */
public class DtmFrame {
  public static void main(String[] args) {
    try {
      RuntimeInfo.setMode(RuntimeInfo.MODE_SWING);
      AppContext.setMode(AppContext.Mode.DTM);
      IDeviceDatabase db = AppContext.getBean("DeviceDatabase");
      Ident ident = db.getIdent(args[0], args[1], false);
      SDDHost host = new SDDHost();
      host.configure(ident, db.getPackageFile(ident), "COLA_A");
      Socket socket = new Socket("127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 2111);
      DTMByteConnection connection = new DTMByteConnection();
      connection.setByteSender(p -> {
        byte[] bytes = new byte[p.getSize()];
        p.copyInto(bytes, 0, 0, bytes.length);
        try {
          socket.getOutputStream().write(bytes);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
      new Thread(() -> { // hands each CoLa A frame (STX ... ETX) to the host
        try (InputStream in = socket.getInputStream()) {
          ByteBuffer frame = new ByteBuffer();
          for (int c; (c = in.read()) != -1;) {
            if (c == 2) {
              frame = new ByteBuffer();
            }
            frame.append((byte) c);
            if (c == 3) {
              connection.receive(frame);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }).start();
      host.connect(connection);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
