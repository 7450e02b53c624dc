package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;

import java.io.IOException;

/**
 * This {@link IOException} tells the user that the {@link AddressingMode} supported by the device is different from the one demanded by a connection.
 */
public class AddressingModeNotSupportedException extends IOException
{

   /**
    * The mode the connection asked for. The field below holds the mode the device actually offers.
    */
   private AddressingMode m_notSupportedAddressingMode;
   private AddressingMode m_supportedAddressingMode;

   /**
    * @param p_string
    *           the detail message
    */
   public AddressingModeNotSupportedException(String p_string, AddressingMode p_notSupportedAddressingMode, AddressingMode p_supportedAddressingMode)
   {
      super(p_string);
      this.m_notSupportedAddressingMode = p_notSupportedAddressingMode;
      this.m_supportedAddressingMode = p_supportedAddressingMode;
   }

   public AddressingModeNotSupportedException(AddressingMode p_notSupportedAddressingMode, AddressingMode p_supportedAddressingMode)
   {
      // Without a detail message, getMessage() returns null. Callers should read the two modes
      // through the getters instead.
      super();
      this.m_notSupportedAddressingMode = p_notSupportedAddressingMode;
      this.m_supportedAddressingMode = p_supportedAddressingMode;
   }

   public AddressingMode getSupportedAddressingMode()
   {
      return m_supportedAddressingMode;
   }

   public AddressingMode getNotSupportedAddressingMode()
   {
      return m_notSupportedAddressingMode;
   }
}
