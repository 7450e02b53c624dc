/*
 * Adapts a device's JSON-over-HTTP API to ITarget: each call maps to a request under /api/ on the
 * shared connection. The reply's header.status becomes a Status, and on OK the reply's data object
 * is usually returned. Reads, persist and reset calls send no credentials. Writes, method calls,
 * password changes and parameter-set uploads carry a challenge response header. For writes, method
 * calls and uploads that header comes from a cached challenge, which a confirmed login sets,
 * logout drops, and a denial marks for renewal. Most failures come back as INTERAL_SERVER_ERROR
 * rather than as exceptions.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import static de.galrivio.sopas.et.rest.adapter.internal.target.webserver.EncryptedMessageHelper.createEncryptedMessage;
import static de.galrivio.sopas.et.rest.adapter.internal.target.webserver.EncryptedMessageHelper.createEncryptedMessageWithSalt;
import static java.util.Objects.requireNonNull;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.IBinaryResponse;
import de.galrivio.sopas.et.rest.adapter.api.IJsonResponse;
import de.galrivio.sopas.et.rest.adapter.api.ITarget;
import de.galrivio.sopas.et.rest.adapter.api.ITargetInformation;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.rest.adapter.api.exceptions.UnsupportedTargetException;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.target.webserver.ChallengeResponseService.Challenge;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

class RestAdapter implements ITarget
{

	private final static Logger LOG = Logger.getLogger(RestAdapter.class.getName());
	/**
	 * Device capabilities fixed at creation; savePermanent and both restore calls consult them
	 * before sending anything.
	 */
	private final ITargetInformation m_deviceInfo;
	private final IHttpConnection m_connection;
	private final ChallengeResponseService m_service;

	/**
	 * Challenge shared by writes, method calls and parameter-set uploads; null until first needed
	 * or after logout.
	 */
	private Challenge m_challenge;
	/**
	 * Set by verifyChallenge when the device rejects a challenge, so the next getChallenge renews
	 * rather than reuses it.
	 */
	private boolean m_challengeRenewRequired = false;

	/**
	 * Package-private so a connection, service and info can be injected; each must be non-null or
	 * a NullPointerException with the given message is thrown.
	 */
	RestAdapter(IHttpConnection connection, ChallengeResponseService service, ITargetInformation infoReader)
	{
		m_deviceInfo = requireNonNull(infoReader, "infoReader must not be null");
		m_connection = requireNonNull(connection, "connection must not be null");
		m_service = requireNonNull(service, "service must not be null");
	}

	public static RestAdapter newRestAdapter(InetAddress ipAddress, int port) throws IOException, UnsupportedTargetException
	{
		return newRestAdapter(new HttpSettings(ipAddress, port));
	}

	public static RestAdapter newRestAdapter(HttpSettings settings) throws IOException, UnsupportedTargetException
	{
		return newRestAdapter(new HttpConnection(settings));
	}

	public static RestAdapter newRestAdapter(IHttpConnection connection) throws IOException, UnsupportedTargetException
	{
		// Device information is read through the connection before the adapter is built and never
		// refreshed afterwards.
		ITargetInformation l_deviceInfo = new TargetInfoReader(connection).readDeviceInfo();
		return new RestAdapter(connection, new ChallengeResponseService(connection), l_deviceInfo);
	}

	@Override
	public ITargetInformation getInformation()
	{
		return m_deviceInfo;
	}

	/**
	 * Order matters: a flagged challenge is renewed first, then a missing one is fetched with the
	 * service's no-argument requestChallenge, and the flag is cleared last. Example: after a write
	 * answered INVALID_CHALLENGE, the next write calls renew() once and reuses that result until
	 * it is rejected again.
	 */
	private Challenge getChallenge()
	{
		if (m_challenge != null && m_challengeRenewRequired)
		{
			m_challenge = m_challenge.renew();
		}
		m_challenge = Optional.ofNullable(m_challenge).orElseGet(m_service::requestChallenge);
		m_challengeRenewRequired = false;
		return m_challenge;
	}

	public IJsonResponse readVariable(String variableName)
	{
		Objects.requireNonNull(variableName, "variableName must not be null");

		// Checked before the try block, so a blank name reaches the caller as
		// IllegalArgumentException instead of being mapped to a status.
		if (variableName.trim().isEmpty())
		{
			throw new IllegalArgumentException("VariableName must not be empty.");
		}
		try
		{
			LOG.log(Level.FINEST, new StringBuilder("Received readVariable request for variable: ").append(variableName).toString());
			// Reads send no challenge header; the body is parsed to JSON and getStatus reads the
			// status from its header.
			JSONObject l_response = m_connection.sendGetRequest(new StringBuilder("/api/").append(variableName).toString(), HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			if (l_status == Status.OK)
			{
				return new JsonResponse(l_status, l_response.getJSONObject("data"));
			}
			// Non-OK replies carry no data. On OK, a reply without a data object throws inside the
			// try and ends as INTERAL_SERVER_ERROR.
			return new JsonResponse(l_status);

		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to send http-get request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-get request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	public IJsonResponse readVariable(String variableName, int timeout, TimeUnit timeUnit)
	{
		Objects.requireNonNull(variableName, "variableName must not be null");

		if (variableName.trim().isEmpty())
		{
			throw new IllegalArgumentException("VariableName must not be empty.");
		}
		try
		{
			LOG.log(Level.FINEST, new StringBuilder("Received readVariable request for variable: ").append(variableName).toString());
			// One millisecond value bounds the pool lease, the connect and the socket read. For
			// example, 5 SECONDS gives 5000 for all three. The long is narrowed to int, so the
			// timeout has to fit in an int.
			int l_timeout = (int) timeUnit.toMillis(timeout);
			RequestConfig l_requestConfig = RequestConfig.custom().setConnectionRequestTimeout(l_timeout).setConnectTimeout(l_timeout).setSocketTimeout(l_timeout).build();
			JSONObject l_response = m_connection.sendGetRequest(new StringBuilder("/api/").append(variableName).toString(), l_requestConfig, HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			if (l_status == Status.OK)
			{
				return new JsonResponse(l_status, l_response.getJSONObject("data"));
			}
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to send http-get request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-get request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	public IJsonResponse writeVariable(String name, JSONObject data)
	{
		LOG.log(Level.FINEST, new StringBuilder("Received writeVariable request for variable: ").append(name).toString());
		try
		{
			JSONObject l_request = new JSONObject();
			// The header is the cached challenge's response computed from the POST method name and
			// the variable name.
			l_request.put("header", getChallenge().createResponse(HttpPost.METHOD_NAME, name));
			l_request.put("data", data);
			HttpPost l_post = new HttpPost();
			l_post.setHeader("Content-type", "application/json");
			l_post.setEntity(new StringEntity(l_request.toString()));
			JSONObject l_response = m_connection.sendRequest(new StringBuilder("/api/").append(name).toString(), l_post, HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			// A rejected challenge is only flagged for renewal; the failing status is still
			// returned and the request is not retried.
			verifyChallenge(l_status);
			if (l_status == Status.OK)
			{
				// On OK the caller gets back the data it sent, not data from the reply.
				return new JsonResponse(l_status, data);
			}
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, new StringBuilder("Failed to send http-post request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-post request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	public IJsonResponse invokeMethod(String methodName)
	{
		return invokeMethod(methodName, null);
	}

	public IJsonResponse invokeMethod(String methodName, JSONObject data)
	{
		LOG.log(Level.FINEST, new StringBuilder("Received invokeMethod request for method: ").append(methodName).toString());
		try
		{
			JSONObject l_request = new JSONObject();
			l_request.put("header", getChallenge().createResponse(HttpPost.METHOD_NAME, methodName));
			// Without data the request holds only the header, as used by the no-argument overload.
			if (data != null)
			{
				l_request.put("data", data);
			}
			HttpPost l_post = new HttpPost();
			l_post.setHeader("Content-type", "application/json");
			l_post.setEntity(new StringEntity(l_request.toString()));
			JSONObject l_response = m_connection.sendRequest(new StringBuilder("/api/").append(methodName).toString(), l_post, HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			verifyChallenge(l_status);
			if (l_status == Status.OK)
			{
				return new JsonResponse(l_status, l_response.getJSONObject("data"));
			}
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to send http-post request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-post request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	/**
	 * @see de.galrivio.sopas.et.rest.adapter.api.ITarget#login(de.galrivio.sopas.et.rest.adapter.api.UserLevel, java.lang.String)
	 */
	@Override
	public Status login(UserLevel level, String password)
	{
		requireNonNull(level, "userLevel must not be null");
		LOG.log(Level.FINEST, new StringBuilder("Received login request for userlevel: ").append(level).toString());

		try
		{
			// A null password is sent as an empty byte array rather than rejected.
			byte[] l_password = password != null ? password.getBytes(StandardCharsets.UTF_8) : new byte[]{};

			// Login uses its own challenge derived from level and password; the cached one stays
			// untouched until the device confirms the credentials.
			Challenge l_challenge = m_service.requestChallenge(level, l_password);
			JSONObject l_data = new JSONObject();
			l_data.put("header", l_challenge.createResponse(HttpPost.METHOD_NAME, "checkCredentials"));
			HttpPost l_post = new HttpPost();
			l_post.setHeader("Content-type", "application/json");
			l_post.setEntity(new StringEntity(l_data.toString()));
			JSONObject l_checkCredentialsResponse = m_connection.sendRequest("/api/checkCredentials", l_post, HttpJsonUtils::readResponseToJson);

			Status l_status = getStatus(l_checkCredentialsResponse);
			verifyChallenge(l_status);

			// Only a confirmed login replaces the cached challenge, so later writes and method
			// calls authenticate at this level. A rejected login keeps the previous challenge.
			if (Status.OK.equals(l_status))
			{
				m_challenge = l_challenge;
				m_challengeRenewRequired = false;
			}
			return l_status;
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to login to device: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Login failed.", e);
			return Status.INTERAL_SERVER_ERROR;
		}
	}

	@Override
	public Status logout()
	{
		// Forgets the cached challenge locally only; no request reaches the device, and the next
		// authenticated call fetches a fresh challenge.
		m_challenge = null;
		return Status.OK;
	}

	@Override
	public IJsonResponse changePassword(UserLevel currentUserlevel, String currentUserlevelPassword, UserLevel userlevel, String oldPassword, String newPassword)
	{
		LOG.log(Level.FINEST, new StringBuilder("Received changePassword request for userlevel: ").append(userlevel).toString());
		try
		{
			JSONObject l_request = new JSONObject();

			// A null password throws NullPointerException here, which the catch turns into
			// INTERAL_SERVER_ERROR. The cached challenge is never replaced by this method.
			Challenge l_challenge = m_service.requestChallenge(currentUserlevel, currentUserlevelPassword.getBytes(StandardCharsets.UTF_8));

			// For version 0 the first challenge is discarded and a new one is requested for the
			// target level with its old password, so the header authenticates as that level.
			if (ChallengeResponseVersion.VERSION_0.equals(l_challenge.getChallengeResponseVersion()))
			{
				l_challenge = m_service.requestChallenge(userlevel, oldPassword.getBytes(StandardCharsets.UTF_8));
			}

			l_request.put("header", l_challenge.createResponse(HttpPost.METHOD_NAME, "changePassword"));

			JSONObject l_data = new JSONObject();

			// Version 0 encrypts the target level ordinal with the old and new password. Version 1
			// uses the challenge's salt and the current level's password instead of the old one.
			// Any other version sends no encryptedMessage.
			if (ChallengeResponseVersion.VERSION_0.equals(l_challenge.getChallengeResponseVersion()))
			{
				short[] l_encryptedMessage = createEncryptedMessage(userlevel.getOrdinal(), oldPassword, newPassword);
				l_data.put("encryptedMessage", l_encryptedMessage);
			}
			else if (ChallengeResponseVersion.VERSION_1.equals(l_challenge.getChallengeResponseVersion()))
			{
				short[] l_encryptedMessageWithSalt = createEncryptedMessageWithSalt(DAUserLevel.fromInteger(currentUserlevel.getOrdinal()), DAUserLevel.fromInteger(userlevel.getOrdinal()), EncryptedMessageHelper.convertByteToShort(l_challenge.getSalt()), currentUserlevelPassword.getBytes("UTF-8"), newPassword.getBytes("UTF-8"));
				l_data.put("encryptedMessage", l_encryptedMessageWithSalt);
			}

			// The target level ordinal is sent in every case, alongside any encrypted message.
			l_data.put("userLevel", userlevel.getOrdinal());
			l_request.put("data", l_data);
			HttpPost l_post = new HttpPost();
			l_post.setHeader("Content-type", "application/json");
			l_post.setEntity(new StringEntity(l_request.toString()));
			JSONObject l_response = m_connection.sendRequest("/api/changePassword", l_post, HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			verifyChallenge(l_status);
			if (l_status == Status.OK)
			{
				return new JsonResponse(l_status, l_response.getJSONObject("data"));
			}
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, new StringBuilder("Failed to send http-post request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-post request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	@Override
	public Status savePermanent()
	{
		// Unsupported targets get an UnsupportedOperationException rather than a status.
		if (m_deviceInfo.supportsConfigurationPersistence())
		{
			try
			{
				// The persist request carries no body and no challenge header.
				HttpPost l_post = new HttpPost();
				l_post.setHeader("Content-type", "application/json");
				JSONObject l_response = m_connection.sendRequest("/api/persistParameters", l_post, HttpJsonUtils::readResponseToJson);
				return getStatus(l_response);
			}
			catch (IOException e)
			{
				// Only IOException is turned into a status here; unchecked exceptions reach the
				// caller.
				LOG.log(Level.SEVERE, new StringBuilder("Failed to execute save permanent: ").append(e.getMessage()).toString());
				LOG.log(Level.FINE, "Save permanent failed!", e);
				return Status.INTERAL_SERVER_ERROR;
			}
		}
		else
		{
			throw new UnsupportedOperationException("Target does not support save permanent!");
		}
	}

	@Override
	public IJsonResponse restoreApplicationDefaults()
	{
		if (m_deviceInfo.supportsApplicationReset())
		{
			try
			{
				// Sent as an empty POST with neither challenge header nor content type.
				JSONObject l_response = m_connection.sendRequest("/api/restoreApplicationDefaults", new HttpPost(), HttpJsonUtils::readResponseToJson);
				Status l_status = getStatus(l_response);
				if (l_status == Status.OK)
				{
					return new JsonResponse(l_status, l_response.getJSONObject("data"));
				}
				return new JsonResponse(l_status);
			}
			catch (IOException e)
			{
				LOG.log(Level.SEVERE, new StringBuilder("Failed to restore application defaults: ").append(e.getMessage()).toString());
				LOG.log(Level.FINE, "Restoring application defaults failed!", e);
				return new JsonResponse(Status.INTERAL_SERVER_ERROR);
			}
		}
		else
		{
			throw new UnsupportedOperationException("Target does not support restore factory defaults!");
		}
	}

	@Override
	public IJsonResponse restoreFactoryDefaults()
	{
		if (m_deviceInfo.supportsFactoryReset())
		{
			try
			{
				JSONObject l_response = m_connection.sendRequest("/api/restoreFactoryDefaults", new HttpPost(), HttpJsonUtils::readResponseToJson);
				Status l_status = getStatus(l_response);
				if (l_status == Status.OK)
				{
					return new JsonResponse(l_status, l_response.getJSONObject("data"));
				}
				return new JsonResponse(l_status);
			}
			catch (IOException e)
			{
				LOG.log(Level.SEVERE, new StringBuilder("Failed to restore factory defaults: ").append(e.getMessage()).toString());
				LOG.log(Level.FINE, "Restoring factory defaults failed!", e);
				return new JsonResponse(Status.INTERAL_SERVER_ERROR);
			}
		}
		else
		{
			throw new UnsupportedOperationException("Target does not support restore factory defaults!");
		}
	}

	/**
	 * Maps a reply {"header":{"status":n}} to Status.fromCode(n). A null reply, a missing header
	 * or a non-integer status all yield INVALID.
	 */
	private Status getStatus(JSONObject status)
	{
		if (status != null)
		{
			try
			{
				JSONObject l_header = status.getJSONObject("header");
				return Status.fromCode(l_header.getInt("status"));
			}
			catch (JSONException e)
			{
				return Status.INVALID;
			}
		}
		return Status.INVALID;
	}

	private void verifyChallenge(Status status)
	{
		// Only these two statuses mark the challenge as stale; other failures leave it in use.
		if (status == Status.ACCESS_DENIED || status == Status.INVALID_CHALLENGE)
		{
			m_challengeRenewRequired = true;
		}
	}

	@Override
	public IJsonResponse restoreParameterset(byte[] parameterset)
	{
		LOG.log(Level.FINEST, "Received restoreParameterSet request.");
		try
		{
			// Multipart body with two parts. One is a JSON text part holding the challenge
			// response for "parameterSet". The other is a binary part with the raw set, a custom
			// content type and an empty file name.
			HttpEntity l_multipartEntity = MultipartEntityBuilder.create()
			        .addTextBody("header", getChallenge().createResponse(HttpPost.METHOD_NAME, "parameterSet")
			                .toString(), ContentType.APPLICATION_JSON)
			        .addBinaryBody("data", parameterset, ContentType.create("sopas/spb"), "")
			        .build();
			JSONObject l_response = m_connection.sendPostRequest("/api/parameterSet", l_multipartEntity, HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			verifyChallenge(l_status);
			// Only the status is returned; any data in the reply is dropped.
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, new StringBuilder("Failed to send http-post request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-post request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	@Override
	public IBinaryResponse backupParameterset(String name)
	{
		try
		{
			LOG.log(Level.FINEST, new StringBuilder("Received backupParameterset request for parameterset: ").append(name).toString());
			// No status header is parsed for this call: a non-null body yields OK, a null one
			// INVALID_DATA.
			byte[] l_parametersetdata = m_connection.sendGetRequest(new StringBuilder("/api/parameterSet/").append(name).toString(), HttpJsonUtils::readResponseToByteArray);

			if (l_parametersetdata != null)
			{
				return new BinaryResponse(Status.OK, l_parametersetdata);
			}
			return new BinaryResponse(Status.INVALID_DATA);
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to send http-get request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-get request!", e);
			return new BinaryResponse(Status.INTERAL_SERVER_ERROR);
		}
	}

	@Override
	public IJsonResponse listParametersets()
	{
		try
		{
			LOG.log(Level.FINEST, "Received listParametersets request.");
			// Listing needs no challenge; on OK the reply's data object is returned.
			JSONObject l_response = m_connection.sendGetRequest("/api/parameterSet", HttpJsonUtils::readResponseToJson);
			Status l_status = getStatus(l_response);
			if (l_status == Status.OK)
			{
				return new JsonResponse(l_status, l_response.getJSONObject("data"));
			}
			return new JsonResponse(l_status);
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Failed to send http-get request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, "Failed to send http-get request!", e);
			return new JsonResponse(Status.INTERAL_SERVER_ERROR);
		}
	}
}
