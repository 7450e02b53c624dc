/*
 * Describes a key/value table with two columns and no foreign keys, and binds one key and value
 * into a prepared statement. fillStatement sets key as parameter 1 and value as parameter 2,
 * matching the column numbers from getFields, so any statement it fills must list key before
 * value.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DbPropTable extends Table {

//SQL-Tabelle dbprops
//---------------------------
//key            varchar(255) Property Schlüssel
//value          varchar(255) Property Wert

  static final String TABLENAME = "dbprops";
  static final String COL_KEY = "key";
  static final String COL_VALUE = "value";

  DbPropTable() {
    super(TABLENAME);
  }

  protected List<Field> getFields() {
    final List<Field> l_tmp = new ArrayList<Field>();
    int l_column = 0;
    // Key and value are both varchar(255), so longer strings depend on how the database handles
    // oversize values.
    l_tmp.add(new Field(++l_column, COL_KEY, "varchar(255)", false, true, true));
    l_tmp.add(new Field(++l_column, COL_VALUE, "varchar(255)", false, true, false));
    return Collections.unmodifiableList(l_tmp);
  }

  protected String getForeignKeys() {
    return null; // no foreign keys
  }

  void fillStatement(PreparedStatement ps, String key, String value) throws SQLException {
    ps.setString(1, key);
    ps.setString(2, value);
  }

}
