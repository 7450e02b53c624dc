/*
 * Orders device infos by their hub address lists, element by element, and expects both lists to be
 * non-null; where one address is a prefix of the other, the shorter one sorts first.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IDeviceInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Orders device infos in ascending order by their hub address.
 * 
 */
public final class DeviceInfoComparator implements Comparator<IDeviceInfo>
{

    @Override
    public int compare(IDeviceInfo o1, IDeviceInfo o2)
    {
        List<Integer> l_hubAddress1 = o1.getHubAddress();
        List<Integer> l_hubAddress2 = o2.getHubAddress();

        // Only the common prefix is compared: [1,3] vs [1,5] returns 3-5 = -2.
        for (int i = 0; i < l_hubAddress1.size() && i < l_hubAddress2.size(); i++)
        {
            if (!Objects.equals(l_hubAddress1.get(i), l_hubAddress2.get(i)))
            {
                return l_hubAddress1.get(i) - l_hubAddress2.get(i);
            }
        }
        // Equal prefixes fall back to length, so [1] vs [1,2] gives -1.
        return l_hubAddress1.size() - l_hubAddress2.size();
    }
}
