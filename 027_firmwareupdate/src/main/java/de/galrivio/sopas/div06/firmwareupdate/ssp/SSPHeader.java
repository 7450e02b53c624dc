/*
 * Holds a service pack header: device types, pack and downloader versions, hardware ranges, and
 * boards with their components. The nested Builder receives one tokenized line at a time, each
 * starting with a keyword such as "version:". build() closes the open board and creates the
 * header, and the constructor rejects any missing mandatory part.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SSPHeader implements ISSPHeader {

  private final List<String> m_deviceTypes;
  private final AbstractVersion m_version;
  private final AbstractVersion m_downloaderVersion;
  private final List<IHwRange> m_hwNumber;
  private final List<IBoard> m_boards;

  private SSPHeader(List<String> deviceTypes, AbstractVersion version,
      AbstractVersion downloaderVersion, List<IHwRange> hwNumber,
      List<IBoard> boards) {
    // The Builder's hardware and board lists are never null, so only their emptiness is checked. A
    // header without a device type, a version, a downloaderVersion, an hwUpdateNumber line or a
    // board is rejected.
    if (deviceTypes == null || deviceTypes.isEmpty() || version == null
        || downloaderVersion == null || hwNumber.isEmpty() || boards.isEmpty())
      throw new IllegalArgumentException();
    m_deviceTypes = deviceTypes;
    m_version = version;
    m_downloaderVersion = downloaderVersion;
    m_hwNumber = hwNumber;
    m_boards = boards;
  }

  @Override
  public List<String> getDeviceTypes() {
    return m_deviceTypes;
  }

  @Override
  public AbstractVersion getVersion() {
    return m_version;
  }

  @Override
  public AbstractVersion getDownloaderVersion() {
    return m_downloaderVersion;
  }

  @Override
  public List<IHwRange> getHwUpdateNumber() {
    return m_hwNumber;
  }

  @Override
  public List<IBoard> getBoards() {
    return m_boards;
  }

  @Override
  public String toString() {
    return "SSPHeader{deviceType=" + getDeviceTypes() + "; version="
        + getVersion() + "; downloaderVersion=" + getDownloaderVersion()
        + "; hwUpdateNumber=" + getHwUpdateNumber() + "; boards=" + getBoards()
        + "}";
  }

  static final class Builder {

    private List<String> m_deviceTypes = new ArrayList<String>();
    /* Use generic abstract class */
    private AbstractVersion m_version = null;
    private AbstractVersion m_downloaderVersion = null;
    private final ArrayList<IHwRange> m_hwNumber = new ArrayList<IHwRange>();
    private final ArrayList<IBoard> m_boards = new ArrayList<IBoard>();
    private Board.Builder m_boardBuilder = null;

    Builder() {
    }

    /**
     * Unknown keywords are ignored; every handled keyword reads its value from index 1, so such a
     * line needs at least two entries.
     */
    SSPHeader.Builder appendLine(List<String> line) {
      String l_keyword = line.get(0);
      if (l_keyword.equals("deviceType:")) {
    	/* Concatenate all device types in header */  
        m_deviceTypes.add(line.get(1));
      } else if (l_keyword.equals("version:")) {
        // version and downloaderVersion may each appear once; a second line throws rather than
        // overwriting.
        if (m_version != null)
          throw new IllegalArgumentException();
        String l_lineOne = line.get(1);
        m_version = AbstractVersion.parse(l_lineOne);
      } else if (l_keyword.equals("downloaderVersion:")) {
        if (m_downloaderVersion != null)
          throw new IllegalArgumentException();
        m_downloaderVersion = AbstractVersion.parse(line.get(1));
      } else if (l_keyword.equals("hwUpdateNumber:")) {
        m_hwNumber.add(new HwRange.Builder(line).build());
      } else if (l_keyword.equals("board:")) {
        // A board line closes the board being collected, so each component line belongs to the
        // nearest board line above it.
        finishBoard();
        m_boardBuilder = new Board.Builder(Integer.parseInt(line.get(1)));
      } else if (l_keyword.equals("component:")) {
        // components outside of a board are silently ignored...
        if (m_boardBuilder != null)
          m_boardBuilder.append(new Component.Builder(line).build());
      }
      return this;
    }

    SSPHeader build() {
      // finish last board...
      finishBoard();
      // Boards and hardware ranges are exposed as unmodifiable views, while the device type list
      // is handed over as the Builder's own list.
      return new SSPHeader(m_deviceTypes, m_version, m_downloaderVersion,
          Collections.unmodifiableList(m_hwNumber),
          Collections.unmodifiableList(m_boards));
    }

    private void finishBoard() {
      if (m_boardBuilder != null) {
        m_boards.add(m_boardBuilder.build());
        // cannot reuse after build(), must create a new instance...
        m_boardBuilder = null;
      }
    }
  }
}
