package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds one ParameterArguments per distinct parameter number found in keys of the form
 * Parameter<n>_<suffix>, in order of first appearance.
 */
public class ParameterArgumentsHelper {
    
    /**
     * create list of parameter arguments (i.e. parameters of the underlying device class)
     * 
     * @param arguments named values
     *
     * @return list array of parameter arguments
     */
    public static ArrayList<ParameterArguments> createParameterArrayList(INamedValues arguments) {
        Object l_argumentKey = null;
        String l_parameterNumber = null;
        String l_parameterName = null;
        String l_parameterLocation = null;
        Long l_parameterUpdateInterval = null;
        ParameterArguments l_paramArgs = null;

        ArrayList<String> l_tmpList = new ArrayList<String>();
        ArrayList<ParameterArguments> l_parameterArgumentsList = new ArrayList<ParameterArguments>();

        int l_countParams = 0;
        Object l_tmp = null;
    
        if (arguments != null) {
            // get all argument keys that reference a parameter, finally building a list of numbers
            // Parameter%PARAM%_DeviceParameter
            // Parameter%PARAM%_Location
            // Parameter%PARAM%_UpdateInterval
            Iterator<?> l_argumentsIterator = arguments.iterator();
            // A null iterator yields null rather than an empty list, so callers must handle both.
            if (l_argumentsIterator == null) {
                return null;
            }
            
            while (l_argumentsIterator.hasNext()) {
                l_argumentKey = l_argumentsIterator.next();
                if (l_argumentKey instanceof String) {
                    if (((String) l_argumentKey).startsWith("Parameter")) {
                        // cut off leading "Parameter" string
                        String l_substr = ((String) l_argumentKey).substring(9);
                        if (l_substr != null && l_substr.length() > 0) {
                            int l_separatorIndex = l_substr.indexOf("_");
                            // keys without a "_" separator carry no parameter number
                            if (l_separatorIndex >= 0) {
                                // Everything before the first "_" counts as the number, so
                                // "ParameterAb_Location" gives "Ab"; it need not be numeric.
                                String l_number = l_substr.substring(0, l_separatorIndex);
                                // insert new key string token into string array list
                                if (!l_number.equals("") && !l_tmpList.contains(l_number)) {
                                    l_tmpList.add(l_number);
                                }
                            }
                        }
                    }
                }
            }
            
            // iterate over all parameter numbers and get other arguments (name, location) for each parameter.
            // add all retrieved objects to list.
            l_countParams = l_tmpList.size();
            for (int i = 0; i < l_countParams; i++) {
                // Parameter number
                l_parameterNumber = l_tmpList.get(i);

                // Parameter name (DeviceParameter)
                l_parameterName = (String) arguments.getValue("Parameter" + l_parameterNumber + "_DeviceParameter");

                // Parameter location
                l_parameterLocation = (String) arguments.getValue("Parameter" + l_parameterNumber + "_Location");

                // Parameter UpdateInterval
                l_tmp = arguments.getValue("Parameter" + l_parameterNumber + "_UpdateInterval");
                l_parameterUpdateInterval = null;
                if (l_tmp != null) {
                    // The stored value must be a Long; an Integer throws ClassCastException.
                    l_parameterUpdateInterval = (Long) l_tmp;
                }

                // create and initialize ParameterArgument:
                l_paramArgs = new ParameterArguments();
                l_paramArgs.setName(l_parameterName);
                l_paramArgs.setLocation(l_parameterLocation);
                l_paramArgs.setUpdateInterval(l_parameterUpdateInterval);

                // insert into list.
                l_parameterArgumentsList.add(l_paramArgs);
            }
            return l_parameterArgumentsList;
        }
        
        // Null arguments yield an empty list, not null.
        return l_parameterArgumentsList;
    }
}
