package de.galrivio.sopas.etlogic.cloud.consent;

/**
 * Class holding all indicators for the consent result of {@link ConsentManagementServiceWrapper#ensureDigitalTwinConsentApproved(de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler, ICloudConsentCallback, de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport)}
 *
 */
public class ConsentResult
{
	/** The users id */
	private final String m_userId;
	
	/** The service id */
	private final String m_serviceId;
	
	/** describes if the consent management for a certain user and service (id) was successful */
	private final boolean m_isApproved;
	
	
	/**
	 * Constructor
	 * @param userId
	 * 		the users id which consent was requested for.
	 * @param serviceId
	 * 		the service id which consent was requested for.
	 * @param isApproved
	 * 		indicates if the consent was approved or not.
	 */
	public ConsentResult(final String userId, final String serviceId, final boolean isApproved)
	{
		// Holds only plain values set once here. An unapproved result does not distinguish denial,
		// failed calls or being logged out.
		m_userId = userId;
		m_serviceId = serviceId;
		m_isApproved = isApproved;
	}


	/**
	 * @return the m_userId
	 */
	public String getUserId()
	{
		return m_userId;
	}


	/**
	 * @return the m_serviceId
	 */
	public String getServiceId()
	{
		return m_serviceId;
	}


	/**
	 * @return the m_isApproved
	 */
	public boolean isApproved()
	{
		return m_isApproved;
	}
	


}
