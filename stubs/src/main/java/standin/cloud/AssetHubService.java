/*
 * Stand-in for the asset hub (a cloud service that can't be had here): a tree of assets held in
 * memory, filled from the table at the start, that the signed-in user can read, search, add to
 * and delete from. Under /assethub (the setting sopaset.assethub.url), with a bearer token:
 *   GET    my-account              the user's id
 *   GET    trees                   {owned: [top-level assets with their children], inherited: []}
 *   GET    asset/{uuid}            one asset: {uuid, name, customName, type, typeId, parentUuid,
 *                                  rootUuid, details: {partNumber, serialNumber, productName, vendor}}
 *   GET    asset/{uuid}/children   its children
 *   POST   asset                   {assetType (1..11), customName, parentUuid, partNumber,
 *                                  serialNumber, productName, vendor, firmwareVersion, ...}: the new
 *                                  asset; 409 when the parent already holds one with that part
 *                                  and serial number
 *   DELETE asset/{uuid}            removes it and what stands below it
 *   POST   search                  {query, partNumber, serialNumber, assetUuid, types, sortBy,
 *                                  sortOrder}: {items: [...]}, every given criterion must match
 * Table keys: asset.KEY=TYPE;name[;parent KEY[;partNumber;serialNumber]] (TYPE as in the list
 * below; the UUID is made from KEY, so it stays the same from start to start).
 */
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Asset hub stand-in. */
class AssetHubService extends HttpServlet {

    /** The asset types in the order of their numbers (1 = LINE). */
    private static final List<String> TYPES = Arrays.asList("LINE", "DEVICE", "BUILDING", "LOCATION", "COMPANY",
            "MACHINE_SYSTEM", "SHIP", "FACTORY", "DEMO_TREE", "TREE_GROUP", "MACHINE");

    private final SignInService m_signIn;
    private final Map<String, ObjectNode> m_assets = new ConcurrentHashMap<>();

    AssetHubService(Properties table, SignInService signIn) {
        m_signIn = signIn;
        for (String l_key : table.stringPropertyNames()) {
            if (l_key.startsWith("asset.")) {
                String[] l_fields = table.getProperty(l_key).split(";", -1);
                ObjectNode l_asset = newAsset(uuidOf(l_key.substring(6)), l_fields[0], l_fields[1],
                        l_fields.length > 2 && !l_fields[2].isEmpty() ? uuidOf(l_fields[2]) : null);
                if (l_fields.length > 4) {
                    ((ObjectNode) l_asset.get("details")).put("partNumber", l_fields[3]).put("serialNumber", l_fields[4]);
                }
            }
        }
    }

