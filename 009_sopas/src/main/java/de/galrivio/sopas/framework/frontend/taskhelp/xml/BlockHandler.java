/*
 * Builds a BlockInfo for each div inside a TaskHelp. For every accepted div a fresh
 * BlockParseContext is prepared. Child divs with class Title and Content have their inner markup
 * stored as title and content. Any other nested div is handled by this same handler, whose
 * finalizeContext adds the finished BlockInfo to the enclosing context through IBlockParseContext.
 * That enclosing context is either the parent block's BlockParseContext or a TaskHelpParseContext.
 */
package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.taskhelp.BlockInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles a block.
 */
class BlockHandler extends XmlPullContextTagHandler {

  public BlockHandler() {
    super("div");
    setStrict(false);
  }

  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    // Accepts any div start tag, with the name compared ignoring case, whatever its attributes.
    if (XmlPullParser.START_TAG == parser.getEventType() && this.getName().equalsIgnoreCase(parser.getName())) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    l_handlers.add(new TitleHandler());
    l_handlers.add(new ContentHandler());
    // make sure that child block handlers are dependent *after* the TitleHandler and ContentHandler
    l_handlers.add(this);
    return l_handlers;
  }

  @Override
  protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    // A new, empty context for each block; neither the parser position nor the parent context is
    // used.
    return new BlockParseContext();
  }

  @Override
  protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
    // The parent context must implement IBlockParseContext, otherwise the cast below throws
    // ClassCastException.
    BlockInfo l_blockInfo = ((BlockParseContext) preparedContext).createBlockInfo();
    ((IBlockParseContext) context).addBlockInfo(l_blockInfo);
  }

  private static class TitleHandler extends AbstractXmlBlockHandler {

    public TitleHandler() {
      super("Title");
    }

    @Override
    protected void processResult(Object context, String htmlText) throws XmlPullParserException {
      ((BlockParseContext) context).setTitle(htmlText);
    }
  }

  private static class ContentHandler extends AbstractXmlBlockHandler {

    public ContentHandler() {
      super("Content");
    }

    @Override
    protected void processResult(Object context, String htmlText) throws XmlPullParserException {
      ((BlockParseContext) context).setContent(htmlText);
    }
  }

  private static class BlockParseContext implements IBlockParseContext {

    private String m_title;
    private String m_content;
    /**
     * Collects the BlockInfos of nested blocks, one added as each of them is finalized.
     */
    private List<BlockInfo> m_blockInfos = new ArrayList<BlockInfo>();

    public BlockParseContext() {
      // empty
    }

    public BlockInfo createBlockInfo() {
      // Title or content stays null when no matching child div was seen; a second Title or Content
      // div replaces the value of the first.
      return new BlockInfo(m_title, m_content, m_blockInfos);
    }

    public void setTitle(String title) {
      m_title = title;
    }

    public void setContent(String content) {
      m_content = content;
    }

    public void addBlockInfo(BlockInfo blockInfo) {
      m_blockInfos.add(blockInfo);
    }
  }
}
