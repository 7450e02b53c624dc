/*
 * Base for table definitions that turns a subclass's field list into CREATE TABLE and INSERT SQL
 * strings. The constructor stores the result of getFields once in m_fields, which getCreateCommand
 * reads. getInsertCommand and toString call getFields again on each use.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.util.List;

abstract class Table {

    private final String m_name;
    private final List<Field> m_fields;

    Table(String name) {
        m_name = name;
        // This calls the subclass override before the subclass constructor body runs, so getFields
        // must not depend on subclass instance fields. SyncTable's version uses only static
        // constants.
        m_fields = getFields();
    }

    protected abstract List<Field> getFields();

    protected abstract String getForeignKeys();

    final String getName() {
        return m_name;
    }

    /**
     * Separators go only between columns, and the foreign-key text is appended after a comma. For
     * example, fields a int and b bigint with no foreign keys give "CREATE TABLE t(a int, b
     * bigint)".
     */
    final String getCreateCommand() {

        StringBuffer l_command = new StringBuffer();
        l_command.append("CREATE TABLE ");
        l_command.append(getName());
        l_command.append("(");

        for (int i = 0; i < m_fields.size(); i++) {
            l_command.append(m_fields.get(i).getName());
            l_command.append(" ");
            l_command.append(m_fields.get(i).getType());

            if (i < m_fields.size() - 1) {
                l_command.append(", ");
            }
        }

        if (getForeignKeys() != null) {
            l_command.append(", ");
            l_command.append(getForeignKeys());
        }

        l_command.append(")");

        return l_command.toString();
    }

    /**
     * Fields whose isAutoWritten is true get neither a column name nor a placeholder, so the
     * statement takes one "?" per remaining field. With two such fields a and b the result is
     * "INSERT INTO t (a, b) VALUES (?, ?)".
     */
    final String getInsertCommand() {
        StringBuffer l_buf = new StringBuffer();
        StringBuffer l_cols = new StringBuffer();
        StringBuffer l_values = new StringBuffer();
        for (int i = 0; i < getFields().size(); i++) {
            if (!getFields().get(i).isAutoWritten()) {
                l_cols.append(getFields().get(i).getName());
                l_values.append("?");
                if (i < getFields().size() - 1) {
                    l_cols.append(", ");
                    l_values.append(", ");
                }
            }
        }

        l_buf.append("INSERT INTO ");
        l_buf.append(getName());
        l_buf.append(" (");
        l_buf.append(l_cols);
        l_buf.append(")");

        l_buf.append(" VALUES (");
        l_buf.append(l_values);
        l_buf.append(")");

        return l_buf.toString();
    }

    @Override
    public String toString() {
        StringBuffer l_buf = new StringBuffer();
        l_buf.append("TABLE:");
        l_buf.append(m_name);
        l_buf.append("[");

        for (Field l_field : getFields()) {
            l_buf.append(l_field.toString());
            l_buf.append(", ");
        }

        l_buf.append("]");

        return l_buf.toString();
    }

}
