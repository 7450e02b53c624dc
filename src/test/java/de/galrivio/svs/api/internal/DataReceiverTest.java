/*
 * Builds blobs by hand and feeds them to DataReceiver, reading the decoded data through
 * TestDataListener. Each blob has a header with the blob id and two segment entries, then UTF-8
 * XML metadata, then a little-endian binary segment. The tests cover a version 2 depth map with
 * distance, intensity and confidence channels, and reuse of parsed metadata when the change
 * counter stays the same. They also cover dropping a blob with another id, blob timing counts, a
 * version 1 map with a Z channel, and version 1 metadata read from the XML on demand.
 */
package de.galrivio.svs.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.test.TestDataListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * Decoding of a blob as the device sends it on the blob port: segment table, XML metadata
 * (SickRecord with a depth map data set) and binary segment (version 2 header, three 16 bit
 * channels).
 */
public class DataReceiverTest {

    /**
     * A 3 by 2 map gives 6 values per channel.
     */
    private static final int COLS = 3;
    private static final int ROWS = 2;

    private static final String HEAD = "<SickRecord><Revision>1</Revision><SchemaChecksum>00</SchemaChecksum>"
            + "<ChecksumFile>x</ChecksumFile><DataSets><DataSetDepthMap id=\"1\" datacount=\"1\">"
            + "<FormatDescriptionDepthMap><DataStream><Width>" + COLS + "</Width><Height>" + ROWS + "</Height>";

    private static final String CAMERA = "<CameraMatrix><FX>146.5</FX><FY>146.5</FY><CX>1.5</CX><CY>1</CY></CameraMatrix>"
            + "<CameraDistortionParams><K1>0.1</K1><K2>0</K2><P1>0</P1><P2>0</P2><K3>0</K3></CameraDistortionParams>"
            + "<FocalToRayCross>0</FocalToRayCross>";

    private static final String TAIL = "</DataStream></FormatDescriptionDepthMap></DataSetDepthMap></DataSets></SickRecord>";

    /**
     * Declares the version 2 layout: a 4 by 4 identity transform, camera data, the types of frame
     * number, quality and status, and three uint16 channels.
     */
    private static final String XML = HEAD + "<CameraToWorldTransform>"
            + "<value>1</value><value>0</value><value>0</value><value>0</value><value>0</value><value>1</value>"
            + "<value>0</value><value>0</value><value>0</value><value>0</value><value>1</value><value>0</value>"
            + "<value>0</value><value>0</value><value>0</value><value>1</value></CameraToWorldTransform>" + CAMERA
            + "<FrameNumber>uint32</FrameNumber><Quality>uint8</Quality><Status>uint8</Status>"
            + "<Distance>uint16</Distance><Intensity>uint16</Intensity><Confidence>uint16</Confidence>" + TAIL;

    /** Distance values row after row; 40000 only fits unsigned. */
    private static final short[] DISTANCE = { 100, 200, 300, 400, 500, (short) 40000 };

    @Test
    public void depthMapBlobIsDecoded() throws Exception {
        TestDataListener listener = new TestDataListener(new CountDownLatch(1));
        DataReceiver receiver = new DataReceiver("127.0.0.1");
        receiver.addListener(listener);

        // Blob id 1 with change counter 7.
        receiver.receiveBlob(blob(1, 7, XML, version2()));

        IData data = listener.getData();
        assertTrue(data.getAvailableChannels().contains("DepthMap"));
        IDepthMapData depthMap = data.getDepthMapData();
        assertEquals(COLS, depthMap.getCameraParameters().getNumberOfColumns());
        assertEquals(ROWS, depthMap.getCameraParameters().getNumberOfRows());
        assertEquals(146.5f, depthMap.getCameraParameters().getFocalLength().x(), 0f);
        // version2 writes 0xFFFFFFF0 as an int, which is negative. It must read back unsigned as
        // 4294967280.
        assertEquals(0xFFFFFFF0L, depthMap.getFrameNumber());
        // The quality byte 2 and status byte 1 written by version2 must come out as WARNING and
        // OK.
        assertEquals("WARNING", depthMap.getDataQuality());
        assertEquals("OK", depthMap.getStatus());
        assertEquals(2, depthMap.getDistanceDataSizeInBytes());
        ByteBuffer distance = depthMap.getDistanceData().order(ByteOrder.LITTLE_ENDIAN);
        // Offset 2 * 2 is value index 2, which is 300. Index 5 holds 40000, stored as a negative
        // short, and the mask restores it.
        assertEquals(300, distance.getShort(2 * 2) & 0xffff);
        assertEquals(40000, distance.getShort(5 * 2) & 0xffff);
        // Intensity index 0 is 7 + 0 = 7. Confidence at offset 2 * 5 is index 5, which is 2 + 2 *
        // 5 = 12.
        assertEquals(7, depthMap.getIntensityData().order(ByteOrder.LITTLE_ENDIAN).getShort(0));
        assertEquals(12, depthMap.getConfidenceData().order(ByteOrder.LITTLE_ENDIAN).getShort(2 * 5));
    }

