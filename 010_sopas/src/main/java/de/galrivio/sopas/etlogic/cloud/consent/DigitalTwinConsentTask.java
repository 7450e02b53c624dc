package de.galrivio.sopas.etlogic.cloud.consent;

import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.cloudservices.api.ICloudResponse;
import de.galrivio.sopas.one.cloudservices.api.consent.ConsentDocumentQuery;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocumentList;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentManagement;
import de.galrivio.sopas.one.cloudservices.api.error.ICloudError;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 *
 * This task has the responsibility to handle the cloud digital twin consent during configuration.
 *
 */
public class DigitalTwinConsentTask extends GlobalTask<ConsentResult>
{
	/** access to the localized strings */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DigitalTwinConsentTask.class);
	
	
	/** the service to request cloud consent */
	private final IConsentManagement m_consentManagementService;
	/** The service to store cloud user information. */
	private final ICloudUserService m_cloudUserService;
	/** the message box handler to show error dialogs */
	private final IMessageBoxHandler m_msgBoxHandler;
	/** the callback which collects the feedback from application specific frontend */
	private final ICloudConsentCallback m_consentCallback;
	/** the service for which the consent will be refreshed. */
	private final String m_serviceId;
	
	
	/**
	 * The constructor.
	 *
	 * @param cloudUserService
	 *       the cloudUserService to store cloud user information.
	 * @param consentManagementService
	 *       the service to request cloud consent
	 * @param msgBoxHandler
	 *       the message box handler to show error dialogs in case of exceptions
	 * @param consentCallback
	 * 		The callback collecting the feedback of the consent
	 * @param serviceId
	 * 		the service id for which the consent will be refreshed.
	 */
	public DigitalTwinConsentTask(final ICloudUserService cloudUserService, final IConsentManagement consentManagementService, final IMessageBoxHandler msgBoxHandler, final ICloudConsentCallback consentCallback, final String serviceId)
	{
		// The task title comes from the resource key "ConfigCloudConsentTask.title".
		super(RES.getMessage("ConfigCloudConsentTask.title"), null);

		m_cloudUserService = cloudUserService;
		m_consentManagementService = consentManagementService;
		m_msgBoxHandler = msgBoxHandler;
		m_consentCallback = consentCallback;
		m_serviceId = serviceId;
	}



	@Override
	protected ConsentResult doWork() throws Exception
	{
		// When logged out, no cloud call is made and the result is unapproved.
		if (m_cloudUserService.isLoggedIn()) // if not, nothing to do at all
		{
			
			List<IConsentDocument> l_consentDocuments;
			
			// get currently not accepted documents
			ICloudResponse<IConsentDocumentList> l_configCloudConsentResponse = m_consentManagementService.getConsentDocuments(m_cloudUserService.getUser().getId(), ConsentDocumentQuery.newBuilder()
					.forService(m_serviceId)
					.inLanguage(Locale.getDefault())
					.accepted(false)
					.build());

			// A failed query shows an error dialog and returns unapproved, without asking the user
			// anything.
			if (!l_configCloudConsentResponse.isSuccessful())
			{
				return handleUnsuccessfullCall(l_configCloudConsentResponse, RES.getString("consent.failed.message"));
			}

			IConsentDocumentList l_consentDocumentListResult = l_configCloudConsentResponse.getResult();
			l_consentDocuments = l_consentDocumentListResult.getConsentDocumentsUnmodifiable();
			
			
			// no documents => consent wasn't required => consent fine, return early
			if (l_consentDocuments.isEmpty())
			{
				// When no unaccepted documents are left, no consent is required, which counts as
				// approved.
				return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId ,true);
			}


			// request consent for all not YET accepted documents
			List<IConsentDocument> l_acceptedConsents = new ArrayList<>();
			for (IConsentDocument c : l_consentDocuments) 
			{
				// The name, link and preamble are optional; a missing one is passed as null.
				// The same preamble is passed for every document.
				boolean l_accepted = m_consentCallback.handleConsent(
						c.getDocumentName().orElse(null),
						c.getLink().orElse(null),
						l_consentDocumentListResult.getPreamble().orElse(null)
						);
				
				// The first declined document ends the loop. Nothing is accepted on the server,
				// not even documents confirmed earlier in this loop.
				if (l_accepted) l_acceptedConsents.add(c);
				else 
				{
					// Show info dialog about the missing agreement.
					MessageBoxContent.InfoBuilder l_builder = 
					MessageBoxContent.InfoBuilder.create()
						.dialogTitle(RES.getString("consent.title"))
						.title(RES.getMessage("consent.failed.title"))
						.message(RES.getMessage("consent.missing.agreement.failed.message"));
																
					m_msgBoxHandler.handle(l_builder.build());

					return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId, false);
				}
			}
			
			// accept all previously accepted documents on the server
			for (IConsentDocument l_consentDocument : l_acceptedConsents) 
				m_consentManagementService.acceptConsentDocument(l_consentDocument);



			// get again not accepted documents to ensure they've been accepted accordingly (user action!)
			l_configCloudConsentResponse = m_consentManagementService.getConsentDocuments(m_cloudUserService.getUser().getId(), ConsentDocumentQuery.newBuilder()
					.forService(m_serviceId)
					.accepted(false)
					.build());

			// The second query checks that the server recorded every acceptance. The individual
			// acceptConsentDocument calls are not checked for results.
			if (!l_configCloudConsentResponse.isSuccessful())
			{
				return handleUnsuccessfullCall(l_configCloudConsentResponse, RES.getString("consent.consentconfirmation.ckeck.failed.message"));
			}
			

			l_consentDocuments = l_configCloudConsentResponse.getResult().getConsentDocumentsUnmodifiable();


			// still documents not accepted?
			if (!l_consentDocuments.isEmpty())
			{
				// Documents still unaccepted after accepting them produce an error dialog and an
				// unapproved result.
				MessageBoxContent.ErrorBuilder l_builder = 
						MessageBoxContent.ErrorBuilder.create()
						.dialogTitle(RES.getString("consent.title"))
						.title(RES.getMessage("consent.failed.title"))
						.message(RES.getMessage("consent.consentconfirmation.failed.message"));
																
				m_msgBoxHandler.handle(l_builder.build());
				
				return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId, false);
			}
			// else: all consent agreements accepted
			
			return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId, true);
		}
		
		
		// user is not logged in
		return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId, false);
	}



	/**
	 * Shows an error dialog with the given message. The cloud error message follows after a blank
	 * line, and the cause is attached as details when present. Always returns unapproved.
	 */
	private ConsentResult handleUnsuccessfullCall(final ICloudResponse<IConsentDocumentList> configCloudConsentResponse, final String errorMessage)
	{
		MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("consent.title")).title(RES.getMessage("consent.failed.title"));
		StringBuilder l_sbMessage = new StringBuilder(errorMessage);

		if (configCloudConsentResponse.getError() != null)
		{

			ICloudError l_error = configCloudConsentResponse.getError();
			// The error message must be non-null here; an empty message is not appended.
			if (!l_error.getMessage().isEmpty())
			{
				l_sbMessage.append("\n\n").append(l_error.getMessage());
			}

			Optional.ofNullable(l_error.getCause()).ifPresent(l_builder::details);
		}

		l_builder.message(l_sbMessage.toString());

		m_msgBoxHandler.handle(l_builder.build());

		return new ConsentResult(m_cloudUserService.getUser().getId(), m_serviceId, false);
	}
	
	
	/**
	 * Calls doWork on the calling thread
	 *
	 * @param progressInterceptor
	 *       the ITaskProgressSupport interceptor.
	 * @return the result of the consent request.
	 */
	public ConsentResult execute(final ITaskProgressSupport progressInterceptor) throws Exception
	{
		// The interceptor is set only for this call. The finally block resets it to null, even if
		// doWork throws.
		try
		{
			setProgressInterceptor(progressInterceptor);
			return doWork();
		}
		finally
		{
			setProgressInterceptor(null);
		}
	}
	
}
