/*
 * Holds one application's name, status, free-text additional info and a map of detailed key/value
 * info, each with a plain getter and setter. Equality compares name, status and additional info
 * only, and the detailed map plays no part.
 */
package de.galrivio.davinci.com.appinfo;

import java.util.Map;

public class AppInfo {
    private String name;
    private String status;
    private String additionalInfo;
    private Map<String, String> detailedInfo;
    
    /**
     * These are candidate values for the status field. equals compares status by string content,
     * so a status string with the same text built elsewhere still matches.
     */
    public static String STATUS_UNKNOWN = "unknown";
    public static String STATUS_RUNNING = "running";
    public static String STATUS_STOPPED = "stopped";
    public static String STATUS_CRASHED = "crashed";

    public AppInfo(String n, String s, String add, Map<String, String> details) {
        this.name = n;
        this.status = s;
        this.additionalInfo = add;
        this.detailedInfo = details;
    }
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppInfo) {
            AppInfo rhs = (AppInfo) obj;
            // This side's getters must return non-null values, because equals is called on them.
            // The other side's values may be null, and then they simply do not match.
            if(this.getName().equals(rhs.getName()) && 
                this.getStatus().equals(rhs.getStatus()) &&
                this.getAdditionalInfo().equals(rhs.getAdditionalInfo()) )
                return true;
        }
        return false;
    }
	public Map<String, String> getDetailedInfo() {
		return detailedInfo;
	}
	public void setDetailedInfo(Map<String, String> detailedInfo) {
		this.detailedInfo = detailedInfo;
	}
}
