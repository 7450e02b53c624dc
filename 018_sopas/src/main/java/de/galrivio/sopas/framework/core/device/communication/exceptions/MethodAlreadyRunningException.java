/*
 * Reports a method already in progress, with NAPI_METHOD_ALREADY_RUNNING_1 formatted around the
 * method name. The no-argument constructor sets no message, and the DeviceMethod variant reads the
 * name from the method and keeps the cause.
 */
package de.galrivio.sopas.framework.core.device.communication.exceptions;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceMethod;

/**
 * Indicates that method is already running.
 */
public class MethodAlreadyRunningException extends NapiException
{

   public MethodAlreadyRunningException()
   {
   }

   public MethodAlreadyRunningException( final String methodName )
   {
      super( Resources.getMessage( "NAPI_METHOD_ALREADY_RUNNING_1", methodName ) );
   }

   public MethodAlreadyRunningException( DeviceMethod method, Throwable cause )
   {
      super( Resources.getMessage( "NAPI_METHOD_ALREADY_RUNNING_1", method.getName() ), cause );
   }

}
