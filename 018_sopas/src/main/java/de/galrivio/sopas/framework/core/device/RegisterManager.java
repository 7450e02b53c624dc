/*
 * Fetches the method context stored in the current session under the method object as key,
 * creating and storing one on first request, so each session reuses one context per method.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.core.Session;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;

public class RegisterManager
{
   public static IMethodContext getMethodContext( final IMethod method )
   {
      IMethodContext mc = ( IMethodContext )Session.getCurrentSession().getProperty( method );
      if ( mc == null )
      {
         mc = new MethodContext( method );
         Session.getCurrentSession().setProperty( method, mc );
      }
      return mc;
   }
}
