package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records files to be deleted later, by file name and by directory.
 */
final class DeleteTable extends Table {

//SQL-Tabelle filedelete
//---------------------------
//id             int,         PRIMARY KEY AUTOINCREMENT
//filename       varchar(255) Dateiname der zu löschenden Datei
//location       varchar(255) Verzeichnis, in der sich die zu löschende Datei befindet.

  static final String TABLENAME = "filedelete";
  static final String COL_ID = "id";
  static final String COL_FILENAME = "filename";
  static final String COL_LOCATION = "location";

  DeleteTable() {
    super(TABLENAME);
  }

  protected List<Field> getFields() {
    final List<Field> tmp = new ArrayList<Field>();
    int l_column = 0;
    tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
    tmp.add(new Field(++l_column, COL_FILENAME, "varchar(255)", false, true, false));
    tmp.add(new Field(++l_column, COL_LOCATION, "varchar(255)", false, true, false));
    return Collections.unmodifiableList(tmp);
  }

  public String getForeignKeys() {
    return null; // no foreign keys
  }

  /**
   * The file must have a parent path, because getParentFile() returns null for a bare name. The
   * parameters skip id, so name and location go to indices 1 and 2.
   */
  void fillStatement(PreparedStatement ps, File file) throws SQLException {
    final String filename = file.getName();
    final String location = file.getParentFile().getAbsolutePath();
    ps.setString(1, filename);
    ps.setString(2, location);
  }

}
