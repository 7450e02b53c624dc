/*
 * Keeps the set of connected clients and broadcasts UI and login requests to every one of them as
 * JSON strings. Registration, removal and broadcast all lock the same set, so no client is added
 * or removed while a message is being sent. Outside code watches the set through a read-only
 * observable view. createMessage builds each broadcast as a request message with a command and
 * optional arguments.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.IClient;
import de.galrivio.sopas.et.rest.adapter.api.IClientMediator;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;

import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

import org.json.JSONObject;

public class ClientMediator implements IClientMediator {

    private final ObservableSet<IClient> m_clients;
    /**
     * Read-only view over m_clients; it reflects later changes and passes their change events on
     * to its listeners.
     */
    private final ObservableSet<IClient> m_clientsUnmodifiable;

    public ClientMediator() {
        m_clients = FXCollections.observableSet();
        m_clientsUnmodifiable = FXCollections.unmodifiableObservableSet(m_clients);
    }

    public ClientMediator(IClient client) {
        // Runs the no-argument constructor first so both sets exist before the client is added.
        this();
        registerClient(client);
    }

    /**
     * Returns false when an equal client is already present, because set membership follows
     * IClient equality.
     */
    public boolean registerClient(IClient client) {
        synchronized (m_clients) {
            return m_clients.add(client);
        }
    }

    public boolean unregisterClient(IClient client) {
        synchronized (m_clients) {
            return m_clients.remove(client);
        }
    }

    @Override
    public ObservableSet<IClient> getClientsUnmodifiable() {
        return m_clientsUnmodifiable;
    }

    @Override
    public void showLoadingWindow() {
        notifyClients(createMessage("core.ui.showloadingscreenet").toString());
    }

    @Override
    public void hideLoadingWindow() {
        notifyClients(createMessage("core.ui.hideloadingscreenet").toString());
    }

    @Override
    public void showConnectionLost() {
        notifyClients(createMessage("core.ui.showconnectionlostdialog").toString());
    }

    @Override
    public void hideConnectionLost() {
        notifyClients(createMessage("core.ui.hideconnectionlostdialog").toString());
    }

    @Override
    public void login(UserLevel userlevel, String password) {
        JSONObject l_arguments = new JSONObject()
                .put("username", userlevel.toString())
                .put("password", password);
        
        notifyClients(createMessage("core.etlogin", l_arguments).toString());
    }

    @Override
    public void logout() {
        // Logout is sent as a login at the RUN level with an empty password.
        login(UserLevel.RUN, "");

    }

    private void notifyClients(String message) {
        // The lock is held for the whole loop, so a slow client delays every other recipient and
        // any concurrent register or unregister.
        synchronized (m_clients) {
            for (IClient l_client : m_clients) {
                l_client.sendString(message);
            }
        }
    }

    private JSONObject createMessage(String command) {
        return createMessage(command, null);
    }

    private JSONObject createMessage(String command, JSONObject arguments) {
        JSONObject l_header = new JSONObject();
        l_header.put("type", "request");

        JSONObject l_data = new JSONObject();
        l_data.put("command", command);
        // The arguments key is left out when no arguments are given, e.g.
        // {"header":{"type":"request"},"data":{"command":"core.ui.showloadingscreenet"}}.
        Optional.ofNullable(arguments)
                .ifPresent(args -> l_data.put("arguments", arguments));
        
        JSONObject l_message = new JSONObject();
        l_message.put("header", l_header);
        l_message.put("data", l_data);

        return l_message;
    }

}
