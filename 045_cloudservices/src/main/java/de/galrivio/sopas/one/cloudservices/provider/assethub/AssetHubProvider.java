/*
 * Implements the asset hub operations over a Retrofit REST interface with synchronous calls. Most
 * operations pass processApiCall a supplier of the call, a supplier of a fallback value and three
 * messages. It returns the body on success and the fallback for 404 and non-success codes below
 * 400, and throws CloudException for other codes of 400 or above and for I/O failures. The URL
 * constructors install ErrorHandler, which throws HttpException for JSON error bodies, and
 * TokenInterceptor; processApiCall routes such HttpExceptions the same way as unsuccessful
 * responses. deleteAsset and isReachable handle their responses themselves.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetType;
import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;
import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationTokenProvider;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;
import de.galrivio.sopas.one.cloudservices.http.ErrorHandler;
import de.galrivio.sopas.et.httpclient.factory.HttpClientFactory;
import de.galrivio.sopas.one.cloudservices.http.interceptor.TokenInterceptor;
import de.galrivio.sopas.one.cloudservices.provider.CloudExceptionFactory;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.Asset;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.AssetType;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.DeviceExists;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.SearchResult;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.Trees;
import de.galrivio.sopas.one.cloudservices.provider.assethub.rest.CreateAssetOptions;
import de.galrivio.sopas.one.cloudservices.provider.assethub.rest.IAssetHubRestApi;
import de.galrivio.sopas.one.cloudservices.provider.assethub.rest.SearchParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * This is a rest client which provides access to the AssetHub.
 * It uses Retrofit to define the rest interface.
 * For each request the authorization token is added via a {@link TokenInterceptor}.
 *
 */
public class AssetHubProvider implements IAssetHub {
	private static final Logger LOG = Logger.getLogger(AssetHubProvider.class.getName());

	/**
	 * Sent as the source type of every asset this class creates.
	 */
	private static final String SOURCE_TYPE = "sopasEt";
	private final IAssetHubRestApi m_assetHubRestApi;

	/**
	 * Set only by the URL constructor and read only for a log message in isReachable; it stays
	 * null when the REST API is passed in directly.
	 */
	private String m_baseUrl;
	
	/**
	 * Creates a new {@link AssetHubProvider} using the given baseUrl, authorization token provider and creating a new default {@link OkHttpClient}.
	 * @param baseUrl The base url to the Asset Hub instance.
	 * @param tokenProvider The {@link IAuthorizationTokenProvider} providing an authorization token to add to every http request.
	 */
	public AssetHubProvider(String baseUrl, IAuthorizationTokenProvider tokenProvider) {
		this(baseUrl, tokenProvider, new HttpClientFactory().createInstance());
	}

