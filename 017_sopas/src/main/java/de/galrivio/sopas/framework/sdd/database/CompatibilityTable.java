/*
 * Describes the compatibility table, which holds one row per compatibility rule, each tied to a
 * device row and a match target. fillStatement copies a rule's values into a prepared statement.
 * getFields numbers the columns from 1 in list order. fillStatement binds parameters 1 to 6
 * starting with devices_id and binds no id, so the statement it fills must list those six columns
 * in that order. Deleting a device row cascades to its rules through the foreign key.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CompatibilityTable extends Table {

//SQL-Tabelle compatibility
//---------------------------
//id             int          PRIMARY KEY AUTOINCREMENT
//devices_id     int          FOREIGN KEY devices(id)
//matchtarget    varchar(20)
//matchtype      int
//pattern        varchar(255) (optional)
//minimum        varchar(255) (optional), minimaler Bereich
//maximum        varchar(255) (optional), maximaler Bereich

  static final String TABLENAME = "compatibility";

  static final String COL_ID = "id";
  static final String COL_DEVICES_ID = "devices_id";
  static final String COL_MATCHTARGET = "matchtarget";
  static final String COL_MATCHTYPE = "matchtype";
  static final String COL_PATTERN = "pattern";
  static final String COL_MINIMUM = "minimum";
  static final String COL_MAXIMUM = "maximum";

  CompatibilityTable() {
    super(TABLENAME);
  }

  protected List<Field> getFields() {
    final List<Field> l_tmp = new ArrayList<Field>();
    // Pre-incrementing makes the first column 1 and each column one higher than the previous one,
    // so inserting a field renumbers all fields after it.
    int l_column = 0;
    l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
    l_tmp.add(new Field(++l_column, COL_DEVICES_ID, "int", false, true, false));
    l_tmp.add(new Field(++l_column, COL_MATCHTARGET, "varchar(20)", false, true, false));
    l_tmp.add(new Field(++l_column, COL_MATCHTYPE, "int", false, true, false));
    l_tmp.add(new Field(++l_column, COL_PATTERN, "varchar(255)", false, false, false));
    l_tmp.add(new Field(++l_column, COL_MINIMUM, "varchar(255)", false, false, false));
    l_tmp.add(new Field(++l_column, COL_MAXIMUM, "varchar(255)", false, false, false));
    // Wrapped as unmodifiable so callers cannot change the column list.
    return Collections.unmodifiableList(l_tmp);
  }

  protected String getForeignKeys() {
    return "FOREIGN KEY (devices_id) REFERENCES devices(id) ON DELETE CASCADE";
  }

  /**
   * Parameter positions follow the column order of getFields minus id. Reordering either side
   * without the other would store values in the wrong columns.
   */
  void fillStatement(PreparedStatement ps, int devicesId, String target, CompatibilityFilter.CompatibilityRule rule) throws SQLException {
    ps.setInt(1, devicesId);  // COL_DEVICES_ID
    ps.setString(2, target);  // COL_MATCHTARGET
    ps.setInt(3, rule.getType());    // COL_MATCHTYPE
    ps.setString(4, rule.getExpression()); // COL_PATTERN
    ps.setString(5, rule.getMin());               // COL_MINIMUM
    ps.setString(6, rule.getMax());               // COL_MAXIMUM
  }

}
