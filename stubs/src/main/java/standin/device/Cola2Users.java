/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): the secure user
 * levels of a CoLa 2 device, per session of Cola2Device. Written from the project's client
 * (Cola2DeviceImpl, StandardLoginProvider, ChallengeResult, smartcard.Cola2SecurityHelper and the
 * auth.sul2 tasks): the stand-in keeps for each user level a salt and the salted password hash
 * SHA-256(level name, realm, password, ":", salt), the level names and the realm being the
 * client's own (Cola2SecurityHelper.convertUserLevel, SENSOR_NAME_FOR_CR).
 *
 * Methods (CoLa B data of their arguments and results, as the PlainSensor driver describes them):
 *  GetChallenge(userLevel enum8) -> result enum8 (0 success, 2 not accepted: level unknown or
 *      disabled), challenge[16], salt[16]; the challenge is kept for the session
 *  SetUserLevel(userLevel enum8, challengeResponse[32]) -> result (0: the response is
 *      SHA-256(hash, challenge), the session has the level now; 2: wrong response, i.e. wrong
 *      password; 3: no challenge for the level)
 *  ChangePassword(userLevel enum8, encryptedMessage[] 16-bit length) -> result (0: changed; 2: not
 *      accepted). The message is IV (16), AES-128-CBC of new hash + new salt (48) and
 *      HMAC-SHA-256 of IV and ciphertext (32), keyed with the hash of the session's level
 *  GetUserLevelInformation() -> userLevels[] 16-bit length of (isDefeatable, isEnabled), index = level
 *  EnableUserLevel(userLevel usint, isEnabled bool) -> result (0; 1 for a level that can't be
 *      switched); a level enabled again starts on its default password
 *  GetUserLevelPasswordState(userLevel usint) -> result (1: default password and the change
 *      dialog on, 0 otherwise)
 *  SwitchChangeDefaultPasswordDialogState(userLevel usint, isEnabled bool) -> result (0 changed)
 *  StartPasswordRecovery() -> result 0, challenge[] (16 random bytes);
 *  GetPasswordRecoveryStatus() -> status (0 inactive, 1 active), challenge[], remainingLoginAttempts usint;
 *  CompletePasswordRecovery(response[32]) -> result 1 (not accepted: the stand-in holds no key to
 *      check a response with); CancelPasswordRecovery() -> nothing, recovery inactive
 *  Run (logout) puts the session back to level 0 and is answered from the table.
 * Table keys: "user.N.password" default password of level N (Operator: empty unless given; a level
 * without one does not exist), "user.N.defeatable" (0/1, default 1 from Maintenance up),
 * "user.N.enabled" (0/1, default 1), "recovery.attempts" (default 3).
 */
package standin.device;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.deviceapi.smartcard.Cola2SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Secure user levels of the CoLa 2 stand-in. */
final class Cola2Users {

    private static final int LEVELS = 8;

    /** One user level: password kept as salt and salted hash. */
    private final class Level {
        final int m_number;
        final String m_defaultPassword;
        final boolean m_defeatable;
        boolean m_enabled;
        boolean m_isDefault;
        boolean m_changeDialog = true;
        byte[] m_salt;
        byte[] m_hash;

        Level(int number, String defaultPassword, boolean defeatable, boolean enabled) {
            m_number = number;
            m_defaultPassword = defaultPassword;
            m_defeatable = defeatable;
            m_enabled = enabled;
            setDefaultPassword();
        }

        void setDefaultPassword() {
            m_salt = random(16);
            m_hash = hash(m_number, m_defaultPassword, m_salt);
            m_isDefault = true;
        }
    }

    /** The login state of one CoLa 2 session. */
    final class Session {
        final String m_client;
        int m_level;
        int m_challengeLevel = -1;
        byte[] m_challenge;

        Session(String client) {
            m_client = client;
        }
    }

    private final Level[] m_levels = new Level[LEVELS];
    private final SecureRandom m_random = new SecureRandom();
    private byte[] m_recoveryChallenge;
    private int m_recoveryAttempts;

    Cola2Users(ColaDevice device) {
        for (int i = 0; i < LEVELS; i++) {
            String l_password = device.getValue("user." + i + ".password");
            if (l_password == null && i == DAUserLevel.OPERATOR.intValue()) {
                l_password = "";
            }
            if (l_password != null) {
                m_levels[i] = new Level(i, l_password, flag(device, "user." + i + ".defeatable", i >= DAUserLevel.MAINTENANCE.intValue()),
                        flag(device, "user." + i + ".enabled", true));
            }
        }
        m_recoveryAttempts = Integer.parseInt(device.getValue("recovery.attempts", "3"));
    }

    private static boolean flag(ColaDevice device, String key, boolean otherwise) {
        return "1".equals(device.getValue(key, otherwise ? "1" : "0"));
    }

    private byte[] random(int length) {
        byte[] l_bytes = new byte[length];
        m_random.nextBytes(l_bytes);
        return l_bytes;
    }

