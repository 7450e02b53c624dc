/*
 * Builds a device's navigation tree from the XML resource named by the device's TreeSpec property.
 * A TreeSpecParser reads the stream and feeds a DefaultTreeNodeFactory bound to the device, using
 * the device's VariantFilter extender filter when there is one. Nodes are attached under a
 * throwaway dummy root, and the root's first child is returned as the DeviceNode. When the
 * resource cannot be opened, the method logs the location and returns null.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DefaultTreeNodeFactory;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class to build the device tree bases on the TreeSpec.xml file of a device
 *
 */
public final class DefaultDeviceTreeBuilder implements IDeviceTreeBuilder {

  private static final String PROP_TREE_SPEC = "TreeSpec";
  private static final Logger LOG = Logger.getLogger(DefaultDeviceTreeBuilder.class.getName());

  /** Dummy implementation of AbstractTreeNode to have a non-null parent for the root node */
  private static class DummyNode extends AbstractTreeNode {
    private static final long serialVersionUID = 1L;

    public DummyNode(String str) {
      super(str);
    }

  }

  /** {@inheritDoc}
   */
  public DeviceNode buildDeviceTree(IDeviceObject device) {
    DeviceNode deviceTree = null;

    String treeSpecLoc = device.getProperty(PROP_TREE_SPEC);
    InputStream treeSpecStream = device.getResourceAsStream(treeSpecLoc);
    if (treeSpecStream!=null) {
      DefaultTreeNodeFactory factory = new DefaultTreeNodeFactory(device);

      TreeSpecParser specParser = new TreeSpecParser(factory);

      // The extender is optional; without it the filter stays null and parse is called with no
      // filter.
      IVariantFilterExtender vfe = (IVariantFilterExtender) device.getExtender("VariantFilter");
      IXmlPullEventFilter filter = null;
      if (vfe!=null) {
        filter = vfe.getXmlPullFilter();
      }

      DummyNode deviceTreeRoot = new DummyNode(null);
      try {
        specParser.parse(treeSpecStream, deviceTreeRoot, filter);
        // Takes child 0, so the tree spec is expected to yield a DeviceNode as the dummy root's
        // first child; any other node type there fails this cast.
        deviceTree= (DeviceNode)deviceTreeRoot.getChildAt(0);
      } catch (XmlPullParserException e) {
        LOG.log(Level.WARNING,"Error parsing device tree", e);
        new DeviceNode(device,null,null);
      } catch (IOException e) {
        LOG.log(Level.WARNING,"Error reading from " + treeSpecLoc, e);
        new DeviceNode(device,null,null);
      } finally {
        // Runs on success and on failure alike, after the device node has already been taken from
        // the dummy root.
        deviceTreeRoot.terminate();
      }
    } else {
      LOG.log(Level.SEVERE, "Could not find TreeSpec.xml at {0}",new Object[]{treeSpecLoc});
      deviceTree = null;
    }
    return deviceTree;
  }
}
