/*
 * Maps the native driver's integer result codes to constants: 0 for success, -1 to -13 for driver
 * failures, and two codes below -255. fromNative produces INVALID_ERROR_CODE for any code it does
 * not know, while JNI_ERROR comes out of it only if the driver itself returns -257.
 */
package de.galrivio.iolink.tmg.v2;

import java.util.logging.Level;
import java.util.logging.Logger;

  public enum ErrorCode
  {
    RETURN_OK(0),
    RETURN_INTERNAL_ERROR(-1),
    RETURN_DEVICE_NOT_AVAILABLE(-2),
    RETURN_DEVICE_ERROR(-3),
    RETURN_OUT_OF_MEMORY(-4),
    RETURN_CONNECTION_LOST(-5),
    RETURN_UART_TIMEOUT(-6),
    RETURN_UNKNOWN_HANDLE(-7),
    RETURN_NO_EVENT(-8),
    RETURN_WRONG_DEVICE(-9),
    RETURN_WRONG_PARAMETER(-10),
    RETURN_WRONG_COMMAND(-11),
    RETURN_STATE_CONFLICT(-12),
    RETURN_FUNCTION_NOT_IMPLEMENTED(-13),

    INVALID_ERROR_CODE(-256),
    JNI_ERROR(-257),
    ;

    private final static Logger LOG = Logger.getLogger(ErrorCode.class.getName());

    private final int m_nativeErrorCode;

    private ErrorCode(final int a_nativeErrorCode)
    {
      m_nativeErrorCode = a_nativeErrorCode;
    }

    public int toNative()
    {
      return m_nativeErrorCode;
    }

    /**
     * Unlike the other fromNative methods here it never throws. An unknown code such as -14 is
     * logged at SEVERE and becomes INVALID_ERROR_CODE, so callers must check for that value.
     */
    public static ErrorCode fromNative(final int a_errorCode)
    {
      for (final ErrorCode c: values())
      {
        if (c.toNative() == a_errorCode)
        {
          return c;
        }
      }
      LOG.log(Level.SEVERE, "DLL returned an invalid error code: {0}", a_errorCode);
      return ErrorCode.INVALID_ERROR_CODE;
    }
  }
