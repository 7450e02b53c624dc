package de.galrivio.sopas.framework.common.xml.stateless;

import de.galrivio.sopas.framework.common.xml.XmlPullParserPool;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <p>
 *  This implementation of the {@link IXmlPullContextEventHandler}-interface
 *  helps the parsing process for complex xml-context handling processes.
 *  It's designed for memory- and performance-effective parsing, but
 *  structured with a object-tree context.
 *  </p><p>
 *  This abstract class is the root handler to start from and is instantiated
 *  using the constructor with the given node-name. {@link #parse(InputStream, IXmlPullEventFilter)}
 *  and {@link #parse(Reader, IXmlPullEventFilter)} are to be called, setting up
 *  the handler hierarchy by first using {@link #setupHandlers()} must be
 *  set up. This may return new instances of {@link XmlPullContextTagHandler},
 *  {@link XmlPullContextSkipHandler} of instances of {@link SimpleAttributeContextHandler},
 *  and realizing a local class using {@link IXmlPullContextEventHandler} or any
 *  combinations of these.
 *  </p><p>
 *  There are two kinds of handlers dealing in terms of handling the context. One
 *  is {@link XmlPullContextTagHandler}
 *  which realizes ether a subtree, on which setupHandlers() is to be called to
 *  retrieve handlers, or it can be a specific subtree in depth to skip down to,
 *  using {@link XmlPullContextSkipHandler}, seeking for a certain node name and
 *  calling it's handlers the moment it is found.
 *  </p><p>
 *  {@link #parse(InputStream, Object)} and {@link #parse(Reader, Object)} are
 *  additional entry-points if a context already exists and to be modified
 *  instead.
 *  </p><p>
 *  {@link #initialize()} being called sets up the handlerTree, calling setupHandlers()
 *  recursively, {@link #terminate()} destroys this hierarchy for reclaiming
 *  memory.
 *  </p>
 *
 */
public abstract class XmlPullContextRootHandler
extends XmlPullContextTagHandler {

    /**
     * The pool is shared. Each parse borrows one parser and returns it in the finally block.
     */
    private final XmlPullParserPool m_parserPool = XmlPullParserPool.getInstance();

    /**
     * Constructor.
     *
     * @param name The name of the root node of this XML-construct.
     */
    public XmlPullContextRootHandler(String name) {
        super(name);
    }

    /**
     * Template Method. Creates a default context if not given one in a
     * parse-call.
     *
     * @return null, as standard
     */
    protected Object createDefaultContext() {
        // With this default and prepareContext left unchanged, the root handler gets a null
        // context. It then logs a warning and skips the whole root subtree, so subclasses that
        // want results override this method or prepareContext.
        return null;
    }

    /**
     * Template Method. Given a context var, possibly the one just created by
     * {@link #createDefaultContext()}
     * and prepare it for end of handling. The returned context than is the one
     * returned from the parse-method.
     *
     * @param context context as used in parse, maybe just a compatible, default context
     * @return standard: context unmodified
     */
    protected Object finalizeContext(Object context) {
        return context;
    }

    /**
     * Convenience method.
     *
     * @see #parse(InputStream, Object, IXmlPullEventFilter)
     */
    public Object parse(InputStream in)
    throws XmlPullParserException,
           IOException {
        return parse(in, createDefaultContext(), null);
    }

    /**
     * Convenience method.
     *
     * @see #parse(InputStream, Object, IXmlPullEventFilter)
     */
    public Object parse(InputStream in, IXmlPullEventFilter filter)
    throws XmlPullParserException,
           IOException {
        return parse(in, createDefaultContext(), filter);
    }

    /**
     * Convenience method.
     *
     * @see #parse(InputStream, Object, IXmlPullEventFilter)
     */
    public Object parse(InputStream in, Object context)
    throws XmlPullParserException,
           IOException {
        return parse(in, context, null);
    }

    /**
     * <p>
     * (Re-)initialization for parsing an xml pull stream. Extracts the
     * root-nodes tree and call {@link #handleEvent(XmlPullParser, Object)} for
     * parsing.
     * </p>
     * <p>
     * The parser is lent from <code>XmlPullParserPool</code> and returned
     * to it afterwards.
     * </p>
     * <p>
     * The filter may be provided to skip events from the stream.
     * </p>
     *
     * @param in input stream
     * @param context default context to pass to subhandlers
     * @param filter filter to be able to skip events in stream
     * @return the given or created context after handling
     * @throws XmlPullParserException on error
     * @throws IOException on (stream) error
     */
    public Object parse(InputStream in, Object context, IXmlPullEventFilter filter)
    throws XmlPullParserException,
           IOException {
        // The parser is taken before the try block, so if obtaining it fails there is nothing to
        // release.
        XmlPullParser l_pullParser =
            m_parserPool.getFilteringPullParser(filter);
        try {
            // The handler tree lives in fields. It is rebuilt on every call and cleared in
            // finally, so setupHandlers runs once per parse. For the same reason one instance must
            // not run two parses at once, because one call's terminate clears the handlers the
            // other is using.
            initialize();
            // Byte input is always decoded with the pool's fixed encoding. The Reader variant
            // leaves decoding to the caller.
            l_pullParser.setInput(in, XmlPullParserPool.ENCODING);
            handleEvent(l_pullParser, context);
            // finalizeContext runs only when handling completed without an exception.
            return finalizeContext(context);
        } finally {
            // terminate runs even on failure, so the next parse starts from a freshly built tree.
            terminate();
            m_parserPool.releaseXmlPullParser(l_pullParser);
        }
    }

    /**
     * Convenience method.
     *
     * @see #parse(Reader, Object, IXmlPullEventFilter)
     */
    public Object parse(Reader reader)
    throws XmlPullParserException,
           IOException {
        return parse(reader, createDefaultContext(), null);
    }

    /**
     * Convenience method.
     *
     * @see #parse(Reader, Object, IXmlPullEventFilter)
     */
    public Object parse(Reader reader, IXmlPullEventFilter filter)
    throws XmlPullParserException,
           IOException {
        return parse(reader, createDefaultContext(), filter);
    }

    /**
     * Convenience method.
     *
     * @see #parse(Reader, Object, IXmlPullEventFilter)
     */
    public Object parse(Reader reader, Object context)
    throws XmlPullParserException,
           IOException {
        return parse(reader, context, null);
    }

    /**
     * <p>
     * See {@link #parse(InputStream, Object, IXmlPullEventFilter)}
     * </p>
     *
     * @param reader the stream to read from
     * @param context default context to pass to subhandlers
     * @param filter filter to be able to skip events in stream
     * @return the given or created context after handling
     * @throws XmlPullParserException on error
     * @throws IOException on (stream) error
     */
    public Object parse(Reader reader, Object context, IXmlPullEventFilter filter)
    throws XmlPullParserException,
           IOException {
        XmlPullParser l_pullParser =
            m_parserPool.getFilteringPullParser(filter);
        try {
            initialize();
            l_pullParser.setInput(reader);
            handleEvent(l_pullParser, context);
            return finalizeContext(context);
        } finally {
            terminate();
            m_parserPool.releaseXmlPullParser(l_pullParser);
        }
    }

    /**
     * Template Method. Hook in case you need to skip anything prior to what
     * handleEvent will start with. Default behaviour is to skip to the node
     * following directly from this one, the first tag found.
     *
     * @param parser parser, transfered from <code>parse</code>
     * @throws XmlPullParserException on error
     * @throws IOException on (stream) error
     * @see #handleEvent(XmlPullParser, Object)
     */
    protected void skipToFirstTag(XmlPullParser parser)
    throws XmlPullParserException,
           IOException {
        // The parser starts on START_DOCUMENT, and this moves it onto the root start tag.
        // Overrides must also finish on a START_TAG, because handleEvent requires one.
        parser.nextTag();
    }

    /**
     * This calls {@link #skipToFirstTag(XmlPullParser)} and then the base
     * Implementation of {@link XmlPullContextTagHandler#handleEvent} and thus
     * handles most xml-files subtree-wise.
     *
     * @param parser the underlying XML-pull-parser
     * @param context the current context
     * @throws XmlPullParserException on parsing error
     * @throws IOException on (stream) error
     */
    public void handleEvent(XmlPullParser parser, Object context)
    throws XmlPullParserException,
           IOException {
        // The parser must be left on a start tag. In strict mode that tag must also carry this
        // handler's name with an empty namespace, or require throws.
        skipToFirstTag(parser);
        super.handleEvent(parser, context);
    }

}
