/*
 * An import failure that carries an error reason and string arguments. Callers can render text
 * with their own MessageFormat pattern, while getMessage joins the reason name and the arguments
 * with commas.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import java.text.MessageFormat;

public class ImportException extends Exception {

  private final SpcErrorReason m_reason;

  private final Object[] m_args;

  public ImportException(SpcErrorReason reason, Throwable cause, String... args) {
    super(null, cause);
    m_reason = reason;
    m_args = args;
  }

  public ImportException(SpcErrorReason reason, String... args) {
    super();
    m_reason = reason;
    m_args = args;
  }

  public SpcErrorReason getReason() {
    return m_reason;
  }

  public String createMessage(String pattern) {
    return MessageFormat.format(pattern, m_args);
  }

  @Override
  public String getMessage() {
    StringBuilder l_msg = new StringBuilder();
    l_msg.append(m_reason.name());
    // For example, reason R with args "a" and "b" yields "R, a, b", and with no args the message
    // is just the reason name.
    for (Object o : m_args) {
      l_msg.append(", ");
      l_msg.append(o.toString());
    }
    return l_msg.toString();
  }

}
