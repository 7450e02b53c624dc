/*
 * Binds the GroupFoldingBars tag to a handler whose only nested handler is GroupFoldingBarHandler,
 * which casts its incoming context to IGroupFoldingBarsParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.Collections;
import java.util.List;

public class GroupFoldingBarsHandler  extends XmlPullContextTagHandler {

    public GroupFoldingBarsHandler() {
        super(VID.NODE_GROUPFOLDINGBARS);
    }

    @Override
    protected List<GroupFoldingBarHandler> setupHandlers() {
        return Collections.singletonList(new GroupFoldingBarHandler());
    }
}
