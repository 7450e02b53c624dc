/*
 * Talks to a remote consent management REST service through a Retrofit proxy built once in the
 * constructor over OkHttp and Jackson. Each public operation checks its input, runs one blocking
 * call and wraps a successful body in a CloudResponse. A non-2xx response or an HttpException
 * becomes an error CloudResponse through resolveError, while an IOException is rethrown as a
 * CloudException. The one ObjectMapper instance serves both as the Retrofit body converter and as
 * the parser for error bodies.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.cloudservices.api.ICloudResponse;
import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationTokenProvider;
import de.galrivio.sopas.one.cloudservices.api.consent.ConsentDocumentQuery;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsent;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocumentList;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentManagement;
import de.galrivio.sopas.one.cloudservices.api.error.CloudErrors;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;
import de.galrivio.sopas.one.cloudservices.api.error.ICloudError;
import de.galrivio.sopas.one.cloudservices.http.ErrorHandler;
import de.galrivio.sopas.et.httpclient.factory.HttpClientFactory;
import de.galrivio.sopas.one.cloudservices.http.interceptor.TokenInterceptor;
import de.galrivio.sopas.one.cloudservices.provider.CloudExceptionFactory;
import de.galrivio.sopas.one.cloudservices.provider.CloudResponse;
import de.galrivio.sopas.one.cloudservices.provider.HttpStatusCodeTranslator;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.CheckConsent;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.ConsentCreated;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.CreateConsent;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.ErrorResponse;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.StoredConsent;
import de.galrivio.sopas.one.cloudservices.provider.consent.rest.IConsentManagementRestApi;
import de.galrivio.sopas.one.cloudservices.provider.utils.Preconditions;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Both fields are final and set during construction, and no method reassigns them, so an instance
 * keeps one API proxy for its whole life.
 */
public class ConsentManagementProvider implements IConsentManagement
{

    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(ConsentManagementProvider.class.getName());

    /**
     * Consent Management REST API Client
     */
    private final IConsentManagementRestApi m_consentManagmentApi;

    /**
     * JSON Object mapper
     */
    private final ObjectMapper m_mapper = new ObjectMapper();

    /**
     * Creates a new ConsentManagement provider with default HTTP client
     * 
     * {@link HttpClientFactory#createInstance()}.
     * 
     * @param baseUrl the cloud base URL
     * @param tokenProvider the token provider
     */
    public ConsentManagementProvider(final String baseUrl, final IAuthorizationTokenProvider tokenProvider)
    {
        // Creates a fresh client from HttpClientFactory for each provider built this way, then
        // delegates to the three-argument constructor.
        this(baseUrl, tokenProvider, new HttpClientFactory().createInstance());
    }

    /**
     * Creates a new ConsentManagement provider with custom HTTP client.
     * 
     * @param baseUrl the cloud base URL
     * @param tokenProvider the token provider
     * @param httpClient HTTP client
     */
    public ConsentManagementProvider(final String baseUrl, final IAuthorizationTokenProvider tokenProvider,
            final OkHttpClient httpClient)
    {
        // create the retrofit httpClient for talking to the consent management
        // interface
        final var retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.newBuilder()
                        .addInterceptor(new ErrorHandler())
                        .addInterceptor(new TokenInterceptor(tokenProvider))
                        .build())
                .addConverterFactory(JacksonConverterFactory.create(m_mapper))
                .build();

