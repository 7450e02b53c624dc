/*
 * Holds a native data stream handle as an int; zero counts as invalid.
 */
package org.talrevia.gentl;

public class DataStreamHandle {
    private int m_value;

    public DataStreamHandle(int value){
	m_value = value;
    }

    public int getValue(){
	return m_value;
    }

    public boolean isValid(){
	return (m_value != 0);
    }
}
