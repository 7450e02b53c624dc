/*
 * Builds the final package file name and two identifiers when the PACKXOUTPUT processing entry is
 * "true". The name joins ordernumber, indexofchanges, devicetype, the formatted version of the
 * board 0 component 0 unit, a D/V marker and the hash name. The hash name and the fingerprint both
 * concatenate the formatted versions of the units' source file names. They encipher that text
 * block by block with xtea_encipher, feeding each block's output into the key for the next block.
 * The fingerprint then enciphers the current time under the resulting bytes. A malformed version
 * in a source file name ends the whole process with System.exit(1).
 */
package de.galrivio.deployment.packformat.processors;

import de.galrivio.deployment.packformat.spk.SPKUnit;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Processor to set the final name of the spk package and
 * generate version and fingerprint
 */
public class PackXNameProcessor  implements Processor {

	/**
	 * Method to execute the processor
	 * to add metainformation to processobject (fingerprint and version)
	 * 
	 * @param obj - ProcessObject
	 * @return TRUE if processor was successful
	 */
	@Override
	public boolean process(ProcessObject obj) {
		// A missing or empty PACKXOUTPUT returns false. Any other non-empty value returns true,
		// but only "true" sets the output name, version and fingerprint.
		boolean res = false;
		String s_name = obj.getProcessing("PACKXOUTPUT");
		
		if (s_name != null && !s_name.isEmpty()) {
			if (s_name.equals("true")) {
				String name = makeSPKName(obj);
				String fingerprint = makeFingerprint(obj);
				// makeSPKName already called makeHashName, and the hash depends only on file names
				// and fixed key words. So the version stored here equals the hash inside the file
				// name.
				String hashName = makeHashName(obj);
				obj.setConfig("version", hashName);
				obj.setConfig("fingerprint", fingerprint);
				obj.setProcessing("OUTPUT",name);
			}
			res = true;
		}
        return res;
	}
	
	/**
	 * Generate spk final name from config and return filename with extension .spk
	 * 
	 * @param obj - ProcessingObject
	 * @return name for final spk - String
	 */
    private String makeSPKName (ProcessObject obj) {
        String orderNumber;
        String idxChanges;
        String deviceType;
        String version;
        String vd;
        String hashName;
        String retName = "";

        orderNumber = obj.getConfig("ordernumber");
        if(orderNumber == null || orderNumber.isEmpty()) {
            // With no ordernumber and no indexofchanges, the name starts "9000000_000_", followed
            // by devicetype, a version such as "V001.002.003.000045", the marker and a hash such
            // as "0A1B-2C3D-4E5F-6071", then ".spk".
            retName = retName + "9000000";
            retName = retName + "_";
        } else {
            retName = retName + orderNumber;
            retName = retName + "_";
        }

        idxChanges = obj.getConfig("indexofchanges");
        if(idxChanges == null || idxChanges.isEmpty()) {
            retName = retName + "000";
            retName = retName + "_";
        } else {
            retName = retName + idxChanges;
            retName = retName + "_";
        }

        deviceType = obj.getConfig("devicetype");
        retName = retName + deviceType;
        retName = retName + "_";

        version = "";

        /* Search for boardnumber 0 and component 0. */
        for(int i = 1; i < obj.getDescription().getUnitCount(); i++) {
            SPKUnit tempUnit = obj.getDescription().getUnit(i);
            /* First of all, check if we find our component of interest. */
            if(tempUnit.getConfigs().get("BOARD").equals("0")) {
                if(tempUnit.getConfigs().get("COMPONENT").equals("0")) {
                    /* Fetch the filename (=version) of this unit. */
                    File tempFile = new File(tempUnit.getProcessings().get("SOURCEFILE"));
                    version = tempFile.getName();
                    break; /*End the loop - we found our component. */
                }
            }
        }

        /* If there was no B0C0 unit, abort! */
        if(version.equals("")) {
            System.out.println("No B0C0 component");
            System.exit(1);
        }

        version = extractVersion(version);
        version = formatVersion(version);

        retName = retName + version;
        retName = retName + "_";

        vd = "V";

        for(int i = 1; i < obj.getDescription().getUnitCount(); i++) {
            String temp = obj.getDescription().getUnit(i).getProcessings().get("SOURCEFILE");
            // The whole package is marked D when any unit's source file name has 'D' as its
            // version letter, five characters after its last underscore; otherwise it is V. For
            // "app_0100V1.2.3.45.hex" that character is 'V'.
            if(temp.charAt(temp.lastIndexOf('_') + 5) == 'D') {
                vd = "D";
                break;
            }
        }

        retName = retName + vd;
        retName = retName + "_";

        hashName = makeHashName(obj);

        retName = retName + hashName;
        retName = retName + ".spk";

        return retName;
    }

