/*
 * Signals a lost device connection with localized NAPI_DISCONNECTED text. The cause variant embeds
 * the cause's message, so a null cause throws NullPointerException.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;

public class DisconnectedException extends NapiException
{

   public DisconnectedException()
   {
      super( Resources.getText( "NAPI_DISCONNECTED" ) );
   }

   public DisconnectedException( Throwable cause )
   {
      super( Resources.getMessage( "NAPI_DISCONNECTED_1", cause.getMessage() ), cause );
   }

}
