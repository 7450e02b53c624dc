/*
 * CoLa-2 telegram that accepts only NE, NA or NR and carries an optional payload. toString, equals
 * and hashCode extend the superclass versions with the payload, treating a null payload as absent.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

public final class Cola2RemoteSetNetworkAddressTelegram extends CoLa2Telegram
{
  /** user data */
  public final ByteBuffer m_data;

  public Cola2RemoteSetNetworkAddressTelegram(short hubCounter,
                            short numberOfCascades,
                            List<Long> remoteAddresses,
                            long sessionID,
                            int requestID,
                            Command command,
                            ByteBuffer data)
  {
    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);

    // Any other command fails the assertion and the telegram is not created.
    Assert.evalAssertion(command == Command.NE || command == Command.NA || command == Command.NR);

    m_data = data;
  }

  /**
   * @return the sessionID
   */
  public long getSessionID()
  {
    // Returns the session ID held by the superclass.
    return m_sessionID;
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

    Cola2RemoteSetNetworkAddressTelegram l_other = (Cola2RemoteSetNetworkAddressTelegram) obj;

    // A null payload equals only another null payload.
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
