package de.galrivio.sopas.one.cloudservices.api;

/**
 * This class holds different constants needed for cloud access.
 */
public class CloudConstants
{
    /**
     * Both base URLs end with a slash; keep it when adding paths.
     */
    public static final String BASE_REST_URL_PROD = "https://api.prod.cloud-service.example/";
    public static final String BASE_REST_URL_INT = "https://api.int.cloud-service.example/";

    private CloudConstants()
    {
    }
}
