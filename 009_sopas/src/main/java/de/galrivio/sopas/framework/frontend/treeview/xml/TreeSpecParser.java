package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.util.Collections;
import java.util.List;

/**
 * Specific XMLTreeNodeParser for the device tree structure from the treeSpec.xml
 *
 */
public class TreeSpecParser extends XmlPullContextRootHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new TreeSpecParser
   *
   * @param factory the ITreeNodeFactory to build the ITreeNodes
   */
  public TreeSpecParser(ITreeNodeFactory factory) {
    // Tree names the root element. DeviceNode is the only element handled directly below it.
    super(TreeSpec.NODE_TREE);
    m_factory = factory;
  }

  /** {@inheritDoc} */
  @Override
  protected List<DeviceNodeHandler> setupHandlers() {
    return Collections.singletonList(new DeviceNodeHandler(m_factory));
  }

}
