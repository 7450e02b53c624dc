package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo;

/**  The callback for parsing the <code>SimpleUI</code> part in a view tag. */
public interface ISimpleUIParseContext {

    /**
     * Called when a new {@link SimpleUIInfo} is parsed.
     * 
     * @param simpleUIInfo the parsed SimpleUI data
     */
    void setSimpleUIInfo(SimpleUIInfo simpleUIInfo);
}
