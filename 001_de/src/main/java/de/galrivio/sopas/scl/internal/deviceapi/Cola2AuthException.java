/*
 * Checked DAException that carries only a message, used for CoLa 2 authentication failures. The
 * public constants give the standard reason texts that callers pass to the constructor, grouped as
 * missing device-description methods, unusable algorithm or encoding, refused device requests, and
 * AES cipher failures.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;

/**
 * Exception thrown for authentication purpose.
 */
public class Cola2AuthException extends DAException
{

  /**
   * Reasons used when the device description lacks a method the authentication flow needs.
   */
  public static final String REASON_NO_CHALLENGE_METHOD                = "No getChallenge method found in device description";
  public static final String REASON_NO_SET_USERLEVEL_METHOD            = "No setUserlevel method found in device description";
  public static final String REASON_NO_CHANGE_PASSWORD_METHOD          = "No changePassword method found in device description";
  public static final String REASON_NO_HASH_ALGORITHM                  = "No suitable algorithm for challenge/response found";
  public static final String REASON_NO_ENCODING                        = "No suitable encoding for challenge/response found";
  /**
   * Reasons used when the device refuses or cannot match a getChallenge, setUserlevel or
   * password-change request.
   */
  public static final String REASON_GET_CHALLENGE_INVALID_CLIENT       = "This client is invalid for getChallenge";
  public static final String REASON_GET_CHALLENGE_NOT_ACCEPTED         = "The getChallenge request was not accepted";
  public static final String REASON_SET_USERLEVEL_INVALID_CLIENT       = "This client is invalid for setUserLevel";
  public static final String REASON_SET_USERLEVEL_NOT_ACCEPTED         = "The setUserlevel request was not accepted";
  public static final String REASON_SET_USERLEVEL_UNKNOWN_CHALLENGE    = "The setUserlevel returned that the challenge is unknown";
  public static final String REASON_PASSWORD_NOT_CHANGEABLE            = "The password is not changeable for the given password";
  /**
   * Reasons for failures while setting up or running the AES cipher.
   */
  public static final String REASON_INVALID_KEY                        = "The key for AES is invalid";
  public static final String REASON_NO_SUCH_PADDING                    = "The padding defined for AES is not available";
  public static final String REASON_ILLEGAL_BLOCK_SIZE                 = "Illegal block size for AES";
  public static final String REASON_BAD_PADDING                        = "Bad padding for AES";
  public static final String REASON_INVALID_ALGORITHM_PARAMS           = "The algorithm parametes are incorrect. Mostly this is based on a faulty IV";

  /**
   * The message is passed unchanged to DAException; no cause is attached.
   */
  public Cola2AuthException(String message)
  {
    super(message);
  }

}