    /** @return SHA-256 of the level's name, the realm, the password, ":" and the salt */
    static byte[] hash(int level, String password, byte[] salt) {
        MessageDigest l_digest = sha256();
        l_digest.update(Cola2SecurityHelper.convertUserLevel(DAUserLevel.fromInteger(level)));
        l_digest.update(Cola2SecurityHelper.SENSOR_NAME_FOR_CR.getBytes(StandardCharsets.UTF_8));
        l_digest.update(password.getBytes(StandardCharsets.UTF_8));
        l_digest.update((byte) ':');
        l_digest.update(salt);
        return l_digest.digest();
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Level level(int number) {
        return number >= 0 && number < LEVELS ? m_levels[number] : null;
    }

    /**
     * @param args the argument data of the method
     * @return the result data of a user level method, null if the method is none of them
     */
    synchronized byte[] invoke(Session session, String method, ByteBuffer args) {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        Level l_level;
        switch (method) {
            case "GetChallenge":
                l_level = level(args.get() & 0xFF);
                if (l_level == null || !l_level.m_enabled) {
                    l_out.write(2);
                    l_out.writeBytes(new byte[32]);
                } else {
                    session.m_challengeLevel = l_level.m_number;
                    session.m_challenge = random(16);
                    l_out.write(0);
                    l_out.writeBytes(session.m_challenge);
                    l_out.writeBytes(l_level.m_salt);
                }
                break;
            case "SetUserLevel":
                l_out.write(setUserLevel(session, args.get() & 0xFF, args));
                break;
            case "ChangePassword":
                l_level = level(args.get() & 0xFF);
                byte[] l_message = new byte[args.getShort() & 0xFFFF];
                args.get(l_message);
                l_out.write(l_level != null && changePassword(level(session.m_level), l_level, l_message) ? 0 : 2);
                break;
            case "GetUserLevelInformation":
                int l_count = LEVELS;
                while (l_count > 0 && m_levels[l_count - 1] == null) {
                    l_count--;
                }
                l_out.write(0);
                l_out.write(l_count);
                for (int i = 0; i < l_count; i++) {
                    l_out.write(m_levels[i] != null && m_levels[i].m_defeatable ? 1 : 0);
                    l_out.write(m_levels[i] != null && m_levels[i].m_enabled ? 1 : 0);
                }
                break;
            case "EnableUserLevel":
                l_level = level(args.get() & 0xFF);
                boolean l_enable = args.get() != 0;
                if (l_level == null || !l_level.m_defeatable) {
                    l_out.write(1);
                } else {
                    if (l_enable && !l_level.m_enabled) {
                        l_level.setDefaultPassword();
                    }
                    l_level.m_enabled = l_enable;
                    l_out.write(0);
                }
                break;
            case "GetUserLevelPasswordState":
                l_level = level(args.get() & 0xFF);
                l_out.write(l_level != null && l_level.m_isDefault && l_level.m_changeDialog ? 1 : 0);
                break;
            case "SwitchChangeDefaultPasswordDialogState":
                l_level = level(args.get() & 0xFF);
                boolean l_dialog = args.get() != 0;
                if (l_level == null) {
                    l_out.write(1);
                } else {
                    l_level.m_changeDialog = l_dialog;
                    l_out.write(0);
                }
                break;
            case "StartPasswordRecovery":
                m_recoveryChallenge = random(16);
                l_out.write(0);
                array(l_out, m_recoveryChallenge);
                break;
            case "GetPasswordRecoveryStatus":
                l_out.write(m_recoveryChallenge == null ? 0 : 1);
                array(l_out, m_recoveryChallenge == null ? new byte[0] : m_recoveryChallenge);
                l_out.write(m_recoveryAttempts);
                break;
            case "CompletePasswordRecovery":
                if (m_recoveryAttempts > 0) {
                    m_recoveryAttempts--;
                }
                l_out.write(1);
                break;
            case "CancelPasswordRecovery":
                m_recoveryChallenge = null;
                break;
            case "Run":
                session.m_level = 0;
                return null;
            default:
                return null;
        }
        System.out.println("CoLa 2 " + session.m_client + ": " + method + " (session level " + session.m_level + ")");
        return l_out.toByteArray();
    }

    private static void array(ByteArrayOutputStream out, byte[] data) {
        out.write(data.length >> 8);
        out.write(data.length);
        out.writeBytes(data);
    }

    /** @return the result of SetUserLevel: 0 success, 2 wrong response, 3 no challenge for the level */
    private int setUserLevel(Session session, int number, ByteBuffer args) {
        byte[] l_response = new byte[Math.min(32, args.remaining())];
        args.get(l_response);
        Level l_level = level(number);
        byte[] l_challenge = session.m_challenge;
        session.m_challenge = null;
        if (l_level == null || l_challenge == null || session.m_challengeLevel != number) {
            return 3;
        }
        MessageDigest l_digest = sha256();
        l_digest.update(l_level.m_hash);
        l_digest.update(l_challenge);
        if (!l_level.m_enabled || !MessageDigest.isEqual(l_digest.digest(), l_response)) {
            return 2;
        }
        session.m_level = number;
        return 0;
    }

    /**
     * Checks the message with the hash of the session's level, then keeps the new hash and salt.
     * @return whether the password was changed
     */
    private static boolean changePassword(Level current, Level target, byte[] message) {
        if (current == null || current.m_number < target.m_number || message.length != 96) {
            return false;
        }
        try {
            Mac l_mac = Mac.getInstance("HmacSHA256");
            l_mac.init(new SecretKeySpec(current.m_hash, "HmacSHA256"));
            l_mac.update(message, 0, 64);
            if (!MessageDigest.isEqual(l_mac.doFinal(), Arrays.copyOfRange(message, 64, 96))) {
                return false;
            }
            Cipher l_cipher = Cipher.getInstance("AES/CBC/NoPadding");
            l_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(current.m_hash, 0, 16, "AES"),
                    new IvParameterSpec(message, 0, 16));
            byte[] l_plain = l_cipher.doFinal(message, 16, 48);
            target.m_hash = Arrays.copyOf(l_plain, 32);
            target.m_salt = Arrays.copyOfRange(l_plain, 32, 48);
            target.m_isDefault = false;
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
