package de.galrivio.iolink.communication.silink;

/** 
* Class contains predefined constants to help identify the type of service.
*/
public final class ServicePDU {
	
	//Services
	/** Service ID */
	public static final int NONE=0x00;
	/** Service ID */
	public static final int WRITE_INDEX=0x01;
	/** Service ID */
	public static final int WRITE_SUBINDEX=0x02;
	/** Service ID */
	public static final int WRITE_SUBINDEX16=0x03;
	/** Service ID */
	public static final int WRITE_FAILED=0x04;
	/** Service ID */
	public static final int WRITE_OK=0x05;
	/** Service ID */
	public static final int READ_INDEX=0x09;
	/** Service ID */
	public static final int READ_SUBINDEX=0x0A;
	/** Service ID */
	public static final int READ_SUBINDEX16=0x0B;
	/** Service ID */
	public static final int READ_FAILED=0x0C;
	/** Service ID */
	public static final int READ_OK=0x0D;
	
	private int[] m_frame=null;
	

	/** 
	 * Constructor with given raw frame
	 * @param frame - Raw frame bytes
	 */
	public ServicePDU(byte[] frame) {
		// Bytes are sign-extended here, so 0x80 to 0xFF are held as negative ints; getFrameLength,
		// getService and isValid mask or correct for this.
		m_frame=new int[frame.length];
		for (int i=0;i<frame.length;i++) {
			m_frame[i]=frame[i];
		}
	}

	/** 
	 * Constructor with given frame string
	 * @param strBytes - Frame string with hex-decimal digits
	 * @throws Exception if the string is no valid service frame
	 */
	public ServicePDU(String strBytes) throws Exception {
		// The even-length check counts the hex digits alone, skipping whitespace as
		// hexStringToIntArray does, so a spaced string such as getFrameString's output passes.
		if (strBytes.length()==0 || strBytes.chars().filter(c -> !Character.isWhitespace(c)).count()%2!=0){
			throw new Exception("Invalid SPDU <"+strBytes+">");
		}
		
        m_frame=SiLinkUtil.hexStringToIntArray(strBytes);

        // A string of only whitespace passes the length check but parses to no bytes.
        if (m_frame.length==0) {
			throw new Exception("Invalid SPDU <"+strBytes+">");
        }

        // Check Length
        if ((m_frame[0] & 0x0F)==0x01) {
        	// Extended Length
			if (m_frame[1] != m_frame.length) {
				throw new Exception("Invalid SPDU <"+strBytes+">");
			}
        }
        else {
			if ((m_frame[0] & 0x0F) != m_frame.length) {
				throw new Exception("Invalid SPDU <"+strBytes+">");
			}
        }
	}

	/** 
	 * Constructor
     * @param iService - Service ID of request
     * @param iIndex - Index of request
     * @param iSubIndex - Subindex of request
	 */
	public ServicePDU (int iService, int iIndex, int iSubIndex) {
		this(iService, iIndex, iSubIndex, null);
	}
	
	/** 
	 * Constructor
     * @param iService - Service ID of request
     * @param iIndex - Index of request
     * @param iSubIndex - Subindex of request
     * @param data - Data to send to the index, it can be a byte array or a string
	 */
	public ServicePDU (int iService, int iIndex, int iSubIndex, Object data) {
		if (data instanceof byte[]) {
			int l_iDataIdx= init(iService, iIndex, iSubIndex, ((byte[])data).length);
			for ( int i = 0 ; i < ((byte[])data).length; i++){
				m_frame[i+l_iDataIdx] = ((byte[])data)[i];
			}
		}
		else
		if (data instanceof String) {
			// Uses the platform default charset, so the byte count can differ from the character
			// count.
			byte[] l_bytes = ((String)data).getBytes();
			int l_iLength = l_bytes.length;
			int l_iDataIdx= init(iService, iIndex, iSubIndex, l_iLength);
			for ( int i = 0 ; i < l_bytes.length ; i++){
				m_frame[i+l_iDataIdx] = l_bytes[i];
			}
		}
		else {
			init(iService, iIndex, iSubIndex, 0);
		}
		// Must run after the data is copied, because the check byte covers every preceding byte.
		createChkPDU();
	}

	
	
