package de.galrivio.sopas.etlogic.cloud.consent;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentManagement;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *
 * Wrapper class for the consent management service.
 * To avoid to many calls to the consent management for the same user and service this wrapper
 * caches approved consents for a limited time.
 *
 */
public class ConsentManagementServiceWrapper
{
	
	/**
	 * Class holding the key that is used to identify consentInfo requests.
	 *
	 */
	private class ConsentInfoKey
	{
		/** Timeout for caching the consent for a certain user and service */
		private static final int KEY_TIMEOUT_IN_MINUTES = 60;
		
		/** Users cloud id  */
		private final String m_userId;
		/** ID of the service for which the consent info is stored */
		private final String m_serviceId;
		
		/** Timestamp when the consent object was persisted to this wrapper. */
		private final long m_createdTime;
		
		/**
		 * Create key used for caching the consent information.
		 * @param userId
		 * 		the user id for which consent was given.
		 * @param serviceId
		 * 		the service id for which consent was given.
		 */
		public ConsentInfoKey(final String userId, final String serviceId)
		{
			// The creation time is taken here, so each request builds a new key with a fresh
			// timestamp.
			m_userId = userId;
			m_serviceId = serviceId;
			m_createdTime = System.currentTimeMillis();
		}
		
		/**
		 * Equality ignores m_createdTime. A fresh key therefore equals a stored, possibly expired
		 * key for the same user and service.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o == this)
			{
				return true;
			}
			
			if (!(o instanceof ConsentInfoKey))
			{
				return false;
			}
			
			ConsentInfoKey l_key = (ConsentInfoKey)o;
			
			if (Objects.equals(m_userId, l_key.m_userId) && Objects.equals(m_serviceId, l_key.m_serviceId))
				return true;
			else
				return false;
			
		}
		
		@Override
		public int hashCode()
		{
			// Hashes the same fields as equals, so lookups in the HashSet ignore the timestamp.
			return Objects.hash(m_userId, m_serviceId);
		}
		
		
		/**
		 * @return the ID of the user for which the consent information was stored.
		 */
		public String getUserId()
		{
			return m_userId;
		}
		
		
		/**
		 * @return the ID of the service for which the consent information was stored.
		 */
		public String getServiceId()
		{
			return m_serviceId;
		}
		
		
		/**
		 * Check if the key is still valid in terms of consent validity.
		 * If the KEY_TIMEOUT passed since the creation of the key it becomes invalid.
		 * @return
		 * 		true if the key is still valid or not.
		 */
		private boolean isValid()
		{
			// If the created time was before the given key timeout in minutes the key is not valid anymore.
			long l_tenMinutesAgo = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(KEY_TIMEOUT_IN_MINUTES);
			// The cutoff is KEY_TIMEOUT_IN_MINUTES (60) before now. A key created 59 minutes ago
			// is valid; one created 61 minutes ago is not.
			if (m_createdTime < l_tenMinutesAgo)
				return false;
			
			return true;
		}
		
	}
	
	/** The service to store cloud user information. */
	private final ICloudUserService m_cloudUserService;
	
	/** The service to store cloud service consent information. */
	private final IConsentManagement m_consentManagementService;
	
	/** Set of user id, service id tuples for which a consent was confirmed. */
	private final Set<ConsentInfoKey> m_consentInfo;
	
	/** Holding the service id for which this instance checks for consent. */
	private final String m_serviceId;
	
	/**
	 * Constructor
	 * @param serviceId
	 * 		the service id for which this instance checks for consent.
	 */
	public ConsentManagementServiceWrapper(final String serviceId)
	{
		// The services are resolved from AppContext beans named "CloudUserService" and
		// "ConsentManagementService".
		this((ICloudUserService) AppContext.getBean("CloudUserService"), (IConsentManagement) AppContext.getBean("ConsentManagementService"), serviceId);
	}
	
	
	/**
	 * Constructor
	 * @param cloudUserService
	 * 		the cloudUserService from which the userid is resolved to avoid consent requests
	 * @param consentManagementService
	 * 		the service to request consent from.
	 * @param serviceId
	 * 		the service id for which this instance checks for consent.
	 */
	public ConsentManagementServiceWrapper(final ICloudUserService cloudUserService, final IConsentManagement consentManagementService, final String serviceId)
	{
		m_cloudUserService = cloudUserService;
		m_consentManagementService = consentManagementService;
		m_serviceId = serviceId;
		// Each wrapper instance has its own cache, so approvals are not shared between instances.
		m_consentInfo = new HashSet<>();
	}
	
	
	
	/**
	 * Method that initiates the refresh of the digital twin cloud consent for the given service.
	 * @param msgBoxHandler
	 * 		the messagebox handler to be used if consent is not given.
	 * @param consentCallback
	 * 		the application specific consent information feedback for the call.
	 * @param progressInterceptor
	 * 		the interceptor for the progress of the cloud calls.
	 * @return indicates if the Digital Twin cloud consent was accepted by the user.
	 * @throws Exception
	 *             if anything breaks while performing the cloud calls
	 */
	public ConsentResult ensureDigitalTwinConsentApproved(final IMessageBoxHandler msgBoxHandler, final ICloudConsentCallback consentCallback, final ITaskProgressSupport progressInterceptor) throws Exception
	{
		// getUser() must return a user here, even before the task checks the login state.
		ConsentInfoKey l_key = new ConsentInfoKey(m_cloudUserService.getUser().getId(), m_serviceId);
		
		
		// Directly return the result, if existing and marked valid.
		Optional<ConsentInfoKey> l_info = m_consentInfo.stream().filter(k -> k.equals(l_key) && k.isValid()).findFirst();
		// A cached and still valid approval returns approved without contacting the consent
		// service.
		if(l_info.isPresent())
			return new ConsentResult(l_info.get().getUserId(), l_info.get().getServiceId(), true);
		// No valid consentInfo was found, so a possibly outdated element has to be removed.
		m_consentInfo.remove(l_key);
		
		
		// If none or an outdated consent info was found for user and service, recreate/update it with the consent documents.
		DigitalTwinConsentTask l_consentTask = new DigitalTwinConsentTask(m_cloudUserService, m_consentManagementService, msgBoxHandler, consentCallback, m_serviceId);
		// Runs on the calling thread and may block while consent dialogs are answered.
		ConsentResult l_consentResult = l_consentTask.execute(progressInterceptor);
		
		
		// Only approvals are cached, so denials and failed calls are asked again next time. The
		// stored key's timestamp is from before the task ran, so the 60 minutes start then.
		if(l_consentResult.isApproved())
			m_consentInfo.add(l_key);
		
		return l_consentResult;
	}
	
}
