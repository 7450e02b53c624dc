/*
 * CoLa-2 telegram for device-info scans carrying an optional payload and, when built with the
 * first constructor, a host address. The first two constructors accept only DP or DA together with
 * data, and the third accepts only DX and sets no data. The host is left out of toString, equals
 * and hashCode, so two telegrams that differ only in host compare equal and hash alike.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.net.InetAddress;
import java.util.List;

/**
 * This class represents a telegram for {@link Command#DP},
 * {@link Command#DA} and {@link Command#DX}.
 */
public final class Cola2DeviceInfoScanTelegram extends CoLa2Telegram
{
  /** user data */
  public final ByteBuffer m_data;

  /**
   * Stays null unless the constructor that takes a host was used; it is not final, unlike the
   * payload.
   */
  private InetAddress m_host;

  public Cola2DeviceInfoScanTelegram(short hubCounter,
                                     short numberOfCascades,
                                     List<Long> remoteAddresses,
                                     long sessionID,
                                     int requestID,
                                     Command command,
                                     InetAddress host,
                                     ByteBuffer data)
  {
    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);

    // DX is rejected here; a DX telegram must use the constructor without data.
    Assert.evalAssertion(command == Command.DP || command == Command.DA);

    m_data = data;
    m_host = host;
  }
  public Cola2DeviceInfoScanTelegram(short hubCounter,
                                     short numberOfCascades,
                                     List<Long> remoteAddresses,
                                     long sessionID,
                                     int requestID,
                                     Command command,
                                     ByteBuffer data)
  {
    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);

    Assert.evalAssertion(command == Command.DP || command == Command.DA);

    // m_host stays null with this constructor.
    m_data = data;
  }

  public Cola2DeviceInfoScanTelegram(short hubCounter,
                                     short numberOfCascades,
                                     List<Long> remoteAddresses,
                                     long sessionID,
                                     int requestID,
                                     Command command)
  {
    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);
    // Only DX is accepted, and its payload is always null.
    Assert.evalAssertion(command == Command.DX);
    m_data = null;
  }

  /**
   * @return the sessionID
   */
  public long getSessionID()
  {
    // Returns the session ID held by the superclass.
    return m_sessionID;
  }

  public InetAddress getHost() {
    return m_host;
  }

  @Override
  public String toString()
  {
    StringBuffer l_ret = new StringBuffer();
    l_ret.append(super.toString());
    if (m_data != null)
    {
      l_ret.append(" ; ").append("data=").append(m_data);
    }

    return l_ret.toString();
  }

  @Override
  public int hashCode()
  {
    int l_ret = super.hashCode();

    // A null payload adds nothing beyond the superclass hash.
    if (m_data != null)
    {
      l_ret = 43 * l_ret + m_data.hashCode();
    }
    return l_ret;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;

    Cola2DeviceInfoScanTelegram l_other = (Cola2DeviceInfoScanTelegram) obj;

    // A null payload equals only another null payload; the host is not compared.
    if (m_data == null)
    {
      if (l_other.m_data != null)
      {
        return false;
      }
    }
    else if (!m_data.equals(l_other.m_data))
    {
      return false;
    }

    return true;
  }

}
