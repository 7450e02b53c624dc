/*
 * Signals an operation timeout with localized text. The cause variant builds its message in a
 * static helper before calling super, using NAPI_OPERATION_TIMEOUT_1 with the cause's message, or
 * plain NAPI_OPERATION_TIMEOUT when that message is null.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;

public class TimeoutException extends NapiException
{

   public TimeoutException()
   {
      super( Resources.getText( "NAPI_OPERATION_TIMEOUT" ) );
   }

   public TimeoutException( Throwable cause )
   {
      super( getMessage( cause ), cause );
   }

   private static String getMessage( Throwable cause )
   {
      String l_message = cause.getMessage();
      if ( l_message != null )
      {
         return Resources.getMessage( "NAPI_OPERATION_TIMEOUT_1", l_message );
      }
      else
      {
         return Resources.getText( "NAPI_OPERATION_TIMEOUT" );
      }
   }

}