	/**
	 * Creates a new {@link AssetHubProvider} using the given baseUrl, authorization token provider and {@link OkHttpClient} to execute the http requests to the Asset Hub.
	 * @param baseUrl The base url to the Asset Hub instance.
	 * @param tokenProvider The {@link IAuthorizationTokenProvider} providing an authorization token to add to every http request.
	 * @param httpClient The {@link OkHttpClient} instance which will be used to execute the api calls to the Asset Hub.
	 */
	public AssetHubProvider(String baseUrl, IAuthorizationTokenProvider tokenProvider, OkHttpClient httpClient) {
		// The client is copied with newBuilder and extended. OkHttp runs interceptors in the order
		// they were added, so ErrorHandler wraps TokenInterceptor and inspects responses to
		// requests that already carry the token header.
		this(new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(httpClient.newBuilder()
						.addInterceptor(new ErrorHandler())
						.addInterceptor(new TokenInterceptor(tokenProvider))
						.build()
				)
				.addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()))
				.build().create(IAssetHubRestApi.class));
		// Assigned after delegation because the chained constructor only sets the REST API.
		m_baseUrl = baseUrl;
	}

	/**
	 * Creates a new {@link AssetHubProvider} using the given IAssetHubRestApi.
	 * @param assetHubRestApi The given IAssetHubRestApi which will be used when contacting the Asset Hub.
	 */
	public AssetHubProvider(IAssetHubRestApi assetHubRestApi) {
		// All other constructors end here; a null API fails at construction instead of on the
		// first call.
		m_assetHubRestApi = Objects.requireNonNull(assetHubRestApi, "assetHubRestApi must not be null.");
	}

	@Override
	public IAsset getAsset(String uuid) throws CloudException {
		LOG.log(Level.FINEST, "Requesting asset for UUID: " + uuid);
		// On a 404 the caller receives a freshly constructed Asset, not null.
		Supplier<Asset> l_defaultValue = Asset::new;
		// Wrapping call creation in a supplier lets processApiCall's try block cover it as well.
		Supplier<Call<Asset>> l_apiCall = () -> m_assetHubRestApi.getAsset(uuid);
		String l_errorMsg = "Failed to request asset for uuid " + uuid;
		String l_internalServerError = "Failed to get asset for uuid " + uuid;
		String l_clientError = "No asset found for uuid " + uuid;
		Asset l_asset = processApiCall(l_apiCall, l_defaultValue, l_errorMsg, l_internalServerError, l_clientError);
		return l_asset;
	}

	@Override
	public List<ITree> getAvailableTrees() throws CloudException {
		LOG.log(Level.FINEST, "Requesting trees");
		Supplier<Trees> l_defaultValue = Trees::new;
		Supplier<Call<Trees>> l_apiCall = m_assetHubRestApi::getAvailableTrees;
		String l_errorMsg = "Failed to request available trees";
		String l_internalServerError = "Failed to get available trees";
		String l_clientError = "No trees found";
		Trees l_trees = processApiCall(l_apiCall, l_defaultValue, l_errorMsg, l_internalServerError, l_clientError);
		return l_trees.getAll();
	}

	@Override
	public List<IAsset> getChildren(String uuid) throws CloudException {
		LOG.log(Level.FINEST, "Getting Children of " + uuid);
		// An empty list is the fallback when no children are found.
		Supplier<List<Asset>> l_defaultValue = () -> new ArrayList<>();
		Supplier<Call<List<Asset>>> l_apiCall = () -> m_assetHubRestApi.getChildren(uuid);
		String l_errorMsg = "Failed to request children of " + uuid;
		String l_internalServerError = "Failed to get children of " + uuid;
		String l_clientError = "No children found for " + uuid;
		List<Asset> l_children = processApiCall(l_apiCall, l_defaultValue, l_errorMsg, l_internalServerError, l_clientError);
		return typecastList(l_children);
	}

	@Override
	public List<IAsset> getChildren(IAsset asset) throws CloudException {
		return this.getChildren(asset.getUuid().toString());
	}

	@Override
	public List<IAsset> getChildren(ITree tree) throws CloudException {
		// Children already held by the tree are returned as they are. Only an empty list triggers
		// a server request by the tree's UUID, so a tree whose children were never loaded and a
		// tree that truly has none both cost one call.
		List<IAsset> l_children = tree.getChildren();
		if (l_children.isEmpty()) {
			l_children = getChildren(tree.getUuid().toString());
		}
		return l_children;
	}

	@Override
	public boolean deviceExists(int partNumber, int serialNumber) throws CloudException {
		LOG.log(Level.FINEST, String.format("checking if device exist for partnumber %s and serialnumber %s", partNumber, serialNumber));
		Supplier<DeviceExists> l_defaultValue = () -> new DeviceExists();
		// The REST method receives the serial number first and the part number second.
		Supplier<Call<DeviceExists>> l_apiCall = () -> m_assetHubRestApi.exists(serialNumber, partNumber);
		String l_errorMsg = "Failed to check if device exitsts";
		String l_internalServerError = "Failed to check if the given device exists";
		String l_clientError = String.format("No device found for partnumber %s and serialnumber %s", partNumber, serialNumber);
		DeviceExists l_deviceExists = processApiCall(l_apiCall, l_defaultValue, l_errorMsg, l_internalServerError, l_clientError);
		return l_deviceExists.exists();
	}

	@Override
	public List<IAsset> search(String query, String partNumber, String serialNumber, UUID uuid, String[] types)
			throws CloudException {
		LOG.log(Level.FINEST, "Searching for devices");

		List<AssetType> l_types = new ArrayList<>();

		// Each type string is converted through AssetType.fromValue; the array itself must not be
		// null.
		for (String t : types)
			l_types.add(AssetType.fromValue(t));

		SearchParameters.SearchParametersBuilder l_paramsBuilder = new SearchParameters.SearchParametersBuilder()
				.setPartNumber(partNumber)
				.setSerialNumber(serialNumber)
				.setQuery(query)
				.setTypes(l_types);
		
		// Only the UUID is conditional; the other parameters are set even when null.
		if (uuid != null) {
			l_paramsBuilder.setUuid(uuid);
		}
		
		SearchParameters l_params = l_paramsBuilder.build();
		// Serialized before the call, so a JSON failure surfaces as IllegalArgumentException, not
		// CloudException.
		RequestBody l_body = createBodyFromObject(l_params);

		Supplier<SearchResult> l_defaultResult = SearchResult::new;
		Supplier<Call<SearchResult>> l_apiCall = () -> m_assetHubRestApi.search(l_body);
		String l_errorMsg = "Failed to search for devices";
		String l_internalServerError = "Failed to search for devices";
		String l_clientError = "Failed to search for devices using the given parameters";
		SearchResult l_searchResult = processApiCall(l_apiCall, l_defaultResult, l_errorMsg, l_internalServerError, l_clientError);

		return typecastList(l_searchResult.getResult());
	}

	@Override
	public IAsset createAsset(IAsset parent, IAssetType type, String name, String productName, String vendor,
			String typeId, String instanceId, String firmwareVersion, Date commissioned) throws CloudException {
		LOG.log(Level.FINEST, "Creating Asset");
		// Type and name are checked before anything is built, and an empty name is rejected too;
		// every other field may be null.
		Objects.requireNonNull(type, "Type cannot be null");
		Objects.requireNonNull(name, "Name cannot be null");
		if (name.isEmpty())
			throw new IllegalArgumentException("Name cannot be empty");
		
		CreateAssetOptions.CreateAssetOptionsBuilder l_builder = new CreateAssetOptions.CreateAssetOptionsBuilder(name, type)
				.setFirmwareVersion(firmwareVersion)
				.setInstanceId(instanceId)
				.setSourceType(SOURCE_TYPE)
				.setTypeId(typeId)
				.setProductName(productName)
				.setDeploymentDate(commissioned)
				.setVendor(vendor);
		
		// Without a parent, no parent UUID is put into the options.
		if (parent != null) {
			l_builder.setParent(parent.getUuid());
		}
		
		CreateAssetOptions l_options = l_builder.build();
		
		RequestBody l_body = createBodyFromObject(l_options);
		Supplier<Asset> l_defaultResult = Asset::new;
		Supplier<Call<Asset>> l_apiCall = () -> m_assetHubRestApi.createAsset(l_body);
		String l_errorMsg = "Failed to create Asset";
		String l_internalServerError = "Failed to create Asset";
		String l_clientError = "Failed to create Asset with given options";
		// The created Asset is returned as IAsset; on a 404 it is the empty fallback instance.
		return processApiCall(l_apiCall, l_defaultResult, l_errorMsg, l_internalServerError, l_clientError);
	}

	@Override
	public void deleteAsset(IAsset asset) throws CloudException {
		LOG.log(Level.FINEST, "Deleting asset: " + asset.getUuid().toString());
		Objects.requireNonNull(asset);
		
		try {
			// This call bypasses processApiCall: any unsuccessful status, including 404, becomes a
			// CloudException. An HttpException raised by ErrorHandler for a JSON error body is not
			// caught here and reaches the caller.
			Call<Void> l_call = m_assetHubRestApi.delete(asset.getUuid().toString());
			Response<Void> l_response = l_call.execute();
			// Status 401 yields a CloudAccessException; other codes yield a general
			// CloudException.
			if (!l_response.isSuccessful())
				throw CloudExceptionFactory.fromHttpStatusCode("Failed to delete asset", l_response.code());
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Failed to access AssetHub: " + e.getMessage());
			LOG.log(Level.FINER, "Failed to access AssetHub", e);
			throw CloudExceptionFactory.fromThrowable(e);
		}
	}

	@Override
	public IAsset createAsset(IAssetType type, String name, String productName, String vendor,
			String typeId, String instanceId, String firmwareVersion, Date commissioned) throws CloudException {
		// A null parent makes createAsset omit the parent UUID.
		return createAsset(null, type, name, productName, vendor, typeId, instanceId, firmwareVersion, commissioned);
	}

	@Override
	public IAsset createChild(IAsset parent, IAssetType type, String name, String productName, String vendor, String typeId, String instanceId, String firmwareVersion, Date commissioned) throws CloudException {
		// Unlike createAsset, a parent is mandatory here.
		Objects.requireNonNull(parent, "Parent cannot be null");
		return createAsset(parent, type, name, productName, vendor, typeId, instanceId, firmwareVersion, commissioned);
	}

	@Override
	public boolean isReachable() {
		try {
			// Any completed response counts, whatever its status; only an IOException means
			// unreachable.
			m_assetHubRestApi.checkConnectivity().execute();
		} catch(HttpException e) {
			// an HTTP error response still means the server was reached
			return true;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "AssetHub is not reachable: " + e.getMessage());
			LOG.log(Level.FINE, "AssetHub is not reachable under " + m_baseUrl, e);
			return false;
		}
		return true;
	}

	private <T> RequestBody createBodyFromObject(T obj) {
		try {
			// A new ObjectMapper serializes each body; OkHttp encodes the string as UTF-8 since
			// the media type names no charset.
			return RequestBody.create(MediaType.parse("application/json"), new ObjectMapper().writeValueAsString(obj));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Could not create valid JSON from given Object", e);
		}
	}

	private <T> T processApiCall(Supplier<Call<T>> apiCall, Supplier<T> defaultResult, String errorMsg, String internalServerError, String clientError) throws CloudException {
		try {
			Call<T> l_call = apiCall.get();
			// Blocks until the response arrives; with the URL constructors, ErrorHandler may throw
			// HttpException out of it.
			Response<T> l_response = l_call.execute();
			if (l_response.isSuccessful()) {
				// The converted body is returned as is and may be null, for example for a 204
				// response.
				return l_response.body();
			} else {
				int l_code = l_response.code();
				// Unsuccessful responses that ErrorHandler let through, such as non-JSON bodies or
				// status 420, arrive here.
				return processNon200StatusCode(l_code, defaultResult, clientError, internalServerError);
			}
		} catch (IOException e) {
			LOG.log(Level.SEVERE, errorMsg + ": " + e.getMessage());
			LOG.log(Level.FINER, errorMsg, e);
			throw CloudExceptionFactory.fromThrowable(e);
		} catch (HttpException e) {
			// JSON error responses thrown by ErrorHandler end up here and get the same status
			// handling.
			int l_code = e.code();
			return processNon200StatusCode(l_code, defaultResult, clientError, internalServerError);
		}
	}
	
	private <T> T processNon200StatusCode(int code, Supplier<T> defaultResult, String clientErr, String internalServerErr) throws CloudException {
		// Example: 500 throws a CloudException whose message is the internal-server text plus the
		// translated status, and 401 throws CloudAccessException. A 404, or a 3xx code such as
		// 304, logs the client message and returns the fallback.
		if (code != 404 && code >= 400) {
			LOG.log(Level.WARNING, internalServerErr + " (Code: " + code + ")");
			throw CloudExceptionFactory.fromHttpStatusCode(internalServerErr, code);
		}
		LOG.log(Level.FINE, clientErr + " (Code: " + code + ")");
		return defaultResult.get();
	}
	
	/**
	 * Casts each element unchecked into a new list. Generics are erased, so no type is checked
	 * here, and a wrong element type only fails where the caller uses it. A null source throws
	 * NullPointerException.
	 */
	private <T, D> List<T> typecastList(List<D> source) {
		if(source.isEmpty()) 
			return new ArrayList<>();
		else
			return source.stream().map(e -> (T)e).collect(Collectors.toList());
	}
}
