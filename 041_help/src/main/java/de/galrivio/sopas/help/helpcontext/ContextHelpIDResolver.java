package de.galrivio.sopas.help.helpcontext;

import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.help.helppage.DefaultHelpPage;
import de.galrivio.sopas.help.helppage.IHelpPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves Help IDs of a specific Help Context and provides
 * Help Pages.
 */
public class ContextHelpIDResolver implements IHelpIDResolver {

    private static final Logger LOG = Logger.getLogger(ContextHelpIDResolver.class.getName());



    /**
     * Separator between Help Context and Help ID within a Help context.<br>
     * Currently set to {@value}.
     */
    public static final String CONTEXT_SEP = "::";

    
    /**
     * Key used in a properties file to indicate the Help
     * Context.
     */
    private static final String KEY_HELP_CONTEXT = "HelpContext";

    
    /**
     * Name of the properties file containing index
     * information in a HelpBook.
     */
    private static final String HELP_INDEX_FILE = "help.properties";
    
    
    /**
     * Base directory to search for the Help Book.
     */
    private File m_baseDir;
    
    
    /**
     * Loaded Help properties.
     */
    private Properties m_helpProperties;
    
    
    /**
     * A fixed prefix prepended to every Help ID
     * of a Help Book.
     */
    private final String m_strHelpContext ;

    private final HelpSystem m_helpSystem;
    
    
    /**
     * Creates a Help ID resolver for the specified Bundle
     * if it features a <i>help.properties</i> file.
     * @param helpSystem the Help System used to show resolved pages
     * @param strBundlePath path of the Bundle jar file or directory
     * @throws HelpException Index file could not be found or read.
     */
    public ContextHelpIDResolver(final HelpSystem helpSystem, final String strBundlePath) throws HelpException {
        m_helpSystem = helpSystem;
        
        m_helpProperties = new Properties();
        InputStream helpProperties = null;
        m_baseDir = new File(strBundlePath);
        if (strBundlePath.endsWith(".jar")) {
            boolean found = false;
            try {
                JarFile jar = new JarFile(strBundlePath);
                JarEntry entry = null;
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    entry = entries.nextElement();
                    // Only a top-level entry matches, because entries in subfolders carry a path
                    // prefix. Case is ignored, so HELP.PROPERTIES is accepted too.
                    if (entry.getName().equalsIgnoreCase(HELP_INDEX_FILE)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    LOG.log(Level.WARNING, "The JarFile {0} does not contain a help index file", strBundlePath);
                    throw new HelpException("The JarFile " + strBundlePath + " does not contain a help index file");
                }
                // entry is the matching one here, because the loop stops at the first match and
                // the not-found case has already thrown.
                helpProperties = jar.getInputStream(entry);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error reading from {0}", strBundlePath);
                LOG.log(Level.WARNING, "", e);
                throw new HelpException(e);
            }
        } else {
            File file = new File(m_baseDir, HELP_INDEX_FILE);
            try {
                helpProperties = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LOG.log(Level.WARNING, "The directory {0} does not contain a help index file", m_baseDir.getAbsolutePath());
                throw new HelpException(e);
            }    
        }
            
            
        // The stream is non-null at this point, because every failure above throws before reaching
        // here.
        try {
            m_helpProperties.load(helpProperties);
            // m_strHelpContext is final and set only here. Every earlier failure leaves the
            // constructor by throwing.
            m_strHelpContext = m_helpProperties.getProperty(KEY_HELP_CONTEXT);
            // With a null or empty context the keys stay unprefixed, and lookups must use the
            // plain Help ID.
            if ((m_strHelpContext != null) && (m_strHelpContext.length() > 0)) {
                // Prepend the fixed prefix to every HelpID: 
                ArrayList<Map.Entry<Object, Object>> helpItems = new ArrayList<Map.Entry<Object, Object>>(m_helpProperties.entrySet());
                for (Map.Entry<Object, Object> helpItem : helpItems) {
                    // With HelpContext=Foo and page1=a.html, the keys become Foo::page1 and
                    // Foo::HelpContext. The context key is prefixed as well.
                    m_helpProperties.put(m_strHelpContext + CONTEXT_SEP + helpItem.getKey(), helpItem.getValue());
                    m_helpProperties.remove(helpItem.getKey());
                }
            }
        } catch (IOException e) {
        	LOG.log(Level.WARNING, "Error reading from {0}", strBundlePath);
        	LOG.log(Level.WARNING, "", e);
            throw new HelpException(e);
        } finally {
            // This close runs after success and after failure alike. An exception thrown here
            // replaces any exception from the load above.
            try {
                helpProperties.close();
            } catch (IOException e) {                
                LOG.log(Level.SEVERE, "Error closing file.", e);
                throw new HelpException(e);
            }
        }
    }
    
    
    /**
     * @return the Help Context of the Bundle.
     */
    public String getHelpContext() {
        return m_strHelpContext ;
    }

    
    /**
     * @see de.galrivio.sopas.help.helpcontext.IHelpIDResolver#resolveHelpID(java.lang.String)
     */
    @Override
    public IHelpPage resolveHelpID(String strHelpID) {
    	String strFileName = (String)m_helpProperties.get(strHelpID);
    	if (strFileName == null) {
    		// An ID of just the context plus separator, such as Foo::, falls back to index.html in
    		// the base directory.
    		if (strHelpID.equals(m_strHelpContext + ContextHelpIDResolver.CONTEXT_SEP)) {
                strFileName = "index.html";
                if (!new File(m_baseDir, strFileName).canRead()) 
                    return null;
    		} else {
    			return null;
    		}
    	}

    	// Backslashes become slashes and one slash leads, so C:\help\book.jar gives
    	// jar:file:/C:/help/book.jar!/a.html and /opt/help/book.jar gives
    	// jar:file:/opt/help/book.jar!/a.html.
    	String basePath = m_baseDir.getAbsolutePath().replace('\\', '/');
    	String baseURL = "file:" + (basePath.startsWith("/") ? "" : "/") + basePath;
        String completeURL;
        if (m_baseDir.getPath().endsWith(".jar")) {
            completeURL = "jar:" + baseURL + "!/" + strFileName;
        } else {
            completeURL = baseURL + "/" + strFileName;
        }
        return new DefaultHelpPage(m_helpSystem, completeURL);
    }
}
