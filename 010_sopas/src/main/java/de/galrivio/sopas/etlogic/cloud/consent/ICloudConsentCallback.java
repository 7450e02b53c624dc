package de.galrivio.sopas.etlogic.cloud.consent;

/**
 * Callback method to get feedback for consent information
 */
public interface ICloudConsentCallback
{
	
	/**
	 * Callback will be executed if a current consent for a certain service was not given yet.
	 * 
	 * @param documentName
	 * 		the visible and readable name of the consent doc.
	 * @param link
	 * 		the link to the consent document.
	 * @param preamble
	 * 		the preamble describing the purpose of the consent document.
	 * @return
	 * 		returns if the consent was confirmed by the user or not.
	 */
	boolean handleConsent(final String documentName, final String link, final String preamble);

}
