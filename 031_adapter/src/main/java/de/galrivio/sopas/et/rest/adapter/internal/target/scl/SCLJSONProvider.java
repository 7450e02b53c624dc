package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.DACidItemException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallengeProvider;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Class to provide device methods/variables according to JSON interface
 */
public class SCLJSONProvider {
    
    private static final Logger LOG = Logger.getLogger(SCLJSONProvider.class.getName());
    
    private static final String CHANGE_PASSWORD_METHODNAME = "ChangePassword";
    
    private final IDADevice m_device;
    private final IChallengeProvider m_challengeProvider;
    private final DAUserLevelConverter m_userlevelConverter;

    /**
     * Constructor for SCLJSONProvider class.
     * 
     * @param device
     *            The DeviceAccess device instance.
     * @param challengeProvider
     *            Provider to create and store challenges.
     * @throws NullPointerException
     *             If any argument is {@code null}.
     */
    public SCLJSONProvider(final IDADevice device, final IChallengeProvider challengeProvider) {
        this(device, challengeProvider, new DAUserLevelConverter());
    }

    /**
     * Constructor for SCLJSONProvider class with a custom user level converter.
     * 
     * @param device
     *            The DeviceAccess device instance.
     * @param challengeProvider
     *            Provider to create and store challenges.
     * @param userLevelConverter
     *            Converter for user level names.
     * @throws NullPointerException
     *             If any argument is {@code null}.
     */
    public SCLJSONProvider(final IDADevice device, final IChallengeProvider challengeProvider,
            final DAUserLevelConverter userLevelConverter) {
        m_device = Objects.requireNonNull(device, "device is null");
        m_challengeProvider = Objects.requireNonNull(challengeProvider, "challengeProvider is null");
        m_userlevelConverter = Objects.requireNonNull(userLevelConverter, "userLevelConverter is null");
    }

    /**
     * Method to logout from Device_Access.
     * 
     * @return The json object with OK status.
     */
    public JSONObject logout() {
        // Logout from DeviceAccess
        synchronized (m_device) {
            // Login state belongs to the device and is shared by every caller, so logout takes the
            // same lock as login.
            m_device.logout();
        }
        // erase all cached challenges
        m_challengeProvider.invalidateChallenges();

        // Logout always reports success with status OK. The device call is not checked.
        return new JSONObject(new StringBuilder("{\"header\":{ \"status\": ").append(Status.OK.getCode())
            .append("},\"data\":{\"success\":").append(true).append("}}").toString());
    }

    /**
     * Method to login to Device_Access.
     * 
     * @param userLevel
     *            A user level name.
     * @param password
     *            The password.
     * @return The JSON representation of the login result. This will be either a success (true) or a failed (false)
     *         login. Trying to login to a session that is already logged in will always result in a successful
     *         result. Already logged in shall be shared across all sessions/users.
     */
    public JSONObject login(final String userLevel, final String password) {
        // default result
        boolean l_result = false;
        // These defaults describe a denied login. They are returned unchanged when the converter
        // yields null for an unknown level name, and the device is then never contacted.
        Status l_status = Status.ACCESS_DENIED;

        final DAUserLevel l_userlevel = m_userlevelConverter.fromString(userLevel);
        if (l_userlevel != null) {
            // synchronize on all device login calls
            synchronized (m_device) {
                // try to login: login to user level "run" is always successful
                if (DAUserLevel.RUN.equals(l_userlevel)) {
                    // Logging in as run means logging out. This also drops all cached challenges
                    // and returns logout's OK response. The device lock is reentrant, so calling
                    // logout while holding it cannot deadlock.
                    return logout();
                }

                try {
                    // A request for the level that is already active succeeds without sending the
                    // password to the device. This is how an existing login is shared across
                    // callers.
                    if (l_userlevel.equals(m_device.getUserLevel())) {
                        // current logged in user is requested
                        l_result = true;
                        l_status = Status.OK;
                    } else if (m_device.login(l_userlevel, password)) {
                        // login successful
                        l_result = true;
                        l_status = Status.OK;
                    } else {
                        // Erase cached challenge. To enforce re-creation of a challenge, the old one must be deleted.
                        LOG.log(Level.FINER,
                                new StringBuilder("Deleting cached challenge for ").append(l_userlevel)
                                        .append(" due to failed login.").toString());
                        m_challengeProvider.invalidateChallenge(l_userlevel);
                    }
                } catch (final DAException l_exp) {
                    LOG.log(Level.FINE, new StringBuilder("Device login failed: ").append(l_exp.getMessage()).toString());
                    LOG.log(Level.FINEST, "Device login failed.", l_exp);
                    // also erase any stored challenge in case of an exception
                    LOG.log(Level.FINER,
                            new StringBuilder("Deleting cached challenge for ").append(l_userlevel)
                                    .append(" due to exception during login.").toString());
                    m_challengeProvider.invalidateChallenge(l_userlevel);
                }
            }
        }

        // create and return json result object
        return new JSONObject(new StringBuilder("{ \"header\":{ \"status\" : ").append(l_status.getCode())
            .append("}, \"data\" : { \"success\": ").append(l_result).append("} }").toString());
    }

