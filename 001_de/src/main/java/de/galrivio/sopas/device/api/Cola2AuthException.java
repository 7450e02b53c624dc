/*
 * Defines a checked exception for failures of CoLa2 challenge/response authentication, together
 * with fixed reason texts that can be passed as its message. Because it extends DAException, code
 * that catches the device API's base exception also catches this one.
 */
package de.galrivio.sopas.device.api;

/**
 * Exception indicating a problem while performing cola2 Authentication via
 * Challenge/Response.
 */
public class Cola2AuthException extends DAException {

    /**
     * The first three reasons cover methods missing from the device description, told apart by
     * method name: getChallenge, setUserlevel and changePassword.
     */
    public static final String REASON_NO_CHALLENGE_METHOD = "No getChallenge method found in device description";

    public static final String REASON_NO_SET_USERLEVEL_METHOD = "No setUserlevel method found in device description";

    public static final String REASON_NO_CHANGE_PASSWORD_METHOD = "No changePassword method found in device description";

    public static final String REASON_NO_HASH_ALGORITHM = "No suitable algorithm for challenge/response found";

    public static final String REASON_INVALID_CHALLENGE = "Invalid challenge obtained from device or device description";

    public static final String REASON_NO_ENCODING = "No suitable encoding for challenge/response found";

    /**
     * Reasons for getChallenge and setUserlevel come in pairs: one for a client the device treats
     * as invalid, and one for a request it does not accept.
     */
    public static final String REASON_GET_CHALLENGE_INVALID_CLIENT = "This client is invalid for getChallenge";

    public static final String REASON_GET_CHALLENGE_NOT_ACCEPTED = "The getChallenge request was not accepted";

    public static final String REASON_SET_USERLEVEL_INVALID_CLIENT = "This client is invalid for setUserLevel";

    public static final String REASON_SET_USERLEVEL_NOT_ACCEPTED = "The setUserlevel request was not accepted";

    public static final String REASON_SET_USERLEVEL_UNKNOWN_CHALLENGE = "The setUserlevel returned that the challenge is unknown";

    public static final String REASON_PASSWORD_NOT_CHANGEABLE = "The password is not changeable for the given password";

    /**
     * These four reasons name failures in setting up or using the AES cipher: an invalid key, a
     * padding that is not available, an illegal block size and bad padding.
     */
    public static final String REASON_INVALID_KEY = "The key for AES is invalid";

    public static final String REASON_NO_SUCH_PADDING = "The padding defined for AES is not available";

    public static final String REASON_ILLEGAL_BLOCK_SIZE = "Illegal block size for AES";

    public static final String REASON_BAD_PADDING = "Bad padding for AES";

    public static final String REASON_INVALID_ALGORITHM_PARAMS = "The algorithm parametes are incorrect. Mostly this is based on a faulty IV";

    public static final String REASON_NO_SALT_FOR_THIS_VERSION = "This version of Challenge/Response does not support SALT";

    public static final String REASON_STATUS_UNKOWN = "The status for the Challenge/Response is unknown";

    /**
     * Unlike most reasons here, this one describes a temporary state, and its text tells the user
     * to retry later.
     */
    public static final String REASON_TIMELOCK_ACTIVE = "The timelock is currently active. Try again later.";

    public static final String REASON_NO_SUCH_ALGORITHM = "The crypto algorithm that was requested is not available.";

    public static final String REASON_UNSUPPORTED_ENCODING_EXCEPTION = "The requested encoding is not available.";

    public static final String REASON_FEATURE_NOT_SUPPORTED = "Feature not supported by this device.";

    /**
     * Creates a new exception for data challenge/response problems.
     * @param message the error message to send
     */
    public Cola2AuthException(final String message) {
        // Only the message is stored and no cause is set, so this constructor does not keep any
        // underlying crypto or encoding exception.
        super(message);
    }

}
