/*
 * Exposes descriptive asset strings: vendor, owner, part number, product name and serial number.
 */
package de.galrivio.sopas.one.cloudservices.api.assethub;

public interface IAssetDetails
{
    String getVendor();

    String getOwner();

    String getPartNumber();

    String getProductName();

    String getSerialNumber();
}
