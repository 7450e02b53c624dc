/*
 * Builds an IDeviceInfo for a Cola2 device. It runs a scan on the device and deserializes the
 * ColaB answer into a node shaped by the scan-answer description. It also reads the device's
 * SopasInfo variable. It then picks the info class by the connection type: TCP, USB or CSB. It
 * returns null for devices that are not Cola2DeviceImpl and for any other connection type, and
 * reports read failures as IOException.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

public class Cola2DeviceInfoReader {

  /**
   * remotePath is passed on unchanged to the created info object; null or empty is accepted.
   */
  public IDeviceInfo readDeviceInfo(final IDADevice device, final List<RemotePath> remotePath) throws IOException
  {
    if (device instanceof Cola2DeviceImpl) {
      try {
        ByteBuffer scanData = null;
        if (null == remotePath || remotePath.isEmpty())
        {
          scanData = ((Cola2DeviceImpl) device).performDXScan(-1, 1000);
        } else {
          scanData = ((Cola2DeviceImpl) device).performDXScan(-1, 1000);
        }
        // If node creation fails inside createScanAnswerNode, dst is null and is passed on as it
        // is.
        IDANode dst = createScanAnswerNode(scanData);
        ICola2Connection connection = ((Cola2DeviceImpl) device).getConnection().toCola2Connection();
        // The variable read can throw DAException, which is turned into IOException below.
        IDANode sopasInfoNode = device.getVariable("SopasInfo").read();
        SopasInfo sopasInfo = ColaDeviceInfoReader.uploadSopasInfo(sopasInfoNode);
        // The connection type decides the info class; a Cola2 connection of any other type falls
        // through to the null return.
        if (connection instanceof Cola2TCPConnection) {
          IDeviceInfo info = createEthernetCola2DeviceInfo(dst, remotePath, sopasInfo);
          return info;
        } else if (connection instanceof Cola2USBConnection) {
          return createUSBCola2DeviceInfo(dst, remotePath, sopasInfo);
      } else if (connection  instanceof Cola2CSBConnection)
      {
          return createCSBCola2DeviceInfo(dst, remotePath, sopasInfo);
      }
      } catch (final DAException ex) {
        // Keeps the DAException as the cause so the original failure stays visible.
        throw new IOException("Can't read standard item", ex);
      }
    }
    return null;
  }

  private IDeviceInfo createUSBCola2DeviceInfo(IDANode dst, final List<RemotePath> remotePath, final SopasInfo sopasInfo) {
    return new USBCola2DeviceInfo(dst, remotePath, sopasInfo);
  }

  private IDeviceInfo createCSBCola2DeviceInfo(IDANode dst, final List<RemotePath> remotePath, final SopasInfo sopasInfo) {
    return new CSBCola2DeviceInfo(dst, remotePath, sopasInfo);
  }

  private IDeviceInfo createEthernetCola2DeviceInfo(IDANode dst, final List<RemotePath> remotePath, final SopasInfo sopasInfo) {
    return new EthernetCola2DeviceInfo(dst, remotePath, sopasInfo);
  }

  /**
   * Creates an empty node from the scan-answer description and fills it by deserializing the
   * ColaB-encoded scan bytes against the same description. Errors are printed, not thrown: a
   * failed createNode gives null, and a failed deserialize returns the node as far as it was
   * filled.
   */
  private IDANode createScanAnswerNode(final ByteBuffer data) {
    IDANode dst = null;
    try {
      dst = new NodeFactory().createNode(ColaScanAnswerDescription.getAnswerDescription());
      TransformerFactory tf = new TransformerFactory();
      IByteArrayTransformer trafo = tf.createColaBTransformer();
      Serializer ser = new Serializer(trafo);
      ser.deserialize(new ByteBuffer().append(data), dst, ColaScanAnswerDescription.getAnswerDescription());
    } catch (DAException e) {
      e.printStackTrace();
    } catch (SerializerException e) {
      e.printStackTrace();
    }
    return dst;
  }

}
