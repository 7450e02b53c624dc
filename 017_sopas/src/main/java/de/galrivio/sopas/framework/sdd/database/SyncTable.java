/*
 * Describes the columns of the sync table and fills a prepared statement with the name, parent
 * directory, size and modification time of a file or package directory. The statement's parameters
 * follow the column order that getFields declares. Table uses that same field list to build the
 * CREATE and INSERT commands.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SyncTable extends Table {

    static final String TABLENAME = "sync";

    static final String COL_ID = "id";
    static final String COL_FILENAME = "filename";
    static final String COL_LOCATION = "location";
    static final String COL_SIZE = "size";
    static final String COL_LASTMODIFIED = "lastmodified";

    SyncTable() {
        super(TABLENAME);
    }

    @Override
    protected List<Field> getFields() {
        List<Field> l_tmp = new ArrayList<>();
        int l_column = 0;
        l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
        l_tmp.add(new Field(++l_column, COL_FILENAME, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_LOCATION, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_SIZE, "bigint", false, true, false));
        l_tmp.add(new Field(++l_column, COL_LASTMODIFIED, "bigint", false, true, false));

        // The list cannot be modified, so callers such as Table cannot change the column set after
        // the table is defined.
        return Collections.unmodifiableList(l_tmp);
    }

    @Override
    public String getForeignKeys() {
        // Returning null makes Table.getCreateCommand add no extra clause after the column list.
        return null;
    }

    /**
     * Parameters 1 to 4 follow the order of filename, location, size and lastmodified in
     * getFields, so reordering either one means reordering the other. The file must have a parent
     * path.
     */
    void fillStatement(PreparedStatement ps, File file) throws SQLException, IOException {
        String l_filename = file.getName();
        String l_location = file.getParentFile().getAbsolutePath();
        // For a directory, the size and time come from the one Package.xml inside it, and Util
        // throws IOException unless exactly one such file exists. For a plain file, they are the
        // file's own values.
        long l_size = Util.getSize(file);
        long l_lastModified = Util.getLastModified(file);

        ps.setString(1, l_filename);
        ps.setString(2, l_location);
        ps.setLong(3, l_size);
        ps.setLong(4, l_lastModified);
    }

}
