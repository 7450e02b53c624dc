/*
 * CoLa-2 error telegram whose command is always FA and which carries an error number used in
 * toString, equals and hashCode.
 */
package de.galrivio.sopas.communication.cola;

import java.util.List;

public final class Cola2ErrorTelegram extends CoLa2Telegram
{
  /** error number */
  public final int m_errorNumber;

  public Cola2ErrorTelegram(short hubCounter,
                            short numberOfCascades,
                            List<Long> remoteAddresses,
                            long sessionID,
                            int requestID,
                            int errorNumber)
  {
    // The command is fixed to FA, so callers supply only the error number.
    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.FA);
    m_errorNumber = errorNumber;
  }

  @Override
  public String toString()
  {
    StringBuffer l_ret = new StringBuffer();
    l_ret.append(super.toString());

    l_ret.append("errorNumber=").append(m_errorNumber);

    return l_ret.toString();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int l_result = super.hashCode();
    // For example, a superclass hash of 2 and error number 7 give 31 * 2 + 7 = 69.
    l_result = prime * l_result + m_errorNumber;
    return l_result;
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
    Cola2ErrorTelegram l_other = (Cola2ErrorTelegram) obj;
    // Two error telegrams are equal only if their superclass fields and error numbers all match.
    if (m_errorNumber != l_other.m_errorNumber)
      return false;
    return true;
  }
}
