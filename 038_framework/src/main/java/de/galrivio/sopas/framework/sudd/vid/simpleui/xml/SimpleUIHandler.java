/*
 * Parses a SimpleUI node into one SimpleUIInfo and hands it to the enclosing
 * ISimpleUIParseContext. prepareContext reads the force flag from the SimpleUI tag and creates a
 * fresh SimpleUIContext, the child handlers from setupHandlers fill that context as their tags
 * appear, and finalizeContext builds the immutable SimpleUIInfo from it. The child handlers cast
 * their context argument to SimpleUIContext, and finalizeContext casts the outer context to
 * ISimpleUIParseContext, so both objects must have those types.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.simpleui.AlwaysOpenPageInfo;
import de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the tag handler for the <code>SimpleUI</code> node in a <code>View</code> tag.
 * 
 * <pre>
 * {@code
 * <SimpleUI>
 *  <GroupFoldingBar GroupFoldingBarName="SimpleUI" />
 * 
 *   <AlwaysOpenPages DevicePageName="DAOnlineDiagnosis/DADiagnosticMessageList" />
 *   <AlwaysOpenPages DevicePageName="DAOnlineDiagnosis/DAStatus" />
 * </SimpleUI>
 * }
 * </pre>
 */
public class SimpleUIHandler extends XmlPullContextTagHandler {

    public SimpleUIHandler() {
        super(VID.NODE_SIMPLEUI);
    }

    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        List<IXmlPullContextEventHandler> l_handlers =
                new ArrayList<IXmlPullContextEventHandler>();
        // Each handler accepts a start tag of a different name, so at most one of them matches any
        // given child tag.
        l_handlers.add(new GroupFoldingBarHandler());
        l_handlers.add(new AlwaysOpenPagesHandler());
        l_handlers.add(new TaskHelpHandler());
        l_handlers.add(new ContextHelpHandler());
        return l_handlers;
    }

    @Override
    protected Object prepareContext(final XmlPullParser parser, final Object context)
        throws XmlPullParserException, IOException {
        // The flag comes from the useAtDeviceOpeningTime attribute and is false when that
        // attribute is absent; it is fixed at construction because no child tag can change it.
        boolean l_forceSimpleUI = XmlPullUtils.getOptionalBooleanAttribute(parser, 
                                                             VID.ATTR_FORCE_SIMPLEUI, 
                                                             false);
        
        return new SimpleUIContext(l_forceSimpleUI);
    }

    @Override
    protected void finalizeContext(final Object context, final Object preparedContext)
        throws XmlPullParserException {
        // preparedContext is the SimpleUIContext made by prepareContext for this node, while
        // context is the caller's object, which must implement ISimpleUIParseContext.
        SimpleUIInfo l_simpleUIInfo = ((SimpleUIContext) preparedContext).createSimpleUIInfo();

        ((ISimpleUIParseContext) context).setSimpleUIInfo(l_simpleUIInfo);
    }

    /**
     * The prepared object for this tag handler --> the {@link SimpleUIInfo} instance under create.
     */
    static class SimpleUIContext {
        private final boolean               m_forceSimpleUI;
        private String                      m_groupFoldingBarName = null;
        private List<AlwaysOpenPageInfo>    m_alwaysOpenPages = new ArrayList<AlwaysOpenPageInfo>();
        private String                      m_taskHelpResourceKey = null;
        /**
         * Context help counts as visible unless a ContextHelp tag says otherwise, while the
         * folding bar name and task help key stay null when their tags are absent.
         */
        private boolean                     m_contextHelpVisible = true;

        /**
         * Constructor.
         * 
         * @param forceSimpleUI force the SimpleUI or not
         */
        public SimpleUIContext(final boolean forceSimpleUI) {
            m_forceSimpleUI = forceSimpleUI;
        }

        boolean hasGroupFoldingBarName() {
            if (m_groupFoldingBarName != null) {
                return true;
            }
            return false;
        }

        void setGroupFoldingBarName(final String groupFoldingBarName) {
            m_groupFoldingBarName = groupFoldingBarName;
        }
        
        void setTaskHelpResourceKey(final String taskHelpResourceKey){
            m_taskHelpResourceKey = taskHelpResourceKey;
        }
        
        void setContextHelpVisible(final boolean visible) {
            m_contextHelpVisible = visible;
        }

        void addAlwaysOpenPage(final AlwaysOpenPageInfo pageName) {
            m_alwaysOpenPages.add(pageName);
        }

        SimpleUIInfo createSimpleUIInfo() {
            // SimpleUIInfo copies the page list into an unmodifiable list, so pages added to this
            // context afterwards do not show up in the returned object.
            return new SimpleUIInfo(
                    m_groupFoldingBarName, 
                    m_alwaysOpenPages,
                    m_taskHelpResourceKey,
                    m_contextHelpVisible,
                    m_forceSimpleUI);
        }
    }
}
