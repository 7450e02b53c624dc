/*
 * Renders a byte buffer as three side-by-side read-only text areas inside a horizontally scrolling
 * pane: row offsets, hex bytes and printable characters. Any change to the data, the offset format
 * or the bytes-per-row value rebuilds all three texts through createContentArea. The display mode
 * only switches which of the hex and text areas are shown. Selections in the hex and text areas
 * mirror each other by converting character indices, which assumes each byte takes CHARS_PER_BYTE
 * characters in the hex text and each text row ends in one newline.
 */
package de.galrivio.sopas.one.toolkit.fx.control;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.fxgui.validation.HexValidationHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.IndexRange;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class ByteBufferViewer extends StackPane {

  private static final int CHARS_PER_BYTE = 3;
  private static final int DEFAULT_BYTES_PER_ROW = 16;
  private static final DisplayMode DEFAULT_DISPLAYMODE = DisplayMode.HEX_AND_TEXT;
  private static final OffsetFormat DEFAULT_OFFSETFORMAT = OffsetFormat.HEX;
  private static final String DEFAULT_STYLECLASS = "bytebuffer-viewer";

  private final IntegerProperty m_bytesPerRowProperty = new SimpleIntegerProperty(DEFAULT_BYTES_PER_ROW);
  private final ObjectProperty<OffsetFormat> m_offsetFormatProperty = new SimpleObjectProperty<OffsetFormat>(DEFAULT_OFFSETFORMAT);
  private final ObjectProperty<DisplayMode> m_displayModeProperty = new SimpleObjectProperty<DisplayMode>(DEFAULT_DISPLAYMODE);
  private final ObjectProperty<ByteBuffer> m_dataProperty = new SimpleObjectProperty<ByteBuffer>(null);

  private final ScrollPane m_contentArea;
  private final HBox m_content;

  private final TextArea m_rowOffsets;
  private final TextArea m_hexContent;
  private final TextArea m_textContent;

  public ByteBufferViewer() {
    this(ByteBuffer.allocate(0));
  }

  public ByteBufferViewer(ByteBuffer buffer) {
    this.getStyleClass().setAll(DEFAULT_STYLECLASS);
    this.getStylesheets().add(getClass().getResource("ByteBufferViewer.css").toExternalForm());

    m_dataProperty.addListener((ChangeListener<ByteBuffer>)(observable, oldValue, newValue) -> createContentArea(newValue));
    m_offsetFormatProperty.addListener((ChangeListener<OffsetFormat>)(observable, oldValue, newValue) -> createContentArea(getData()));
    m_bytesPerRowProperty.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> createContentArea(getData()));

    m_rowOffsets = new TextArea();
    m_hexContent = new TextArea();
    m_textContent = new TextArea();

    m_rowOffsets.setWrapText(true);
    m_rowOffsets.setEditable(false);
    m_rowOffsets.setDisable(true);
    m_rowOffsets.setPrefColumnCount(3);

    m_hexContent.setEditable(false);
    m_hexContent.setWrapText(true);
    // Three columns per byte, so 16 bytes per row gives a preferred width of 48 columns; the
    // binding follows later bytes-per-row changes.
    m_hexContent.prefColumnCountProperty().bind(m_bytesPerRowProperty.multiply((double)CHARS_PER_BYTE));
    m_hexContent.selectionProperty().addListener((observable, oldRange, newRange) -> {
      // Only the focused area forwards its selection. The selectRange call on the other, unfocused
      // area fails this check there, so the two listeners do not bounce selections back and forth.
      if(m_hexContent.isFocused()) {
        final IndexRange l_range = mapHexSelectionToTextSelection(newRange);
        m_textContent.selectRange(l_range.getStart(), l_range.getEnd());
      }
    });

    // createContentArea sets the offset area's preferred row count to the number of data rows, so
    // through this binding the hex area gets the same height.
    m_hexContent.prefRowCountProperty().bind(m_rowOffsets.prefRowCountProperty());
    FXUtil.bindManagedAndVisible(
        Bindings.createBooleanBinding(() -> getDisplayMode().equals(DisplayMode.HEX_AND_TEXT) ||
                                            getDisplayMode().equals(DisplayMode.ONLY_HEX),
        m_displayModeProperty),m_hexContent);

    m_textContent.setEditable(false);
    m_textContent.prefColumnCountProperty().bind(m_bytesPerRowProperty);
    m_textContent.selectionProperty().addListener((observable, oldRange, newRange) -> {
      if(m_textContent.isFocused()) {
        final IndexRange l_range = mapTextSelectionToHexSelection(newRange);
        m_hexContent.selectRange(l_range.getStart(), l_range.getEnd());
      }
    });

    FXUtil.bindManagedAndVisible(
        Bindings.createBooleanBinding(() -> getDisplayMode().equals(DisplayMode.HEX_AND_TEXT) ||
                                            getDisplayMode().equals(DisplayMode.ONLY_TEXT),
        m_displayModeProperty),m_textContent);

    m_content = new HBox(m_rowOffsets,m_hexContent,m_textContent);

    m_contentArea = new ScrollPane(m_content);
    m_contentArea.setVvalue(0.0);
    m_contentArea.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
    m_contentArea.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

    getChildren().setAll(m_contentArea);

    // Runs last, so the first render happens after every area and the scroll pane are built.
    m_dataProperty.set(buffer);
  }

  /**
   * The row is found by dividing by bytesPerRow + 1 because each text row carries a trailing
   * newline, and subtracting the row number removes those newlines to give a byte index. Example
   * with 16 bytes per row: a two-character selection starting at 18 is row 1, byte 17, so the hex
   * range runs from 51 to 56.
   */
  private IndexRange mapTextSelectionToHexSelection(final IndexRange textSelectionRange) {
    // Newlines are dropped from the count because they have no hex counterpart.
    final int l_selectedTextLength = m_textContent.getSelectedText().replace("\n", "").length();

    if(textSelectionRange.getLength() == 0)
      return new IndexRange(0, 0);

    int l_row = Math.floorDiv(textSelectionRange.getStart(), getBytesPerRow() + 1);
    int l_start = (textSelectionRange.getStart() - l_row) * CHARS_PER_BYTE;
    return new IndexRange(l_start, l_start + (( CHARS_PER_BYTE *l_selectedTextLength) - 1));
  }

  /**
   * Dividing by three and rounding up gives a byte position, and one is added per completed hex
   * row of bytesPerRow * 3 + 1 characters to match the newline that ends each text row. Example
   * with 16 bytes per row: hex range 51 to 56 gives start 17 + 1 = 18 and end 19 + 1 = 20.
   */
  private IndexRange mapHexSelectionToTextSelection(final IndexRange hexSelectionRange) {
    // An empty selection or a lone selected space, the gap between two bytes, clears the text
    // selection instead of being mapped.
    if(hexSelectionRange.getLength() == 0 || m_hexContent.getSelectedText().equals(" "))
      return new IndexRange(0, 0);

    final int l_charactersPerLine = getBytesPerRow() * CHARS_PER_BYTE;

    int l_start = (int)Math.ceil(hexSelectionRange.getStart() / (double)CHARS_PER_BYTE) +
        Math.floorDiv(hexSelectionRange.getStart(), l_charactersPerLine + 1);
    int l_end = (int)Math.ceil(hexSelectionRange.getEnd() / (double)CHARS_PER_BYTE) +
        Math.floorDiv(hexSelectionRange.getEnd(), l_charactersPerLine + 1);

    return new IndexRange(l_start,l_end);
  }

  /**
   * Reads the whole backing array through data.array(), so the buffer must be array-backed and not
   * read-only, as ByteBuffer.array requires. The method also expects a positive bytes-per-row
   * value.
   */
  private void createContentArea(final ByteBuffer data) {
    // A null buffer, as set by clearData, returns early and leaves the last rendered text in
    // place.
    if(data == null)
      return;

    // Rounds up so a partial last row still counts. For example, 40 bytes at 16 per row gives 3
    // rows, labelled 0000, 0010 and 0020 in HEX or 0000, 0016 and 0032 in DEC.
    final int l_rows = (int)Math.ceil(data.capacity() / (double)getBytesPerRow());

    StringBuilder l_rowOffsetBuilder = new StringBuilder();
    for(int i = 0; i < l_rows; i++) {
      if(i > 0)
        l_rowOffsetBuilder.append('\n');
      l_rowOffsetBuilder.append(String.format(m_offsetFormatProperty.get().getFormat(),i*getBytesPerRow()));
    }
    m_rowOffsets.setPrefRowCount(l_rows);
    m_rowOffsets.setText(l_rowOffsetBuilder.toString());

    m_hexContent.setText(HexValidationHelper.toHexString(data.array()));

    StringBuilder l_contentBuilder = new StringBuilder();
    // ISO-8859-1 decodes each byte to exactly one character, and each control or other category C
    // character becomes a single dot, so the length stays equal to the byte count.
    l_contentBuilder.append(new String(data.array(), StandardCharsets.ISO_8859_1).replaceAll("\\p{C}", "."));

    // Each inserted newline shifts the rest of the text right by one, hence the step of
    // bytesPerRow + 1. With 40 bytes at 16 per row, newlines go in at 16 and 33, leaving rows of
    // 16, 16 and 8 characters.
    for(int i = getBytesPerRow(); i < l_contentBuilder.length(); i+= getBytesPerRow() + 1)
      l_contentBuilder.insert(i, "\n");


    m_textContent.setText(l_contentBuilder.toString());
    m_contentArea.setVvalue(0.0);
  }

  public ObjectProperty<ByteBuffer> dataProperty() {
    return m_dataProperty;
  }

  public ByteBuffer getData() {
    return m_dataProperty.get();
  }

  public void setData(byte[] data) {
    setData(ByteBuffer.wrap(data));
  }

  public void setData(ByteBuffer data) {
    m_dataProperty.set(data);
  }

  public void clearData() {
    m_dataProperty.set(null);
  }

  public IntegerProperty bytePerRowProperty() {
    return m_bytesPerRowProperty;
  }

  public int getBytesPerRow() {
    return m_bytesPerRowProperty.get();
  }

  public void setBytesPerRow(int bytes) {
    m_bytesPerRowProperty.set(bytes);
  }

  public ObjectProperty<OffsetFormat> offsetFormatProperty(){
    return m_offsetFormatProperty;
  }

  public OffsetFormat getFormat() {
    return m_offsetFormatProperty.get();
  }

  public void setOffsetFormat(OffsetFormat format) {
    m_offsetFormatProperty.set(format);
  }

  public ObjectProperty<DisplayMode> displayModeProperty() {
    return m_displayModeProperty;
  }

  public DisplayMode getDisplayMode() {
    // A null mode reads as HEX_AND_TEXT, so the visibility bindings never see null.
    return m_displayModeProperty.get() == null ? DEFAULT_DISPLAYMODE : m_displayModeProperty.get();
  }

  public void setDisplayMode(DisplayMode mode) {
    m_displayModeProperty.set(mode);
  }

  public enum OffsetFormat {
    HEX("%04X"), DEC("%04d");

    private final String m_format;

    OffsetFormat(final String format) {
      m_format = format;
    }

    public String getFormat() {
      return m_format;
    }

    /**
     * Matches the constant name ignoring case, so "dec" gives DEC; null or unknown names give the
     * HEX default.
     */
    public static OffsetFormat fromString(String mode) {
      for(OffsetFormat l_controlCharacter : values()) {
        if(l_controlCharacter.toString().equalsIgnoreCase(mode))
          return l_controlCharacter;
      }
      return DEFAULT_OFFSETFORMAT;
    }
  }

  public enum DisplayMode { ONLY_HEX, ONLY_TEXT, HEX_AND_TEXT;

    /**
     * Same case-insensitive lookup, falling back to HEX_AND_TEXT.
     */
    public static DisplayMode fromString(String mode) {
      for(DisplayMode l_controlCharacter : values()) {
        if(l_controlCharacter.toString().equalsIgnoreCase(mode))
          return l_controlCharacter;
      }
      return DEFAULT_DISPLAYMODE;
    }
  }
}
