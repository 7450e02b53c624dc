/*
 * Immutable CoLa-2 telegram that names a variable either by index or by name and carries an
 * optional payload. Each public constructor fixes one form: the name form passes index -1, and the
 * index form passes a null name. The private constructor checks that exactly one form is set, that
 * it matches the command's request kind, and that a name is not blank and starts with a letter or
 * underscore. toString, equals and hashCode add index, name and data to what the superclass
 * provides.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

public final class Cola2DataTelegram extends CoLa2Telegram
{
  /** sopas index */
  public final int        m_sopasIndex;
  /** sopas name */
  public final String     m_sopasName;
  /** data */
  public final ByteBuffer m_data;

  public Cola2DataTelegram(short hubCounter,
                           short numberOfCascades,
                           List<Long> remoteAddresses,
                           long sessionID,
                           int requestID,
                           Command command,
                           String sopasName,
                           ByteBuffer data)
  {
    // -1 marks that no index is used.
    this(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command, -1, sopasName, data);
  }

  public Cola2DataTelegram(short hubCounter,
                           short numberOfCascades,
                           List<Long> remoteAddresses,
                           long sessionID,
                           int requestID,
                           Command command,
                           int sopasIndex,
                           ByteBuffer data)
  {
    this(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command, sopasIndex, null, data);
  }

  private Cola2DataTelegram(short hubCounter,
                            short numberOfCascades,
                            List<Long> remoteAddresses,
                            long sessionID,
                            int requestID,
                            Command command,
                            int sopasIndex,
                            String sopasName,
                            ByteBuffer data)
  {

    super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);

    // Exactly one form must be set: index 5 with a null name passes, index -1 with "foo" passes,
    // and index 5 with "foo" fails, as does index -2 with any name.
    Assert.evalAssertion((sopasIndex >= 0 && sopasName == null)
        || (sopasIndex == -1 && sopasName != null));
    Assert.evalAssertion(command != null);

    // Commands that are neither requests by index nor by name skip this check, so either form is
    // accepted for them.
    if (command.isRequestByIndex())
    {
      Assert.evalAssertion(sopasIndex >= 0, "Can't create request by index without valid Sopas index");
    }
    else if (command.isRequestByName())
    {
      Assert.evalAssertion(sopasName != null, "Can't create request by name without valid Sopas name");
    }

    if (sopasName != null)
    {
      // Blankness is checked on the trimmed name but the first character on the untrimmed one, so
      // " x" passes the first check and fails the second.
      Assert.evalAssertion(sopasName.trim().length() > 0, "Can't use empty String as Sopas name");
      Assert.evalAssertion(Character.isLetter(sopasName.charAt(0)) || sopasName.charAt(0) == '_',
                           "Sopas Name must start with a letter");
    }

    m_sopasIndex = sopasIndex;
    m_sopasName = sopasName;

    m_data = data;
  }

  public String toString()
  {
    StringBuffer l_ret = new StringBuffer();
    l_ret.append(super.toString());

    // Appended directly after the superclass text with no separator, unlike the data part.
    if (m_sopasIndex != -1)
    {
      l_ret.append("sopasIndex=").append(m_sopasIndex);
    }

    if (m_sopasName != null)
    {
      l_ret.append("sopasName=").append(m_sopasName);
    }

    if (m_data != null)
    {
      l_ret.append(" ; ").append("data=").append(m_data);
    }

    return l_ret.toString();
  }

  public int hashCode()
  {
    int l_ret = super.hashCode();
    // The index is always mixed in, even when it is -1; name and data are mixed in only when
    // non-null.
    l_ret = 29 * l_ret + m_sopasIndex;

    if (m_sopasName != null)
    {
      l_ret = 37 * l_ret + m_sopasName.hashCode();
    }

    if (m_data != null)
    {
      l_ret = 43 * l_ret + m_data.hashCode();
    }
    return l_ret;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;

    Cola2DataTelegram l_other = (Cola2DataTelegram) obj;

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

    if (m_sopasIndex != l_other.m_sopasIndex)
    {
      return false;
    }

    if (m_sopasName == null)
    {
      if (l_other.m_sopasName != null)
      {
        return false;
      }
    }
    else if (!m_sopasName.equals(l_other.m_sopasName))
    {
      return false;
    }

    return true;
  }


}
