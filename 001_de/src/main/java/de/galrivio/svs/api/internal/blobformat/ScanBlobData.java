/*
 * Reads the XML metadata of a scan blob and works out the byte sizes needed to lay the blob out:
 * the scan data length, the start angle size, the angular resolution size and the bytes per scan
 * value. The constructor seeds all four sizes from a BlobDataAG. parse then unmarshals the XML
 * into a SickRecord, takes the first DataSetPolar2D and that set's first DataStream, and
 * overwrites the sizes that stream describes. Callers read the results back through the getters.
 */
package de.galrivio.svs.api.internal.blobformat;

import de.galrivio.svs.api.internal.sickrecord.DataSetPolar2D;
import de.galrivio.svs.api.internal.sickrecord.DataType;
import de.galrivio.svs.api.internal.sickrecord.FormatDescription;
import de.galrivio.svs.api.internal.sickrecord.SickRecord;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ScanBlobData {

	private static final Logger LOGGER = Logger.getLogger(ScanBlobData.class
			.getName());
	
	/**
	 * Sizes in bytes; each keeps its constructor value until parse finds a matching entry for it.
	 */
	private int m_scanDataLengthInBytes;
	private int m_startAngleSizeInBytes;
	private int m_angularResolutionSizeInBytes;
	private int m_scanDataBytesPerValue;

	public ScanBlobData(BlobDataAG blobData) {
		m_scanDataLengthInBytes = blobData.getScanDataLengthInBytes();
		m_startAngleSizeInBytes = blobData.getStartAngleSizeInBytes();
		m_angularResolutionSizeInBytes = blobData.getAngularResolutionSizeInBytes();
		m_scanDataBytesPerValue = blobData.getScanDataBytesPerValue();

	}

	/**
	 * Never throws to its caller: every failure is logged at SEVERE, and any size not yet reached
	 * keeps the value it had before the call.
	 */
	public void parse(String xmlMetadata) {

		SickRecord sickRecord = null;

		try {
			sickRecord = parseStringJAXB(xmlMetadata);
		} catch (JAXBException e) {
			LOGGER.log(Level.SEVERE, "Data parsing failed. Reason: "
					+ e.getMessage());
			// Without a record there is nothing to read, so all four sizes stay unchanged.
			return;
		}

		SickRecord.DataSets dataSets = sickRecord.getDataSets();

		DataSetPolar2D dataSetPolar2D = null;
		try {
			dataSetPolar2D = getDataSetPolar2D(dataSets);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Data parsing failed. Reason: "
					+ e.getMessage());
		}

		FormatDescription.DataStream dataStream = null;
		try {
			dataStream = this.getDataStream(dataSetPolar2D);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Data parsing failed. Reason: "
					+ e.getMessage());
		}

		try {
			// Only a stream whose type equals "distance", ignoring case, updates the sizes; any
			// other type is logged and leaves them as they were.
			if (dataStream.getType().equalsIgnoreCase(("distance"))) {

				// 1. Setting the scan data length
				int numOfScanPoints = Integer.parseInt(dataStream
						.getDatalength());

				// An enum constant compares to zero only with itself, so each test picks one data
				// type; any other type leaves the bytes per value unchanged, and that older value
				// is used in the length below.
				if (dataStream.getData().getValue().compareTo(DataType.FLOAT_32) == 0) {
					setScanDataBytesPerValue(4); // float is always 4 bytes
				} else if (dataStream.getData().getValue()
						.compareTo(DataType.UINT_16) == 0) {
					setScanDataBytesPerValue(2); // uint16_t is always 2 bytes
				} else if (dataStream.getData().getValue()
						.compareTo(DataType.UINT_8) == 0) {
					setScanDataBytesPerValue(1); // uint8_t is always 1 byte
				}

				// For example, 811 points of UINT_16 give 2 * 811 = 1622 bytes; a data length that
				// is not a decimal integer has already failed in parseInt and is caught below.
				setScanDataLengthInBytes(getScanDataBytesPerValue()
						* numOfScanPoints);

				// 2. Setting scan data start angle size
				if (dataStream.getStartAngle().getValue()
						.compareTo(DataType.FLOAT_32) == 0) {
					// Only FLOAT_32 is accepted for the start angle; anything else keeps the
					// previous size.
					setStartAngleSizeInBytes(4); // float is always 4 bytes
				} else {
					LOGGER.severe("Unexpected data format for start angle.");
				}

				// 3. Setting scan data angular resolution size
				if (dataStream.getAngularResolution().getValue()
						.compareTo(DataType.FLOAT_32) == 0) {
					setAngularResolutionSizeInBytes(4); // float is always 4
														// bytes
				} else {
					LOGGER.severe("Unexpected data format for start angle.");
				}
			} else {
				LOGGER.severe("Data type is not distance");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Data parsing failed. Reason: "
					+ e.getMessage());
		}
	}

	/**
	 * Private, unlike the other setters, so after construction only parse changes the bytes per
	 * value.
	 */
	private void setScanDataBytesPerValue(int value) {
		m_scanDataBytesPerValue = value;
	}

	/**
	 * Builds a new JAXBContext on every call and feeds the unmarshaller through a SAX reader that
	 * has external general entities, external parameter entities and external DTD loading switched
	 * off. Parser setup errors are wrapped in a JAXBException, so parse handles them with the same
	 * catch as unmarshalling errors.
	 */
	private SickRecord parseStringJAXB(String xmlString) throws JAXBException {

		JAXBContext jaxbContext = JAXBContext.newInstance(SickRecord.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

		InputSource inputSource = new InputSource();
		inputSource.setCharacterStream(new StringReader(xmlString));

		// Parser that does not resolve external entities or DTDs
		SAXSource source;
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			source = new SAXSource(xmlReader, inputSource);
		} catch (ParserConfigurationException | SAXException e) {
			throw new JAXBException(e);
		}

		return (SickRecord) jaxbUnmarshaller.unmarshal(source);
	}

	/**
	 * Returns the first entry whose class is exactly DataSetPolar2D; because getClass().equals is
	 * used, an instance of a subclass is skipped. Throws when no entry matches.
	 */
	private DataSetPolar2D getDataSetPolar2D(SickRecord.DataSets dataSets)
			throws Exception {
		Iterator<?> it = dataSets.getContent().iterator();

		while (it.hasNext()) {
			Object objectsFromDataSets = it.next();

			if (objectsFromDataSets.getClass().equals(DataSetPolar2D.class)) {
				return (DataSetPolar2D) objectsFromDataSets;
			}
		}

		throw new Exception(
				"Could not retrieve DataSetPolar2D from XML metadata.");

	}

	/**
	 * Walks the format description's mixed list of encoder, data stream and version entries and
	 * returns the first entry whose class is exactly FormatDescription.DataStream; throws when
	 * there is none.
	 */
	private FormatDescription.DataStream getDataStream(
			DataSetPolar2D dataSetPolar2D) throws Exception {

		List<Object> listFromFormatDescriptionDepthMap = dataSetPolar2D
				.getFormatDescription().getEncoderOrDataStreamOrVersion();
		Iterator<?> it = listFromFormatDescriptionDepthMap.iterator();

		while (it.hasNext()) {
			Object objectsFromFormatDescription = it.next();

			if (objectsFromFormatDescription.getClass().equals(
					FormatDescription.DataStream.class)) {
				return (FormatDescription.DataStream) objectsFromFormatDescription;
			}

		}
		throw new Exception("Could not retrieve DataStream from XML metadata.");
	}

	public int getScanDataLengthInBytes() {
		return m_scanDataLengthInBytes;
	}

	public void setScanDataLengthInBytes(int len) {
		this.m_scanDataLengthInBytes = len;
	}

	public int getStartAngleSizeInBytes() {
		return m_startAngleSizeInBytes;
	}

	public void setStartAngleSizeInBytes(int startAngleSizeInBytes) {
		this.m_startAngleSizeInBytes = startAngleSizeInBytes;
	}

	public int getAngularResolutionSizeInBytes() {
		return m_angularResolutionSizeInBytes;
	}

	public void setAngularResolutionSizeInBytes(int angularResolutionSizeInBytes) {
		this.m_angularResolutionSizeInBytes = angularResolutionSizeInBytes;
	}

	public int getScanDataBytesPerValue() {
		return m_scanDataBytesPerValue;
	}

}
