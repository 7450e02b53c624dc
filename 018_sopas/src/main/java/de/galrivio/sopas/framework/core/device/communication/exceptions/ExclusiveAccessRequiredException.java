/*
 * Authentication failure whose single constructor takes no cause and uses the localized
 * AUTH_EXLUSIVE_ACCESS_REQUIRED text as its message.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.resources.Resources;

/**
 * This operation requires exclusive device access.
 */
public class ExclusiveAccessRequiredException extends AuthenticationException
{

   public ExclusiveAccessRequiredException()
   {
      super( Resources.getText( "AUTH_EXLUSIVE_ACCESS_REQUIRED" ) );
   }

}