    @Test
    public void unchangedMetadataIsNotParsedAgainAndForeignBlobIsDropped() throws Exception {
        // The latch counts two blobs.
        TestDataListener listener = new TestDataListener(new CountDownLatch(2));
        DataReceiver receiver = new DataReceiver("127.0.0.1");
        receiver.addListener(listener);

        receiver.receiveBlob(blob(1, 7, XML, version2()));
        // The first blob's metadata is parsed.
        assertTrue(((Data) listener.getData()).isMetaDataParsed());
        // Same change counter: the layout of the first blob is reused.
        receiver.receiveBlob(blob(1, 7, XML, version2()));
        assertEquals(2, listener.getDataCount());
        assertTrue(!((Data) listener.getData()).isMetaDataParsed());

        // A blob with another blob id is logged and dropped, no listener is called.
        listener.reset();
        // Blob id 2 differs from the id seen so far.
        receiver.receiveBlob(blob(2, 7, XML, version2()));
        assertNull(listener.getData());
    }

    @Test
    public void blobWithStartTimeIsCounted() throws Exception {
        DataReceiver receiver = new DataReceiver("127.0.0.1");
        receiver.addListener(new TestDataListener(new CountDownLatch(1)));

        // The start time is passed, so the blob enters the count and the mean processing time.
        receiver.receiveBlob(blob(1, 7, XML, version2()), System.nanoTime());

        assertEquals(1, receiver.getNumBlobsReceived());
        assertTrue(receiver.getMeanBlobProcessTime() >= 0);
    }

    @Test
    public void version1BlobWithZChannelIsDecoded() throws Exception {
        TestDataListener listener = new TestDataListener(new CountDownLatch(1));
        DataReceiver receiver = new DataReceiver("127.0.0.1");
        receiver.addListener(listener);
        int items = COLS * ROWS;
        // Version 1 layout: length, 8 zero bytes, version 1, six distance shorts, 4 zero bytes,
        // length again, which is 34 bytes.
        ByteBuffer bin = ByteBuffer.allocate(4 + 8 + 2 + 2 * items + 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
        bin.putInt(bin.capacity()).putLong(0L).putShort((short) 1);
        for (short d : DISTANCE) {
            bin.putShort(d);
        }
        bin.putInt(0).putInt(bin.capacity());

        // This XML declares a Z channel and no distance channel, with change counter 3.
        receiver.receiveBlob(blob(1, 3, HEAD + CAMERA + "<Z>uint16</Z>" + TAIL, bin));

        IDepthMapData depthMap = listener.getData().getDepthMapData();
        assertEquals(2, depthMap.getZDataSizeInBytes());
        assertEquals(40000, depthMap.getZData().order(ByteOrder.LITTLE_ENDIAN).getShort(5 * 2) & 0xffff);
    }

    @Test
    public void version1MetadataIsParsedOnDemand() {
        String xml = HEAD + CAMERA + "<Distance>uint16</Distance><FrameNumber>42</FrameNumber><Quality>Good</Quality></DataStream>"
                + "<DeviceInfo><Status>OK</Status></DeviceInfo></FormatDescriptionDepthMap></DataSetDepthMap></DataSets></SickRecord>";
        // Frame number -1, "INVALID" texts, version 1 and the false flag make the getters read the
        // XML instead. The quality "Good" must come back as "GOOD".
        DepthMapData depthMap = new DepthMapData(null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, -1, "INVALID", "INVALID", 0L,
                xml, false, (short) 1, null);

        assertEquals(42, depthMap.getFrameNumber());
        assertEquals("GOOD", depthMap.getDataQuality());
        assertEquals("OK", depthMap.getStatus());
    }

    /**
     * 64 bytes: length, 8 zero bytes, version 2, frame number, quality 2, status 1, 36 bytes of
     * channel data, 4 zero bytes, then the length again.
     */
    private static ByteBuffer version2() {
        int items = COLS * ROWS;
        ByteBuffer bin = ByteBuffer.allocate(4 + 8 + 2 + 4 + 1 + 1 + 3 * 2 * items + 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
        bin.putInt(bin.capacity()).putLong(0L).putShort((short) 2).putInt(0xFFFFFFF0).put((byte) 2).put((byte) 1);
        for (short d : DISTANCE) {
            bin.putShort(d);
        }
        // Intensity values run from 7 to 12.
        for (int i = 0; i < items; i++) {
            bin.putShort((short) (7 + i));
        }
        // Confidence values run 2, 4, ... up to 12.
        for (int i = 0; i < items; i++) {
            bin.putShort((short) (2 + 2 * i));
        }
        bin.putInt(0).putInt(bin.capacity());
        return bin;
    }

    /**
     * Builds a blob: id, two segments (offset, change counter), XML segment, binary segment.
     */
    private static ByteBuffer blob(int blobId, int changeCounter, String xml, ByteBuffer bin) {
        byte[] meta = xml.getBytes(StandardCharsets.UTF_8);
        // The header is 20 bytes: blob id, segment count 2, and an offset and change counter for
        // each of the two segments. The XML starts at 20 and the binary segment at 20 plus the XML
        // length.
        int header = 2 + 2 + 2 * 8;
        // This buffer keeps the default big-endian order, so the header is big-endian while the
        // binary segment is little-endian.
        ByteBuffer blob = ByteBuffer.allocate(header + meta.length + bin.capacity());
        blob.putShort((short) blobId).putShort((short) 2);
        blob.putInt(header).putInt(changeCounter);
        blob.putInt(header + meta.length).putInt(changeCounter);
        // The whole backing array of the binary segment is copied, whatever its position.
        blob.put(meta).put(bin.array());
        // flip sets position 0 and the limit at the end of the written data, ready for reading.
        blob.flip();
        return blob;
    }
}
