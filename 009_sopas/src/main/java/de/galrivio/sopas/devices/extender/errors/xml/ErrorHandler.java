/*
 * Pull-parses the error mapping XML into an ErrorContext supplied by the caller. The base handler
 * is rooted at the NapiErrors element. prepareContext applies that element's optional Mask
 * attribute to the context, and the single NapiError handler adds one mapping per NapiError start
 * tag from its ErrorNumber and ResourceKey attributes.
 */
package de.galrivio.sopas.devices.extender.errors.xml;

import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Xml parser for NAPI error mappings.
 *
 *
 */
public class ErrorHandler extends XmlPullContextRootHandler {

    /**
     * The NAPI error handler reads the error number and the resource key to construct the ErrorContext.
     *
     *
     */
    static class NapiErrorHandler implements IXmlPullContextEventHandler {

        @Override
        public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
            // Only NapiError start tags reach handleEvent; this handler does not act on any other
            // event.
            return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, XML.NODE_NAPIERROR);
        }

        @Override
        public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
            ErrorContext l_context = (ErrorContext) context;

            // get the error number
            String l_errorNumber = XmlPullUtils.getRequiredAttribute(parser, XML.ATTR_ERRORNUMBER);

            // get the resource key
            String l_resourceKey = XmlPullUtils.getRequiredAttribute(parser, XML.ATTR_RESOURCEKEY);

            // The long is narrowed to int, which keeps the low 32 bits, so 0x100000005 becomes 5.
            // The key is stored unmasked, while lookups mask the incoming number, and a repeated
            // ErrorNumber replaces the earlier resource key.
            int l_intErrorNumber = (int) Util.convertToLong(l_errorNumber);

            // add the mapping to the error context.
            l_context.addErrorMapping(l_intErrorNumber, l_resourceKey);
        }
    }

    /**
     * Creates a new instance.
     */
    public ErrorHandler() {
        super(XML.NODE_NAPIERRORS);
    }

    @Override
    protected List<NapiErrorHandler> setupHandlers() {
        return Collections.singletonList(new NapiErrorHandler());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {

        ErrorContext l_context = (ErrorContext) context;
        // Without a Mask attribute the context keeps its default mask, Integer.MAX_VALUE, which
        // clears only the sign bit during lookups.
        String l_mask = XmlPullUtils.getOptionalAttribute(parser, XML.ATTR_MASK, null);

        if (l_mask != null) {
            // Narrowed like the error numbers. A mask of 0 together with no NapiError entries
            // makes the context empty.
            int l_maskVal = (int) Util.convertToLong(l_mask);
            l_context.setMask(l_maskVal);
        }

        return l_context;
    }
}
