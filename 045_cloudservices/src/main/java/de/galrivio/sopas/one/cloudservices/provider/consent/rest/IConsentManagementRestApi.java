/*
 * Retrofit declaration of the consent endpoints, all relative to the base URL of the Retrofit
 * instance that creates it. Each method returns a Call that must be executed or enqueued before
 * any request is sent. Listing, creating, fetching and deleting map to the CheckConsent,
 * CreateConsent, ConsentCreated and StoredConsent models.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.rest;

import de.galrivio.sopas.one.cloudservices.provider.consent.model.CheckConsent;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.ConsentCreated;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.CreateConsent;
import de.galrivio.sopas.one.cloudservices.provider.consent.model.StoredConsent;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * <p>
 *     Consent management related API definition for RestServices.
 * </p>
 */
public interface IConsentManagementRestApi {
    /**
     * Sends "userid" plus every entry of the map as further query parameters.
     */
    @GET("consents")
    Call<CheckConsent> listConsents( @Query("userid") final String userId, @QueryMap Map<String, String> queryMap );

    /**
     * The CreateConsent body is serialized via its getters; the response is read as
     * ConsentCreated.
     */
    @POST( "consents" )
    Call<ConsentCreated> createConsent(@Body final CreateConsent consent);

    /**
     * The consent id fills the path segment and is URL-encoded by Retrofit.
     */
    @GET( "consents/{consentid}" )
    Call<StoredConsent> getConsent( @Path("consentid") final String consentId );

    /**
     * Void means no response body is read.
     */
    @DELETE( "consents/{consentid}" )
    Call<Void> deleteConsent( @Path("consentid") final String consentId );
}
