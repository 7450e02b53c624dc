/*
 * Describes the deviceproperties table, which stores key/value string pairs for each device row,
 * and binds the values for inserting one pair. getFields numbers its four columns from 1, with id
 * first. getForeignKeys ties device_id to devices.id, so deleting a device also deletes its
 * properties. fillStatement fills three parameters that follow the columns after id, in the same
 * order.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

final class DevicePropertiesTable extends Table
{
    static final String TABLENAME = "deviceproperties";
    /**
     * Both limits equal the varchar(255) width of the key and value columns in getFields, so a
     * change to one needs the same change to the other.
     */
    static final int MAX_KEY_LENGTH = 255;
    static final int MAX_VALUE_LENGTH = 255;

    static final String COL_ID = "id";
    static final String COL_DEVICE_ID = "device_id"; // --> devices.id
    static final String COL_PROPERTY_NAME = "key";
    static final String COL_PROPERTY_VALUE = "value";


    DevicePropertiesTable()
    {
        super(TABLENAME);
    }


    @Override
    protected List<Field> getFields()
    {
        int l_column = 0;

        return Arrays.asList(
            new Field(++l_column, COL_ID, "int", true, true, true),
            new Field(++l_column, COL_DEVICE_ID, "int", false, true, false),
            new Field(++l_column, COL_PROPERTY_NAME, "varchar(255)", false, true, false),
            new Field(++l_column, COL_PROPERTY_VALUE, "varchar(255)", false, true, false));
    }


    @Override
    protected String getForeignKeys()
    {
        return "FOREIGN KEY (device_id) REFERENCES devices(id) ON DELETE CASCADE";
    }


    void fillStatement(PreparedStatement ps,
                       final int deviceId,
                       final String key,
                       final String value)
      throws SQLException
    {
        int l_colIndex = 0;

        // Binding starts at index 1 with device_id because id is never bound here; the statement's
        // placeholders must run device_id, key, value.
        ps.setInt(++l_colIndex, deviceId);
        ps.setString(++l_colIndex, key);
        ps.setString(++l_colIndex, value);
    }
}
