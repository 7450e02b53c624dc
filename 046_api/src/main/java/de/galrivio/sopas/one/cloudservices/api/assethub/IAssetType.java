package de.galrivio.sopas.one.cloudservices.api.assethub;

/**
 * The type of an asset is identified by an integer value in the asset hub.
 */
public interface IAssetType
{
    /**
     * This int is the only identity the interface exposes.
     */
    int asInt();
}
