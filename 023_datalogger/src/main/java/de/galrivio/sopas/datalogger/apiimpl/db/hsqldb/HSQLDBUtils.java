/*
 * Static helpers for binding JDBC PreparedStatement parameters, including optional ones that
 * become SQL NULL when they match a caller-chosen sentinel, and for joining a prefix and a suffix
 * into one underscore-separated name.
 */
package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class HSQLDBUtils {

    private HSQLDBUtils() {
        // no instantiation allowed...
    }

    public static void setRequiredArg(PreparedStatement s, int index, int sqlType, Object value) throws SQLException {
        s.setObject(index, value, sqlType);
    }

    public static void setOptionalArg(PreparedStatement s, int index, int sqlType, Object value, Object nullValue) throws SQLException {
        // The identity check catches a null sentinel paired with a null value, and equals catches
        // equal but distinct objects such as boxed numbers, so either case binds NULL of the given
        // SQL type.
        if (nullValue == value || (nullValue != null && nullValue.equals(value))) {
            setNullArg(s, index, sqlType);
        } else {
            setRequiredArg(s, index, sqlType, value);
        }
    }

    public static void setNullArg(PreparedStatement s, int index, int sqlType) throws SQLException {
        s.setNull(index, sqlType);
    }


    /**
     * Null or empty parts are skipped, and the underscore is added only when both parts are
     * present: ("LOG","DATA") gives "LOG_DATA", while ("LOG","") and ("LOG",null) both give "LOG".
     */
    public static String buildName(String prefix, String suffix) {
        boolean l_isValidPrefix = prefix != null && !prefix.isEmpty();
        boolean l_isValidSuffix = suffix != null && !suffix.isEmpty();

        final StringBuilder sb = new StringBuilder();
        if (l_isValidPrefix) {
            sb.append(prefix);
        }
        if (l_isValidPrefix && l_isValidSuffix) {
            sb.append('_');
        }
        if (l_isValidSuffix) {
            sb.append(suffix);
        }
        return sb.toString();
    }

}
