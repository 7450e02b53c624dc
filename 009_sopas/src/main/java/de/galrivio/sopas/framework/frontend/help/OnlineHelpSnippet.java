package de.galrivio.sopas.framework.frontend.help;

import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;

/**
 * Contains online help document data
 *
 */
public final class OnlineHelpSnippet {

    /**
     * URL to online help document OR NULL
     */
    private final String m_documentUrl;

    /**
     * online help snippet text to be shown
     */
    private final String m_snippetText;

    /**
     * resolves images embedded in the {@link #m_snippetText}
     */
    private final IImageResolver m_imageResolver;

    /**
     * Snippet form. The document URL stays null, which is how callers tell it from the URL form.
     * The resolver may be null.
     */
    OnlineHelpSnippet(String snippetText, IImageResolver imageResolver) {
        m_documentUrl = null;
        m_snippetText = snippetText;
        m_imageResolver = imageResolver;
    }

    /**
     * URL form. It has no text and no resolver, and a null URL makes callers treat it as empty
     * snippet text.
     */
    OnlineHelpSnippet(String documentUrl) {
        m_documentUrl = documentUrl;
        m_snippetText = null;
        m_imageResolver = null;
    }

    public String getDocumentUrl() {
        return m_documentUrl;
    }

    public String getSnippetText() {
        return m_snippetText;
    }

    public IImageResolver getImageResolver() {
        return m_imageResolver;
    }
}
