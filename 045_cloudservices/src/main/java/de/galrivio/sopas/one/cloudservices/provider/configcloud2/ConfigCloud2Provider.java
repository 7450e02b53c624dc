/*
 * Uploads a file to ConfigCloud2 and links it to an asset in three steps. First it asks the config
 * service for an upload URI, then it PUTs the file bytes to that URI through the blob storage API,
 * and finally it POSTs JSON metadata naming that URI and the file. Both Retrofit APIs are driven
 * through processApiCall, which runs a call synchronously and turns a failed status, an
 * IOException or an HttpException into a CloudException. The steps must run in this order because
 * the metadata refers to the URI the bytes were sent to.
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationTokenProvider;
import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfigCloud2;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;
import de.galrivio.sopas.one.cloudservices.http.ErrorHandler;
import de.galrivio.sopas.et.httpclient.factory.HttpClientFactory;
import de.galrivio.sopas.one.cloudservices.http.interceptor.ApiKeyInterceptor;
import de.galrivio.sopas.one.cloudservices.http.interceptor.TokenInterceptor;
import de.galrivio.sopas.one.cloudservices.provider.CloudExceptionFactory;
import de.galrivio.sopas.one.cloudservices.provider.configcloud2.model.Configuration;
import de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest.ConfigurationMetadataOptions;
import de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest.IBlobStorageRestApi;
import de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest.IConfigCloud2RestApi;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * This class provides methods to access the ConfigCloud2 Rest Api using Retrofit.
 */
public class ConfigCloud2Provider implements IConfigCloud2 {

    private final static Logger LOG = Logger.getLogger(ConfigCloud2Provider.class.getName());
    /**
     * Config service API. The four-argument constructor builds it with the api key and token
     * interceptors, so its requests carry both credentials.
     */
    private final IConfigCloud2RestApi m_configCloud2RestApi;
    /**
     * Blob upload API. It is built with only the ErrorHandler interceptor, so uploads to the
     * returned URI carry neither the api key nor the token.
     */
    private final IBlobStorageRestApi m_blobStorageRestApi;
    /**
     * Only read by the log message in isReachable. Only the four-argument constructor sets it, so
     * it stays null when the REST APIs are passed in directly.
     */
    private String m_baseUrl;

    /**
     * Creates a provider with default RestApi implementation.
     *
     * @param baseUrl base url of the service
     * @param apiKey to get access
     * @param tokenProvider of the access token
     */
    public ConfigCloud2Provider(final String baseUrl, final String apiKey, final IAuthorizationTokenProvider tokenProvider) {
        // Delegates with a client from HttpClientFactory, so all interceptors are added on top of
        // that client's settings.
        this(baseUrl, apiKey, tokenProvider, new HttpClientFactory().createInstance());
    }


