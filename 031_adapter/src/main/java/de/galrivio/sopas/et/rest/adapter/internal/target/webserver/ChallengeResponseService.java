/*
 * Obtains an authentication challenge from the device over the shared HTTP connection and turns it
 * into digest-style response data. requestChallenge posts the requested user level to the
 * challenge endpoint and reads realm, nonce, opaque and an optional salt from the reply. A
 * Challenge then precomputes HA1 from user level, realm, password and salt. For each request,
 * createResponse hashes method and resource into HA2 and combines HA1, nonce and HA2 into the
 * response hash. Failures never surface as null or exceptions: the caller always gets a Challenge,
 * at worst a default one that carries no nonce.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeResponseService
{
    private static final Logger LOG = Logger.getLogger(Challenge.class.getName());

    private static final String KEY_CHALLENGE = "challenge";
    private static final String KEY_CHALLENGE_USER = "user";
    private static final String KEY_CHALLENGE_REALM = "realm";
    private static final String KEY_CHALLENGE_NONCE = "nonce";
    private static final String KEY_CHALLENGE_OPAQUE = "opaque";
    private static final String KEY_CHALLENGE_SALT = "salt";

    /**
     * Sends the request to the device; each Challenge, as an inner instance, reuses it through
     * renew.
     */
    private final IHttpConnection m_connection;

    public ChallengeResponseService(IHttpConnection connection)
    {
        m_connection = connection;
    }

    /**
     * Anonymous variant: asks for the RUN level with no password, which the Challenge stores as an
     * empty array.
     */
    public Challenge requestChallenge()
    {
        return this.requestChallenge(UserLevel.RUN, null);
    }

    public Challenge requestChallenge(UserLevel userLevel, byte[] password)
    {
        // The user level is sent to the device, so it is checked before any request is built.
        Objects.requireNonNull(userLevel, "userLevel must not be null");

        Challenge l_challenge = null;

        try
        {
            // Request body has the shape {"data":{"user":<level>}}.
            JSONObject l_data = new JSONObject();
            l_data.put("data", new JSONObject()
                    .put(KEY_CHALLENGE_USER, userLevel.toString()));

            HttpPost l_post = new HttpPost();
            l_post.setHeader("Content-type", "application/json");
            l_post.setEntity(new StringEntity(l_data.toString(), StandardCharsets.UTF_8));

            // Exceptions from sending or from parsing the reply are handled by the catch below,
            // not passed to the caller.
            JSONObject l_response = m_connection.sendRequest("/api/getChallenge", l_post, HttpJsonUtils::readResponseToJson);

            if (l_response.has(KEY_CHALLENGE))
            {
                JSONObject l_challengeData = l_response.getJSONObject(KEY_CHALLENGE);
                // Realm, nonce and opaque are all required; if any one is missing, the reply is
                // logged and discarded, and the default Challenge is returned.
                if (l_challengeData.has(KEY_CHALLENGE_REALM)
                        && l_challengeData.has(KEY_CHALLENGE_NONCE)
                        && l_challengeData.has(KEY_CHALLENGE_OPAQUE))
                {
                    String l_realm = l_challengeData.getString(KEY_CHALLENGE_REALM);
                    String l_nonce = l_challengeData.getString(KEY_CHALLENGE_NONCE);
                    String l_opaque = l_challengeData.getString(KEY_CHALLENGE_OPAQUE);

                    byte[] l_salt = null;
                    // The salt is optional; its presence alone decides whether the Challenge
                    // reports VERSION_1 or VERSION_0.
                    if(l_challengeData.has(KEY_CHALLENGE_SALT))
                    {
                        JSONArray l_saltRaw = l_challengeData.getJSONArray(KEY_CHALLENGE_SALT);
                        short[] l_saltShort = new short[l_saltRaw.length()];
                        for(int i = 0; i < l_saltRaw.length(); i++)
                        {
                            // Each JSON number is narrowed to a short; values outside the short
                            // range wrap under Java's cast rules.
                            l_saltShort[i] = (short)l_saltRaw.getInt(i);
                        }
                        l_salt = EncryptedMessageHelper.convertShortToByte(l_saltShort);
                    }

                    l_challenge = new Challenge(userLevel, password, l_realm, l_nonce, l_opaque, l_salt);
                }
                else
                {
                    LOG.log(Level.SEVERE, "Illegal repsonse returned by the device. Expected realm, nonce and opaque but at least one was missing.");
                    LOG.log(Level.FINE,
                            new StringBuilder("Illegal response: ").append(l_challengeData.toString()).toString());
                }
            }
            else
            {
                LOG.log(Level.WARNING, "No challenge returned by the device.");
                LOG.log(Level.FINE,
                        new StringBuilder("No challenge returned by the device: ")
                                .append(l_response.toString()).toString());
            }
        }
        catch (JSONException | IOException e)
        {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to request challenge from device: ")
                    .append(e.getMessage()).toString());
            LOG.log(Level.FINE, "Failed to request challenge from device.", e);
        }

        // Any failure path leaves l_challenge null, so the caller gets a Challenge with an empty
        // nonce instead of null.
        return Optional.ofNullable(l_challenge).orElseGet(() -> new Challenge());
    }

    /**
     * Inner class, so renew can call requestChallenge on the service that created it.
     */
    public class Challenge
    {
        private static final String DEFAULT_REALM = "SICK Sensor";
        private static final String HEX_DIGITS = "0123456789abcdef";

        private final UserLevel m_userLevel;
        private final byte[] m_password;
        private final String m_realm;
        private final String m_nonce;
        private final String m_opaque;
        private final String m_ha1;
        private final byte[] m_salt;

        /**
         * Fallback used when no valid challenge arrived: RUN level, empty password, the default
         * realm, empty nonce and opaque, and no salt.
         */
        private Challenge()
        {
            this(UserLevel.RUN, null, DEFAULT_REALM, "", "", null);
        }

        private Challenge(UserLevel userLevel, byte[] password, String realm, String nonce,
                          String opaque, byte[] salt)
        {
            // Each null argument falls back to a default, so calculateHA1 never receives null and
            // its null checks do not fire.
            m_userLevel = Optional.ofNullable(userLevel).orElse(UserLevel.RUN);
            m_password = Optional.ofNullable(password).orElseGet(() -> new byte[0]);
            m_realm = Optional.ofNullable(realm).orElse(DEFAULT_REALM);
            m_nonce = Optional.ofNullable(nonce).orElse("");
            m_opaque = Optional.ofNullable(opaque).orElse("");
            // The salt is kept as given, even when null; getChallengeResponseVersion tests only
            // for null.
            m_salt = salt;

            // HA1 depends only on values fixed at construction, so it is computed once and reused
            // for every response.
            m_ha1 = calculateHA1(m_userLevel, m_password, m_realm, salt);
        }

        public ChallengeResponseVersion getChallengeResponseVersion()
        {
            // An empty salt array still yields VERSION_1, although calculateHA1 leaves it out of
            // the hash.
            if(m_salt == null)
            {
                return ChallengeResponseVersion.VERSION_0;
            }
            else
            {
                return ChallengeResponseVersion.VERSION_1;
            }
        }

        public byte[] getSalt()
        {
            return m_salt;
        }

        /**
         * Asks the device for a fresh nonce with the same user level and password; the stored
         * password is never null, so an empty array is passed on.
         */
        public Challenge renew()
        {
            return requestChallenge(m_userLevel, m_password);
        }

        private String calculateHA1(UserLevel userLevel, byte[] password, String realm, byte[] salt)
        {
            Objects.requireNonNull(userLevel, "userLevel must not be null");
            Objects.requireNonNull(password, "password must not be null");
            Objects.requireNonNull(realm, "realm must not be null");

            // Only a non-empty salt adds a third delimiter and the salt bytes to the input.
            boolean l_hasSalt = (salt != null && salt.length > 0);

            byte[] l_delimiter = ":".getBytes();
            byte[] l_userLevel = userLevel.toString().getBytes();
            byte[] l_realm = realm.getBytes();

            // Buffer size is the exact sum of its parts. With a 3-byte level, an 11-byte realm, a
            // 4-byte password and a 16-byte salt: 3+1+11+1+4 = 20, plus 1+16 = 37 bytes.
            ByteBuffer l_byteBuffer = ByteBuffer.allocate(
                    (l_userLevel.length + l_delimiter.length + l_realm.length
                            + l_delimiter.length + password.length)
                            + (l_hasSalt ? (l_delimiter.length + salt.length) : 0)
            );
            // Fill order gives level:realm:password and then :salt; the whole backing array is
            // hashed, so the sizes above must match what is put.
            l_byteBuffer.put(l_userLevel);
            l_byteBuffer.put(l_delimiter);
            l_byteBuffer.put(l_realm);
            l_byteBuffer.put(l_delimiter);
            l_byteBuffer.put(password);

            if (l_hasSalt)
            {
                l_byteBuffer
                        .put(l_delimiter)
                        .put(salt);
            }

            return sha256(l_byteBuffer.array());
        }

        /**
         * Builds the JSON answer for one request; the response field is valid only for this method
         * and resource combined with the current nonce.
         */
        public JSONObject createResponse(String requestMethod, String resourceName)
        {
            String l_response = calculateResponse(requestMethod, resourceName);

            JSONObject l_jsonResponse = new JSONObject();
            l_jsonResponse.put("user", m_userLevel.toString());
            l_jsonResponse.put("realm", m_realm);
            l_jsonResponse.put("nonce", m_nonce);
            l_jsonResponse.put("response", l_response);
            l_jsonResponse.put("opaque", m_opaque);

            return l_jsonResponse;
        }

        private String calculateResponse(String requestMethod, String resourceName)
        {
            // HA2 = SHA-256 of method:resource; String.valueOf and StringBuilder.append both turn
            // null into the text "null" instead of failing.
            String l_ha2 = sha256(new StringBuilder(String.valueOf(requestMethod))
                    .append(":").append(resourceName).toString());

            // Final response = SHA-256 of HA1:nonce:HA2, each part as lowercase hex text.
            String l_response = sha256(new StringBuilder(m_ha1)
                    .append(":").append(m_nonce)
                    .append(":").append(l_ha2).toString());

            return l_response;
        }

        private String sha256(String value)
        {
            return sha256(value.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Returns the digest as 64 lowercase hex characters, two for each of the 32 hash bytes.
         */
        private String sha256(byte[] value)
        {
            StringBuilder l_sha256String = new StringBuilder();

            try
            {
                MessageDigest l_digest = MessageDigest.getInstance("SHA-256");
                byte[] l_hash = l_digest.digest(value);
                for (int i = 0; i < l_hash.length; i++)
                {
                    // Masking before shifting keeps the index in 0..15 even for negative bytes;
                    // for example 0xA7 gives 10 and then 7, so "a7".
                    l_sha256String.append(HEX_DIGITS.charAt((l_hash[i] & 0xF0) >> 4));
                    l_sha256String.append(HEX_DIGITS.charAt(l_hash[i] & 0x0F));
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            return l_sha256String.toString();
        }
    }

}
