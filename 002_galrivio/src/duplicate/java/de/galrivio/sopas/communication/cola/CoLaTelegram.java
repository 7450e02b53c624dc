package de.galrivio.sopas.communication.cola;

/**
 * Contains and transports parameters for creating a telegram frame to be sent to
 * the device. Each telegram contains at least a {@link Command} to be sent. Depending
 * on the command used more parameters such as hubAddress and subIndex are
 * used.
 */
public abstract class CoLaTelegram {

    /** Hub address, null if not used */
    final HubAddress hubAddress;
    /** Special value -1 means skip this subIndex */
    public final int subIndex;
    /** What do you want to do. Makes part of telegram */
    public final Command command;
    
    /**
     * @param hubAddr   Hub address or null if not used.
     * @param subIndex  Special value -1 means skip this subindex-field.
     * @param cmd       Command to be sent
     */
    protected CoLaTelegram(HubAddress hubAddr, int subIndex, Command cmd) {
        this.subIndex = subIndex;
        this.command = cmd;
        this.hubAddress = hubAddr;
    }

	public String toString() {
		StringBuffer ret = new StringBuffer();
		if (hubAddress!=null) ret.append("hubAddress=").append(hubAddress).append(" ; ");
		// The -1 sentinel is left out of the text.
		if (subIndex!=-1) ret.append("subIndex=").append(subIndex).append(" ; ");
		ret.append("command=").append(command).append(" ; ");
		return ret.toString();
	}
	/**
	 * Telegrams are equal when hub address (null equals null), subIndex and command all match. The
	 * command must not be null.
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof CoLaTelegram)) return false;
		CoLaTelegram o = (CoLaTelegram)obj;
		return (this.hubAddress != null ? this.hubAddress.equals(o.hubAddress) : o.hubAddress == null) &&
			   this.subIndex == o.subIndex &&
			   this.command.equals(o.command);
	}
	/**
	 * Consistent with equals. A null hub address adds 0.
	 */
	public int hashCode() {
		int ret = 0;
		if (hubAddress !=null) ret +=  hubAddress.hashCode() * 17;
		ret += subIndex * 23;
		ret += command.hashCode() * 31; 
		return ret;
	}
}
