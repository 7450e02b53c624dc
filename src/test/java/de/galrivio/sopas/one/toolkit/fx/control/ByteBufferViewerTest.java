/*
 * Feeds bytes into a ByteBufferViewer and reads its three text columns (offset, hex and text) from
 * the TextAreas inside its scroll pane. Rows are first checked with the default hex offsets and 16
 * bytes per row, then after switching to decimal offsets and 8 bytes per row. The name parsers of
 * both enums are checked on their own.
 */
package de.galrivio.sopas.one.toolkit.fx.control;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The byte-buffer viewer of the terminal: row offsets, hex and text columns. */
public class ByteBufferViewerTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    /**
     * Assumes the viewer's first child is a ScrollPane over an HBox whose children are the offset,
     * hex and text areas in that order.
     */
    private static String column(ByteBufferViewer viewer, int index) {
        HBox l_content = (HBox) ((ScrollPane) viewer.getChildren().get(0)).getContent();
        Node l_area = l_content.getChildren().get(index);
        return ((TextArea) l_area).getText();
    }

    @Test
    public void showsOffsetsHexAndPrintableText() {
        ByteBufferViewer l_viewer = new ByteBufferViewer();
        // 20 bytes with a tab at index 15, so the first 16-byte row ends in a byte that is not
        // printable.
        byte[] l_data = "ABCDEFGHIJKLMNO\tPQRS".getBytes(StandardCharsets.US_ASCII);
        l_viewer.setData(l_data);

        // With 16 bytes per row, 20 bytes make two rows, starting at offsets 0x00 and 0x10.
        assertEquals("0000\n0010", column(l_viewer, 0));
        assertEquals("41 42 43 ", column(l_viewer, 1).substring(0, 9));
        // Each byte takes two hex digits and a space, and 20 × 3 = 60 characters, so the hex
        // column has no line breaks between rows.
        assertEquals(20 * 3, column(l_viewer, 1).length());
        // The tab shows as a dot, and the text column breaks after 16 characters.
        assertEquals("ABCDEFGHIJKLMNO.\nPQRS", column(l_viewer, 2));

        l_viewer.setOffsetFormat(ByteBufferViewer.OffsetFormat.DEC);
        assertEquals("0000\n0016", column(l_viewer, 0));
        l_viewer.setBytesPerRow(8);
        // Eight bytes per row gives three rows, at 0, 8 and 16. The tab at index 15 now ends the
        // second row.
        assertEquals("0000\n0008\n0016", column(l_viewer, 0));
        assertEquals("ABCDEFGH\nIJKLMNO.\nPQRS", column(l_viewer, 2));
    }

    @Test
    public void showsOneTextCharacterPerByte() {
        ByteBufferViewer l_viewer = new ByteBufferViewer();
        // 0xC3 0xA4 is a pair that UTF-8 would join into one character; the viewer must still show
        // one character for each byte.
        l_viewer.setData(new byte[] { 'A', (byte) 0xC3, (byte) 0xA4, 'B' });

        assertEquals("A\u00C3\u00A4B", column(l_viewer, 2));
    }

    @Test
    public void unknownNamesFallBackToTheDefaults() {
        // fromString ignores case. An unknown name or null falls back to HEX for offsets and to
        // HEX_AND_TEXT for the display mode.
        assertEquals(ByteBufferViewer.OffsetFormat.DEC, ByteBufferViewer.OffsetFormat.fromString("dec"));
        assertEquals(ByteBufferViewer.OffsetFormat.HEX, ByteBufferViewer.OffsetFormat.fromString("octal"));
        assertEquals(ByteBufferViewer.DisplayMode.ONLY_TEXT, ByteBufferViewer.DisplayMode.fromString("only_text"));
        assertEquals(ByteBufferViewer.DisplayMode.HEX_AND_TEXT, ByteBufferViewer.DisplayMode.fromString(null));
    }
}