    /**
     * Creates a provider with default RestApi implementation.
     *
     * @param baseUrl base url of the service
     * @param apiKey to get access
     * @param tokenProvider of the access token
     * @param httpClient http client to use in Retrofit
     */
    public ConfigCloud2Provider(final String baseUrl, final String apiKey, final IAuthorizationTokenProvider tokenProvider, final OkHttpClient httpClient) {
        // Builds two Retrofit instances on the same base URL, each from its own newBuilder copy of
        // the given client, so the client passed in is left without these interceptors. Each
        // instance gets its own Jackson converter.
        this(
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient.newBuilder()
                                .addInterceptor(new ErrorHandler())
                                .addInterceptor(new ApiKeyInterceptor(apiKey))
                                .addInterceptor(new TokenInterceptor(tokenProvider))
                                .build())
                        .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()))
                        .build()
                        .create(IConfigCloud2RestApi.class),
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(httpClient.newBuilder()
                                .addInterceptor(new ErrorHandler())
                                .build())
                        .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()))
                        .build()
                        .create(IBlobStorageRestApi.class)
        );

        // Assigned after delegation because the this(...) call must be the constructor's first
        // statement.
        m_baseUrl = baseUrl;
    }


    /**
     * Creates a provider with the given RestApi implementation.
     * <p>
     * This constructor can be used in unit tests to enable mocking of the RestApi.
     * </p>
     *
     * @param configCloud2RestApi rest api to perform requests
     * @param blobStorageRestApi rest api to perform requests
     */
    public ConfigCloud2Provider(
            final IConfigCloud2RestApi configCloud2RestApi,
            final IBlobStorageRestApi blobStorageRestApi
    ) {
        // Null APIs are rejected here with a NullPointerException instead of failing later on the
        // first request.
        m_configCloud2RestApi = Objects.requireNonNull(configCloud2RestApi, "configCloud2RestApi must not be null.");
        m_blobStorageRestApi = Objects.requireNonNull(blobStorageRestApi, "blobStorageRestApi must not be null.");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void upload(final IAsset asset, final String name, final File file) throws CloudException {
        // If fetching the URI or uploading fails, the CloudException ends the method before any
        // metadata is posted.
        final URI l_uploadUri = getUploadUrl();

        uploadFile(l_uploadUri, file);

        try {
            // Only the last path component of the file is sent as the file name, e.g. "cfg.sopas"
            // for "/tmp/x/cfg.sopas".
            attachConfigToAsset(asset, name, l_uploadUri.toURL(), file.getName());
        } catch (MalformedURLException e) {
            throw CloudExceptionFactory.fromThrowable(e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReachable() {
        try {
            // The upload-URL endpoint is used as a probe. execute does not throw on a non-2xx
            // status, so any response that arrives counts as reachable.
            m_configCloud2RestApi.getUploadUrl().execute();

            return true;
        } catch (retrofit2.HttpException e) {
            // Any http error response means that the service itself answered.
            return true;
        } catch (IOException e) {
            // Only the message is logged as a warning; the full stack trace and base URL appear at
            // FINE.
            LOG.log(Level.WARNING, "ConfigCloud2 is not reachable: " + e.getMessage());
            LOG.log(Level.FINE, "ConfigCloud2 is not reachable under " + m_baseUrl, e);
            
            return false;
        }
    }


    /**
     * The Configuration the service returns is discarded; only a failed call is reported, as a
     * CloudException.
     */
    private void attachConfigToAsset(final IAsset asset, final String name, final URL l_uploadUrl, final String filename) throws CloudException {
        final ConfigurationMetadataOptions l_options = createAttachConfigurations(asset.getUuid(), name, l_uploadUrl, filename);
        final RequestBody l_body = createBodyFromObject(l_options);
        // The lambda defers creating the Call until processApiCall invokes it.
        Supplier<Call<Configuration>> l_apiCall = () -> m_configCloud2RestApi.addConfiguration(l_body);

        processApiCall(l_apiCall, String.format("Could not attach uploaded Configuration %s to asset %s", 
            l_uploadUrl.toString(), asset.getUuid()));
    }

    /**
     * Produces JSON of the form {"assetUuid": uuid, "configuration": {"name": name,
     * "configUpload": {"url": url, "fileName": filename}}}.
     */
    private ConfigurationMetadataOptions createAttachConfigurations(final UUID uuid, final String name, final URL url, final String filename) {
        final ConfigurationMetadataOptions.ConfigUpload l_upload = new ConfigurationMetadataOptions.ConfigUpload();
        l_upload.setFileName(filename);
        l_upload.setUrl(url);
        final ConfigurationMetadataOptions.Configuration l_config = new ConfigurationMetadataOptions.Configuration();
        l_config.setName(name);
        l_config.setConfigUpload(l_upload);
        final ConfigurationMetadataOptions l_options = new ConfigurationMetadataOptions();
        l_options.setUUID(uuid);
        l_options.setConfiguration(l_config);

        return l_options;
    }


    private URI getUploadUrl() throws CloudException {
        Supplier<Call<ResponseBody>> l_apiCall = () -> m_configCloud2RestApi.getUploadUrl();
        // The whole response body is taken as the upload URI text.
        ResponseBody l_body = processApiCall(l_apiCall, "Could not retrieve uploadUrl from ConfigCloud");

        try {
            // string() reads and closes the body. Text that is not a valid URI, for example one
            // ending in a newline, raises URISyntaxException, which becomes a CloudException.
            return new URI(l_body.string());
        } catch (URISyntaxException | IOException e) {
            throw CloudExceptionFactory.fromThrowable(e);
        }
    }


    private void uploadFile(final URI target, final File file) throws CloudException {
        byte[] l_fileContent;
        
        try {
            // The whole file is read into memory before upload, so file size is bounded by
            // available heap.
            l_fileContent = readFile(file);
        } catch (IOException e) {
            throw CloudExceptionFactory.fromThrowable(e);
        }

        final RequestBody l_body = RequestBody.create(MediaType.parse("application/octet-stream"), l_fileContent);
        // Because the target URI is absolute, Retrofit sends the PUT to it and ignores the base
        // URL.
        Supplier<Call<Void>> l_apiCall = () -> m_blobStorageRestApi.uploadFile(target, l_body);
        processApiCall(l_apiCall, String.format("Could not upload the file %s to %s", file.getAbsolutePath(), target.toString()));
    }

    private byte[] readFile(File file) throws IOException {
        final Path path = file.toPath();
        return Files.readAllBytes(path);
    }


    /**
     * Runs the call synchronously and returns the response body, which may be null, as for
     * Call<Void>. A non-2xx status is thrown without logging. IOException and HttpException are
     * logged with errorMsg, the message at SEVERE and the stack trace at FINER, then wrapped.
     */
    private <T> T processApiCall(final Supplier<Call<T>> apiCall, final String errorMsg) throws CloudException {
        try {
            final Response<T> l_response = apiCall.get().execute();
            // isSuccessful covers codes 200 to 299; a 404, for example, becomes
            // fromHttpStatusCode(errorMsg, 404).
            if (!l_response.isSuccessful()) {
                final int l_code = l_response.code();

                throw CloudExceptionFactory.fromHttpStatusCode(errorMsg, l_code);
            }

            return l_response.body();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, errorMsg + ": " + e.getMessage());
            LOG.log(Level.FINER, errorMsg, e);

            throw CloudExceptionFactory.fromThrowable(e);
        } catch (HttpException e) {
            // Http errors thrown as exception are handled as a whole on this layer.
            LOG.log(Level.SEVERE, errorMsg + ": " + e.getMessage());
            LOG.log(Level.FINER, errorMsg, e);

            throw CloudExceptionFactory.fromThrowable(e);
        }
    }


    /**
     * A serialization failure surfaces as an unchecked IllegalArgumentException, not a
     * CloudException, so callers of upload do not see it in the throws clause.
     */
    private <T> RequestBody createBodyFromObject(T obj) {
        try {
            return RequestBody.create(MediaType.parse("application/json"), new ObjectMapper().writeValueAsString(obj));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Could not create valid JSON from given Object", e);
        }
    }
}
