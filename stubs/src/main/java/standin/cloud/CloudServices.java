/*
 * Stand-in for the cloud services the program talks to (sign-in service, consent service, asset
 * hub, configuration cloud): none of them can be had here, so this small web server on 127.0.0.1
 * serves the calls the program makes, from a table it is started with. It is no copy of any of
 * those services, only what the program's clients ask for:
 *   /auth/...        sign-in (SignInService): authorization form, code, token (code and refresh
 *                    grants), user details, logout; one user with a password
 *   /consent/...     consent documents and the user's consents (ConsentService)
 *   /assethub/...    assets: trees, children, search, create, delete (AssetHubService)
 *   /configcloud/... upload address, upload and configuration record (ConfigCloudService); the
 *                    uploaded files are kept in a folder: FOLDER/<asset uuid>/<file name>
 *
 * Start: CloudServices [-port 8090] -table cloud.properties [-store FOLDER]
 * The table is a properties file; the keys are described at the top of each service's file.
 * Every service but the sign-in form wants a bearer token that the sign-in service handed out.
 */
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** Cloud services stand-in on 127.0.0.1. */
public class CloudServices {

    static final ObjectMapper JSON = new ObjectMapper();

    private final Server m_server;
    private final SignInService m_signIn;

    /**
     * @param port the port on 127.0.0.1, 0 for a free one
     * @param table the user, consent documents and assets (see each service)
     * @param store the folder the configuration cloud keeps the uploaded files in
     */
    public CloudServices(int port, Properties table, File store) {
        m_signIn = new SignInService(table);
        AssetHubService l_assetHub = new AssetHubService(table, m_signIn);
        ConfigCloudService l_configCloud = new ConfigCloudService(store, m_signIn, l_assetHub);
        m_server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServletContextHandler l_context = new ServletContextHandler();
        l_context.addServlet(new ServletHolder(m_signIn), "/auth/*");
        l_context.addServlet(new ServletHolder(new ConsentService(table, m_signIn)), "/consent/*");
        l_context.addServlet(new ServletHolder(l_assetHub), "/assethub/*");
        ServletHolder l_configCloudHolder = new ServletHolder(l_configCloud);
        l_context.addServlet(l_configCloudHolder, "/configcloud/*");
        l_context.addServlet(l_configCloudHolder, "/blob/*");
        m_server.setHandler(l_context);
    }

    public static void main(String[] args) throws Exception {
        int l_port = 8090;
        Properties l_table = new Properties();
        File l_store = new File("cloud-store");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-port".equals(args[i])) {
                l_port = Integer.parseInt(args[i + 1]);
            } else if ("-table".equals(args[i])) {
                try (InputStream l_in = new FileInputStream(args[i + 1])) {
                    l_table.load(l_in);
                }
            } else if ("-store".equals(args[i])) {
                l_store = new File(args[i + 1]);
            }
        }
        CloudServices l_services = new CloudServices(l_port, l_table, l_store).start();
        System.out.println("Cloud services stand-in on http://127.0.0.1:" + l_services.getPort()
                + "/ (auth, consent/, assethub/, configcloud/), files in " + l_store.getAbsolutePath());
        l_services.m_server.join();
    }

    public CloudServices start() throws Exception {
        m_server.start();
        return this;
    }

    public void stop() throws Exception {
        m_server.stop();
    }

    public int getPort() {
        return ((org.eclipse.jetty.server.ServerConnector) m_server.getConnectors()[0]).getLocalPort();
    }

    /** Writes a JSON answer. */
    static void send(HttpServletResponse response, int status, Object body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        JSON.writeValue(response.getOutputStream(), body);
    }

    /** Writes a JSON error answer ({"error": code, "message": text}). */
    static void error(HttpServletResponse response, int status, String code, String message) throws IOException {
        send(response, status, JSON.createObjectNode().put("error", code).put("message", message));
    }

    /** @return the text of a JSON field, null when it is missing or empty */
    static String text(JsonNode node, String field) {
        JsonNode l_value = node.path(field);
        return l_value.isValueNode() && !l_value.asText().isEmpty() ? l_value.asText() : null;
    }
}
