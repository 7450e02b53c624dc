/*
 * Authentication failure for denied exclusive access. Both constructors use the same localized
 * AUTH_EXLUSIVE_ACCESS_DENIED text, and the second also keeps the given cause.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.resources.Resources;

/**
 * Exclusive device access was denied.
 */
public class ExclusiveAccessDeniedException extends AuthenticationException
{

   public ExclusiveAccessDeniedException()
   {
      super( Resources.getText( "AUTH_EXLUSIVE_ACCESS_DENIED" ) );
   }

   public ExclusiveAccessDeniedException( Throwable cause )
   {
      super( Resources.getText( "AUTH_EXLUSIVE_ACCESS_DENIED" ), cause  );
   }

}
