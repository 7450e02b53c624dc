/*
 * Builds an ITargetInformation for a device by querying its REST API over the supplied
 * IHttpConnection. readDeviceInfo first asks /api/information. When that answers OK with a
 * data.information object, it fills name, version, location, serial number, firmware version,
 * order number and six capability flags in one pass. Otherwise it falls back to /api/DeviceIdent
 * for name and version, then fetches firmware version, serial number and location one request at a
 * time through request. All requests share one RequestConfig built from TIMEOUT, and every reply's
 * header status is decoded through getStatus.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.ITargetInformation;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.exceptions.UnsupportedTargetException;

import java.io.IOException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.config.RequestConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads target information from the device and return them as {@link ITargetInformation} object.
 */
class TargetInfoReader
{
   private static final Logger LOG = Logger.getLogger(TargetInfoReader.class.getName());
   /**
    * Milliseconds, used alike for the connection-request, connect and socket timeouts, so each
    * phase of every request made by readDeviceInfo can wait up to 7.5 seconds.
    */
   private static final int TIMEOUT = 7500;

   private final IHttpConnection m_connection;

   /**
    * Constructor.
    * 
    * @param connection connection to send requests
    */
   public TargetInfoReader(IHttpConnection connection)
   {
      m_connection = connection;
   }

   /**
    * Internally sends multiple requests to the RestAPI to gather information about the device.
    * 
    * @return the returned information
    * @throws IOException in case of connection errors
    * @throws UnsupportedTargetException in case required information is not available.
    */
   public ITargetInformation readDeviceInfo() throws IOException, UnsupportedTargetException
   {
      // request /api/information
      RequestConfig l_config = RequestConfig.custom().setConnectionRequestTimeout(TIMEOUT).setConnectTimeout(TIMEOUT)
            .setSocketTimeout(TIMEOUT).build();
      // Anything this call throws goes straight to the caller, so the fallback below runs only
      // when a reply arrives but is not usable.
      JSONObject l_response = m_connection.<JSONObject> sendGetRequest("/api/information", l_config,
            HttpJsonUtils::readResponseToJson);

      // if this request is okay the full device info is available
      Status l_status = getStatus(l_response);
      // A reply without a readable header.status makes getStatus throw IOException before this
      // check. A non-OK status or a missing data.information object drops through to the
      // per-resource fallback instead.
      if (l_status == Status.OK && l_response.has("data") && l_response.getJSONObject("data").has("information"))
      {
         // Every field read here is mandatory. A missing key or wrong type throws JSONException,
         // and an absent capability yields an empty Optional whose get() throws
         // NoSuchElementException. Both end in INVALID_API_INFORMATION rather than in the
         // fallback.
         try
         {
            // parse response
            JSONObject l_apiInformation = l_response.getJSONObject("data").getJSONObject("information");
            JSONObject l_device = l_apiInformation.getJSONObject("device");
            TargetInformation l_deviceInfo = new TargetInformation(l_device.getString("name"),
                  convertVersionToString(l_device.getJSONObject("version")));
            l_deviceInfo.setLocation(l_device.getString("location"));
            l_deviceInfo.setSerialNumber(l_device.getString("serialNumber"));
            l_deviceInfo.setFirmwareVersion(l_device.getString("firmwareVersion"));
            l_deviceInfo.setOrderNumber(l_device.getString("orderNumber"));

            JSONObject l_capabilities = l_apiInformation.getJSONObject("capabilities");
            l_deviceInfo.setSupportsMsddDownload(getCapability(l_capabilities, "msddDownload").get());
            l_deviceInfo.setSupportsMsddUpload(getCapability(l_capabilities, "msddUpload").get());
            l_deviceInfo.setSupportsBackupRestore(getCapability(l_capabilities, "backupRestore").get());
            l_deviceInfo
                  .setSupportsConfigurationPersistence(getCapability(l_capabilities, "configurationPersistence").get());
            l_deviceInfo.setSuppotsApplicationReset(getCapability(l_capabilities, "applicationReset").get());
            l_deviceInfo.setSupportsFactoryReset(getCapability(l_capabilities, "factoryReset").get());

            return l_deviceInfo;
         }
         catch (Exception e)
         {
            LOG.log(Level.SEVERE, "Failed to parse RestAPI information: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to parse RestAPI information", e);
            throw new UnsupportedTargetException(UnsupportedTargetException.ErrorCode.INVALID_API_INFORMATION);
         }
      }

      // Device does not support full device information request
      LOG.log(Level.INFO, "Device does not support RestAPI version 1.1. Try to read values separately from device!");

      // read device version
      JSONObject l_deviceIdentResponse = m_connection.<JSONObject> sendGetRequest("/api/DeviceIdent", l_config,
            HttpJsonUtils::readResponseToJson);
      // Without DeviceIdent there is no name or version to build the result from, so the device is
      // rejected as REST_API_TOO_LOW.
      if (getStatus(l_deviceIdentResponse) != Status.OK)
      {
         throw new UnsupportedTargetException(UnsupportedTargetException.ErrorCode.REST_API_TOO_LOW);
      }

      // read the remaining values one by one
      JSONObject l_deviceIdent = l_deviceIdentResponse.getJSONObject("data").getJSONObject("DeviceIdent");
      // Name and Version are taken here as plain strings, unlike the structured version object
      // above, so no conversion is applied. On this path the order number stays null and all
      // capability flags keep their default of false.
      TargetInformation l_deviceInfo = new TargetInformation(l_deviceIdent.getString("Name"),
            l_deviceIdent.getString("Version"));
      // Each of these can come back as an empty string, since request swallows failures, so one
      // unavailable resource does not reject the device.
      l_deviceInfo.setFirmwareVersion(request("/api/FirmwareVersion", "FirmwareVersion", l_config));
      l_deviceInfo.setSerialNumber(request("/api/SerialNumber", "SerialNumber", l_config));
      l_deviceInfo.setLocation(request("/api/LocationName", "LocationName", l_config));
      return l_deviceInfo;
   }

