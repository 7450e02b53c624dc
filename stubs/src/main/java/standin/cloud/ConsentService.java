/*
 * Stand-in for the consent service (a cloud service that can't be had here): it holds the consent
 * documents of its table and stores which of them the signed-in user accepted, per service id.
 * Under /consent (the setting sopaset.consent.url), with a bearer token of that user:
 *   GET  /consent/consents?userid=U[&serviceid=S][&accepted=true|false][&locale=L]
 *        the documents with the user's answer: {userid, serviceid, servicename, preamble,
 *        consents: [{consentid, documentid, documentname, version, link, accepted}]}
 *   POST /consent/consents {userid, serviceid, documentid, version, accepted}: stores the answer
 *        (only for the current version of a known document) and gives {consentid, ..., time}
 * A consent given to an older version of a document counts as not given.
 * Table keys: consent.servicename, consent.preamble, consent.document.N=id;version;name;link
 */
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Consent service stand-in. */
class ConsentService extends HttpServlet {

    private final SignInService m_signIn;
    private final String m_serviceName;
    private final String m_preamble;
    /** documents: id, version, name, link */
    private final List<String[]> m_documents = new ArrayList<>();
    /** user|service|document -> the stored consent */
    private final Map<String, ObjectNode> m_consents = new ConcurrentHashMap<>();

    ConsentService(Properties table, SignInService signIn) {
        m_signIn = signIn;
        m_serviceName = table.getProperty("consent.servicename", "");
        m_preamble = table.getProperty("consent.preamble", "");
        for (int i = 1; table.getProperty("consent.document." + i) != null; i++) {
            m_documents.add(table.getProperty("consent.document." + i).split(";", 4));
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_user = request.getParameter("userid");
        if (!"/consents".equals(request.getPathInfo())) {
            CloudServices.error(response, 404, "not_found", String.valueOf(request.getPathInfo()));
        } else if (checkUser(request, response, l_user)) {
            String l_service = String.valueOf(request.getParameter("serviceid"));
            String l_accepted = request.getParameter("accepted");
            ArrayNode l_list = CloudServices.JSON.createArrayNode();
            for (String[] l_document : m_documents) {
                ObjectNode l_consent = m_consents.get(l_user + "|" + l_service + "|" + l_document[0]);
                boolean l_given = l_consent != null && l_consent.get("accepted").asBoolean()
                        && l_consent.get("version").asInt() == Integer.parseInt(l_document[1]);
                if (l_accepted == null || Boolean.parseBoolean(l_accepted) == l_given) {
                    ObjectNode l_entry = l_list.addObject();
                    if (l_consent != null) {
                        l_entry.put("consentid", l_consent.get("consentid").asText());
                    }
                    l_entry.put("documentid", l_document[0]).put("version", Integer.parseInt(l_document[1]))
                            .put("documentname", l_document[2]).put("link", l_document[3]).put("accepted", l_given);
                }
            }
            ObjectNode l_answer = CloudServices.JSON.createObjectNode().put("userid", l_user).put("serviceid", l_service)
                    .put("servicename", m_serviceName).put("preamble", m_preamble);
            l_answer.set("consents", l_list);
            CloudServices.send(response, 200, l_answer);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JsonNode l_body = CloudServices.JSON.readTree(request.getInputStream());
        String l_user = CloudServices.text(l_body, "userid");
        if (!"/consents".equals(request.getPathInfo())) {
            CloudServices.error(response, 404, "not_found", String.valueOf(request.getPathInfo()));
        } else if (checkUser(request, response, l_user)) {
            String l_service = CloudServices.text(l_body, "serviceid");
            String l_documentId = CloudServices.text(l_body, "documentid");
            String[] l_document = m_documents.stream().filter(d -> d[0].equals(l_documentId)).findFirst().orElse(null);
            if (l_service == null || l_document == null) {
                CloudServices.error(response, 400, "bad_request", "Unknown document or no service id.");
            } else if (l_body.path("version").asInt(-1) != Integer.parseInt(l_document[1])) {
                CloudServices.error(response, 409, "conflict", "Document " + l_documentId + " has version " + l_document[1] + ".");
            } else {
                ObjectNode l_consent = CloudServices.JSON.createObjectNode().put("consentid", UUID.randomUUID().toString())
                        .put("documentid", l_documentId).put("userid", l_user).put("serviceid", l_service)
                        .put("version", l_body.get("version").asInt()).put("accepted", l_body.path("accepted").asBoolean())
                        .put("time", System.currentTimeMillis());
                m_consents.put(l_user + "|" + l_service + "|" + l_documentId, l_consent);
                System.out.println("consent: " + l_user + (l_consent.get("accepted").asBoolean() ? " accepted " : " declined ")
                        + l_documentId + " for service " + l_service);
                CloudServices.send(response, 201, l_consent);
            }
        }
    }

    /** The token must be the named user's; else answers 401 or 403. */
    private boolean checkUser(HttpServletRequest request, HttpServletResponse response, String user) throws IOException {
        String l_signedIn = m_signIn.userOf(request);
        if (l_signedIn == null) {
            CloudServices.error(response, 401, "unauthorized", "No valid access token.");
            return false;
        }
        if (!l_signedIn.equals(user)) {
            CloudServices.error(response, 403, "forbidden", "Consents of another user.");
            return false;
        }
        return true;
    }
}
