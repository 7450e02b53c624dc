/*
 * Defines the softsensors table schema and binds one soft sensor's values into a prepared
 * statement. Each row links to a devices row, and deleting that device cascades to its soft
 * sensors.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoftSensorsTable extends Table {

    final static String TABLENAME="softsensors";
    final static String COL_ID="id";
    final static String COL_EXE="exe";
    final static String COL_COMMANDLINE_ARGS="commandlineargs";
    final static String COL_DEVICE_ID="device_id";

    SoftSensorsTable() {
        super(TABLENAME);
    }

    @Override
    protected List<Field> getFields() {
        // list will not be modified afterwards
        List<Field> l_tmp=new ArrayList<>();

        int l_column=0;

        // Column numbers start at 1 and follow list order.
        l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
        l_tmp.add(new Field(++l_column, COL_EXE, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_COMMANDLINE_ARGS, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_DEVICE_ID, "int", false, true, false));

        return Collections.unmodifiableList(l_tmp) ;
    }

    @Override
    protected String getForeignKeys() {
        return "FOREIGN KEY (device_id) REFERENCES devices(id) ON DELETE CASCADE";
    }

    /**
     * Binds parameters 1 to 3 as exe, commandline args and device id, so the statement must list
     * those columns in that order. A non-null newExecutable replaces the executable from info.
     */
    void fillStatement(PreparedStatement ps, SoftSensorInfo info, int deviceId, String newExecutable) throws SQLException {
        final String l_exe = newExecutable != null ? newExecutable : info.getExecutable();
        final String l_commandlineArgs = info.getCommandlineArgs();


        int l_colIndex = 0;
        ps.setString(++l_colIndex, l_exe);
        ps.setString(++l_colIndex, l_commandlineArgs);
        ps.setInt(++l_colIndex, deviceId);
    }
}
