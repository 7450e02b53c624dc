/*
 * Turns message texts into Swing components, swapping a text that starts with the snippet key for
 * content from the application's help system. The two-argument createOnScrHelpWText prefixes the
 * key with the owner's help context and resolves it through getOnlineHelpSnippet. That yields
 * either a document URL, shown in an editor pane, or an HTML fragment cut out of a jar entry by
 * XPath. Fragments are wrapped in an ETTextBlock with an image resolver for their pictures. Lookup
 * errors are logged or shown in a dialog and yield an empty snippet. The lazily created singleton
 * holds no per-instance state.
 */
package de.galrivio.sopas.framework.frontend.help;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.ETTextBlock;
import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.help.helppage.IHelpPage;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Safely;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Service class to manage snippets of online help information
 */
public final class OnlineHelpSnippetManager {


    private static final Logger LOG =
        Logger.getLogger(OnlineHelpSnippetManager.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OnlineHelpSnippetManager.class);

    /**
     * Key indicating a help snippet
     */
    public static final String KEY_ONLINEHELPSNIPPET = "HELPSNIPPET";

    /**
     * Separates parts of a key
     */
    public static final String KEY_SEPARATOR = "_";

    /**
     * Separates file and ID part in a help key
     */
    public static final String SNIPPETIDINDICATOR = "#";

    private static OnlineHelpSnippetManager ms_instance;