	/**
	 * Debug interface to get some important values of read or write messages
	 * @return String summary of important values
	 */
	@Override
	public String toString() {
		// Fields are decoded only when the length and check byte match; otherwise the raw frame is
		// shown in hex.
		if (isValid()) {
			switch (getService()) {
			case WRITE_INDEX:
				return "Service: WRITE_INDEX, Index: "+getIndex()+"\r\nData: "+SiLinkUtil.byteArrayToHexString(getDataBytes());
			case WRITE_SUBINDEX:
				return "Service: WRITE_SUBINDEX, Index: "+getIndex()+", SubIndex: "+getSubIndex()+"\r\nData: "+SiLinkUtil.byteArrayToHexString(getDataBytes());
			case WRITE_SUBINDEX16:
				return "Service: WRITE_SUBINDEX16, Index: "+getIndex()+", SubIndex: "+getSubIndex()+"\r\nData: "+SiLinkUtil.byteArrayToHexString(getDataBytes());
			case WRITE_FAILED:
				return "Service: WRITE_FAILED";
			case WRITE_OK:
				return "Service: WRITE_OK";
			case READ_INDEX:
				return "Service: READ_INDEX, Index: "+getIndex();
			case READ_SUBINDEX:
				return "Service: READ_SUBINDEX, Index: "+getIndex()+", SubIndex: "+getSubIndex();
			case READ_SUBINDEX16:
				return "Service: READ_SUBINDEX16, Index: "+getIndex()+", SubIndex: "+getSubIndex();
			case READ_FAILED:
				return "Service: READ_FAILED";
			case READ_OK:
				return "Service: READ_OK\r\nData: "+SiLinkUtil.byteArrayToHexString(getDataBytes());
			}
			return "Service: UNKNOWN";
		}
		return "Invalid Service PDU: "+SiLinkUtil.intArrayToHexString(m_frame);
	}
	
	/**
	 * Returns the total byte count the header declares. For example, WRITE_INDEX with 3 data bytes
	 * gives 1+1+3+1 = 6. Above 15 the count no longer fits the low nibble, so a second length byte
	 * is added: 14 data bytes give 17, then 18.
	 */
	private int calcFrameLength(int iService, int iDataLength) {
		//1 byte service/length, 1 byte ChkPDU, length of data, length of requested index, length of requested subindex if available
		int l_iLength = 1+1+iDataLength;
		switch (iService) {
		case WRITE_INDEX:
		case READ_INDEX:
			l_iLength += 1;
			break;
		case WRITE_SUBINDEX:
		case READ_SUBINDEX:
			l_iLength += 2;
			break;
		case WRITE_SUBINDEX16:
		case READ_SUBINDEX16:
			l_iLength += 3;
			break;
		}
		if (l_iLength > 15) {
			return l_iLength +1;// If length greater 15 we need an additional byte
		}
		else {
			return l_iLength;
		}
	}
	
	/**
	 * Creates the frame and writes the header, index and subindex
	 * @param iService
	 * @param iIndex
	 * @param iSubIndex
	 * @param iDataLength
	 * @return Returns the position where the data starts in the frame
	 */
	private int init(int iService, int iIndex, int iSubIndex, int iDataLength) {
		int l_iFrameLength = calcFrameLength(iService, iDataLength);

		int l_iIdx = 0;
		
        m_frame=new int[l_iFrameLength];
		// The decision uses the final length, which already includes the extra length byte.
		if (l_iFrameLength > 15) {
	    	// Extended Frame Length
			m_frame[l_iIdx++]=((iService << 4) | 0x01);//Bit_0-3: Set to 1 for Extended Length
			m_frame[l_iIdx++]=(m_frame.length);
		}
		else
			m_frame[l_iIdx++]=((iService << 4) | m_frame.length);

		
		switch (iService) {
		case WRITE_INDEX:
		case READ_INDEX:
			// Only the low 8 bits of the index are kept.
			m_frame[l_iIdx++] = iIndex & 0xFF;
			break;
		case WRITE_SUBINDEX:
		case READ_SUBINDEX:
			m_frame[l_iIdx++] = iIndex & 0xFF;
			m_frame[l_iIdx++] = iSubIndex;
			break;
		case WRITE_SUBINDEX16:
		case READ_SUBINDEX16:
			// The 16-bit index is stored high byte first.
			m_frame[l_iIdx++] = (iIndex >> 8) & 0xFF;
			m_frame[l_iIdx++] = iIndex & 0xFF;
			m_frame[l_iIdx++] = iSubIndex;
			break;
		}
		return l_iIdx;
	}
	
	/**
	 * Write ChkPdu to the end of the frame
	 */
	private void createChkPDU() {
		m_frame[m_frame.length-1]=calcChkPDU();
	}

	/**
	 * Calculates the ChkPdu based on the frame without the ChkPdu
	 * @return The calculated ChkPdu
	 */
	private byte calcChkPDU() {
		// XOR of all bytes but the last. For example, header 0x93 and index 0x10 give 0x83, which
		// as a byte is sign-extended to -125 when stored in the int frame.
		byte l_byChk=0;
        for (int i=0;i<m_frame.length-1;i++) {
        	l_byChk^=m_frame[i];
        }
        return l_byChk;
	}

