/*
 * Finds devices on the local network by UDP broadcast and gives them new IP settings. The
 * constructor creates a packet connection aimed at the broadcast address, with the same local and
 * peer port. searchSensors sends a net-scan telegram, collects answers for five seconds through
 * AnswerListener and AnswerWorker, and returns a copy of the sensors it found. setIP uses the
 * telegram builder that searchSensors creates, so a search must run first. setIP checks for an
 * address conflict and the Configerable flag, sends a config telegram, then waits up to five
 * seconds on this object for Success.
 */
package de.galrivio.sopas.communication.cola.autoip;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.IPacketListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

final class AutoIP
  implements IAutoIPConstants, IAutoIP
{
  public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

  private TelegramBuilder m_telegramBuilder;
  private IPacketConnection m_packetConnection;
  private AnswerWorker m_answerWorker = new AnswerWorker();
  private static Logger LOG = Logger.getLogger(AutoIP.class.getName());
  private static final int REACHABLE_TIMEOUT = 300;

  AutoIP()
  {
    HashMap connectInfoMap = new HashMap();
    connectInfoMap.put("IP_ADDRESS", "255.255.255.255");
    connectInfoMap.put("UDP_PEERPORT", "30718");
    connectInfoMap.put("UDP_LOCALPORT", "30718");
    connectInfoMap.put("COMMSERVER_VARIANT", "UDP");
    ConnectInfo connectInfo = new ConnectInfo(connectInfoMap);
    m_packetConnection = new ConnectionFactory().createPacketConnection(connectInfo);
    Assert.evalAssertion(m_packetConnection != null);
  }

  public Map searchSensors()
  {
    Map sensorMap = new HashMap();

    m_telegramBuilder = new TelegramBuilder();
    AnswerListener answerListener = new AnswerListener();
    try
    {
      ByteBuffer txBuf = (ByteBuffer) RECYCLE_BIN.getObject();
      txBuf.append(m_telegramBuilder.buildNetScanTelegram());
      
      // Clears the sensor map that all AnswerWorker instances share, which drops the results of an
      // earlier search.
      m_answerWorker.init();
      m_packetConnection.addPacketListener(answerListener);
      m_packetConnection.connect();
      m_packetConnection.sendPacket(txBuf);
      RECYCLE_BIN.putObject(txBuf);

      try
      {
        // AnswerListener handles answers while this thread sleeps through a fixed five-second
        // window.
        Thread.sleep(5000L);
        // Disconnecting before the copy stops this connection from passing on more answers while
        // the map is copied.
        m_packetConnection.disconnect();
        // putAll copies the entries, so the returned map keeps them when a later search clears the
        // shared map.
        sensorMap.putAll(m_answerWorker.getSensorMap());
      }
      catch (InterruptedException ex)
      {
        LOG.log(Level.SEVERE, "interrupted while waiting for AnswerTimeout", ex);
      }
    }
    catch (IOException ex)
    {
      LOG.log(Level.INFO, "Error sending CMD_NETSCAN: " + ex);
    }
    finally
    {
      m_packetConnection.removePacketListener(answerListener);
      try { m_packetConnection.disconnect(); } catch (IOException e) {}
    }
    return sensorMap;
  }

  public boolean hasAddressConflict(InetAddress targetHost)
  {
    // InetAddress.isReachable is called by reflection; without it no conflict is reported.
    try
    {
      // Looked up by reflection as isReachable(int); a host that answers within REACHABLE_TIMEOUT
      // milliseconds counts as a conflict. Any failure other than a missing method is logged, and
      // the method returns false.
      final Method method = InetAddress.class.getDeclaredMethod("isReachable",
          new Class[] { int.class });
      return ((Boolean) method.invoke(targetHost,
        new Object[] { new Integer(REACHABLE_TIMEOUT) }))
        .booleanValue();
    }
    catch (NoSuchMethodException e)
    {
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, e.toString());
    }
    return false;
  }

  public IStatus setIP(final ISensor sensor, final InetAddress newIP, final InetAddress mask, final InetAddress gateway)
    throws RuntimeException
  {
    Status status;
    LOG.log(Level.INFO, " Setting address " + newIP + " to sensor " + sensor);
    try
    {
      /*
       * first check whether the device address has changed and if so, whether
       * there already is another device on the new ip address.
       */
      if (!sensor.getSensorProperties().get("IPAddress").toString().equals(newIP.getHostAddress())) {
        LOG.log(Level.FINER, "Checking for IP addressing conflict");
        boolean conflict = hasAddressConflict(newIP);
        LOG.log(Level.FINER, "Result of IP COnflict check: " + conflict);
        if (conflict)
        {
          status = new Status(false);
          status.setStatusMessage(CSRes.getText("IPINUSE") + newIP.toString());
          return status;
        }
      }
      ByteBuffer txBuf;
      AnswerListener answerListener;
      try
      {
        Properties props = sensor.getSensorProperties();
        boolean configurable;
        String configerableString = props.getProperty("Configerable");
        // CSRes returns keys unchanged, so this matches the "NOVALUE" that returnItem stores for a
        // missing item; a sensor without the flag counts as configurable.
        if (configerableString.equals(CSRes.getText("NOVALUE"))) {
          configurable = true;
        } else {
          configurable = Boolean.valueOf(configerableString).booleanValue();
        }
        if (configurable)
        {
          LOG.log(Level.FINER, "Sensor is configurable and will get new IP config next.");
          
          txBuf = (ByteBuffer) RECYCLE_BIN.getObject();
          txBuf.append(m_telegramBuilder.buildIpConfigTelegram(sensor, newIP, mask, gateway));

          answerListener = new AnswerListener();
          LOG.log(Level.FINER, "Opening PacketConnection.");
          m_packetConnection.connect();
          m_packetConnection.addPacketListener(answerListener);
          LOG.log(Level.FINER, "Sending config telegram: " + txBuf);
          m_packetConnection.sendPacket(txBuf);
          RECYCLE_BIN.putObject(txBuf);
              
          try
          {
            synchronized (this)
            {
              LOG.log(Level.FINER, "Waiting for response from server");
              // Ends early when AnswerWorker notifies this instance, or else after five seconds.
              // If no Success was stored, Boolean.valueOf gives false and the result is
              // CONFIGFAILED.
              wait(5000L);
            }
            LOG.log(Level.FINER, "Received " + props.getProperty("Success"));
            if (Boolean.valueOf(props.getProperty("Success")).booleanValue())
            {
              status = new Status(true);
              status.setStatusMessage(CSRes.getText("SUCCESFULLY"));
              return status;
            }
            status = new Status(false);
            status.setStatusMessage(CSRes.getText("CONFIGFAILED"));
            return status;
          }
          catch (InterruptedException ex)
          {
            LOG.log(Level.SEVERE, "Interrupted while waiting for AnswerTimout", ex);
          }
          finally
          {
            // Runs on every exit from the wait block, including both returns.
            LOG.log(Level.FINER, "Closing TelegramConnection");
            m_packetConnection.removePacketListener(answerListener);
            m_packetConnection.disconnect();
          }
        }
        else
        {
          LOG.log(Level.FINER, "Sensor is _not_ configurable.");
          status = new Status(false);
          status.setStatusMessage(CSRes.getText("WRITEPROTECTED"));
          return status;
        }
      }
      catch (NullPointerException ex)
      {
        LOG.log(Level.SEVERE, "Sensor without Properties", ex);
      }
    }
    catch (IOException ex)
    {
      LOG.log(Level.SEVERE, "Error sending CMD_IPCONFIG", ex);
    }
    // Every path that returns no Status ends in this exception, whether it follows an IOException,
    // an interrupt or a logged NullPointerException.
    throw new RuntimeException("Error in setIP()");
  }

  private static final class CSRes
  {
    /* Returns the key itself in place of a resource text. */

    static String getText(String text) { return text; }
  }

  private final class AnswerListener
    implements IPacketListener
  {
    public void onReceive(ByteBuffer recvPacket)
    {
      // Copies the received bytes into an array of exactly the packet's size before the static
      // parser sees them.
      byte[] packet = new byte[recvPacket.getSize()];
      recvPacket.copyInto(packet, 0, 0, packet.length);
      AnswerWorker.processAnswer(packet);
    }
  }
}
