package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The HttpConnection can be used for sending messages to a webserver.
 */
public interface IHttpConnection {

    /**
     * Send a GET request to the server.
     * @param url to send GET request to
     * @param responseHandler for the GET request
     * @return the result of the response handler
     */
    <T> T sendGetRequest(String url, ICallback<HttpResponse, T> responseHandler) throws IOException;

    /**
     * Send a GET request to the server.
     * @param url to send GET request to
     * @param config with the request configuration
     * @param responseHandler for the GET request
     * @return the result of the response handler
     */
    <T> T sendGetRequest(String url, RequestConfig config, ICallback<HttpResponse, T> responseHandler) throws IOException;

    /**
     * Send a POST request to the server.
     * @param url to send POST request to
     * @param data to send
     * @param responseHandler for the POST request
     * @return the result of the response handler
     */
    <T> T sendPostRequest(String url, HttpEntity data, ICallback<HttpResponse, T> responseHandler) throws IOException;

    /**
     * Send a POST request to the server.
     * @param url to send POST request to
     * @param config with the request configuration
     * @param data to send
     * @param responseHandler for the POST request
     * @return the result of the response handler
     */
    <T> T sendPostRequest(String url, RequestConfig config, HttpEntity data, ICallback<HttpResponse, T> responseHandler) throws IOException;

    /**
     * Send a request to the server.
     * @param url to send the request to
     * @return the result of the response handler
     */
    <T> T sendRequest(String url, HttpRequestBase requestBase, ICallback<HttpResponse, T> responseHandler) throws IOException;

}