	/**
	 * Extract version from filename and return string without filename extension
	 * 
	 * @param name - filename
	 * @return version without extension = String
	 */
    private String extractVersion (String name) {
        String retVal;
        String temp;

        name = name.substring(0, name.length()-4);
        retVal = "";

        if(name.lastIndexOf("_") != -1) {
            temp = name.substring(name.lastIndexOf("_"), name.length());
            if(temp.length() >= 8) {
                temp = temp.substring(5, temp.length());
                if(temp.matches("[DV][0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,6}")) {
                    retVal = temp;
                } else {
                    System.out.println("Error in version string!");
                    System.exit(1);
                }
            } else {
                System.out.println("Error in version string!");
                System.exit(1);

            }
        } else {
            System.out.println("Error in version string!");
            System.exit(1);
        }

        return retVal;
    }

	/**
	 * Format version string to standard string
	 * 
	 * @param in - String with version
	 * @return formated version - String
	 */
    private String formatVersion(String in) {
        String retVal;
        String[] inArray;

        retVal = "";
        inArray = in.split("\\.");

        retVal = retVal + inArray[0].substring(0, 1);
        inArray[0] = inArray[0].substring(1, inArray[0].length());

        retVal = retVal + String.format("%03d", Integer.parseUnsignedInt(inArray[0]));
        retVal = retVal + ".";
        retVal = retVal + String.format("%03d", Integer.parseUnsignedInt(inArray[1]));
        retVal = retVal + ".";
        retVal = retVal + String.format("%03d", Integer.parseUnsignedInt(inArray[2]));
        retVal = retVal + ".";
        retVal = retVal + String.format("%06d", Integer.parseUnsignedInt(inArray[3]));

        return retVal;
    }

	
	/**
	 * Generate hashname for version and return string
	 * 
	 * @param obj - ProcessObject
	 * @return hashname - String
	 */
	private String makeHashName(ProcessObject obj) {
		// XTEA key words (placeholder values)
		int XTEA_KEY_HH = 0x00000000;
		int XTEA_KEY_HL = 0x00000000;
		int XTEA_KEY_LH = 0x00000000;
		int XTEA_KEY_LL = 0x00000000;
		int XTEA_N_OF_ROUNDS = 32;

		byte[] hash = new byte[8];

		int i;
		String versionString = "";
		byte[] tempBuffer;
		String name;
		File tempFile;

		int[] xteaKey;
		int[] pHelp;

		int nBuffer = 0;
		int newLength = 0;
		int nByte = 0;
		int nByteOffset = 0;
		// Each formatted version is 19 characters, so two units give a 38-character string.
		for (i = 1; i <= obj.getDescription().getUnitCount(); i++) {
			SPKUnit tempUnit = obj.getDescription().getUnit(i);
			tempFile = new File(tempUnit.getProcessings().get("SOURCEFILE"));

			versionString = versionString + formatVersion(extractVersion(tempFile.getName()));
		}
		nBuffer = versionString.length();
		tempBuffer = versionString.getBytes(Charset.forName("UTF-8"));
		Byte[] pBuffer = new Byte[tempBuffer.length];
		for (i = 0; i < tempBuffer.length; i++) {
			pBuffer[i] = tempBuffer[i];
		}
		Byte[] pBuffer2 = new Byte[tempBuffer.length];

		for (i = 0; i < tempBuffer.length; i++) {
			pBuffer2[i] = tempBuffer[i];
		}

		xteaKey = new int[4];

		xteaKey[0] = XTEA_KEY_LL;
		xteaKey[1] = XTEA_KEY_LH;
		xteaKey[2] = XTEA_KEY_HL;
		xteaKey[3] = XTEA_KEY_HH;

		pHelp = new int[2];

		// The text is zero-padded up to the next multiple of 8 bytes, so 38 becomes 40. A length
		// that is already a multiple of 8 stays unchanged.
		if (nBuffer % 8 != 0) {
			newLength = nBuffer - (nBuffer % 8) + 8;
			Byte[] tmp = new Byte[newLength];
			for (int j = 0; j < nBuffer; j++) {
				tmp[j] = pBuffer[j];
			}
			for (int j = nBuffer; j < newLength; j++) {
				tmp[j] = (byte) 0x00;
			}
			pBuffer = Arrays.copyOf(tmp, newLength);
			nBuffer = newLength;
		}

		int j = 0;
		// After each 8-byte block, key words 1 and 2 move to slots 2 and 3, and the block's two
		// output words fill slots 0 and 1. Each block is therefore enciphered under a key built
		// from the previous output. Only the last block's output survives in pHelp, and with an
		// empty input it stays {0, 0}.
		for (i = 0; i < nBuffer; i = i + 8) {
			pHelp = xtea_encipher(pBuffer, i, xteaKey, 32);
			j = 3;

			while (1 != j) {
				xteaKey[j] = xteaKey[j - 1];
				j--;
			}
			xteaKey[0] = pHelp[0];
			xteaKey[1] = pHelp[1];
		}

		// putInt writes big-endian bytes, and copying them reversed stores each word least
		// significant byte first.
		byte[] bytes1 = ByteBuffer.allocate(4).putInt(pHelp[0]).array();
		byte[] bytes2 = ByteBuffer.allocate(4).putInt(pHelp[1]).array();

		for (int k = 0; k < 4; k++) {
			hash[k] = bytes1[3 - k];
		}

		for (int k = 0; k < 4; k++) {
			hash[k + 4] = bytes2[3 - k];
		}

		byte[] tmp = new byte[20];
		nByte = 0;
		nByteOffset = 0;

		// Each byte becomes two uppercase hex characters, high nibble first despite the variable
		// names, so 0x3C gives "3C". After every second byte a '-' is inserted, and the trailing
		// dash lands at index 19, where it is cut off to give "XXXX-XXXX-XXXX-XXXX".
		for (int k = 0; k < 8; k++) {
			byte lowVal = (byte) hash[k];
			byte highVal = (byte) (lowVal & 0xF);
			lowVal = (byte) ((lowVal >>> 4) & 0xf);
			if (lowVal < 10) {
				lowVal = (byte) (lowVal + 0x30);
			} else {
				lowVal = (byte) (lowVal + 0x37);
			}
			if (highVal < 10) {
				highVal = (byte) (highVal + 0x30);
			} else {
				highVal = (byte) (highVal + 0x37);
			}
			tmp[nByteOffset + nByte] = lowVal;
			nByte++;
			tmp[nByteOffset + nByte] = highVal;
			nByte++;
			if (0 == nByte % 4) {
				tmp[nByteOffset + nByte] = 0x2D;
				nByteOffset++;
			}
		}
		tmp[19] = 0x00;
		name = new String(tmp);
		name = name.substring(0, 19);

		return name;
	}

