/*
 * Covers the packformat tools one by one: Base64 streams against the static encoder, a STAG
 * segment written and read back, XPath reads on XMLFile, an SREC file without a terminator record,
 * and MemSafeXMLFile on a file that is cut off.
 */
package de.galrivio.deployment.packformat.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class PackformatToolsTest {

	@Test
	public void base64StreamsEncodeLikeEncodeBytesAndDecodeBack() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		// Encoding as a stream must give exactly what encodeBytes gives with DONT_BREAK_LINES, and
		// decoding a StringInputStream of that text must restore the data.
		String text = new String(new Base64.InputStream(new ByteArrayInputStream(data), Base64.ENCODE).readAllBytes(), StandardCharsets.US_ASCII);
		Assert.assertEquals(Base64.encodeBytes(data, Base64.DONT_BREAK_LINES), text);
		Assert.assertArrayEquals(data, new Base64.InputStream(new StringInputStream(text)).readAllBytes());
		// decode must also read the output of encodeBytes with options 0.
		Assert.assertArrayEquals(data, Base64.decode(Base64.encodeBytes(data, 0)));
	}

	@Test
	public void stagSegmentsAreReadBackOneByOne() throws Exception {
		File file = File.createTempFile("stag", ".bin");
		STAGOut out = new STAGOut(file);
		Block block = new Block();
		block.setStartAddress(0x8000);
		block.setBytes(new byte[] { 1, 2, 3 });
		out.writeSegment(block);
		out.end();

		STAGIn in = new STAGIn(new FileInputStream(file));
		// The part is the start address 0x8000 and the length 3, four bytes each with the high
		// byte first, followed by the three data bytes; after end, the next part is empty.
		Assert.assertArrayEquals(new byte[] { 0, 0, (byte) 0x80, 0, 0, 0, 0, 3, 1, 2, 3 }, in.readPart());
		Assert.assertEquals(0, in.readPart().length);
	}

	@Test
	public void xpathReadsGiveEmptyTextAndNullElementForMissingNodes() {
		XMLFile xml = new XMLFile();
		Assert.assertTrue(xml.loadDocumentFromStream(new StringInputStream("<a><b n='1'>x</b><b n='2'>y</b></a>")));
		Assert.assertEquals("y", xml.readSingleValue("a/b[@n='2']"));
		Assert.assertEquals("", xml.readSingleValue("a/c"));
		Assert.assertNull(xml.getElement("a/c"));
		Assert.assertEquals(2, xml.getNodeList("//b").getLength());
	}

	@Test
	public void srecFileWithoutTerminatorRecordIsReadToTheEnd() throws Exception {
		File file = File.createTempFile("srec", ".s19");
		Files.write(file.toPath(), "S0030000FC\nS107100001020304DE\nS10510040506DB\n".getBytes(StandardCharsets.US_ASCII));
		SRec srec = new SRec(file);
		Assert.assertTrue(srec.Open());
		// resultRange starts inverted, with min at 0xFFFFFFFF and max at 0; after the reads it
		// spans the data that was found, 0x1000 to 0x1006.
		Range resultRange = new Range(0xFFFFFFFFL, 0L);
		// The two data records are adjacent, so they join into one block of six bytes; the second
		// call finds no more data and returns an empty block.
		Block block = srec.getNextCoherentBlock(new Range(0L, 0xFFFFFFFFL), resultRange);
		Assert.assertEquals(0x1000, block.getStartAddress());
		Assert.assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, block.getBytes());
		Assert.assertEquals(0, srec.getNextCoherentBlock(new Range(0L, 0xFFFFFFFFL), resultRange).getLength());
		Assert.assertEquals(0x1000, resultRange.getMin());
		Assert.assertEquals(0x1006, resultRange.getMax());
		srec.Close();
	}

	@Test
	public void truncatedPackageFileIsNotReportedAsLoaded() throws Exception {
		File file = File.createTempFile("package", ".xml");
		Files.write(file.toPath(), "<Root><Header><Device><Name>a</Name></Device></Header><Data><Device>AQID".getBytes(StandardCharsets.US_ASCII));
		Assert.assertFalse(new MemSafeXMLFile().loadDocument(file));
		Files.write(file.toPath(), "<Root><Header><Device><Name>a</Name></Device></Header><Data><Device>AQID</Device></Data></Root>".getBytes(StandardCharsets.US_ASCII));
		Assert.assertTrue(new MemSafeXMLFile().loadDocument(file));
	}
}
