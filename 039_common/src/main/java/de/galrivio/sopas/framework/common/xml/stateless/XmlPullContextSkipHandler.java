package de.galrivio.sopas.framework.common.xml.stateless;

import java.util.Collections;
import java.util.List;

/**
 *  <p>
 *  Skips directly to nodes following one (or only one) other node. Uses
 *  setupHandlers to call for any succeeding node the handlers given in the
 *  constructor.
 *  </p>
 *  <p>
 *  Usage like
 *  <pre>
 *  new XmlPullContextSkipHandler("mynode", new SimpleAttributeContextHandler("mysubnode", attrName) { ... })
 *  </pre>
 *  will handle "mynode" and pass its nested events to the handler given, which
 *  calls {@link SimpleAttributeContextHandler#handleAttributeValue}.
 *  Also,
 *  <pre>
 *  new XmlPullContextSkipHandler(new String[] {"root", "mynode"}, handler)
 *  </pre>
 *  is the same as
 *  <pre>
 *  new XmlPullContextSkipHandler("root", new XmlPullContextSkipHandler("mynode", handler))
 *  </pre>
 *  </p>
 * 
 */
public class XmlPullContextSkipHandler 
extends XmlPullContextTagHandler {

    private final List<? extends IXmlPullContextEventHandler> m_theHandlers;
    
    /**
     * Constructor.
     *  
     * @param nodeName the node to skip to
     * @param handler the handler to setup on that node
     */
    public XmlPullContextSkipHandler(
        String nodeName, 
        IXmlPullContextEventHandler handler) {
        super(nodeName);
        // This is an immutable one-element list, so setupHandlers returns the same handler on
        // every initialization.
        m_theHandlers = Collections.singletonList(handler);
    }
    
    /**
     * Constructor.
     * 
     * @param nodeName the node to skip to
     * @param handlers handlers for subtree to this node
     */
    public XmlPullContextSkipHandler(
        String nodeName, 
        List<? extends IXmlPullContextEventHandler> handlers) {
        super(nodeName);
        // The list is kept by reference, not copied. initialize wraps it in an unmodifiable view,
        // so later changes by the caller still show through.
        m_theHandlers = handlers;
    }
    
    /**
     * Constructor.
     * 
     * @param nodeNames nodes tree to skip to
     * @param handler the handler to setup in the last node given
     */
    public XmlPullContextSkipHandler(String[] nodeNames, IXmlPullContextEventHandler handler) {
        // nodeNames must hold at least one name. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        super(nodeNames[0]);
        int l_length = nodeNames.length;
        if (l_length > 1) {
            // One nested skip handler is built per further name. For example, {"root", "a", "b"}
            // gives root, then a, then b, with the given handler attached below b.
            String[] l_remainder = new String[l_length-1];
            System.arraycopy(nodeNames, 1, l_remainder, 0, l_length-1);
            m_theHandlers = 
                Collections.singletonList(
                    new XmlPullContextSkipHandler(
                        l_remainder, 
                        handler));
        } else {
            m_theHandlers = Collections.singletonList(handler);
        }
    }
    
    /**
     * Constructor.
     * 
     * @param nodeNames nodes tree to skip to
     * @param handlers handlers for subtree on last node
     */
    public XmlPullContextSkipHandler(
        String[] nodeNames, 
        List<? extends IXmlPullContextEventHandler> handlers) {
        super(nodeNames[0]);
        int l_length = nodeNames.length;
        if (l_length > 1) {
            String[] l_remainder = new String[l_length-1];
            System.arraycopy(nodeNames, 1, l_remainder, 0, l_length-1);
            m_theHandlers = 
                Collections.singletonList( 
                    new XmlPullContextSkipHandler(
                        l_remainder, 
                        handlers));
        } else {
            m_theHandlers = handlers;
        }
    }

    /**
     * This implementation returns the given handlers in the setup-list.
     * 
     * @return the handlers given on construction
     */
    protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
        return m_theHandlers;
    }
    
}
