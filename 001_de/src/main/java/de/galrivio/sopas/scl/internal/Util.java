/*
 * Stateless static helpers for device access: deriving a routing path from a device context,
 * deciding whether a call needs a login, folding an MD5 digest into a 32-bit value, and turning
 * transaction results into an exception or a validity check. One further helper shortens dotted
 * item names. No method depends on another or on shared state, and the private constructor
 * prevents instances.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.communication.sync.napi4.AccessModeException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.HubRoute;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Util {

	private Util() {
		// Nothing to do
	}

	public static HubRoute getHubRouteByContext(IDeviceContext context) {
		HubRoute l_hubRoute = null;
		// A Cola2 context routes by its remote path with no hub address; any other context routes
		// by its hub address converted to a list.
		if (context instanceof Cola2DeviceContext) {
			l_hubRoute = new HubRoute(null,
					((Cola2DeviceContext) context).getRemotePath());
		} else {
			l_hubRoute = new HubRoute(fromHubAddress(context.getHubAddress()),
					null);
		}
		return l_hubRoute;
	}

	/**
	 * For a Cola2 device a null current level never triggers a login; otherwise a login happens
	 * only when the current level compares below the required one. Other devices need one for any
	 * level but RUN unless they hold exclusive access.
	 */
	public static boolean needsLogin(IDADevice device, DAUserLevel itemUserLevel) {
		if (device instanceof Cola2DeviceImpl) {
			// COLA2: login only if the current user level is below the required one
			if (null != device.getUserLevel()
					&& device.getUserLevel().compareTo(itemUserLevel) < 0) {
				return true;
			}
			return false;
		}
		return !itemUserLevel.equals(DAUserLevel.RUN)
				&& !device.hasExclusiveAccess();
	}

	public static boolean needsLogin(IDADevice device, DAUserLevel userLevel,
			IDAMethod method) {
		if (device instanceof Cola2DeviceImpl) {
			if (null != device.getUserLevel()
					&& device.getUserLevel().compareTo(userLevel) < 0) {
				return true;
			}
			return false;
		}
		// && binds tighter than ||, so a method named SetPassword needs a login on non-Cola2
		// devices even at RUN or with exclusive access.
		if (!userLevel.equals(DAUserLevel.RUN)
				&& !device.hasExclusiveAccess()
				|| "SetPassword".equals(method.getName())) {
			return true;
		}
		return false;
	}

	public static List<Integer> fromHubAddress(HubAddress hubAddress) {
		if (null == hubAddress || hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
			// Collections.emptyList is immutable, so callers must not add to the list returned for
			// a null or root address.
			return Collections.emptyList();
		}
		else {
			List<Integer> l_ret = new ArrayList<Integer>();
			for (int i = 0; i < hubAddress.getSubAddresses().length; i++) {
				l_ret.add(Integer.valueOf(hubAddress.getSubAddresses()[i]));
			}
			return l_ret;
		}
	}

	public static long calcMD5(final String message) {
        MessageDigest l_md5;
        try {
            l_md5 = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        l_md5.reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently
        // across systems.
        l_md5.update(message.getBytes());
        final byte[] l_digest = l_md5.digest();
        long l_hash1 = 0x0000;
        long l_hash2 = 0x0000;
        long l_hash3 = 0x0000;
        long l_hash4 = 0x0000;
        // The 16-byte digest is read as four 4-byte little-endian words; multiplication binds
        // before the shift, giving byte weights 1, 256, 65536 and 16777216.
        for (int i = 0; i < 4; i++) {
            final long l_shift = 1L << i * 8;
            l_hash1 += (0xFF & l_digest[i]) * l_shift;
            l_hash2 += (0xFF & l_digest[i + 4]) * l_shift;
            l_hash3 += (0xFF & l_digest[i + 8]) * l_shift;
            l_hash4 += (0xFF & l_digest[i + 12]) * l_shift;
        }

        // XOR of four 32-bit words stays within 0 to 0xFFFFFFFF, so the long never goes negative;
        // e.g. words 0x2, 0x7, 0x7, 0x0 fold to 0x2, which then becomes 0x3.
        long l_hashShort = l_hash1 ^ l_hash2 ^ l_hash3 ^ l_hash4;
        // protect yourself against the 'forbidden' values
        if (0x00000000L == l_hashShort) {
            l_hashShort = 0x00000001L;
        } else if (0x00000002L == l_hashShort) {
            l_hashShort = 0x00000003L;
        }

        return l_hashShort;
    }

	public static DAException buildException(
			List<? extends TransactionResult> response) {
		DAException l_daException;
		// Only a response of exactly one ErrorResult is mapped by its cause; an empty list,
		// several results or one regular result become a connection exception carrying the list's
		// text.
		if (1 == response.size()
				&& response.get(0) instanceof ErrorResult) {
			Napi4Exception l_cause = ((ErrorResult) response.get(0))
					.getCause();
			if (l_cause instanceof AccessModeException) {
				l_daException = new DAAccessException(l_cause);
			} else if (l_cause instanceof ErrorResponseException) {
				int l_errorCode = ((ErrorResponseException) l_cause)
						.getErrorIndex();
				l_daException = new DASRTException(l_errorCode, l_cause);
			} else {
				// Any other cause, including null, is reported as a connection failure.
				l_daException = new DAConnectionException(l_cause);
			}
		} else {
			l_daException = new DAConnectionException(
					"Unexpected response: " + response);
		}
		return l_daException;
	}

	public static boolean isValid(List<? extends TransactionResult> results,
			int expectedLength) {
		// verify response
		if (results.size() != expectedLength) {
			// An empty list passes when expectedLength is 0, since the loop then has nothing to
			// reject.
			return false;
		}
		for (TransactionResult l_res : results) {
			if (l_res.getType() != TransactionResult.TYPE_REGULAR) {
				return false;
			}
		}
		return true;
	}

    private static final String CID_ITEM_NAME_SEPARATOR = ".";

    public static String simplifyCIDItemName(String name) {
		// Keeps only the text after the last dot, e.g. "a.b.c" gives "c" and "abc." gives an empty
		// string; a name without a dot is returned unchanged.
		if (name.indexOf(CID_ITEM_NAME_SEPARATOR) < 0) {
			return name;
		} else {
			return name.substring(name
					.lastIndexOf(CID_ITEM_NAME_SEPARATOR) + 1);
		}
	}
    

}
