/*
 * Signals a denied operation. The default constructor uses localized NAPI_OPERATION_DENIED text,
 * and the other passes the caller's message through unchanged.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;

public class OperationDeniedException extends NapiException
{

   public OperationDeniedException()
   {
      super( Resources.getText( "NAPI_OPERATION_DENIED" ) );
   }

   public OperationDeniedException( String message )
   {
      super( message );
   }

}
