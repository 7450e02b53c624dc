/*
 * Retrofit interface for the single PUT that sends raw file bytes to an absolute upload URI.
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest;

import java.net.URI;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * REST interface for blob storage communication.
 */
public interface IBlobStorageRestApi {

    @PUT
    @Headers({
            "Content-Type: application/octet-stream",
            "x-ms-blob-type: BlockBlob"
    })
    Call<Void> uploadFile(@Url URI uploadUri, @Body RequestBody data);
}
