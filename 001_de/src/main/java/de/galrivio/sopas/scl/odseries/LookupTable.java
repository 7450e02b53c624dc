/*
 * Answers standard identification variables and standard methods from two fixed maps keyed by
 * exact item name. DeviceIdent is the exception: once a firmware version is set, its value is
 * built from that version instead of the stored entry.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup table of the standard variables and methods of Optical Data devices.
 */
public final class LookupTable implements ILookupTable
{
    private static final String VERSION_1_0 = "1.0.0.0";

    private static final String VERSION_2_0 = "2.0.0.0";
	
	private static final String INCOMPATIBLE_VERSION = "0.0.0.0";
	
	/**
	 * Unmodifiable after the static block; values are handed out only through fresh buffers.
	 */
	private static final Map<String, ByteBuffer> STANDARD_VARIABLES;

    private static final Map<String, IStandardMethod> STANDARD_METHODS;

    private String m_fwVersion;
    
    static
    {
        HashMap<String, ByteBuffer> l_standardVariables = new HashMap<String, ByteBuffer>();
		l_standardVariables.put("DeviceIdent", toBuffer("\"ODPrecision\" \"1.0.0.0\""));
        l_standardVariables.put("SOPASVersion", toBuffer("2 22 333"));
        l_standardVariables.put("SerialNumber", toBuffer("\"\""));
        l_standardVariables.put("SopasInfo", toBuffer("False False False False SegSize4 False False False False noSubDevices False False False False False False"));
        l_standardVariables.put("CIDChecksum", toBuffer("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0"));

        STANDARD_VARIABLES = Collections.unmodifiableMap(l_standardVariables);
        
        
        HashMap<String, IStandardMethod> l_standardMethods = new HashMap<String, IStandardMethod>();
        
        // CheckPassword and SetAccessLevel use the same SetAccessMode implementation, so all three
        // accept the same two argument sets.
        l_standardMethods.put("SetAccessMode", new MthSetAccessMode());
        l_standardMethods.put("Run", new MthRun());
        l_standardMethods.put("CheckPassword", new MthSetAccessMode());
        l_standardMethods.put("SetAccessLevel", new MthSetAccessMode());

        STANDARD_METHODS = Collections.unmodifiableMap(l_standardMethods);
        
        
    }

    private static ByteBuffer toBuffer(String s)
    {
        ByteBuffer l_ret = new ByteBuffer();
        
        // String.getBytes() uses the platform default charset.
        return l_ret.append(s.getBytes());
    }

    public boolean isStandardVariable(ItemIdentifier variableIdentifier)
    {
        // Exact, case-sensitive lookup of the full item name.
        return STANDARD_VARIABLES.keySet().contains(variableIdentifier.getName());
    }

    public ByteBuffer getStandardVariable(ItemIdentifier variableIdentifier)
    {
        if(variableIdentifier.getName().equals("DeviceIdent"))
        {
			if(m_fwVersion != null)
			{
				if(m_fwVersion.startsWith("03"))
				{
					return toBuffer("\"ODPrecision\" \"" + INCOMPATIBLE_VERSION + "\"");
				}
				else if (m_fwVersion.startsWith("04"))
				{
					return toBuffer("\"ODPrecision\" \"" + VERSION_1_0 + "\"");
				}
				else
				{
                    return toBuffer("\"ODPrecision\" \"" + INCOMPATIBLE_VERSION + "\"");
                }
			}
		}
		
        
        ByteBuffer l_ret = STANDARD_VARIABLES.get(variableIdentifier.getName());
        
        if(l_ret != null)
        {
            // Callers get a new buffer filled from the stored one, never the map's buffer object
            // itself.
            return new ByteBuffer().append(l_ret);
        }
        
        // Unknown names give null, as the interface documents for names that fail
        // isStandardVariable.
        return null;
    }

    public boolean isStandardMethod(ItemIdentifier methodIdentifier)
    {
        return STANDARD_METHODS.keySet().contains(methodIdentifier.getName());
    }

    public IStandardMethod getStandardMethod(ItemIdentifier methodIdentifier)
    {
        // Returns the shared method instance, or null for unknown names.
        return STANDARD_METHODS.get(methodIdentifier.getName());
    }
    
    public void setFWVersion(String fwVersion)
	{
    	m_fwVersion = fwVersion;
	}
	
}
