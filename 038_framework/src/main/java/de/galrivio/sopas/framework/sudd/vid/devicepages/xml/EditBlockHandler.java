/*
 * Parses one EditBlock element into an EditBlockInfo for the enclosing group. prepareContext takes
 * the layout name and compact flag from the GroupHandler.GroupContext. Five child handlers, for
 * edit, text, fill, standard-control and user-control elements, append to an EditBlockContext.
 * finalizeContext hands the resulting EditBlockInfo back to the group context.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EditBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.IEditBlockElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineBreakInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineSeparatorInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol.StandardControlHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link GroupHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
class EditBlockHandler extends XmlPullContextTagHandler {

  /**
   * Collects the elements of one edit block in the order they are added, and also serves as the
   * IControlParseContext through which control handlers add ControlInfo objects.
   */
  static class EditBlockContext implements IControlParseContext {

    private final List<IEditBlockElement> m_editBlockElements;
    private final boolean                 m_isNewLayout;
    private final boolean                 m_compactLayout;

    EditBlockContext(final String p_layout, final boolean p_compactLayout) {

      m_compactLayout = p_compactLayout;
      m_editBlockElements = new ArrayList<IEditBlockElement>();
      // Only the layout name GRIDBAGLAYOUT, compared ignoring case, sets the new-layout flag; any
      // other value, null included, leaves it false.
      m_isNewLayout = "GRIDBAGLAYOUT".equalsIgnoreCase(p_layout);
    }

    /**
     * Outside the grid-bag layout, a LineSeparator is preceded by a LineBreak unless the list
     * already ends with one. For example, [Edit] plus a separator gives [Edit, LineBreak,
     * Separator], while [Edit, LineBreak] plus a separator gives the same list. An empty list
     * gives [LineBreak, Separator], because a null last element is not a LineBreakInfo.
     */
    void addEditBlockElement(final IEditBlockElement p_editBlockElement) {

      if (!m_isNewLayout && (p_editBlockElement instanceof LineSeparatorInfo)) {
        IEditBlockElement l_lastElement = null;
        final int l_size = m_editBlockElements.size();
        if (l_size > 0) {
          l_lastElement = m_editBlockElements.get(l_size - 1);
        }
        if (!(l_lastElement instanceof LineBreakInfo)) { // line break mustn't follow another line break, so add them only in case the last element isn't already one
          m_editBlockElements.add(new LineBreakInfo());
        }
      }
      m_editBlockElements.add(p_editBlockElement);
    }

    EditBlockInfo getEditBlock() {

      return new EditBlockInfo(m_editBlockElements);
    }

    /**
     * Controls are appended directly, without the line-break rule of addEditBlockElement.
     */
    @Override
    public void addControlInfo(final ControlInfo p_controlInfo) {

      m_editBlockElements.add(p_controlInfo);

    }

    @Override
    public boolean isCompactLayout() {

      return m_compactLayout;
    }

  }

  /**
   * Created once per EditBlockHandler and reused for every EditBlock element it parses, since
   * setupHandlers returns these same instances.
   */
  private final EditElementHandler      m_editElementHandler      = new EditElementHandler();
  private final TextElementHandler      m_textElementHandler      = new TextElementHandler();
  private final FillElementHandler      m_fillElementHandler      = new FillElementHandler();
  private final StandardControlHandler  m_standardControlHandler  = new StandardControlHandler();
  private final UserControlHandler      m_userControlHandler      = new UserControlHandler();

  EditBlockHandler() {

    super("EditBlock");
  }

  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {

    final List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();

    l_handlers.add(m_editElementHandler);
    l_handlers.add(m_textElementHandler);
    l_handlers.add(m_fillElementHandler);
    l_handlers.add(m_standardControlHandler);
    l_handlers.add(m_userControlHandler);

    return l_handlers;
  }

  /**
   * Requires the parent context to be a GroupHandler.GroupContext; any other context type fails
   * the cast with ClassCastException.
   */
  @Override
  protected Object prepareContext(final XmlPullParser p_xpp, final Object p_parseContext) throws XmlPullParserException, IOException {

    final GroupHandler.GroupContext l_groupContext = (GroupHandler.GroupContext) p_parseContext;
    final String l_layout = l_groupContext.getLayout();
    final boolean l_compactLayout = l_groupContext.isCompactLayout();

    return new EditBlockContext(l_layout, l_compactLayout);
  }

  @Override
  protected void finalizeContext(final Object p_parseContext, final Object p_preparedContext) throws XmlPullParserException {

    final EditBlockInfo l_editBlock = ((EditBlockContext) p_preparedContext).getEditBlock();
    ((GroupHandler.GroupContext) p_parseContext).addEditBlock(l_editBlock);
  }

}
