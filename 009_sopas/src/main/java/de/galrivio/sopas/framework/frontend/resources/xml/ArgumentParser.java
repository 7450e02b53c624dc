/*
 * Reads a BeanArguments XML block into named argument objects for one key. The root handler
 * delegates to an ArgList handler, which takes only the ArgList whose id equals the key held by
 * the ArgumentParserContext. Inside it, each Arg element becomes an ArgumentContext holding its id
 * and type, and text events fill in its value. When the Arg ends, the ArgumentBuilder turns type
 * and value into an object that is stored in the shared ArgumentParserContext.
 */
package de.galrivio.sopas.framework.frontend.resources.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArgumentParser
        extends XmlPullContextRootHandler {

    private final ArgumentBuilder m_builder;

    private static class ArgListHandler
            extends XmlPullContextTagHandler {

        private final ArgumentBuilder m_builder;

        private static class ArgHandler
                extends XmlPullContextTagHandler {

            private final ArgumentBuilder m_builder;

            /**
             * Per-Arg state created in prepareContext; the value starts null and stays null when
             * the Arg has no text.
             */
            private class ArgumentContext {

                private final String m_key;
                private final String m_type;
                private String m_value;

                ArgumentContext(String key, String type) {
                    m_key = key;
                    m_type = type;
                }

                String getKey() {
                    return m_key;
                }

                /**
                 * Overwrites on each call, so when one Arg produces several text events only the
                 * last one is kept.
                 */
                void setValue(String value) {
                    m_value = value;
                }

                Object buildArgument(ArgumentBuilder builder) {
                    return builder.buildValue(m_type, m_value);
                }
            }

            private static class TextContentHandler
                    implements IXmlPullContextEventHandler {

                /**
                 * Accepts only TEXT events, so other events inside an Arg are not handled by this
                 * handler.
                 */
                public boolean canHandleEvent(XmlPullParser parser, Object context)
                        throws XmlPullParserException {
                    if (XmlPullParser.TEXT == parser.getEventType()) {
                        return true;
                    } else {
                        return false;
                    }
                }

                public void handleEvent(XmlPullParser parser, Object context)
                        throws XmlPullParserException, IOException {
                    String l_textContent = parser.getText();
                    ArgumentContext l_context = (ArgumentContext) context;
                    l_context.setValue(l_textContent);
                }
            }

            public ArgHandler(ArgumentBuilder builder) {
                super("Arg");
                m_builder = builder;
            }

            @Override
            protected List<TextContentHandler> setupHandlers() {
                return Collections.singletonList(new TextContentHandler());
            }

            @Override
            protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
                String l_id = XmlPullUtils.getRequiredAttribute(parser, "id");
                // A missing type attribute falls back to string, so an Arg with id a, no type and
                // no text yields an empty string from the builder rather than null.
                String l_type = XmlPullUtils.getOptionalAttribute(parser, "type", "string");

                ArgumentContext l_context = new ArgumentContext(l_id, l_type);
                return l_context;
            }

            /**
             * The parent context passed here is the ArgumentParserContext, and the built value is
             * stored under the Arg id. For type int with text 42 the stored value is Integer 42;
             * for type int with no text, Integer.parseInt receives null and throws
             * NumberFormatException.
             */
            @Override
            protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
                ArgumentContext l_preparedContext = (ArgumentContext) preparedContext;
                String l_key = l_preparedContext.getKey();
                Object l_argument = l_preparedContext.buildArgument(m_builder);
                ArgumentParserContext l_context = (ArgumentParserContext) context;
                l_context.addArgument(l_key, l_argument);
                super.finalizeContext(context, preparedContext);
            }
        }

        public ArgListHandler(ArgumentBuilder builder) {
            super("ArgList");
            m_builder = builder;
        }

        /**
         * Narrows the superclass tag check by id: with a context key of motor, an ArgList whose id
         * is motor is handled and one whose id is pump is refused. The id attribute is read as
         * required before the comparison.
         */
        @Override
        public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
            if (super.canHandleEvent(parser, context)) {
                ArgumentParserContext l_context = (ArgumentParserContext) context;
                String l_key = l_context.getKey();
                String l_id = XmlPullUtils.getRequiredAttribute(parser, "id");
                if (l_key.equals(l_id)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
            return Collections.singletonList(new ArgHandler(m_builder));
        }
    }

    public ArgumentParser(ArgumentBuilder builder) {
        super("BeanArguments");
        m_builder = builder;
    }

    @Override
    protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
        return Collections.singletonList(new ArgListHandler(m_builder));
    }
}