	/**
	 * XTEA cipher function
	 * 
	 * @param pDataToEncrypt data containing the 8-byte block to encrypt
	 * @param start offset of the block in pDataToEncrypt
	 * @param pKey 128-bit key as four ints
	 * @param iNumOfRounds number of rounds
	 * @return encrypted low and high words of the block
	 */
	int[] xtea_encipher(Byte[] pDataToEncrypt, int start, int[] pKey, int iNumOfRounds) {
		// Reads the 8 bytes at start as two little-endian words. Each round updates the low word
		// with a key word chosen by sum & 3, adds the constant to the sum, then updates the high
		// word with a key word chosen by (sum >>> 11) & 3.
		Integer XTEA_DELTA = 0x9e3779b9;
		Integer iStop = iNumOfRounds * XTEA_DELTA;

		int iLowEncrypted;

		Integer iSum = 0;
		int iHighEncrypted;
		int[] pDataEncrypted;

		byte[] tmp = new byte[8];
		int i = 0;
		for (i = start; i < start + 8; i++) {
			tmp[i - start] = pDataToEncrypt[i];
		}

		ByteBuffer bb = ByteBuffer.wrap(tmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		iLowEncrypted = bb.getInt(0);
		iHighEncrypted = bb.getInt(4);

		// iStop is the sum after iNumOfRounds additions, with int arithmetic wrapping. The loop
		// stops once the sum reaches that value, which for 32 takes 32 rounds.
		while (0 != Integer.compareUnsigned(iSum, iStop)) {
			iLowEncrypted = iLowEncrypted
					+ ((((iHighEncrypted << 4) ^ (iHighEncrypted >>> 5)) + iHighEncrypted) ^ (iSum + pKey[iSum & 3]));
			iSum += XTEA_DELTA;
			iHighEncrypted = iHighEncrypted + ((((iLowEncrypted << 4) ^ (iLowEncrypted >>> 5)) + iLowEncrypted)
					^ (iSum + pKey[iSum >>> 11 & 3]));

		}

		pDataEncrypted = new int[2];
		pDataEncrypted[0] = iLowEncrypted;
		pDataEncrypted[1] = iHighEncrypted;

		return pDataEncrypted;
	}

	/**
	 * Generate fingerprint for spk update
	 * 
	 * @param obj - ProcessObject
	 * @return fingerprint
	 */
    private String makeFingerprint(ProcessObject obj) {
		// XTEA key words (placeholder values)
		final int XTEA_KEY_HH = 0x00000000;
		final int XTEA_KEY_HL = 0x00000000;
		final int XTEA_KEY_LH = 0x00000000;
		final int XTEA_KEY_LL = 0x00000000;
		final int XTEA_N_OF_ROUNDS = 32;

		byte[] hash = new byte[8];

		int i;
		String versionString = "";
		byte[] tempBuffer;
		File tempFile;

		int[] xteaKey;
		int[] pHelp;

		int nBuffer = 0;
		int newLength = 0;

		for (i = 1; i < obj.getDescription().getUnitCount(); i++) {
			SPKUnit tempUnit = obj.getDescription().getUnit(i);
			tempFile = new File(tempUnit.getProcessings().get("SOURCEFILE"));

			versionString = versionString + formatVersion(extractVersion(tempFile.getName()));
		}
		nBuffer = versionString.length();
		tempBuffer = versionString.getBytes(Charset.forName("UTF-8"));
		Byte[] pBuffer = new Byte[tempBuffer.length];
		for (i = 0; i < tempBuffer.length; i++) {
			pBuffer[i] = tempBuffer[i];
		}
		Byte[] pBuffer2 = new Byte[tempBuffer.length];

		for (i = 0; i < tempBuffer.length; i++) {
			pBuffer2[i] = tempBuffer[i];
		}

		xteaKey = new int[4];

		xteaKey[0] = XTEA_KEY_LL;
		xteaKey[1] = XTEA_KEY_LH;
		xteaKey[2] = XTEA_KEY_HL;
		xteaKey[3] = XTEA_KEY_HH;

		pHelp = new int[2];

		if (nBuffer % 8 != 0) {
			newLength = nBuffer - (nBuffer % 8) + 8;
			Byte[] tmp = new Byte[newLength];
			for (int j = 0; j < nBuffer; j++) {
				tmp[j] = pBuffer[j];
			}
			for (int j = nBuffer; j < newLength; j++) {
				tmp[j] = (byte) 0x00;
			}
			pBuffer = Arrays.copyOf(tmp, newLength);
			nBuffer = newLength;
		}

		int j = 0;
		for (i = 0; i < nBuffer; i = i + 8) {
			pHelp = xtea_encipher(pBuffer, i, xteaKey, 32);
			j = 3;

			while (1 != j) {
				xteaKey[j] = xteaKey[j - 1];
				j--;
			}
			xteaKey[0] = pHelp[0];
			xteaKey[1] = pHelp[1];
		}

		byte[] bytes1 = ByteBuffer.allocate(4).putInt(pHelp[0]).array();
		byte[] bytes2 = ByteBuffer.allocate(4).putInt(pHelp[1]).array();

		for (int k = 0; k < 4; k++) {
			hash[k] = bytes1[3 - k];
		}

		for (int k = 0; k < 4; k++) {
			hash[k + 4] = bytes2[3 - k];
		}

		Byte[] tmp = new Byte[50];

		for (int k = 0; k < tmp.length; k++) {
			tmp[k] = 0x00;
		}

		Byte[] tmp2 = new Byte[50];

		for (int k = 0; k < tmp2.length; k++) {
			tmp2[k] = 0x00;
		}

		byte[] tmp3 = new byte[80];

		// The formatted time is 19 characters long. It fills the start of the 50 zero bytes, and
		// the three 8-byte blocks enciphered below cover bytes 0 to 23. Because of this, the
		// fingerprint changes from run to run.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss-dd.MM.yyyy");
		String sDate = df.format(date);
		byte[] bDate = sDate.getBytes();

		for (int l = 0; l < 19; l++) {
			tmp[l] = bDate[l];
		}

		int[] xteaKey2 = new int[4];

		byte[] bXteaKey = new byte[16];

		// The 8-byte hash is repeated to 16 bytes and read as four little-endian words to form the
		// key.
		for (int l = 0; l < 8; l++) {
			bXteaKey[l] = hash[l];
		}

		for (int l = 0; l < 8; l++) {
			bXteaKey[l + 8] = hash[l];
		}

		ByteBuffer bb = ByteBuffer.wrap(bXteaKey);

		bb.order(ByteOrder.LITTLE_ENDIAN);
		xteaKey2[0] = bb.getInt(0);
		xteaKey2[1] = bb.getInt(4);
		xteaKey2[2] = bb.getInt(8);
		xteaKey2[3] = bb.getInt(12);

		// Unlike the hash chain, all three blocks use the same key. Their output words are stored
		// least significant byte first into tmp2 positions 0 to 23.
		for (int l = 0; l < 3; l++) {
			pHelp = xtea_encipher(tmp, l * 8, xteaKey2, 32);

			byte[] help1 = ByteBuffer.allocate(4).putInt(pHelp[0]).array();
			byte[] help2 = ByteBuffer.allocate(4).putInt(pHelp[1]).array();

			for (int m = 0; m < 4; m++) {
				tmp2[l * 8 + m] = help1[3 - m];
			}

			for (int m = 0; m < 4; m++) {
				tmp2[l * 8 + m + 4] = help2[3 - m];
			}

		}
		byte lowVal;
		byte highVal;
		int nByte = 0;

		// The 24 enciphered bytes become 48 uppercase hex characters, with no separators.
		for (int k = 0; k < 24; k++) {
			lowVal = tmp2[k];
			highVal = (byte) (lowVal & 0xF);
			lowVal = (byte) ((lowVal >>> 4) & 0xf);
			if (lowVal < 10) {
				lowVal = (byte) (lowVal + 0x30);
			} else {
				lowVal = (byte) (lowVal + 0x37);
			}
			if (highVal < 10) {
				highVal = (byte) (highVal + 0x30);
			} else {
				highVal = (byte) (highVal + 0x37);
			}
			tmp3[nByte++] = lowVal;
			tmp3[nByte++] = highVal;
		}
		tmp3[48] = 0x00;
		String fingerprint = new String(tmp3);
		fingerprint = fingerprint.substring(0, 48);

		return fingerprint;
    }

    @Override
    public boolean isFileFilter() {
        return false;
    }

}