    /**
     * Reads variable data and stores them in a JSON object. Datatype will differ in serialization into JSON.
     * 
     * @param varName
     *            The variablename to request data from. E.g. "SRD_StatusInfo".
     * @return JSON object containing data representation.
     * @throws DAException
     *             If Device_Access had an exception during the operation. Also if the item is missing an
     *             {@link DACidItemException} is thrown.
     */
    public JSONObject get(final String varName) throws DAException {
        // get DA device variable
        final IDAVariable l_variable =
                // resolve variable for name ...
                Optional.ofNullable(m_device.getVariable(varName))
                    // ... signal error if varName is not a variable
                    .orElseThrow(() -> new DACidItemException(
                        new StringBuilder("Missing item ").append(varName).toString()));

        // The JSON key is the variable's own name as reported by the device, not the varName
        // passed in.
        return JSONSerializer.toJson(l_variable.read(), l_variable.getName());
    }

    /**
     * Set (write) a new value to a variable on the device.
     * 
     * @param name
     *            Variable name.
     * @param value
     *            New value. Data type will vary corresponding to the variable.
     * @return Response from device write.
     * @throws DAException
     *             If Device_Access had an exception during the operation.
     */
    public JSONObject set(final String name, final JSONObject value) throws DAException {

        // The supplier builds the message only when FINEST logging is enabled.
        LOG.log(Level.FINEST, () -> new StringBuilder("Set[name: ").append(name).append(", value: ")
            .append(value.toString()).append("]").toString());

        IDANode l_var = null;

        // try to resolve requested set call as variable set ...
        final IDAVariable l_variable = m_device.getVariable(name);

        // A name that resolves to a variable is always written. A method is only tried when no
        // variable has that name.
        if (l_variable != null) {
            // The current value is read first so that fromJSON can update a node of the right type
            // instead of building one.
            l_var = l_variable.read();

            // The new value must sit under a key equal to the variable name, e.g.
            // {"SRD_StatusInfo": ...}. JSONObject.get throws JSONException when that key is
            // absent.
            final Object l_object = value.get(name);

            // update existing variable node with the new values given in the json object
            l_var = JSONSerializer.fromJSON(l_object, l_var);
            l_variable.write(l_var);

            // The response echoes the node as written, not a fresh read from the device.
            return JSONSerializer.toJson(l_var, l_variable.getName());
        }

        // ... resolve rest call as method call ...
        final IDAMethod l_method = m_device.getMethod(name);
        if (l_method != null) {
            // createArgs may yield null. The JSON body is then ignored and null is passed to
            // invoke.
            IDANode l_parameter = l_method.createArgs();
            if (l_parameter != null) {
                // reflect the given json with the parameters creating a node object according to the parameter type
                l_parameter = JSONSerializer.fromJSON(value, l_parameter);
            }

            final IDANode l_result = l_method.invoke(l_parameter);
            // Result code 0 from ChangePassword counts as success. Only then are the login and all
            // cached challenges discarded.
            if (CHANGE_PASSWORD_METHODNAME.equals(name) && (l_result != null) && (l_result.getChild("result")
                .getChoice()
                .getValue() == 0)) {
                // logout immediately after a successful password change
                LOG.log(Level.FINER, "Change password executed successfully. Erasing challenges.");
                logout();
            }

            // A method without a result yields an empty object. Otherwise the node is serialised
            // under "result", and only the inner object is returned.
            return l_result == null ? new JSONObject()
                    : JSONSerializer.toJson(l_result, "result").getJSONObject("result");
        }

        // ... signal error if neither a variable nor a method with the given name is available
        throw new DACidItemException(new StringBuilder("No Variable or Method for name ").append(name).toString());
    }
}
