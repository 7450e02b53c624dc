/*
 * Describes the files table, with one row per package file holding its name, parent directory,
 * size, modification time and optional build info, and binds those values for an insert. getFields
 * numbers eight columns from 1, with id first. fillStatement fills parameters 1 to 7 with the
 * columns after id, in the same order.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FilesTable extends Table
{
    static final String TABLENAME = "files";
    static final String COL_ID = "id";
    static final String COL_FILENAME = "filename";
    static final String COL_LOCATION = "location";
    static final String COL_SIZE = "size";
    static final String COL_LASTMODIFIED = "lastmodified";
    static final String COL_BUILDVERSION = "buildinfo_version";
    static final String COL_BUILDNUMBER = "buildinfo_number";
    static final String COL_BUILDTIME = "buildinfo_time";


    /**
     * Erzeugt ein Files Objekt.
     */
    FilesTable()
    {
        super(TABLENAME);
    }


    @Override
    protected List<Field> getFields()
    {
        List<Field> l_tmp = new ArrayList<>();
        int l_column = 0;

        l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
        l_tmp.add(new Field(++l_column, COL_FILENAME, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_LOCATION, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_SIZE, "bigint", false, true, false));
        l_tmp.add(new Field(++l_column, COL_LASTMODIFIED, "bigint", false, true, false));
        l_tmp.add(new Field(++l_column, COL_BUILDVERSION, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDNUMBER, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDTIME, "varchar(255)", false, false, false));

        return Collections.unmodifiableList(l_tmp);
    }


    @Override
    public String getForeignKeys()
    {
        // This table has no foreign key of its own; devices.files_id points here, so removing a
        // file row removes the devices rows that depend on it.
        return null;
    }


    void fillStatement(PreparedStatement ps,
                       File              file,
                       BuildInfo         buildInfo)
      throws SQLException, IOException
    {
        String l_filename = file.getName();
        // Only the absolute path of the parent directory is stored as the location; a File with no
        // parent makes getParentFile() return null, and this line then throws.
        String l_location = file.getParentFile().getAbsolutePath();
        long l_size = Util.getSize(file);
        long l_lastModified = Util.getLastModified(file);
        // A null buildInfo leaves all three build columns null; unlike the devices table, version
        // details and generator version are not stored here.
        String l_buildVersion = (buildInfo != null ? buildInfo.getVersion() : null);
        String l_buildNumber = (buildInfo != null ? buildInfo.getNumber() : null);
        String l_buildTime = (buildInfo != null ? buildInfo.getTime() : null);

        // The literal indices 1 to 7 must stay in step with the column order in getFields whenever
        // columns are added or moved.
        ps.setString(1, l_filename);
        ps.setString(2, l_location);
        ps.setLong(3, l_size);
        ps.setLong(4, l_lastModified);
        ps.setString(5, l_buildVersion);
        ps.setString(6, l_buildNumber);
        ps.setString(7, l_buildTime);
    }
}
