package de.galrivio.davinci.com.appinfo;

import java.util.Map;

import javafx.beans.property.ObjectProperty;

/**
 * Gives access to the map of application info and to detailed information for one application by
 * name.
 */
public interface IAppInfoAccessor {
    public Map<String, AppInfo> getAppInfo();
    public String getDetailedInformation(String name);
    /**
     * Property contains a map of apps, used for implementation of {@link #getAppInfo()}
     * @return the ObjectProperty which stores a map of all applications
     */
    public ObjectProperty<Map<String, AppInfo>> getAppInfoProperty();
    
}