    /**
     * Returns the singleton instance of the online-help-snippet-manager.
     *
     * @return The singleton instance of the online-help-snippet-manager.
     */
    public static OnlineHelpSnippetManager getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (ms_instance == null) {
            ms_instance = new OnlineHelpSnippetManager();
        }
        return ms_instance;
    }

    /**
     * Returns null when no help system exists, a URL snippet, a fragment snippet, or an empty
     * snippet after any caught failure.
     */
    public OnlineHelpSnippet getOnlineHelpSnippet(final String helpID) {
        LOG.log(Level.FINE,
                new StringBuilder("Looking up online help snippet. File ID: ").append(helpID).toString());

        BufferedInputStream l_bis = null;
        try {
            final ViewController l_vc =
                AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
            final HelpSystem l_helpSystem = l_vc.getHelpSystem();

            // Without a help system the method returns null, which the text block caller turns
            // into an empty text.
            if (l_helpSystem != null) {
                final IHelpPage l_helpPage = l_helpSystem.resolveHelpID(helpID);
                final String l_helpKey = l_helpPage.getFileName();
                LOG.log(Level.FINE, new StringBuilder("Found file name: ").append(l_helpKey).toString());

                // Fall a: Key is a HTML snippet
                if (l_helpKey != null && l_helpKey.contains(SNIPPETIDINDICATOR)) {
                    // Example: "jar:file:/opt/help.jar!/html/page.html#power" gives the file
                    // "jar:file:/opt/help.jar!/html/page.html" and the anchor "power".
                    final String[] l_helpKeyElems = l_helpKey.split(SNIPPETIDINDICATOR);
                    Assert.evalAssertion(l_helpKeyElems.length == 2, "The help ID must have the format fileid#anchor.");

                    // File name with path
                    final String l_fileName = l_helpKeyElems[0];
                    // id of the snippet (the id of a <a> anchor)
                    final String l_snippetID = l_helpKeyElems[1];

                    // The file part splits at "!/" into the jar URL and the entry inside it, here
                    // "html/page.html".
                    final String[] l_jarPathAndFile = l_fileName.split("!/");
                    final String l_jarPath = HelpImageResolver.jarFilePath(l_jarPathAndFile[0]);

                    InputStream l_fis = null;

                    try (JarFile l_jarFile = new JarFile(l_jarPath)) {

                        // A missing entry leads to an exception that the generic catch below turns
                        // into an empty snippet.
                        l_fis = l_jarFile.getInputStream(l_jarFile.getEntry(l_jarPathAndFile[1]));
                        // The buffered stream is kept outside the try so the outer finally can
                        // close it.
                        l_bis = new BufferedInputStream(l_fis);
                        LOG.log(Level.FINE, new StringBuilder("Stream openend from file: ").append(l_jarPath).toString());

                        final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder l_builder = l_factory.newDocumentBuilder();
                        final Document l_document = l_builder.parse(l_bis);

                        final XPath l_xpath = XPathFactory.newInstance().newXPath();
                        // For anchor "power" this selects every div with class "groupinfo" that
                        // follows an a element named "power" among its siblings, so several
                        // matches are possible.
                        final String l_strXPath =
                            new StringBuilder("//child::a[@name='").append(l_snippetID).append("']/following-sibling::div[@class='groupinfo']").toString();

                        final NodeList l_resultNodes =
                            (NodeList) l_xpath.evaluate(l_strXPath, l_document, XPathConstants.NODESET);
                        LOG.log(Level.FINE,
                                new StringBuilder("Extracted ").append(l_resultNodes.getLength()).append(" snippet(s) from DOM with XPath: ").append(l_strXPath).toString());

                        final String l_oshHtmlText;
                        switch (l_resultNodes.getLength()) {
                            case 0:
                                LOG.log(Level.SEVERE,
                                        new StringBuilder("No online help snippet with ID ").append(l_snippetID).append(" found in file ").append(l_fileName).toString());
                                // No match still returns a snippet, with empty text and an image
                                // resolver.
                                l_oshHtmlText = "";
                                break;
                            case 1:
                                LOG.log(Level.FINE,
                                        new StringBuilder("Online help snippet with ID ").append(l_snippetID).append(" found in file ").append(l_fileName).toString());
                                final Node l_node = l_resultNodes.item(0);
                                l_oshHtmlText = serializeNodeDecendants(l_node);
                                break;
                            // With several matches only the first in document order is used, and
                            // this is logged at FINE, not as an error.
                            default:
                                LOG.log(Level.FINE,
                                        new StringBuilder("More than one online help snippet with ID ").append(l_snippetID).append(" found in file ").append(l_fileName).append(". The first item is selected!").toString());
                                final Node l_firstMatch = l_resultNodes.item(0);
                                l_oshHtmlText = serializeNodeDecendants(l_firstMatch);
                                break;
                        }

                        LOG.log(Level.FINEST,
                                new StringBuilder("Set OSH text: ").append(l_oshHtmlText).toString());

                        // The resolver gets the full file name so relative image paths in the
                        // fragment resolve against the HTML entry's folder.
                        return new OnlineHelpSnippet(l_oshHtmlText,
                                                     new HelpImageResolver(l_fileName));

                    }

                } else {
                    // Fall b: Key is a URL
                    return new OnlineHelpSnippet(l_helpKey);
                }
            }
            // No help system available
            return null;
        } catch(final HelpSystem.HelpDisabledException ex) {
                // Disabled help is expected, so it is logged at INFO and ends in the empty snippet
                // below.
                LOG.log(Level.INFO, RES.getString("error.help_disabled.message"));
        } catch (final FileNotFoundException fnfex) {
                final ViewControllerHost l_viewHost =
                    AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
                final ViewController l_vc = l_viewHost.getViewController();
                // A missing help file is reported to the user in a dialog over the main window
                // instead of only being logged.
                MessageBox.showError(l_vc.getParentWindow(),
                                     RES.getString("error.filenotfound.title"),
                                     RES.getString("error.filenotfound.message"));
        } catch (final IOException ioex) {
            LOG.log(Level.SEVERE,
                    new StringBuilder("Error reading file ").append(ioex.getLocalizedMessage()).toString());
        } catch (final ParserConfigurationException pcex) {
            LOG.log(Level.SEVERE,
                    pcex.getLocalizedMessage());
        } catch (final SAXException saxe) {
            LOG.log(Level.SEVERE,
                    saxe.getLocalizedMessage());
        } catch (final XPathExpressionException xpee) {
            LOG.log(Level.SEVERE,
                    xpee.getLocalizedMessage());
        } catch (final Exception genEx) {
            // This also receives transformer errors from serializeNodeDecendants and runtime
            // failures such as a missing jar entry.
            LOG.log(Level.WARNING,
                    genEx.getLocalizedMessage());
        } finally {
            // The stream is only set in the fragment branch; on the other paths it stays null.
            if (l_bis != null) {
                Safely.close(l_bis);
            }
        }
        // Reached after every caught exception, so callers get empty text rather than the raw key.
        return new OnlineHelpSnippet("", null);
    }

    /**
     * Serializes the children of the node, not the node itself, so a groupinfo div yields only its
     * inner HTML.
     */
    private String serializeNodeDecendants(Node node) throws
            IOException, TransformerFactoryConfigurationError, TransformerException {
        final NodeList l_children = node.getChildNodes();

        String l_xmlOutputData;
        try (
            final StringWriter l_stringWriter = new StringWriter()) {

            final Transformer tr = TransformerFactory.newInstance().newTransformer();

            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "html");
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Sets two-space indentation through the Apache XSLT output extension property.
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            final StreamResult l_result = new StreamResult(l_stringWriter);
            try {
                // Each child (elements and text nodes alike) is transformed on its own into the
                // same writer, so the pieces are concatenated in order.
                for (int i = 0; i < l_children.getLength(); i++) {
                    final Node l_child = l_children.item(i);
                    tr.transform(new DOMSource(l_child), l_result);
                }
            } finally {
                l_stringWriter.flush();
                // Reading the buffer in finally also assigns the result when a transform fails,
                // but that exception still propagates to the caller.
                l_xmlOutputData = l_stringWriter.getBuffer().toString();
            }
        }
        return l_xmlOutputData;
    }

    /**
     * Uses the active device as owner; if there is none, the owner is null and any snippet key
     * resolves to an empty text.
     */
    public Component createOnScrHelpWText(final String messageText) {
        final ViewControllerHost l_viewHost =
            AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final ViewController l_vc = l_viewHost.getViewController();
        final IAppStateManager l_asm = l_vc.getAppStateManager();
        final IDeviceObject l_device = l_asm.getActiveDevice();

        return createOnScrHelpWText(messageText, l_device);
    }

    /**
     * Creates an TextBlock with message text and eventually configured online help information.
     *
     * @param messageText
     *            core message
     * @param owner
     *            owner of the text block
     *
     * @return <code>Component</code> containing text with or without help embedded
     */
    public Component createOnScrHelpWText(final String messageText, final Object owner) {

        // A null message gives a null component, not an empty text block.
        if (messageText == null) {
            return null;
        }

        final NamedValues l_param = new NamedValues();

        // Initially we can work with the message passed by the caller
        String l_msgText = messageText;

        // Check if there is an online help snippet that we can insert additionally
        if (messageText.trim().startsWith(KEY_ONLINEHELPSNIPPET)) {
            // The whole message, prefix included, is the lookup key; a non-device owner yields no
            // snippet.
            OnlineHelpSnippet l_oshSnippet = getSnippetFromOnlineHelp(messageText, owner);
            IImageResolver l_imageResolver;

            if (l_oshSnippet != null) {
                String l_url = l_oshSnippet.getDocumentUrl();
                // A URL snippet returns the editor pane directly, skipping the text block and its
                // help ID; if loading fails, the empty pane is still returned.
                if (l_url != null) {
                    JEditorPane l_ep = new JEditorPane();
                    try {
                        l_ep.setPage(l_url);
                    } catch (IOException ex) {
                        LOG.log(Level.WARNING, "Unable to load URL for context help", ex);
                    }
                    return l_ep;
                } else {
                    l_msgText = l_oshSnippet.getSnippetText();
                    if (l_msgText == null) {
                        l_msgText = "";
                    }
                    l_imageResolver = l_oshSnippet.getImageResolver();
                }
            } else {
                // No snippet (no help system or non-device owner) shows an empty block instead of
                // the key text.
                l_msgText = "";
                l_imageResolver = null;
            }

            // Only snippet keys set an image resolver; plain messages never add this parameter.
            l_param.setValue("KEY_IMAGE_RESOLVER", l_imageResolver);
        }

        final ETTextBlock l_tb = new ETTextBlock();

        // Create text piece List
        l_param.setValue("KEY_LAYOUTMANAGER", new GridLayout(1, 1));
        // The block gets exactly one text piece, a map with the single key "Text", laid out in a
        // one-cell grid.
        final List<Map<String, String>> l_textPieces = new ArrayList<Map<String, String>>();
        final Map<String, String> l_textPiece = new HashMap<String, String>();
        l_textPiece.put("Text", l_msgText);
        l_textPieces.add(l_textPiece);
        l_param.setValue("KEY_TEXTPIECES", l_textPieces);

        // Create text block
        l_tb.setArguments(l_param);
        // Arguments and owner must be set before initialize, which builds the child components
        // from them.
        l_tb.setOwner(owner);
        l_tb.initialize();

        // Let a single component fill the whole text block
        if (l_tb.getComponentCount() == 1) {
            final LayoutManager l_lm = l_tb.getLayout();

            if (l_lm instanceof GridBagLayout) {
                // getConstraints returns a copy, so the changed constraints must be set back to
                // take effect.
                final GridBagConstraints l_gbc = ((GridBagLayout) l_lm).getConstraints(l_tb.getComponent(0));
                l_gbc.fill = GridBagConstraints.BOTH;
                ((GridBagLayout) l_lm).setConstraints(l_tb.getComponent(0), l_gbc);
            }
        }

        // Add a help to this text block
        final String l_helpKey = "group.info";

        // Every block gets the same help ID, looked up for "group.info" in the help resource
        // bundle, whatever its message.
        final String l_helpID = HelpDriver.getHelpID(l_helpKey);
        l_tb.setHelpID(l_helpID);
        // Alpha 0 makes the background fully transparent, so the parent's background shows
        // through.
        l_tb.setBackground(new Color(0x00000000, true));
        return l_tb;
    }

    /**
     * Retrieves a snippet from the online help.
     *
     * @param key the key identifying the online help entry
     * @param owner the object providing the help context
     * @return Object containing a text snippet
     */
    private OnlineHelpSnippet getSnippetFromOnlineHelp(final String key, final Object owner) {
        // Disassemble query key
        String l_helpKey = key;
        OnlineHelpSnippet l_oshSnippet;

        // Try to get the configuration ID from the object that was passed as owner
        if (owner instanceof IDeviceObject) {
            // Example: context "Scanner" and key "HELPSNIPPET_x" give the help ID
            // "Scanner::HELPSNIPPET_x"; a missing or empty context uses the key alone.
            final String l_strHelpCtx = ((IDeviceObject) owner).getProperty("HelpContext");
            final String l_helpID;

            if (l_strHelpCtx != null && l_strHelpCtx.length() > 0) {
                l_helpID = new StringBuilder(l_strHelpCtx).append("::").append(l_helpKey).toString();
            } else {
                l_helpID = l_helpKey;
            }

            l_oshSnippet = getOnlineHelpSnippet(l_helpID);
        } else {
            // Owners that are not device objects never reach the help system.
            l_oshSnippet = null;
        }

        return l_oshSnippet;
    }
}
