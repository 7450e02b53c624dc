/*
 * Retrofit interface for the two config service calls: fetching an upload URI and posting the
 * metadata that attaches an uploaded file to an asset.
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest;

import de.galrivio.sopas.one.cloudservices.provider.configcloud2.model.Configuration;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * REST interface for ConfigCloud communication.
 */
public interface IConfigCloud2RestApi {

    /**
     * Returns a raw ResponseBody because the provider reads the whole body as URI text instead of
     * parsing it as JSON.
     */
    @GET("v1/configuration/uploadUrl")
    Call<ResponseBody> getUploadUrl();

    /**
     * The body comes in already serialized to JSON, so the Jackson converter is used only to read
     * the Configuration response.
     */
    @POST("v1/configuration")
    Call<Configuration> addConfiguration(@Body RequestBody body);

}
