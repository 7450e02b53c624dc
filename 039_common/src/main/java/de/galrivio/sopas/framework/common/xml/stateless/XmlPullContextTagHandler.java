package de.galrivio.sopas.framework.common.xml.stateless;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <p>
 *  This implementation of the {@link IXmlPullContextEventHandler} interface
 *  helps the parsing process for complex xml-context handling processes.
 *  It's designed for memory- and performance-effective parsing, object-tree
 *  structured.
 *  </p><p>
 *  This is a handler for a single subtree in xml (even only consisting of a
 *  tag). It has semantic meaning and is connected to the object context. One has
 *  to override {@link #setupHandlers} that returns value for
 *  {@link #getHandlers}. These handlers can operate on the same or a different
 *  context. {@link XmlPullContextTagHandler} is a class operating on one context.
 *  It's just another step in the whole context handler tree. See
 *  {@link XmlPullContextRootHandler} for the boundary to entering the parser.
 *  </p><p>
 *  Handling single contexts using instances of
 *  {@link XmlPullContextTagHandler} may use a new context (object of the same
 *  kind as context or ancestors) by overriding {@link #prepareContext}. When
 *  {@link #handleEvent} gives control to the nested handlers (set up to
 *  event-conditions like the tag-name to be found) those then operate on ancestor
 *  contexts (when no new context is set up), or the new. If the cursor of nested
 *  event is not forwarded to the end of the subtree, this classes
 *  handleEvent-method takes this over. After control returned to this class,
 *  a callback for after-plain-handle modifications is provided by
 *  {@link #finalizeContext},
 *  after the stream-cursor has walked out of this tree. Now in the outer context,
 *  any actions may be done (adding the newly instantiated context to a parent
 *  context or something).
 *  </p><p>
 *  {@link XmlPullContextSkipHandler} offers to skip inside the event-stream
 *  down to a certain node for handling.
 *  The first handler with {@link IXmlPullContextEventHandler#canHandleEvent(XmlPullParser, Object)}
 *  returning
 *  true is picked by handleEvent for delegation. Until the end-tag to the
 *  start-tag of this handler is found any events that cannot be handled will
 *  be ignored; unhandled start-tags are skipped together with their subtree.
 *  After the end-tag has been reached, {@link #finalizeContext} is called.
 *  </p>
 *
 */
public abstract class XmlPullContextTagHandler
implements IXmlPullContextEventHandler {

    private static final Logger LOG =
        Logger.getLogger(XmlPullContextTagHandler.class.getName());

    private final String m_name;
    private List<? extends IXmlPullContextEventHandler> m_handlers;
    /**
     * Strict by default, so handleEvent requires a start tag with this name and an empty
     * namespace.
     */
    private boolean m_strict = true;

    /**
     * Constructor.
     *
     * @param name the name of the tag this handler handles
     */
    public XmlPullContextTagHandler(String name) {
        m_name = name;
    }

    /**
     * @return The handlers name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Calls setupHandlers and traverses all handlers, setting this one
     * up for recursive setup in case that is not a circular reference.
     */
    public void initialize() {
        // The tree is built only once until terminate, so a second call is a no-op.
        if (null == m_handlers) {
            List<? extends IXmlPullContextEventHandler> l_setupHandlers = setupHandlers();
            if (null != l_setupHandlers) {
                // This is an unmodifiable view of the returned list, not a copy.
                m_handlers = Collections.unmodifiableList(l_setupHandlers);
            } else {
                // With no handlers, every nested start tag is skipped in handleEvent.
                m_handlers = Collections.emptyList();
            }
            // m_handlers is set before recursing, so a cycle through other handlers ends when it
            // reaches one that is already initialized.
            Iterator<? extends IXmlPullContextEventHandler> l_iter = m_handlers.iterator();
            while (l_iter.hasNext()) {
                IXmlPullContextEventHandler l_handler = l_iter.next();
                // The self-check stops a handler that lists itself from recursing into its own
                // initialize.
                if (l_handler != this &&
                    l_handler instanceof XmlPullContextTagHandler) {
                    ((XmlPullContextTagHandler)l_handler).initialize();
                }
            }
        }
    }

    /**
     * Nulls the list and then removes every handler (if valid) recusively,
     * to allow for garbage collection.
     */
    public void terminate() {
        if (null != m_handlers) {
            Iterator<? extends IXmlPullContextEventHandler> l_iter = m_handlers.iterator();
            // From here on handleEvent throws until initialize runs again.
            m_handlers = null;
            while (l_iter.hasNext()) {
                IXmlPullContextEventHandler l_handler = l_iter.next();
                if (l_handler != this &&
                    l_handler instanceof XmlPullContextTagHandler) {
                    ((XmlPullContextTagHandler)l_handler).terminate();
                }
            }
        }
    }

    /**
     * Template Method. Defines a list of handlers to be used for handling the
     * nested events via {@link #handleEvent(XmlPullParser, Object)}.
     *
     * @return list of handlers defined. The list needn't be prepared accordingly.
     */
    protected abstract List<? extends IXmlPullContextEventHandler> setupHandlers();

    /**
     * Getter.
     *
     * @return The set-up handlers.
     */
    private List<? extends IXmlPullContextEventHandler> getHandlers() {
        if (null != m_handlers) {
            return m_handlers;
        } else {
            // Reached when handleEvent runs before initialize or after terminate.
            throw new RuntimeException("Handler not initialized.");
        }
    }

    /**
     * Canhandle means the parser cursor stands on the element this handler was set up with (via setupHandlers).
     * For a node set up with name, use canHandleEvent in a starttag state.
     *
     * @param parser parser, transfered from <code>parse</code>
     * @param context the current context
     * @return true if parser cursor is on the tag this handles for
     * @throws XmlPullParserException on error
     * @see #handleEvent(XmlPullParser, Object)
     */
    public boolean canHandleEvent(XmlPullParser parser, Object context)
    throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, m_name);
    }

    /**
     * <p>
     * This handleEvent-method calls handlers over the whole subtree of one tag
     * to be handled. The nested events are handled then by the handlers in the
     * list returned by setupHandlers.
     * If no handler can handle a start-tag event, its subtree is skipped over.
     * It calls handlers over the set of handlers, thus traversing the subtree
     * and hierarchically walking down the xml-tree, which allows for specific and
     * easy handling.
     * </p><p>
     * The context can be prepared for (sub)node handling and is finalized when
     * the endtag of this nodes subtree is reached.
     * </p>
     *
     * @param parser Parser
     * @param context the current context
     * @throws XmlPullParserException on parsing error
     * @throws IOException on error while aquiring events
     */
    public void handleEvent(XmlPullParser parser, Object context)
    throws XmlPullParserException, IOException {
        if (m_strict) {
            parser.require(XmlPullParser.START_TAG, "", getName());
        } else {
            parser.require(XmlPullParser.START_TAG, null, null);
        }
        Object l_newContext = prepareContext(parser, context);
        // A null context skips this subtree with a warning, and finalizeContext is then not
        // called. This includes a null parent context passed through the default prepareContext.
        if (null == l_newContext) {
            LOG.log(
                Level.WARNING,
                "Parse Error at {0}. Skipping Subtree.",
                parser.getPositionDescription());
            XmlPullUtils.skipToEndTag(parser, parser.getDepth(), getName());
            return;
        }
        // Depth and name are taken from the start tag, so the loop stops at the end tag of this
        // very element and not at a nested end tag of the same name.
        int l_depth = parser.getDepth();
        String l_currentName = parser.getName();

        do {
            // next() is called before the check, so an empty element such as <a/> ends at once on
            // its END_TAG.
            int l_eventType = parser.next();
            // The loop stops at the document end even if the matching end tag never came, and
            // finalizeContext still runs.
            if (0 == parser.getDepth() &&
                XmlPullParser.END_DOCUMENT == l_eventType) {
                break; // end of document reached
            }

            boolean l_handled = false;
            // The first handler that accepts wins, so the order returned by setupHandlers matters.
            for (int i=0; i<getHandlers().size(); i++) {
                IXmlPullContextEventHandler l_handler =
                    (IXmlPullContextEventHandler)getHandlers().get(i);
                if (l_handler.canHandleEvent(parser, l_newContext)) {
                    // A nested handler must leave the parser inside its own element or on its end
                    // tag. Advancing past this element's end tag would make the loop miss it.
                    l_handler.handleEvent(parser, l_newContext);
                    l_handled = true;
                    break;
                }
            }
            if (!l_handled) {
                // Unhandled text and nested end tags are ignored. An unhandled start tag is
                // skipped with its subtree, which leaves the parser on that element's end tag, one
                // level deeper than this one's.
                if (XmlPullParser.START_TAG == l_eventType) {
                    // no one is willing to come with us -> we skip
                    XmlPullUtils.skipToEndTag(parser, parser.getDepth(), parser.getName());
                }
            }
        } while (
            !XmlPullUtils.isCorrespondingEndTag(parser, l_depth, l_currentName)
        );

        // Called with the parser on this element's end tag. The parent context is passed as well,
        // so the prepared one can be attached to it.
        finalizeContext(context, l_newContext);
    }

    /**
     * Template Method.
     * Provides for the implementation overriding the default handling of a
     * context. If a new context is set up, the nested handlers get this very
     * context as parameter.
     * If null is returned, nothing is done and the tag coupled to this handler
     * is skipped. This is to be used for error handling.
     *
     * @param parser the underlying XML-pull-parser
     * @param context existing parent/current context
     * @return a newly instantiated context or the given one
     * @throws XmlPullParserException on error
     * @throws IOException on (stream) error
     */
    protected Object prepareContext(XmlPullParser parser, Object context)
    throws XmlPullParserException, IOException {
        // Passing the context through means nested handlers share the parent's context object.
        return context;
    }

    /**
     * Template Method.
     * Is called after processing this nodes subevents in the parser stream.
     * The event-handling of sub-events is handled by this handler, but afterwards
     * a callback is done.
     *
     * @param context existing parent/current context
     * @param preparedContext may be the same as context or a newly set-up context
     * @throws XmlPullParserException on error
     */
    protected void finalizeContext(Object context, Object preparedContext)
    throws XmlPullParserException {
    }

    /**
     * Set strict checking for XML-namespace tag-name checking.
     *
     * @param strict <code>true</code>: must exactly match; <code>false</code>: any tag will be accepted
     */
    public void setStrict(boolean strict) {
        // Only the require check in handleEvent is affected. Nested tag handlers are entered only
        // after canHandleEvent has matched the name, so this matters mainly for the root handler.
        m_strict = strict;
    }

    /**
     * @return <code>true</code>: must exactly match; <code>false</code>: any tag will be accepted
     */
    public boolean isStrict() {
        return m_strict;
    }

}
