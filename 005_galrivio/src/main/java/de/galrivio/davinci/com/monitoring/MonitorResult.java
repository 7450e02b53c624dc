/*
 * Collects a named table of string cells row by row and renders it as fixed-width text. Callers
 * add column names, then call newRow before each run of addCell calls, because cells always go to
 * the most recently started row. toString pads every name and cell to 20 characters, follows each
 * with " |", and underlines the header with dashes.
 */
package de.galrivio.davinci.com.monitoring;

import de.galrivio.davinci.core.StringUtils;

import java.util.List;
import java.util.Vector;

public class MonitorResult {

    private String                 _name;
    private List<String>           _columnNames = new Vector<String>();
    private List<String>           _columnTypes = new Vector<String>();
    private List<List<String>>  _rows        = new Vector<List<String>>();
    /**
     * Null until the first newRow, and the same list is held in _rows, so cells added here show up
     * in the stored row.
     */
    private Vector<String>         _currentRow  = null;

    public void newRow() {

        this._currentRow = new Vector<String>();
        this._rows.add(this._currentRow);
    }

    /**
     * Cells added before any newRow are silently dropped.
     */
    public void addCell(String value) {

        if (this._currentRow != null) {
            this._currentRow.add(value);
        }
    }

    public void addColumnName(String name) {

        this._columnNames.add(name);
    }

    public void addColumnType(String type) {

        this._columnTypes.add(type);
    }

    public void setName(String name) {

        this._name = name;
    }

    @Override
    public String toString() {
        String res = this._name + ":\n";

        // column names
        String nmrow = "";
        for (String cn : this._columnNames) {
            nmrow = nmrow + String.format("%20s", cn) + " |";
        }
        // The dash count equals the header length, so two columns give 2 × 22 = 44 dashes.
        res = res + nmrow + "\n" + StringUtils.repeat('-', nmrow.length()) + "\n";

        // rows
        for (List<String> row : this._rows) {
            String line = "";
            for (String cell : row) {
                line = line + String.format("%20s", cell) + " |";
            }
            res = res + line + "\n";
        }
        return res;
    }

    public List<String> getColumnNames() {
        return this._columnNames;
    }

    public List<String> getRow(int i) {
        return this._rows.get(i);
    }
}