        // The mapper given to the converter is the field initialised before this constructor body
        // runs. newBuilder derives a new client and leaves the passed one unchanged. ErrorHandler
        // is added before TokenInterceptor, and OkHttp runs application interceptors in the order
        // added, so ErrorHandler wraps the token step.
        m_consentManagmentApi = retrofit.create(IConsentManagementRestApi.class);
    }

    /**
     * Passing null as the query makes createFilterParamters return an empty map, so the request
     * carries no filter parameters.
     */
    @Override
    public ICloudResponse<IConsentDocumentList> getConsentDocuments(final String userid) throws CloudException
    {
        // forward request with no query at all
        return this.getConsentDocuments(userid, null);
    }

    @Override
    public ICloudResponse<IConsentDocumentList> getConsentDocuments(final String userid, final ConsentDocumentQuery query)
            throws CloudException
    {
        // The user id is checked before any network traffic, so a bad id never reaches the
        // service.
        Preconditions.notEmpty(userid);

        try
        {
            // get the filter parameter with query (if any)
            final Map<String, String> l_params = createFilterParamters(query);

            LOG.log(Level.FINEST, "Requested consents for user " + userid + "[" + String.join(",", l_params.keySet()) + "]");
            // execute() runs the call synchronously on the calling thread and returns only after
            // the response arrives or an I/O failure occurs.
            final Response<CheckConsent> l_response = m_consentManagmentApi.listConsents(userid, l_params).execute();
            if (l_response.isSuccessful())
            {
                LOG.log(Level.FINEST, "Successfully requested consents for user " + userid);

                // On a 2xx status the body has been converted by the Jackson converter into the
                // service's CheckConsent model.
                final CheckConsent l_consentsList = l_response.body();

                // supply service id to the contained consent documents
                final Supplier<String> l_serviceIdSupplier = () -> l_consentsList.getServiceId().orElse("");

                // Documents that lack their own service or user id get a supplier tied to the
                // enclosing list. The value is read whenever the document asks for it, and a
                // missing list service id yields the empty string.
                l_consentsList.getConsentDocuments().forEach(c -> {

                            // set the service id (if not already set)
                            if (c.getServiceId() == null)
                            {
                                // The supplier is set only when the document's own service id is
                                // null, so a value sent by the service takes precedence.
                                c.setServiceIdSupplier(l_serviceIdSupplier);
                            }

                            // set the user id (if not already set)
                            if (c.getUserId() == null)
                            {
                                // The method reference reads the list's user id lazily, under the
                                // same null-only rule as the service id.
                                c.setUserIdSupplier(l_consentsList::getUserId);
                            }
                        });

                // return with the consent list
                return new CloudResponse<>(l_consentsList);
            }
            else
            {
                LOG.log(Level.FINE, "Failed to request consents for user " + userid + " (Code: " + l_response.code() + ")");
                // No throwable exists on this path, so null is passed and the error carries only
                // the code and message.
                return new CloudResponse<>(resolveError(l_response, null));
            }
        }
        catch (final IOException e)
        {
            LOG.log(Level.SEVERE, "Failed to request consents for user " + userid + ": " + e.getMessage());
            LOG.log(Level.FINER, "Failed to request consents", e);
            // Transport failures such as a lost connection surface as exceptions, unlike HTTP
            // error statuses, which are returned inside the response.
            throw CloudExceptionFactory.fromThrowable(e);
        }
        catch (HttpException e)
        {
            LOG.log(Level.FINE, "Failed to request consent: " + e.getMessage());
            LOG.log(Level.FINEST, "", e);
            // The exception's response is resolved in the same way as a non-2xx response, and the
            // exception itself is kept in the resulting error.
            return new CloudResponse<>(resolveError(e.response(), e));
        }
    }

    @Override
    public ICloudResponse<IConsentDocument> acceptConsentDocument(final String documentId,
            final int version, final String serviceId, final String userId) throws CloudException
    {
        // all values are mandatory here
        Preconditions.notEmpty(documentId);
        // Every identifying field must be non-empty before the entity is built.
        Preconditions.notEmpty(serviceId);
        Preconditions.notEmpty(userId);
        // Version 0 passes this check, and only negative versions fail it.
        Preconditions.greaterOrEqualTo(version, 0L);

        // Builds the request entity with a trailing true and sends it through the private overload
        // shared with the document-based variant.
        return this.acceptConsentDocument(new CreateConsent(userId, serviceId, documentId, version, true));
    }

    @Override
    public ICloudResponse<IConsentDocument> acceptConsentDocument(final IConsentDocument document)
            throws CloudException
    {
        // A null document fails here with NullPointerException before any request entity is built.
        return this.acceptConsentDocument(new CreateConsent(Objects.requireNonNull(document), true));
    }

    /**
     * Sends the {@link CreateConsent} entity to the cloud API to create a
     * new consent.
     * 
     * @param createConsent entity containing the {@code userId, serviceId,
     *            documentId, version}
     * @return the {@link ICloudResponse} containing the created
     *         {@link IConsentDocument} entity.
     * @throws CloudException on any interface failure
     */
    private ICloudResponse<IConsentDocument> acceptConsentDocument(final CreateConsent createConsent) throws CloudException
    {
        // Both public variants reach this point with a constructed entity, so the null check
        // guards only direct internal misuse.
        Objects.requireNonNull(createConsent);

        try
        {
            LOG.log(Level.FINE, "Creating a new consent for [documentId=" + createConsent.getDocumentId() + ", serviceid=" +
                    createConsent.getServiceId() + ",userid=" + createConsent.getUserId() + ",version=" +
                    createConsent.getVersion() + "]");

            // The entity is serialised to JSON by the Jackson converter registered in the
            // constructor.
            final Response<ConsentCreated> l_response = m_consentManagmentApi.createConsent(createConsent)
                    .execute();

            if (l_response.isSuccessful())
            {
                LOG.log(Level.FINEST, "New consent for [documentId=" + createConsent.getDocumentId() + ", userid=" +
                        createConsent.getUserId() + "] successfully created!");
                // The created-consent body is returned as the IConsentDocument result.
                return new CloudResponse<>(l_response.body());
            }
            else
            {
                LOG.log(Level.FINE, "Failed to created a new consent for [documentId=" + createConsent.getDocumentId() +
                        ", userid=" + createConsent.getUserId() + "] (Code: " + l_response.code() + "");
                // A non-2xx response carries no exception object, so resolveError receives null as
                // its throwable.
                return new CloudResponse<>(resolveError(l_response, null));
            }
        }
        catch (final IOException e)
        {
            LOG.log(Level.SEVERE,
                    "Failed to created consent for [documentId=" + createConsent.getDocumentId() + ", userid=" +
                            createConsent.getUserId() + "]: " + e.getMessage());
            LOG.log(Level.FINER, "Failed to created consent", e);
            // As with listing, an I/O failure is turned into a thrown CloudException, not an error
            // response.
            throw CloudExceptionFactory.fromThrowable(e);
        }
        catch (HttpException e)
        {
            LOG.log(Level.FINE,
                    "Failed to created consent for [documentId=" + createConsent.getDocumentId() + ", userid=" +
                            createConsent.getUserId() + "]: " + e.getMessage());
            LOG.log(Level.FINEST, "", e);
            // The HttpException is attached as the cause of the returned error.
            return new CloudResponse<>(resolveError(e.response(), e));
        }
    }

    @Override
    public ICloudResponse<Void> deleteConsent(final String consentId) throws CloudException
    {
        // A null or empty id is answered locally without a request. For null the message reads
        // "Cannot find consent for id 'null'."
        if (consentId == null || consentId.isEmpty())
        {
            // The 404 code is chosen to match what a lookup of an unknown id would report.
            return new CloudResponse<>(CloudErrors.newCloudError(404, "Cannot find consent for id '" + consentId + "'.", null));
        }

        try
        {
            LOG.log(Level.FINEST, "Deleting consent for id " + consentId);
            final Response<Void> l_response = m_consentManagmentApi.deleteConsent(consentId).execute();
            if (l_response.isSuccessful())
            {
                LOG.log(Level.FINEST, "Consent for id " + consentId + " successfully deleted.");
                // The delete result has no entity, so both constructor arguments are null.
                return new CloudResponse<>(null, null);
            }
            else
            {
                LOG.log(Level.FINE, "Failed to delete consent for id " + consentId + " (Code: " + l_response.code() + ")");
                // A non-2xx delete status, including 404 for an unknown id, is returned as an
                // error here.
                return new CloudResponse<>(resolveError(l_response, null));
            }
        }
        catch (final IOException e)
        {
            LOG.log(Level.SEVERE, "Failed to delete consent for id " + consentId + ": " + e.getMessage());
            LOG.log(Level.FINER, "Failed to delete consent", e);
            throw CloudExceptionFactory.fromThrowable(e);
        }
        catch (HttpException e)
        {
            LOG.log(Level.FINE, "Failed to delete consent with id " + consentId + ": " + e.getMessage());
            LOG.log(Level.FINEST, "", e);
            return new CloudResponse<>(resolveError(e.response(), e));
        }
    }

    @Override
    public ICloudResponse<Optional<IConsent>> getConsent(final String consentid) throws CloudException
    {
        // Unlike deleteConsent, a null or empty id yields an empty Optional, not an error.
        if (consentid == null || consentid.isEmpty())
        {
            return new CloudResponse<>(Optional.empty());
        }

        try
        {
            LOG.log(Level.FINEST, "Requesting consent for id " + consentid);
            final Response<StoredConsent> l_response = m_consentManagmentApi.getConsent(consentid).execute();
            if (l_response.isSuccessful())
            {
                LOG.log(Level.FINEST, "Consent for id " + consentid + " successfully requested.");
                return new CloudResponse<>(Optional.of(l_response.body()));
            }
            else
            {
                // A 404 is treated as "no such consent" and returned as a successful empty
                // Optional. Every other failing status goes through resolveError.
                if (l_response.code() == 404)
                {
                    return new CloudResponse<>(Optional.empty());
                }

                LOG.log(Level.FINE, "Failed to request consent for id " + consentid + " (Code: " + l_response.code() + ")");
                return new CloudResponse<>(resolveError(l_response, null));
            }
        }
        catch (final IOException e)
        {
            LOG.log(Level.SEVERE, "Failed to request consent for id " + consentid + ": " + e.getMessage());
            LOG.log(Level.FINER, "Failed to request consent", e);
            // Network failures still propagate as CloudException even though a missing consent
            // does not.
            throw CloudExceptionFactory.fromThrowable(e);
        }
        catch (HttpException e)
        {
            LOG.log(Level.FINE, "Failed to request for id " + consentid + ": " + e.getMessage());
            LOG.log(Level.FINEST, "", e);
            // The HttpException path has no 404 special case, so a 404 raised this way becomes an
            // error response.
            return new CloudResponse<>(resolveError(e.response(), e));
        }
    }

    /**
     * Resolves the error for a given response (already handled by a certain
     * error handler).
     * 
     * @param errorResponse response that indicates an error (AKA code != 2xx).
     * @param t the corresponding throwable or {@code null}
     * @return the {@link ICloudError} assigned to the response
     * @param <T> the entity type of the response
     */
    private <T> ICloudError resolveError(final Response<T> errorResponse, final Throwable t)
    {
        // initialize error message as status text, or the code if there is none
        String l_errorMessage = Optional.ofNullable(HttpStatusCodeTranslator.getTextForStatusCode(errorResponse.code()))
                .orElse(String.valueOf(errorResponse.code()));

        // obtain a more detailed error message if available
        if (errorResponse.errorBody() != null)
        {
            // The starting message is the translated status text, or the bare code when no text
            // exists. For example, if 503 has no text, the message is "503".
            try
            {
                // bytes() reads the whole error body, which OkHttp allows only once. The shared
                // mapper then parses it into ErrorResponse, whose message replaces the status
                // text.
                final var errorResponseObj = m_mapper.readValue(errorResponse.errorBody()
                        .bytes(), ErrorResponse.class);
                l_errorMessage = errorResponseObj.getMessage();
            }
            catch (final Exception e)
            {
                LOG.log(Level.SEVERE, "Failed to resolve error message: " + e.getMessage());
                LOG.log(Level.FINE, "Failed to resolve error message. ", e);
                // When parsing fails, the code is appended to the fallback. With 503 and no status
                // text, the result is "503 (503)".
                l_errorMessage = String.format("%s (%s)", l_errorMessage, errorResponse.code());
            }
        }

        // return the assigned error instance
        return CloudErrors.newCloudError(errorResponse.code(), l_errorMessage, t);
    }

    /**
     * Creates the filter parameters for the consent GET API. It omits
     * querying for language "en".
     * 
     * @param query the query object (if any)
     * @return the filter parameters (or an empty map)
     */
    protected Map<String, String> createFilterParamters(final ConsentDocumentQuery query)
    {
        // A null query yields Collections.emptyMap(), which is immutable, so callers must not add
        // entries to it.
        if (query == null)
        {
            // no filter parameters
            return Collections.emptyMap();
        }

        // The keys used are serviceid, locale and accepted, each added only when its source value
        // is present.
        final Map<String, String> l_filterParameters = new HashMap<>();

        // A null service id leaves the serviceid key out, and any non-null id is passed through
        // unchanged.
        Optional.ofNullable(query.getServiceId())
                .ifPresent(id -> l_filterParameters.put("serviceid", id));

        // the "en" locale is not passed as a filter
        Optional.ofNullable(query.getLanguage())
                .filter(language -> !"en".equals(language))
                .ifPresent(language -> l_filterParameters.put("locale", language));

        // A null accepted value omits the key. Otherwise the Boolean becomes "true" or "false".
        Optional.ofNullable(query.isAccepted())
                .ifPresent(accepted -> l_filterParameters.put("accepted", String.valueOf(accepted)));

        // For example, service id "s1", language "en" and accepted false give {serviceid=s1,
        // accepted=false}, with locale left out.
        return l_filterParameters;
    }
}
