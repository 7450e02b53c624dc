/*
 * Resolves a ControlGroupDefinition element inside a FoldableGroup by looking up an existing
 * ControlGroupInfo by its DefinitionName. The group is then adapted to the CompactLayout setting
 * of the enclosing GroupFoldingBar and passed to the FoldableGroupContext, which records it as a
 * FoldableGroupInfo. The lookup goes through the XorGroupSet and bar contexts out to the
 * IGroupFoldingBarsParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ControlGroupDefinitionHandler implements IXmlPullContextEventHandler {

    public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, VID.NODE_CONTROLGROUPDEFINITION);
    }

    public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        FoldableGroupHandler.FoldableGroupContext l_foldableGroupContext = (FoldableGroupHandler.FoldableGroupContext)context;
        String l_definitionName = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_DEFINITIONNAME);

        ControlGroupInfo l_controlGroupInfo = l_foldableGroupContext.getControlGroupInfo(l_definitionName);

        // An unknown name becomes a parse error at the current parser position, so a null group
        // never reaches the folding bar.
        if(l_controlGroupInfo == null) {
            throw new XmlPullParserException("A ControlGroup with the Name \"" + l_definitionName +
                                             "\" is not defined!", parser, null);
        }

        // A stored definition may carry the other layout flag; converting here makes it match the
        // enclosing bar's CompactLayout value.
        l_controlGroupInfo = convertGroupInfoLayout(l_controlGroupInfo, l_foldableGroupContext.isCompactLayout());

        l_foldableGroupContext.addControlGroupInfo(l_controlGroupInfo);
    }

    private ControlGroupInfo convertGroupInfoLayout(ControlGroupInfo source, boolean compactLayout) {

        // When the flags already agree, the shared instance is returned unchanged and no copy is
        // made.
        if(source.isCompactLayout() == compactLayout) {
            return source;
        }

        List<IControlGroupElement> l_groupControls = new ArrayList<IControlGroupElement>();

        Iterator<?> l_iterator = source.getControlGroupElements().iterator();
        while(l_iterator.hasNext()) {
            IControlGroupElement l_cge = (IControlGroupElement)l_iterator.next();
            // Only ControlInfo elements carry the layout flag, so only they are rebuilt; all other
            // elements are added as the same instances. Example: a definition holding two
            // ControlInfos and one other element yields two new ControlInfos plus the original
            // third element, in the original order.
            if(l_cge instanceof ControlInfo) {
                ControlInfo l_ci = (ControlInfo)l_cge;
                ControlInfo l_newControlInfo = new ControlInfo(
                        l_ci.getName(),
                        l_ci.getClassName(),
                        l_ci.getVisibilityConstraints(),
                        l_ci.getGridBagConstraints(),
                        l_ci.getProperties(),
                        compactLayout);
                l_groupControls.add(l_newControlInfo);
            }
            else {
                l_groupControls.add(l_cge);
            }
        }

        // Copies every other property of the source, so the stored definition stays as it was for
        // other references to the same name.
        return new ControlGroupInfo(
                source.getName(),
                source.getResourceSetKey(),
                source.getIconRef(),
                source.getLayout(),
                compactLayout,
                l_groupControls,
                source.getVisibilityConstraints(),
                source.getGridBagConstraints());

    }

}
