/*
 * Handles the JSON messages of one websocket client. It parses each incoming text, dispatches
 * requests by command name to handler methods, and sends each result back to that client as a
 * syncresponse carrying the request's handle. Creating an instance registers the client with the
 * shared ClientMediator so it also receives broadcasts, and dispose removes it again when the
 * connection ends. Handler methods delegate to ISetiCommandHandler and signal failure by throwing,
 * which receiveRequest turns into status -1.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.IClient;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.utils.SemanticVersion;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

class SetiProtocol {

    private static enum MessageType {
        REQUEST, SYNCRESPONSE, ASYNCRESPONSE;
    }

    /**
     * Parsed once; sent in helloAir replies and by the information servlet, and used in onHelloEt
     * to check the client's version.
     */
    static final SemanticVersion PROTOCOL_VERSION = SemanticVersion.parseString("1.0.0.0R");

    // seti commands
    private static final String COMMAND_NAME_HELLO_ET = "helloET";
    private static final String COMMAND_NAME_SOPASJS_READY = "sopasjsready";
    private static final String COMMAND_NAME_LOGIN = "login";
    private static final String COMMAND_NAME_EXECUTETASK = "executeTask";
    private static final String COMMAND_NAME_SHOWGLASSPANE = "showGlassPane";
    private static final String COMMAND_NAME_HIDEGLASSPANE = "hideGlassPane";
    private static final String COMMAND_NAME_STORESETTINGS = "storeSettings";
    private static final String COMMAND_NAME_GETSETTINGS = "getSettings";

    private final ISetiCommandHandler m_commandHandler;
    private final IClient m_client;
    private final ClientMediator m_clientMediator;

    /**
     * Maps exact, case-sensitive command names to handlers and is filled once in the constructor.
     */
    private final HashMap<String, ISetiCommand> m_commands;

    public SetiProtocol(ISetiCommandHandler setiCommandHandler, IClient client, ClientMediator clientMediator) {
        m_commandHandler = Objects.requireNonNull(setiCommandHandler, "setiCommandHandler is null");
        m_client = Objects.requireNonNull(client, "client is null");
        m_clientMediator = Objects.requireNonNull(clientMediator, "clientMediator is null");
        // Registering before any message arrives means the client receives broadcasts even before
        // it sends helloET.
        m_clientMediator.registerClient(m_client);

        m_commands = new HashMap<>();
        m_commands.put(COMMAND_NAME_HELLO_ET, this::onHelloEt);
        m_commands.put(COMMAND_NAME_SOPASJS_READY, this::onSopasJsReady);
        m_commands.put(COMMAND_NAME_LOGIN, this::onLogin);
        m_commands.put(COMMAND_NAME_EXECUTETASK, this::onExecuteTask);
        m_commands.put(COMMAND_NAME_SHOWGLASSPANE, this::onShowGlassPane);
        m_commands.put(COMMAND_NAME_HIDEGLASSPANE, this::onHideGlassPane);
        m_commands.put(COMMAND_NAME_STORESETTINGS, this::onStoreSettings);
        m_commands.put(COMMAND_NAME_GETSETTINGS, this::onGetSettings);
    }

    public void dispose() {
        m_clientMediator.unregisterClient(m_client);
    }

    public void receiveMessage(String message) {
        // Malformed JSON throws from here to the caller, and nothing is sent back.
        JSONObject l_json = new JSONObject(message);
        // Without a header the message is dropped silently, with no reply.
        if (!l_json.has("header")) {
            // header is mandatory
            return;
        }

        JSONObject l_header = l_json.getJSONObject("header");
        // An unknown type makes resolveType throw a JSONException outside any try block, so it
        // reaches the caller and no reply is sent.
        final MessageType l_messageType = resolveType(l_header.getString("type"));

        // A missing handle is treated as 0 and is still echoed in the reply.
        long l_handle = 0;
        if (l_header.has("handle")) {
            l_handle = l_header.getLong("handle");
        }

        JSONObject l_data = new JSONObject("{}");
        if (l_json.has("data")) {
            l_data = l_json.getJSONObject("data");
        }

        // Both syncresponse and asyncresponse messages go to receiveResponse.
        if (l_messageType == MessageType.REQUEST) {
            receiveRequest(l_handle, l_data);
        } else {
            // this is a response!
            receiveResponse(l_handle, l_data);
        }
    }

    private void receiveRequest(long handle, JSONObject data) {
        // Defaults for success; any exception in the block below replaces them with -1 and the
        // exception's message.
        int l_status = 0;
        String l_message = "Ok";

        JSONObject l_responseData;

        try {
            JSONObject l_arguments = new JSONObject("{}");
            if (data.has("arguments")) {
                l_arguments = data.getJSONObject("arguments");
            }

            // An unknown command name gets null from getCommand, so calling execute throws and the
            // client receives status -1. A missing command field fails the same way in getString.
            l_responseData = getCommand(data.getString("command")).execute(l_arguments);

        } catch (Exception e) {
            l_responseData = new JSONObject("{}");
            l_status = -1;
            l_message = e.getMessage();
        }

        // Example: a request with handle 7 and command getSettings for key "k" gets back
        // {"header":{"status":0,"message":"Ok","handle":7,"type":"syncresponse"},"data":{"value":...}}.
        JSONObject l_jsonHeader = new JSONObject();
        l_jsonHeader.put("status", l_status);
        l_jsonHeader.put("message", l_message);
        l_jsonHeader.put("handle", handle);
        l_jsonHeader.put("type", MessageType.SYNCRESPONSE.name().toLowerCase());

        JSONObject l_response = new JSONObject();
        l_response.put("header", l_jsonHeader);
        l_response.put("data", l_responseData);

        m_client.sendString(l_response.toString());
    }

    private void receiveResponse(long handle, JSONObject data) {
        // not implemented yet
    }

    private ISetiCommand getCommand(String commandName) {
        return m_commands.get(commandName);
    }

    private static MessageType resolveType(String type) {
        switch (type) {
        case "request":
            return MessageType.REQUEST;
        case "syncresponse":
            return MessageType.SYNCRESPONSE;
        case "asyncresponse":
            return MessageType.ASYNCRESPONSE;
        default:
            throw new JSONException("Unknown message type: " + type);
        }
    }

    /*
     * seti commands
     */

    private JSONObject onHelloEt(JSONObject arguments) throws SetiCommandExeption {
        // Checks run in order: a missing or empty version first, then a value that fails the
        // SemanticVersion pattern, then a version PROTOCOL_VERSION is not compatible with. Each
        // check stops the command with its own message.
        final String l_protocolVersionString = arguments.has("ProtocolVersion") ? arguments.getString("ProtocolVersion")
                : null;
        if (l_protocolVersionString == null || l_protocolVersionString.isEmpty()) {
            throw new SetiCommandExeption("Missing ProtocolVersion.");
        }
        if (!SemanticVersion.validateVersionString(l_protocolVersionString)) {
            throw new SetiCommandExeption("Invalid ProtocolVersion. Value must match the SemanticVersioning pattern.");
        }

        if (!SetiProtocol.PROTOCOL_VERSION.isCompatibleTo(SemanticVersion.parseString(l_protocolVersionString))) {
            throw new SetiCommandExeption("Unsupported ProtocolVersion.");
        }

        // The reply is a nested command object, helloAir, carrying this side's protocol and
        // product versions.
        JSONObject l_data = new JSONObject();
        l_data.put("command", "helloAir");

        JSONObject l_args = new JSONObject();
        l_args.put("ProtocolVersion", SetiProtocol.PROTOCOL_VERSION.toVersionString());
        l_args.put("SOPASetVersion", VersionInfo.getVersionAsSemanticVersionString());

        l_data.put("arguments", l_args);
        return l_data;
    }

    private JSONObject onSopasJsReady(JSONObject arguments) {
        final IClient l_client = m_client;

        // Removing and re-adding the same client fires removal and addition events on the
        // mediator's observable set, so watchers see the client arrive again once it reports
        // ready.
        m_clientMediator.unregisterClient(l_client);
        m_clientMediator.registerClient(l_client);

        return new JSONObject();
    }

    private JSONObject onShowGlassPane(JSONObject args) throws SetiCommandExeption {
        // A missing message becomes an empty string. If the handler returns false, the exception
        // thrown carries no message.
        final String l_message = args.has("message") ? args.getString("message") : "";
        if (!m_commandHandler.showGlassPane(l_message)) {
            throw new SetiCommandExeption();
        }
        return new JSONObject();
    }

    private JSONObject onHideGlassPane(JSONObject args) throws SetiCommandExeption {
        m_commandHandler.hideGlassPane();
        return new JSONObject();
    }

    private JSONObject onStoreSettings(JSONObject args) throws SetiCommandExeption {
        // A missing key or value makes getString throw, which the client sees as status -1.
        m_commandHandler.storeSettings(args.getString("key"), args.getString("value"));
        return new JSONObject();
    }

    private JSONObject onGetSettings(JSONObject args) {
        final String l_value = m_commandHandler.getSettings(args.getString("key"));
        // A null setting is returned as an empty string, so the reply always holds a value key.
        return new JSONObject().put("value", Optional.ofNullable(l_value).orElse(""));
    }

    private JSONObject onExecuteTask(JSONObject args) throws SetiCommandExeption {
        final String l_task = args.getString("task");
        if (!m_commandHandler.excecuteTask(l_task)) {
            throw new SetiCommandExeption("ExecuteTask failed");
        }
        return new JSONObject();
    }

    private JSONObject onLogin(JSONObject arguments) throws SetiCommandExeption {
        // UserLevel arrives as its ordinal number, and both fields are required.
        final UserLevel l_userLevel = UserLevel.fromOrdinal(arguments.getInt("UserLevel"));
        final String l_password = arguments.getString("Password");

        // RUN with an empty password is handled as a logout instead of being passed to login;
        // ClientMediator.logout sends the same pair.
        if (UserLevel.RUN.equals(l_userLevel) && l_password.isEmpty()) {
            return onLogout(arguments);
        }

        if (!m_commandHandler.login(l_userLevel, l_password)) {
            throw new SetiCommandExeption("Login failed");
        }
        return new JSONObject();
    }

    private JSONObject onLogout(JSONObject arguments) throws SetiCommandExeption {
        // If the handler reports false, the client gets status -1.
        if (!m_commandHandler.logout()) {
            throw new SetiCommandExeption("Login failed");
        }
        return new JSONObject();
    }
}
