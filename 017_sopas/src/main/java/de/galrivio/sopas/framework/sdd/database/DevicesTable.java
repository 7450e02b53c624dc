/*
 * Describes the devices table and turns an IDriver into the values for inserting one of its rows.
 * getFields defines eighteen columns numbered 1 to 18, starting with id. getForeignKeys links
 * files_id to files.id. fillStatement binds seventeen parameters, one for each column after id and
 * in the same order, so the statement it fills must list its placeholders in exactly that order.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.driver.IDriver;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DevicesTable extends Table
{
    static final String TABLENAME = "devices";

    static final String COL_ID = "id";
    static final String COL_FILES_ID = "files_id";
    static final String COL_DEVICEIDENT_NAME = "deviceident_name";
    static final String COL_DEVICEIDENT_VERSION = "deviceident_version";
    static final String COL_BUILDINFO_VERSION = "buildinfo_version";
    static final String COL_BUILDINFO_DETAILS = "buildinfo_details";
    static final String COL_BUILDINFO_NUMBER = "buildinfo_number";
    static final String COL_BUILDINFO_TIME = "buildinfo_time";
    static final String COL_BUILDINFO_GENVERSION = "buildinfo_genversion";
    static final String COL_TREE_LOCATION = "tree_location";
    static final String COL_FWDOWNLOADIDENT_NAME = "fwdownloadident_name";
    static final String COL_FWDOWNLOADIDENT_VERSION = "fwdownloadident_version";
    static final String COL_EXTENDED_SCAN = "extended_scan";
    static final String COL_IS_SYSTEM = "is_system";
    static final String COL_IS_UNDER_DEVELOPMENT = "is_underdevelopment";
    static final String COL_ACTIVE = "active";
    static final String COL_USE_SEMANTIC_VERSION = "use_semantic_version";
    static final String COL_USE_FULL_COMPATIBILITY = "use_full_compatibility";


    DevicesTable()
    {
        super(TABLENAME);
    }


    @Override
    protected List<Field> getFields()
    {
        List<Field> l_tmp = new ArrayList<>();
        int l_column = 0;

        // The pre-increment numbers the first column 1, and each following column one higher, in
        // list order.
        l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
        l_tmp.add(new Field(++l_column, COL_FILES_ID, "int", false, true, false));
        l_tmp.add(new Field(++l_column, COL_DEVICEIDENT_NAME, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_DEVICEIDENT_VERSION, "varchar(255)", false, true, false));
        l_tmp.add(new Field(++l_column, COL_BUILDINFO_VERSION, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDINFO_DETAILS, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDINFO_NUMBER, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDINFO_TIME, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_BUILDINFO_GENVERSION, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_TREE_LOCATION, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_FWDOWNLOADIDENT_NAME, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_FWDOWNLOADIDENT_VERSION, "varchar(255)", false, false, false));
        l_tmp.add(new Field(++l_column, COL_EXTENDED_SCAN, "boolean", false, true, false));
        l_tmp.add(new Field(++l_column, COL_IS_SYSTEM, "boolean", false, true, false));
        l_tmp.add(new Field(++l_column, COL_IS_UNDER_DEVELOPMENT, "boolean", false, true, false));
        l_tmp.add(new Field(++l_column, COL_ACTIVE, "boolean", false, true, false));
        l_tmp.add(new Field(++l_column, COL_USE_SEMANTIC_VERSION, "boolean", false, true, false));
        l_tmp.add(new Field(++l_column, COL_USE_FULL_COMPATIBILITY, "boolean", false, true, false));

        // The list is wrapped as unmodifiable, so callers cannot add or drop columns; a fresh list
        // is built on every call.
        return Collections.unmodifiableList(l_tmp);
    }


    @Override
    public String getForeignKeys()
    {
        // Deleting a files row cascades to its devices rows, and from there to their
        // deviceproperties rows.
        return "FOREIGN KEY (files_id) REFERENCES files(id) ON DELETE CASCADE";
    }


    void fillStatement(PreparedStatement ps,
                       final int        filesId,
                       final IDriver    driver)
      throws SQLException
    {
        // driver.getIdent() must not return null, because its name, version and under-development
        // flag are read without a check.
        Ident l_ident = driver.getIdent();
        BuildInfo l_buildInfo = l_ident.getBuildInfo();
        // If the ident has no BuildInfo, all five build columns are bound as null.
        String l_entityBuildVersion = (l_buildInfo != null ? l_buildInfo.getVersion() : null);
        String l_entityBuildDetails = (l_buildInfo != null ? l_buildInfo.getVersionDetails() : null);
        String l_entityBuildNumber = (l_buildInfo != null ? l_buildInfo.getNumber() : null);
        String l_entityBuildTime = (l_buildInfo != null ? l_buildInfo.getTime() : null);
        String l_entityBuildGenVersion = (l_buildInfo != null ? l_buildInfo.getGenVersion() : null);
        // The tree location is read from the driver's "tree.location" property and stored as
        // returned, which may be null.
        String l_treeLocation = driver.getProperty("tree.location");
        // Without a firmware download ident, both its name and version columns get null.
        Ident l_fwDownloadIdent = driver.getFirmwareDownloadIdent();
        String l_fwDownloadIdentName = (l_fwDownloadIdent != null ? l_fwDownloadIdent.getName() : null);
        String l_fwDownloadIdentVersion = (l_fwDownloadIdent != null ? l_fwDownloadIdent.getVersion() : null);
        String l_libraryEntry = null;
        // Extended scan is true only for device drivers whose library returns a non-null
        // "ExtendedScan" entry; any driver that is not a device driver always stores false.
        if (driver.isDeviceDriver())
        {
            l_libraryEntry = driver.toDeviceDriver().getLibraryObject("ExtendedScan");
        }
        boolean l_extendedScan = (l_libraryEntry != null);

        // Indexes start at 1 for files_id because the id column is never bound here.
        int l_colIndex = 0;

        ps.setInt(++l_colIndex, filesId);
        ps.setString(++l_colIndex, l_ident.getName());
        ps.setString(++l_colIndex, l_ident.getVersion());
        ps.setString(++l_colIndex, l_entityBuildVersion);
        ps.setString(++l_colIndex, l_entityBuildDetails);
        ps.setString(++l_colIndex, l_entityBuildNumber);
        ps.setString(++l_colIndex, l_entityBuildTime);
        ps.setString(++l_colIndex, l_entityBuildGenVersion);
        ps.setString(++l_colIndex, l_treeLocation);
        ps.setString(++l_colIndex, l_fwDownloadIdentName);
        ps.setString(++l_colIndex, l_fwDownloadIdentVersion);
        ps.setBoolean(++l_colIndex, l_extendedScan);
        ps.setBoolean(++l_colIndex, driver.isSystemDriver());
        ps.setBoolean(++l_colIndex, l_ident.isUnderDevelopment());
        // The active column is always written as true, so a newly inserted device starts out
        // active.
        ps.setBoolean(++l_colIndex, true);
        ps.setBoolean(++l_colIndex, driver.useSemanticVersioning());
        // Boolean.parseBoolean returns true only for "true", ignoring case; a missing property
        // (null) or any other text stores false.
        ps.setBoolean(++l_colIndex, Boolean.parseBoolean(driver.getProperty("useFullCompatibility")));
    }
}
