/*
 * Holds the column names and the one precomputed SQL text used to compare the files table against
 * the sync table by filename and location. SYNC_QUERY is built once, when the class loads, as a
 * UNION of three SELECTs. The first two keep rows where one side has no partner. The third keeps
 * pairs that match by filename and location but differ in size or last-modified value.
 */
package de.galrivio.sopas.framework.sdd.database;

/**
 * Utility class used to assemble more complex SQL queries
 *
 */
final class Query {

    /**
     * Result-column names: the id, filename and location constants match the aliases in
     * SYNC_QUERY, while the size and lastmodified constants are table-qualified column names.
     */
    static final String COL_REPO_ID = "repo_id";
    static final String COL_REPO_FILENAME = "repo_filename";
    static final String COL_REPO_LOCATION = "repo_location";
    static final String COL_REPO_SIZE = "files.size";
    static final String COL_REPO_LASTMODIFIED = "files.lastmodified";

    static final String COL_SYNC_ID = "sync_id";
    static final String COL_SYNC_FILENAME = "sync_filename";
    static final String COL_SYNC_LOCATION = "sync_location";
    static final String COL_SYNC_SIZE = "sync.size";
    static final String COL_SYNC_LASTMODIFIED = "sync.lastmodified";

    static final String SYNC_QUERY;

    static {
        // All three parts select the same six aliases in the same order, because UNION lines up
        // columns by position.
        StringBuilder l_buf = new StringBuilder("SELECT ");

        l_buf.append("files.id AS repo_id, ");
        l_buf.append("files.filename AS repo_filename, ");
        l_buf.append("files.location AS repo_location, ");

        l_buf.append("sync.id AS sync_id, ");
        l_buf.append("sync.filename AS sync_filename, ");
        l_buf.append("sync.location AS sync_location ");

        // Rows come from files, with sync columns left null where no sync row shares both filename
        // and location. For example, a files row for "a.bin" with no sync partner yields a row
        // whose sync_* values are null.
        l_buf.append("FROM files LEFT JOIN sync ON ");
        l_buf.append("files.filename = sync.filename AND ");
        l_buf.append("files.location = sync.location ");
        l_buf.append("WHERE files.id IS NULL OR sync.id IS NULL ");

        // UNION also removes duplicate rows, so a pair reported by more than one part appears
        // once.
        l_buf.append("UNION ");

        l_buf.append("SELECT ");

        l_buf.append("files.id AS repo_id, ");
        l_buf.append("files.filename AS repo_filename, ");
        l_buf.append("files.location AS repo_location, ");

        l_buf.append("sync.id AS sync_id, ");
        l_buf.append("sync.filename AS sync_filename, ");
        l_buf.append("sync.location AS sync_location ");

        // This is the mirror of the first part, adding sync rows that have no files partner and
        // null repo_* values.
        l_buf.append("FROM files RIGHT JOIN sync ON ");
        l_buf.append("files.filename = sync.filename AND ");
        l_buf.append("files.location = sync.location ");
        l_buf.append("WHERE files.id IS NULL OR sync.id IS NULL ");

        l_buf.append("UNION ");

        l_buf.append("SELECT ");

        l_buf.append("files.id AS repo_id, ");
        l_buf.append("files.filename AS repo_filename, ");
        l_buf.append("files.location AS repo_location, ");

        l_buf.append("sync.id AS sync_id, ");
        l_buf.append("sync.filename AS sync_filename, ");
        l_buf.append("sync.location AS sync_location ");

        // This is an inner pairing on filename and location, kept only when size or lastmodified
        // differ between the two tables.
        l_buf.append("FROM files, sync ");
        l_buf.append("WHERE files.filename=sync.filename AND ");
        l_buf.append("files.location=sync.location AND ");
        l_buf.append("(files.size<>sync.size OR ");
        l_buf.append("files.lastmodified<>sync.lastmodified)");

        SYNC_QUERY=l_buf.toString();
    }
}
