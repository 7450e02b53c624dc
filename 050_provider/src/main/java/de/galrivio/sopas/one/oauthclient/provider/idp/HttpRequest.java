/*
 * Template for one synchronous HTTP exchange. A subclass builds the Request in createRequest, and
 * execute sends it through the shared OkHttpClient. A non-2xx status becomes an
 * HttpResponseException carrying the status and body text. Otherwise Jackson maps the body to the
 * response type, except when that type is Void, in which case the body is ignored and null is
 * returned.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.oauthclient.api.HttpResponseException;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

abstract class HttpRequest<R>
{
  private static final Logger LOG = Logger.getLogger(HttpRequest.class.getName());
  
  private final OkHttpClient m_httpTransport;
  private final ObjectMapper m_jsonMapper;
  private final Class<R> m_responseType;
  
  public HttpRequest(final OkHttpClient httpClient, final ObjectMapper jsonMapper, final Class<R> type)
  {
    this.m_httpTransport = Objects.requireNonNull(httpClient, "HttpClient is null.");
    this.m_jsonMapper = Objects.requireNonNull(jsonMapper, "JsonMapper is null.");
    this.m_responseType = Objects.requireNonNull(type, "ResponseType is null.");
  }

  public R execute() throws IOException
  {
    // A subclass returning null fails here with NullPointerException before any network traffic.
    final Request l_request = Objects.requireNonNull(createRequest());
    
    // try-with-resources closes the response on every exit, including the throw, releasing its
    // connection.
    try(Response l_response = m_httpTransport.newCall(l_request).execute())
    {
      // isSuccessful is true only for status codes 200 to 299.
      if(!l_response.isSuccessful())
      {
        LOG.log(Level.SEVERE, "HttpRequest not successful: " + l_response.code());
        throw newHttpResponseException(l_response);
      }

      if (m_responseType != Void.class)
      {
        return m_jsonMapper.readValue(l_response.body().bytes(), m_responseType);
      }
    }    

    return null;
  }
  
  protected abstract Request createRequest();

  private static HttpResponseException newHttpResponseException(final Response response)
  {
    Objects.requireNonNull(response, "Response is null.");
    try
    {
      // If the body cannot be read, the exception falls back to carrying only the status code.
      return new HttpResponseException(response.body().string(), response.code());
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "Failed to get response body: " + e.getMessage());
      LOG.log(Level.FINE, "Failed to get response body.", e);
      return new HttpResponseException(response.code());
    }

  }

}