   /**
    * Decodes header.status of a reply. A missing header or a non-integer status becomes an
    * IOException, so callers treat malformed replies like connection errors.
    */
   private Status getStatus(JSONObject response) throws IOException
   {
      try
      {
         return Status.fromCode(response.getJSONObject("header").getInt("status"));
      }
      catch (JSONException e)
      {
         LOG.log(Level.FINEST, "Invalid response.", e);
         throw new IOException("Invalid response received: " + e.getMessage());
      }
   }

   /**
    * Returns empty instead of throwing when the flag is absent or not readable as a boolean,
    * logging the reason at FINE.
    */
   private Optional<Boolean> getCapability(JSONObject capabilities, String name)
   {
      try
      {
         return Optional.of(capabilities.getBoolean(name));
      }
      catch (JSONException e)
      {
         LOG.log(Level.FINE, "Capability " + name + " not found in capabilities: " + e.getMessage());
         return Optional.empty();
      }
   }

   /**
    * Converts the device version to a string representation.
    * 
    * @param obj the version object received from the device
    * @return the version as string
    */
   String convertVersionToString(JSONObject obj)
   {
      String l_version = String.format("%d.%d.%d", obj.getInt("major"), obj.getInt("minor"), obj.getInt("patch"));
      String l_qualifier = obj.getString("qualifier");

      if (!l_qualifier.equalsIgnoreCase("R") && !l_qualifier.equalsIgnoreCase("Release"))
      {
         l_version += "." + String.valueOf(obj.getInt("build"));
         if (l_qualifier.equalsIgnoreCase("B") || l_qualifier.equalsIgnoreCase("Beta"))
         {
            l_version += "B";
         }
         else if (l_qualifier.equalsIgnoreCase("C") || l_qualifier.equalsIgnoreCase("Release Candidate"))
         {
            l_version += "C";
         }
         else if (l_qualifier.equalsIgnoreCase("S") || l_qualifier.equalsIgnoreCase("Special"))
         {
            l_version += "S";
         }
         else
         {
            l_version += "A";
         }
      }
      return l_version;
   }

   /**
    * Fetches one optional string from data.<resourceName>. A non-OK status, a malformed reply or
    * any exception yields an empty string, logged at INFO with the stack trace at FINE.
    */
   private String request(String url, String resourceName, RequestConfig config)
   {
      try
      {
         JSONObject l_response = m_connection.<JSONObject> sendGetRequest(url, config,
               HttpJsonUtils::readResponseToJson);
         if (getStatus(l_response) != Status.OK)
         {
            return "";
         }

         return l_response.getJSONObject("data").getString(resourceName);
      }
      catch (Exception e)
      {
         LOG.log(Level.INFO, "Failed to request " + url);
         LOG.log(Level.FINE, "Failed to request " + url, e);
         return "";
      }
   }
}
