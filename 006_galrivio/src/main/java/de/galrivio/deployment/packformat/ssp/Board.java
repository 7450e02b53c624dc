/*
 * Immutable board record holding an index and the components listed under it, built by appending
 * components to Board.Builder and calling build, which wraps the list read-only.
 */
package de.galrivio.deployment.packformat.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Board
implements IBoard
{
  private final int m_index;
  private final List<IComponent> m_components;

  private Board(int index, List<IComponent> components)
  {
    // A negative index or a board without components is rejected, so build fails if no component
    // line followed the board line.
    if ((index < 0) || (components.isEmpty()))
    {
      throw new IllegalArgumentException();
    }
    m_index = index;
    m_components = components;
  }

  @Override
  public List<IComponent> getComponents()
  {
    return m_components;
  }

  @Override
  public int getIndex()
  {
    return m_index;
  }

  @Override
  public String toString()
  {
    return "Board{" + "index=" + this.getIndex() + "; components=" + this.getComponents() + "}";
  }

  static final class Builder
  {
    private final int m_index;
    private final ArrayList<IComponent> m_components = new ArrayList<IComponent>();

    Builder(int index)
    {
      m_index = index;
    }

    Builder append(IComponent component)
    {
      m_components.add(component);
      return this;
    }

    Board build()
    {
      return new Board(m_index, Collections.unmodifiableList(m_components));
    }
  }
}
