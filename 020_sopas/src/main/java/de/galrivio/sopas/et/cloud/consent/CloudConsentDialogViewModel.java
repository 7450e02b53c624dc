package de.galrivio.sopas.et.cloud.consent;

/**
 * ViewModel holding the data that is displayed in the
 * {@link CloudConsentDialog}
 */
public class CloudConsentDialogViewModel {

    /**
     * Immutable after construction; every field may be null.
     */
    private final String m_consentName;
    private final String m_consentLink;
    private final String m_preamble;

    /**
     * @param consentDocumentName: Consent document name to be displayed via link.
     * @param consentLink: Consent document link
     * @param preamble: Consent document preamble to be displayed
     */
    public CloudConsentDialogViewModel(String consentDocumentName, String consentLink, String preamble) {
        // There are no null checks. A null preamble or link makes CloudConsentDialog leave that
        // part out.
        m_consentName = consentDocumentName;
        m_consentLink = consentLink;
        m_preamble = preamble;
    }

    public String getConsentName() {
        return m_consentName;
    }

    public String getConsentLink() {
        return m_consentLink;
    }

    public String getPreamble() {
        return m_preamble;
    }
}
