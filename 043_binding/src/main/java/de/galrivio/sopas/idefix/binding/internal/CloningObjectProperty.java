package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;

import javafx.beans.property.SimpleObjectProperty;

/**
 * An object property for {@link IDANode}s that always gets/provides a deep copy of the stored node.
 */
class CloningObjectProperty extends SimpleObjectProperty<IDANode> {

  /**
   * One factory, reused for every copy this property hands out.
   */
  private final NodeFactory m_nodeFactory = new NodeFactory();

  /**
   * Constructor.
   *
   * @param value initial value (no deep copy applied!)
   */
  CloningObjectProperty(final IDANode value) {
    super(value);
  }

  /**
   * Each read returns a fresh deep copy, so callers can change the result without affecting the
   * stored node. Writes are not copied.
   */
  @Override
  public IDANode get() {
    return m_nodeFactory.cloneNode(super.get());
  }

  @Override
  public IDANode getValue() {
    return m_nodeFactory.cloneNode(super.getValue());
  }

}