    private static String uuidOf(String key) {
        return UUID.nameUUIDFromBytes(("asset:" + key).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private ObjectNode newAsset(String uuid, String type, String name, String parent) {
        ObjectNode l_asset = CloudServices.JSON.createObjectNode().put("uuid", uuid).put("name", name)
                .put("customName", name).put("type", type).put("typeId", TYPES.indexOf(type) + 1);
        l_asset.put("parentUuid", parent);
        l_asset.putObject("details");
        m_assets.put(uuid, l_asset);
        return l_asset;
    }

    /** @return the asset with its root filled in */
    ObjectNode get(String uuid) {
        ObjectNode l_asset = uuid == null ? null : m_assets.get(uuid);
        if (l_asset != null) {
            ObjectNode l_root = l_asset;
            while (m_assets.containsKey(l_root.path("parentUuid").asText())) {
                l_root = m_assets.get(l_root.get("parentUuid").asText());
            }
            l_asset.put("rootUuid", l_root.get("uuid").asText());
        }
        return l_asset;
    }

    private ArrayNode children(String uuid) {
        ArrayNode l_children = CloudServices.JSON.createArrayNode();
        m_assets.values().stream().filter(a -> uuid.equals(a.path("parentUuid").asText()))
                .sorted(Comparator.comparing(a -> a.get("name").asText()))
                .forEach(a -> l_children.add(get(a.get("uuid").asText())));
        return l_children;
    }

    private boolean isBelow(ObjectNode asset, String ancestor) {
        for (ObjectNode l_asset = asset; l_asset != null; l_asset = m_assets.get(l_asset.path("parentUuid").asText())) {
            if (l_asset.get("uuid").asText().equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (m_signIn.userOf(request) == null) {
            CloudServices.error(response, 401, "unauthorized", "No valid access token.");
            return;
        }
        String[] l_path = String.valueOf(request.getPathInfo()).substring(1).split("/");
        String l_call = request.getMethod() + " " + l_path[0] + (l_path.length > 2 ? "/" + l_path[2] : "");
        ObjectNode l_asset = l_path.length > 1 ? get(l_path[1]) : null;
        if ((l_path.length > 1) && l_asset == null) {
            CloudServices.error(response, 404, "not_found", "No asset " + l_path[1]);
        } else if ("GET my-account".equals(l_call)) {
            CloudServices.send(response, 200, CloudServices.JSON.createObjectNode().put("userid", m_signIn.userOf(request)));
        } else if ("GET trees".equals(l_call)) {
            ObjectNode l_trees = CloudServices.JSON.createObjectNode();
            ArrayNode l_owned = l_trees.putArray("owned");
            l_trees.putArray("inherited");
            m_assets.values().stream().filter(a -> !m_assets.containsKey(a.path("parentUuid").asText()))
                    .sorted(Comparator.comparing(a -> a.get("name").asText()))
                    .forEach(a -> l_owned.add(get(a.get("uuid").asText()).deepCopy().set("children", children(a.get("uuid").asText()))));
            CloudServices.send(response, 200, l_trees);
        } else if ("GET asset".equals(l_call) && l_path.length == 2) {
            CloudServices.send(response, 200, l_asset);
        } else if ("GET asset/children".equals(l_call)) {
            CloudServices.send(response, 200, children(l_path[1]));
        } else if ("DELETE asset".equals(l_call) && l_path.length == 2) {
            m_assets.values().removeIf(a -> isBelow(a, l_path[1]));
            System.out.println("asset hub: deleted " + l_asset.get("name").asText());
            response.setStatus(204);
        } else if ("POST asset".equals(l_call)) {
            create(CloudServices.JSON.readTree(request.getInputStream()), response);
        } else if ("POST search".equals(l_call)) {
            search(CloudServices.JSON.readTree(request.getInputStream()), response);
        } else {
            CloudServices.error(response, 404, "not_found", l_call);
        }
    }

    private void create(JsonNode options, HttpServletResponse response) throws IOException {
        int l_type = options.path("assetType").asInt();
        String l_name = CloudServices.text(options, "customName");
        String l_parent = CloudServices.text(options, "parentUuid");
        String l_partNumber = CloudServices.text(options, "partNumber");
        String l_serialNumber = CloudServices.text(options, "serialNumber");
        if (l_type < 1 || l_type > TYPES.size() || l_name == null) {
            CloudServices.error(response, 400, "bad_request", "assetType (1.." + TYPES.size() + ") and customName are required.");
        } else if (l_parent != null && !m_assets.containsKey(l_parent)) {
            CloudServices.error(response, 404, "not_found", "No parent asset " + l_parent);
        } else if (l_partNumber != null && l_serialNumber != null && m_assets.values().stream().anyMatch(a ->
                a.path("parentUuid").asText().equals(l_parent) && l_partNumber.equals(a.get("details").path("partNumber").asText())
                        && l_serialNumber.equals(a.get("details").path("serialNumber").asText()))) {
            CloudServices.error(response, 409, "conflict", "The parent already holds " + l_partNumber + "/" + l_serialNumber + ".");
        } else {
            ObjectNode l_asset = newAsset(UUID.randomUUID().toString(), TYPES.get(l_type - 1), l_name, l_parent);
            ObjectNode l_details = (ObjectNode) l_asset.get("details");
            for (String l_field : new String[] {"partNumber", "serialNumber", "productName", "vendor", "firmwareVersion"}) {
                if (CloudServices.text(options, l_field) != null) {
                    l_details.put(l_field, CloudServices.text(options, l_field));
                }
            }
            System.out.println("asset hub: created " + TYPES.get(l_type - 1) + " '" + l_name + "'");
            CloudServices.send(response, 201, get(l_asset.get("uuid").asText()));
        }
    }

    private void search(JsonNode parameters, HttpServletResponse response) throws IOException {
        String l_query = CloudServices.text(parameters, "query");
        String l_partNumber = CloudServices.text(parameters, "partNumber");
        String l_serialNumber = CloudServices.text(parameters, "serialNumber");
        String l_below = CloudServices.text(parameters, "assetUuid");
        List<String> l_types = new ArrayList<>();
        parameters.path("types").forEach(t -> l_types.add(t.asText()));
        String l_sortBy = parameters.path("sortBy").asText("name");
        Comparator<ObjectNode> l_order = Comparator.comparing(a -> a.path("details").path(l_sortBy).asText(a.path(l_sortBy).asText()));
        ArrayNode l_items = CloudServices.JSON.createArrayNode();
        m_assets.values().stream()
                .filter(a -> l_query == null || a.get("name").asText().toLowerCase().contains(l_query.toLowerCase()))
                .filter(a -> l_partNumber == null || l_partNumber.equals(a.get("details").path("partNumber").asText()))
                .filter(a -> l_serialNumber == null || l_serialNumber.equals(a.get("details").path("serialNumber").asText()))
                .filter(a -> l_types.isEmpty() || l_types.contains(a.get("type").asText()))
                .filter(a -> l_below == null || isBelow(a, l_below))
                .sorted("DESC".equals(parameters.path("sortOrder").asText()) ? l_order.reversed() : l_order)
                .forEach(a -> l_items.add(get(a.get("uuid").asText())));
        CloudServices.send(response, 200, CloudServices.JSON.createObjectNode().set("items", l_items));
    }
}
