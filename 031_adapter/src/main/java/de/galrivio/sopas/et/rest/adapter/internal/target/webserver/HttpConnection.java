package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.utils.NetworkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

class HttpConnection implements IHttpConnection {

    private final HttpSettings m_settings;

    /**
     * Resolves the host name or literal address; a name that cannot be resolved throws
     * UnknownHostException before any settings exist.
     */
    public HttpConnection(String webserverIp) throws UnknownHostException {
        this(InetAddress.getByName(webserverIp));
    }

    public HttpConnection(String webserverIp, int port) throws UnknownHostException {
        this(InetAddress.getByName(webserverIp), port);
    }

    public HttpConnection(InetAddress webserverIp) {
        this(new HttpSettings(webserverIp));
    }

    public HttpConnection(InetAddress webserverIp, int port) {
        this(new HttpSettings(webserverIp, port));
    }

    /**
     * Every other constructor ends here; null settings fail at once with NullPointerException.
     */
    public HttpConnection(HttpSettings settings) {
        m_settings = Objects.requireNonNull(settings, "settings must not be null");
    }

    @Override
    public <T> T sendGetRequest(String url, ICallback<HttpResponse, T> responseHandler) throws IOException {
        return sendGetRequest(url, null, responseHandler);
    }

    @Override
    public <T> T sendGetRequest(String url, RequestConfig config, ICallback<HttpResponse, T> responseHandler) throws IOException {
        HttpGet requestBase = new HttpGet();
        // A null config leaves the request config unset, so the client defaults apply.
        Optional.ofNullable(config).ifPresent(requestBase::setConfig);
        return sendRequest(url, requestBase, responseHandler);
    }

    @Override
    public <T> T sendPostRequest(String url, HttpEntity entity, ICallback<HttpResponse, T> responseHandler) throws IOException {
        return sendPostRequest(url, null, entity, responseHandler);
    }

    @Override
    public <T> T sendPostRequest(String url, RequestConfig config, HttpEntity entity, ICallback<HttpResponse, T> responseHandler) throws IOException {
        HttpPost postRequest = new HttpPost();
        postRequest.setEntity(entity);
        Optional.ofNullable(config).ifPresent(postRequest::setConfig);
        return sendRequest(url, postRequest, responseHandler);
    }

    @Override
    public <T> T sendRequest(String url, HttpRequestBase requestBase, ICallback<HttpResponse, T> responseHandler)
            throws IOException {

        // A new client per request, with automatic retries off and connections kept at most 500
        // ms; try-with-resources closes it after the callback returns or throws.
        try(CloseableHttpClient client = HttpClientBuilder.create().disableAutomaticRetries()
                .setConnectionTimeToLive(500, TimeUnit.MILLISECONDS).build()){
            requestBase.setURI(getServerURI(url));
            return responseHandler.call(client.execute(requestBase));
        }
    }

    private URI getServerURI(String url) {
        return URI.create("http://" + NetworkUtil.toUrlHost(m_settings.getServerInetAddress()) + ":" + m_settings.getServerPort() + url);
    }


}
