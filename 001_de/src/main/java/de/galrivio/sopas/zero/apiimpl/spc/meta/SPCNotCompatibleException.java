package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.SpcException;

/**
 * This exception indicates, that a .SPC file is not compatible with current SOPAS version.
 */
public class SPCNotCompatibleException extends SpcException
{

   /**
    * Constructor.
    * 
    * @param errorMessage
    *           The error message.
    */
   public SPCNotCompatibleException(final String errorMessage)
   {
      // The message is passed to SpcException unchanged. SpcInfo.create throws this for a version
      // not listed in ZeroVersion.VERSIONS.
      super(errorMessage);
   }
}
