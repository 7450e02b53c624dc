/*
 * Sorts scan targets by a key string: address targets sort first in numeric octet order by their
 * single or start address, DNS names come after them, and any other type value, such as null,
 * sorts last.
 */
package de.galrivio.sopas.etlogic.scanwizard;

import java.util.Comparator;

public class IPConfigComparator implements Comparator<IPConfig> {
    @Override
    public int compare(final IPConfig config1, final IPConfig config2) {
        final String l_config1 = getComparableString(config1);
        final String l_config2 = getComparableString(config2);

        return l_config1.compareTo(l_config2);
    }

    private String getComparableString(final IPConfig config) {
        final IPConfig.Type l_configType = config.typeProperty().get();
        if(l_configType == IPConfig.Type.DNS) {
            // The "Y" prefix puts DNS names after address keys, whose first character is a digit
            // or a space, and before "Z".
            return new StringBuilder("Y").append(config.dnsProperty().get()).toString();
        }
        if(l_configType == IPConfig.Type.SINGLE || l_configType == IPConfig.Type.RANGE) {
            final String[] l_ip = (l_configType == IPConfig.Type.SINGLE ? config.addressProperty().get() : config.fromProperty().get()).split("\\.");

            return String.format("%3s.%3s.%3s.%3s", l_ip[0], l_ip[1], l_ip[2], l_ip[3]);
        }
        else {
            // Reached for a type that is neither DNS, SINGLE nor RANGE, which includes null.
            return "Z";
        }
    }
}
