/*
 * Holds connection settings as a map of keys to string values. extractPhysicalProperties and
 * removeTimeoutProperties copy this map, drop some keys from the copy and wrap it in a new
 * ConnectInfo, so this instance keeps its entries.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ConnectInfo extends CommInfo{

    public ConnectInfo(Map<String, ? extends Object> map) {
        super(map);
    }

    /**
     * Checks the entries of this map rather than the argument: each key must be in ALL_KEYS, and
     * each value must be a non-null String.
     */
    @Override
    protected final void verifyContent(Map<String, ? extends Object> content) {
        for (Map.Entry<String, Object> l_entry:entrySet()){
            Assert.evalAssertion(ALL_KEYS.contains(l_entry.getKey()));
            Assert.evalAssertion(l_entry.getValue() != null);
            Assert.evalAssertion(l_entry.getValue() instanceof String);
        }
    }
    
    public final ConnectInfo derive(String key, Object value){
        return new ConnectInfo(derive0(key,value));
    }    
    /**
     * Extracts the physical properties from {@code this} and returns them in a new {@code ConnectInfo} instance.
     */
    public ConnectInfo extractPhysicalProperties(){
        // Keys are removed through the iterator, which avoids a ConcurrentModificationException
        // while the copy is being walked.
        HashMap<String, Object> l_ret = new HashMap<String, Object>(this);
        Iterator<String> it = l_ret.keySet().iterator();
        while(it.hasNext()){
            String l_key = it.next();
            if (!CommInfo.isPhysicalProperty(l_key)){
                it.remove();
            }
        }
        return new ConnectInfo(l_ret);
    }
    
    /**
     * Example: keys CONNECT_TIMEOUT, BUSY_TIMEOUT and COMMSERVER_VARIANT leave only
     * COMMSERVER_VARIANT in the result.
     */
    public ConnectInfo removeTimeoutProperties(){
        HashMap<String, Object> l_ret = new HashMap<String, Object>(this);
        Iterator<String> it = l_ret.keySet().iterator();
        while(it.hasNext()){
            String l_key = it.next();
            if (l_key.equals("CONNECT_TIMEOUT")||l_key.equals("BUSY_TIMEOUT"))
                it.remove();
        }
        return new ConnectInfo(l_ret);
    }
}
