/*
 * Declares the REST calls to the asset service as a Retrofit interface. Each method returns a Call
 * that the caller runs synchronously or asynchronously, and the Jackson-annotated model classes
 * are the response types. Request bodies are passed as prebuilt RequestBody objects, so options
 * and search parameters are serialized before these methods are called.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.rest;

import de.galrivio.sopas.one.cloudservices.provider.assethub.model.Asset;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.DeviceExists;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.SearchResult;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.Trees;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IAssetHubRestApi {

    @GET("asset/{uuid}")
    Call<Asset> getAsset(@Path("uuid") String uuid);

    /**
     * Only the HTTP outcome matters here; no response body is mapped.
     */
    @GET("my-account")
    Call<Void> checkConnectivity();

    @DELETE("asset/{uuid}")
    Call<Void> delete(@Path("uuid") String uuid);

    @POST("asset")
    Call<Asset> createAsset(@Body RequestBody options);

    @GET("trees")
    Call<Trees> getAvailableTrees();

    @GET("asset/{uuid}/children")
    Call<List<Asset>> getChildren(@Path("uuid") String uuid);

    @Headers("Content-type: application/json")
    @POST("search")
    Call<SearchResult> search(@Body RequestBody parameters);

    @GET("devices/exist")
    Call<DeviceExists> exists(
            @Query("serialNumber") int serialNumber,
            @Query("partNumber") int partNumber
    );

}
