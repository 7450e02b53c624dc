/*
 * Holds one board's index together with its components, kept in the order they were appended. The
 * nested Builder collects the components, and build() wraps them in a read-only list for the
 * board.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Board implements IBoard
{
  private final int m_index;
  private final List<IComponent> m_components;
  
  private Board(int index, List<IComponent> components)
  {
    // A builder with no appended components fails here, so every built board has at least one
    // component.
    if ((index < 0) || components.isEmpty())
      throw new IllegalArgumentException();
    m_index = index;
    m_components = components;
  }
  
  @Override
  public List<IComponent> getComponents()
  { return m_components; }

  @Override
  public int getIndex()
  { return m_index; }
  
  @Override
  public String toString()
  { return "Board{index=" + getIndex() + "; components=" + getComponents() + "}"; }
  
  static final class Builder
  {
    private final int m_index;
    private final ArrayList<IComponent> m_components = new ArrayList<IComponent>();

    Builder(int index)
    { m_index = index; }
    
    Builder append(IComponent component)
    { 
      m_components.add(component);
      return this; 
    }
    
    Board build()
    { return new Board(m_index, Collections.unmodifiableList(m_components)); }
  }
}
