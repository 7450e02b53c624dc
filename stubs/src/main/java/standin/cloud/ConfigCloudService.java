/*
 * Stand-in for the configuration cloud and its file storage (cloud services that can't be had
 * here): it hands out upload addresses, takes the file put there and files it with an asset of
 * the asset hub stand-in, in a folder: FOLDER/<asset uuid>/<file name>.
 *   GET  /configcloud/v1/configuration/uploadUrl  (x-api-key and bearer token): an upload address
 *        /blob/<id> as plain text, good for one upload
 *   PUT  /blob/<id>                               the file (no token: the address is the permission)
 *   POST /configcloud/v1/configuration            (x-api-key and bearer token) {assetUuid,
 *        configuration: {name, configUpload: {url, fileName}}}: files the upload with the asset
 *        and gives {uuid, name, configId, creatorId, type}
 * Any API key is accepted (the program's is a placeholder), but one must be sent.
 */
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Configuration cloud stand-in. */
class ConfigCloudService extends HttpServlet {

    private final File m_store;
    private final SignInService m_signIn;
    private final AssetHubService m_assetHub;
    /** upload id -> uploaded (true) or still open (false) */
    private final Map<String, Boolean> m_uploads = new ConcurrentHashMap<>();

    ConfigCloudService(File store, SignInService signIn, AssetHubService assetHub) {
        m_store = store;
        m_signIn = signIn;
        m_assetHub = assetHub;
    }

    private Path uploaded(String id) {
        return new File(m_store, ".uploads/" + id).toPath();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_call = request.getMethod() + " " + request.getServletPath() + request.getPathInfo();
        if ("/blob".equals(request.getServletPath())) {
            String l_id = request.getPathInfo().substring(1);
            if (!"PUT".equals(request.getMethod()) || !Boolean.FALSE.equals(m_uploads.get(l_id))) {
                CloudServices.error(response, 403, "forbidden", "No open upload address.");
                return;
            }
            Files.createDirectories(uploaded(l_id).getParent());
            Files.copy(request.getInputStream(), uploaded(l_id), StandardCopyOption.REPLACE_EXISTING);
            m_uploads.put(l_id, true);
            response.setStatus(201);
        } else if (request.getHeader("x-api-key") == null || request.getHeader("x-api-key").isEmpty()) {
            CloudServices.error(response, 403, "forbidden", "No API key.");
        } else if (m_signIn.userOf(request) == null) {
            CloudServices.error(response, 401, "unauthorized", "No valid access token.");
        } else if ("GET /configcloud/v1/configuration/uploadUrl".equals(l_call)) {
            String l_id = UUID.randomUUID().toString();
            m_uploads.put(l_id, false);
            response.setContentType("text/plain");
            response.getWriter().write(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                    + "/blob/" + l_id);
        } else if ("POST /configcloud/v1/configuration".equals(l_call)) {
            attach(CloudServices.JSON.readTree(request.getInputStream()), m_signIn.userOf(request), response);
        } else {
            CloudServices.error(response, 404, "not_found", l_call);
        }
    }

    private void attach(JsonNode options, String user, HttpServletResponse response) throws IOException {
        String l_asset = CloudServices.text(options, "assetUuid");
        JsonNode l_configuration = options.path("configuration");
        String l_name = CloudServices.text(l_configuration, "name");
        String l_url = String.valueOf(CloudServices.text(l_configuration.path("configUpload"), "url"));
        String l_fileName = CloudServices.text(l_configuration.path("configUpload"), "fileName");
        String l_id = l_url.substring(l_url.lastIndexOf('/') + 1);
        if (!l_url.contains("/blob/") || !Boolean.TRUE.equals(m_uploads.get(l_id))) {
            CloudServices.error(response, 400, "bad_request", "Nothing was uploaded to " + l_url);
        } else if (m_assetHub.get(l_asset) == null) {
            CloudServices.error(response, 404, "not_found", "No asset " + l_asset);
        } else if (l_fileName == null || l_fileName.contains("/") || l_fileName.contains("\\") || l_name == null) {
            CloudServices.error(response, 400, "bad_request", "A name and a plain file name are required.");
        } else {
            File l_target = new File(new File(m_store, l_asset), l_fileName);
            Files.createDirectories(l_target.getParentFile().toPath());
            Files.move(uploaded(l_id), l_target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            m_uploads.remove(l_id);
            System.out.println("config cloud: " + l_target + " (" + l_target.length() + " bytes) filed with asset "
                    + m_assetHub.get(l_asset).get("name").asText());
            String l_lower = l_fileName.toLowerCase();
            String l_type = l_lower.endsWith(".sopas") ? "SOPAS" : l_lower.endsWith(".csv") ? "CSV"
                    : l_lower.endsWith(".fsp") ? "FSP" : "APP_BACKUP";
            CloudServices.send(response, 201, CloudServices.JSON.createObjectNode().put("uuid", UUID.randomUUID().toString())
                    .put("name", l_name).put("configId", l_id).put("creatorId", user).put("type", l_type));
        }
    }
}
