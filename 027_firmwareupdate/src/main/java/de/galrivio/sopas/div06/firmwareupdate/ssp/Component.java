/*
 * Turns one tokenized component line into an immutable index, version and offset. The Builder
 * parses the tokens, and build() applies the range checks.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

final class Component implements IComponent
{
  private static final int IDX_KEYWORD = 0;
  private static final int IDX_INDEX = IDX_KEYWORD + 1;
  private static final int IDX_VERSION = IDX_INDEX + 1;
  private static final int IDX_OFFSET = IDX_VERSION + 1;
  
  private final int m_index;
  private final AbstractVersion m_version;
  private final int m_offset;
  
  private Component(int index, AbstractVersion version, int offset)
  {
    if ((index < 0) || (offset < 0) || (version == null))
      throw new IllegalArgumentException();
    
    m_index = index;
    m_offset = offset;
    m_version = version;
  }
  
  @Override
  public int getIndex()
  { return m_index; }

  @Override
  public int getOffset()
  { return m_offset; }

  @Override
  public AbstractVersion getVersion()
  { return m_version; }

  @Override
  public String toString()
  { return "Component{index=" + getIndex() + "; version=" + getVersion() + "; offset=" + getOffset() + "}"; }
  
  static final class Builder
  {
    private final int m_index;
    private final AbstractVersion m_version;
    private final int m_offset;
    
    /**
     * Expects exactly four tokens, such as [component:, 2, <version>, 4096], which give index 2
     * and offset 4096. The keyword is read before the size check, so an empty list fails with
     * IndexOutOfBoundsException. A non-numeric index or offset throws NumberFormatException.
     */
    Builder(List<String> line)
    {
      if (!Constants.KEYWORD_COMPONENT.equals(line.get(IDX_KEYWORD)) || (line.size() != (IDX_OFFSET + 1)))
        throw new IllegalArgumentException("Can't build from line: " + line);
      
      m_index = Integer.parseInt(line.get(IDX_INDEX));
      final String l_versionString = line.get(IDX_VERSION);
      // The version text picks its own class: a leading digit yields a SICKVersion, and anything
      // else yields a Version.
      m_version = AbstractVersion.parse(l_versionString);
      m_offset = Integer.parseInt(line.get(IDX_OFFSET));
    }
    
    Component build()
    { return new Component(m_index, m_version, m_offset); }
  }
  
}
