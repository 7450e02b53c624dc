/*
 * Picks how a unit's source file is converted and records the resulting DATA_TYPE, and for most
 * paths PROGRAM_MEMORY_SIZE, in the unit's configuration. process takes the conversion from the
 * CONVERSION processing entry, or derives one from DEVICE_TYPE and DATA_TYPE when that entry is
 * empty, then dispatches to one convert method. The STAG paths read the S-record source as
 * coherent blocks limited by the IncludeAddr and ExcludeAddr settings, write them to a temporary
 * target and store the covered ADDRESS_RANGE. The FILE paths rewrite the file with a CRC32 prefix,
 * and sizes are read only after these conversion steps have run.
 */
package de.galrivio.deployment.packformat.processors;

import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.tools.Block;
import de.galrivio.deployment.packformat.tools.Range;
import de.galrivio.deployment.packformat.tools.SRec;
import de.galrivio.deployment.packformat.tools.STAGOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Converts the source file of a unit according to its conversion or data type
 * and stores the resulting data type and size in the unit's configuration.
 */
public class FWPDataTypeProcessor implements Processor {

    private static final String SREC_TO_STAG_XML = "SRECToStagXML";

    private static final String SREC_TO_STAG_BIN_XML = "SRECToStagBinXML";

    private static final String SREC_TO_STAG_FILE = "SRECToStagFile";

	private static final String MANAGED = "MANAGED";

	private static final String STAG = "STAG";

	private static final String SRECXML = "SRECXML";

	private static final String SREC = "SREC";

	private static final String FILE = "FILE";

	private static final String DEVICE_TYPE = "DEVICE_TYPE";

	private static final String DATA_TYPE = "DATA_TYPE";

    @Override
    public boolean process(ProcessObject obj) {
        boolean res = true;
        String conv = obj.getProcessing("CONVERSION");
		// With no explicit conversion, both DEVICE_TYPE and DATA_TYPE are dereferenced, so both
		// must be set. A STAG-prefixed data type is converted at once and kept as given, so
		// "STAGBIN" stays "STAGBIN" and never reaches the switch.
		if (conv == null || conv.isEmpty()) {
			String datatype = obj.getConfig(DATA_TYPE);
			if (obj.getConfig(DEVICE_TYPE).equalsIgnoreCase(FILE) || datatype.equalsIgnoreCase(FILE)) {
				conv = FILE;
			} else if (datatype.equalsIgnoreCase(SREC)) {
				conv = SRECXML;
			} else if (datatype.startsWith(STAG)) {
				convertStag(obj, datatype);
				return true;
            } else {
				conv = MANAGED;
			}
		}
        // A conversion name that matches no case returns false and leaves the object untouched.
        switch(conv) {
        case SRECXML:
            convertSREC(obj);
            break;
        case SREC_TO_STAG_FILE:
            convertStag(obj, FILE);
            break;
        case SREC_TO_STAG_BIN_XML:
            convertStag(obj, "STAGBIN");
            break;
        case SREC_TO_STAG_XML:
            convertStag(obj, STAG);
            break;
        case FILE:
            convertFile(obj);
            break;
		case MANAGED:
			convertManaged(obj);
			break;
        default:
            res = false;
            }
        return res;
        }

    @Override
    public boolean isFileFilter() {
        return true;
        }

	private void convertManaged(ProcessObject obj) {
        obj.connectThrough();
		setSizeToAttributes(obj);
		setDataTypeToAttributes(MANAGED, obj);
    }

    public void convertFile(ProcessObject obj){
        makeCRC32Prefix(obj);
		setSizeToAttributes(obj);
		setDataTypeToAttributes(FILE, obj);
    }

    private void convertSREC(ProcessObject obj) {
        obj.connectThrough();
		setDataTypeToAttributes(SREC, obj);
    }

	private void convertStag(ProcessObject obj, String dataType) {
        convertSRegToStag(obj);
        // Only the SRECToStagFile case and derived data types equal to "FILE" get the checksum
        // prefix on top of the STAG output.
        if (dataType.equals(FILE)) {
            makeCRC32Prefix(obj);
            }
		setDataTypeToAttributes(dataType, obj);
        setSizeToAttributes(obj);
        }

    private void convertSRegToStag(ProcessObject obj) {

		Range range = getRange(obj.getSetting().getProcessings());
        File out = obj.createTempTargetFile();
        SRec srec = new SRec(obj.getSourceFile());
        srec.Open();

		// This range is handed to every block read and afterwards stored as ADDRESS_RANGE.
		Range resultRange = new Range(0xFFFFFFFFL, 0L);
		STAGOut stgout = new STAGOut(out);
		Block block = srec.getNextCoherentBlock(range, resultRange);
		// Reading ends at the first zero-length block.
		while (block.getLength() > 0) {
			stgout.writeSegment(block);
			block = srec.getNextCoherentBlock(range, resultRange);
            }

		setRangeToAttributes(resultRange, obj);

		// The STAG output is finished before the source is closed and postProcess runs.
		stgout.end();
		srec.Close();
		obj.postProcess();
    }

	private Range getRange(Entries config) {
		long min = getLongOrDefault(config, "IncludeAddr", 0L);
		long max = getLongOrDefault(config, "ExcludeAddr", 0xFFFFFFFFL);
		return new Range(min, max);
	}

	private long getLongOrDefault(Entries config, String key, long defaultval) {
		long val = defaultval;
		if (config.contains(key)) {
			String value = config.get(key);
			int base = 10;
			// Only a lowercase "0x" prefix selects base 16, so "0x1000" gives 4096. "0X1000" is
			// parsed in base 10, and Long.parseLong then throws NumberFormatException.
			if (value.startsWith("0x")) {
				value = value.substring(2);
				base = 16;
			}
			val = Long.parseLong(value, base);
        }
		return val;
    }

	private void setDataTypeToAttributes(String dataType, ProcessObject obj) {
		obj.setConfig(DATA_TYPE, dataType);
	}

    private void setSizeToAttributes(ProcessObject obj) {
        File file = obj.getSourceFile();
        long memSize = file.length();
		obj.setConfig("PROGRAM_MEMORY_SIZE", Long.toString(memSize));
    }

	public void setRangeToAttributes(Range resultRange, ProcessObject obj) {
		obj.setConfig("ADDRESS_RANGE", resultRange.toString());
	}

    /**
     * Writes the source file to a new target file, prefixed with its
     * CRC32 checksum (4 bytes, big endian).
     */
    private void makeCRC32Prefix(ProcessObject obj) {

        File out=null;

        CRC32 crc32=new CRC32();
        long val;
        FileInputStream is = null;
        FileOutputStream os = null;
        int len;

        File infile = obj.getSourceFile();
        // The whole source is held in one buffer sized by the file length cast to int.
        byte[] buffer = new byte[(int) infile.length()];

        try {
			is = new FileInputStream(infile);
			out = obj.createTempTargetFile();
            os = new FileOutputStream(out);
            len = is.read(buffer);
            crc32.update(buffer,0,len);
            val = crc32.getValue();

            // The checksum goes out most significant byte first, so a CRC of 0x12345678 is written
            // as 12 34 56 78 before the file data.
            os.write((int) ((val >> 24) & 0xFFL));
            os.write((int) ((val >> 16) & 0xFFL));
            os.write((int) ((val >> 8) & 0xFFL));
            os.write((int) (val & 0xFFL));

            os.write(buffer);
            os.close();
            is.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        obj.postProcess();


    }

}
