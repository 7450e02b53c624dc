/*
 * Reads a complete pack from a stream: header lines up to the header end, a header checksum, then
 * one firmware image per component, each found by seeking to the component's offset. Builder does
 * all the reading in its constructor, and build only wraps the result. Each image is checked
 * against its own checksum, which is reset just before the image's bytes are read.
 */
package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The extended version of {@link SickServicePack}.
 *
 */
public final class FlexSickServicePack
{
  /**
   * Size of the checksum field that follows the header and each image.
   */
  private static final int CHECKSUM_LENGTH = 4; // bytes

  private final FlexSSPHeader m_header;

  private final List<IFirmware> m_firmware;

  private FlexSickServicePack(FlexSSPHeader header, List<IFirmware> firmware)
  {
    if ((header == null) || firmware.isEmpty())
    {
      throw new IllegalArgumentException();
    }
    m_header = header;
    m_firmware = firmware;
  }

  public FlexSSPHeader getHeader()
  {
    return m_header;
  }

  public List<IFirmware> getFirmware()
  {
    return m_firmware;
  }

  @Override
  public String toString()
  {
    return "SickServicePack{" + "header=" + this.getHeader() + "; firmware=" + this.getFirmware() + "}";
  }

  public static final class Builder
  {
    private FlexSSPHeader m_header = null;

    private final ArrayList<IFirmware> m_firmware = new ArrayList<IFirmware>();

    public Builder(InputStream is)
        throws IOException
    {
      // Read header
      SSPReader l_sspReader = new SSPReader(is);
      LineParser l_lineParser = new LineParser();
      FlexSSPHeader.Builder l_headerBuilder = new FlexSSPHeader.Builder();

      // Empty parsed lines are skipped; every other line goes to the header builder in order.
      for (; !l_sspReader.reachedEndOfHeader();)
      {
        List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
        if (l_line.isEmpty())
        {
          continue;
        }
        l_headerBuilder.appendLine(l_line);
      }
      m_header = l_headerBuilder.build();

      // Check header checksum
      l_sspReader.readBytes(new byte[2], 0, 2);
      long l_calculatedChecksum = l_sspReader.getChecksum();
      byte[] l_checksum = new byte[CHECKSUM_LENGTH];
      if (CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum, 0, CHECKSUM_LENGTH))
      {
        throw new IllegalArgumentException();
      }
      if (l_calculatedChecksum != Util.bytesToLong(l_checksum, Util.ByteOrder.LITTLE_ENDIAN))
      {
        throw new IOException("Checksum error.");
      }

      // Seek and read all firmware
      for (IBoard l_board : m_header.getBoards())
      {
        for (IComponent l_component : l_board.getComponents())
        {
          // Components are visited board by board in header order. The part line at each offset
          // must name the same board and component index, or IllegalArgumentException is thrown.
          l_sspReader.gotoPos(l_component.getOffset());
          List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
          FlexFirmwareHeader l_header = new FlexFirmwareHeader.Builder(l_line).build();
          if ((l_header.getBoardIndex() != l_board.getIndex()) || (l_header.getComponentIndex() != l_component.getIndex()))
          {
            throw new IllegalArgumentException();
          }

          // Resetting here makes the checksum cover only this image's bytes.
          l_sspReader.resetChecksum();
          ByteBuffer l_data = new ByteBuffer();
          int l_numberOfBytes = l_sspReader.readInto(l_data, l_header.getImageLength());

          long l_calculatedChecksum1 = l_sspReader.getChecksum();
          byte[] l_checksum1 = new byte[CHECKSUM_LENGTH];
          if (CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum1, 0, CHECKSUM_LENGTH))
          {
            throw new IllegalArgumentException();
          }
          if (l_calculatedChecksum1 != Util.bytesToLong(l_checksum1, Util.ByteOrder.LITTLE_ENDIAN))
          {
            throw new IOException("Checksum error.");
          }

          // The length check follows the checksum comparison, so a checksum mismatch is reported
          // before a short read.
          if (l_numberOfBytes != l_header.getImageLength())
          {
            throw new IllegalArgumentException();
          }
          // The stored checksum bytes are appended after the image, so the firmware data is the
          // image length plus four bytes.
          l_data.append(l_checksum1);
          IFirmware l_firmware = new FlexFirmware.Builder(l_header, l_data).build();
          m_firmware.add(l_firmware);
        }
      }
    }

    public FlexSickServicePack build()
    {
      // Throws IllegalArgumentException when the header listed no components, since the firmware
      // list is then empty.
      return new FlexSickServicePack(m_header, m_firmware);
    }

  }
}