	private int getLengthLength(){
		return ((m_frame[0] & 0x0F) == 0x01 ? 1 : 0);
	}
	private int getIndexStart(){
		return getLengthLength()+1;
	}
	private int getIndexLength(){
		int l_iLength = 0;
		switch (getService()) {
		case WRITE_INDEX:
		case WRITE_SUBINDEX:
		case READ_INDEX:
		case READ_SUBINDEX:
			l_iLength = 1;
			break;
		case WRITE_SUBINDEX16:
		case READ_SUBINDEX16:
			l_iLength = 2;
			break;
		}
		return l_iLength;
	}
	private int getSubIndexStart(){
		return getIndexStart()+getIndexLength();
	}
	private int getSubIndexLength(){
		int l_iLength=0;
		switch (getService()) {
		case WRITE_SUBINDEX:
		case WRITE_SUBINDEX16:
		case READ_SUBINDEX:
		case READ_SUBINDEX16:
			l_iLength=1;
			break;
		}
		return l_iLength;
	}
	private int getDataStart(){
		return getSubIndexStart()+getSubIndexLength();
	}
	private int getDataLength(){
		// Uses the length declared in the header, not the array size.
		return getFrameLength()-getLengthLength()-getIndexLength()-getSubIndexLength()-2; // -2 for the service byte and the ChkPdu
	}
	
	/**
	 * Returns frame string, all bytes represent in Hex Decimal Format and separated by space
	 * @return Frame string
	 */
	public String getFrameString(){
		return SiLinkUtil.intArrayToHexString(m_frame);
	}

	/**
	 * Returns the Service ID of the frame
	 * @return The Service ID of the frame
	 */
	public int getService(){
		// Masking after the shift keeps the service ID in 0 to 15 even when the header byte is a
		// negative int.
		return (m_frame[0]>>4)&0x0F;
	}
	
	/**
	 * Returns the Frame Length of this frame
	 * @return The Frame Length of the frame
	 */
	public int getFrameLength(){
		if (getLengthLength()==1){
			// The length byte may be negative when the frame came from a byte array; adding 256
			// restores the range 0 to 255.
			int l_iLength=m_frame[1];
			if (l_iLength<0)
				l_iLength+=256;
			return l_iLength;
		}
		else {
			return (m_frame[0] & 0x0F);
		}
	}

	/**
	 * Returns the Index requested with this frame
	 * @return The Index requested with this frame
	 */
	public int getIndex(){
        int l_iIndexStart = getIndexStart();
        if (getIndexLength()==2){
        	return ((m_frame[l_iIndexStart] & 0xFF)<<8)|(m_frame[l_iIndexStart+1] & 0xFF);
        }
        else {
            return m_frame[l_iIndexStart] & 0xFF;
        }

	}
	/**
	 * Returns the Subindex requested with this frame
	 * @return The Subindex requested with this frame
	 */
	public int getSubIndex(){
		return m_frame[getSubIndexStart()] & 0xFF;
	}
	
	/**
	 * Checks if frame is a valid service frame (ChkPdu and frame length is correct)
	 * @return true if the frame is a valid service frame
	 */
	public boolean isValid(){
		// Check Frame Length
        if (m_frame.length!=getFrameLength()){
        	return false;
        }
		// Check ChkPDU (compared as unsigned byte, the frame may hold signed or unsigned values)
        if ((m_frame[m_frame.length-1] & 0xFF) != (calcChkPDU() & 0xFF)){
        	return false;
        }
        
        return true;
	}

	/**
	 * Returns the data included in this frame
	 * @return The data included in this frame
	 */
	public String getDataString(){
		return new String(getDataBytes());
	}
	/**
	 * Returns the data included in this frame
	 * @return The data included in this frame
	 */
	public byte[] getDataBytes(){
		byte[] l_result=new byte[getDataLength()];
		for(int i=0;i<getDataLength();i++){
			l_result[i]=(byte)m_frame[i+getDataStart()];
		}
		return l_result;
	}
	

	/**
	 * Returns raw frame with all data included in this frame
	 * @return The raw frame bytes
	 */
	public byte[] getFrameBytes(){
		// The byte cast restores the original bit pattern of values stored as ints.
		byte[] l_result=new byte[getFrameLength()];
		for(int i=0;i<getFrameLength();i++){
			l_result[i]=(byte)m_frame[i];
		}
		return l_result;
	}
	
}
