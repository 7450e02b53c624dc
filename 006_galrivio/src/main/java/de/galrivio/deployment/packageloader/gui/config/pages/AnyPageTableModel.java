/*
 * Backs a two-column Swing table with keys in _list, kept in insertion order, and their values in
 * _map. Row i shows _list[i] and its mapped value. Only the value column can be edited, and every
 * change made through clear or set fires a full data-changed event so the table redraws.
 */
package de.galrivio.deployment.packageloader.gui.config.pages;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AnyPageTableModel extends AbstractTableModel{
	final static String [] _columns = { "Property", "Value" };
	Vector<String> _list = new Vector<String>();
	HashMap<String,String> _map = new HashMap<String,String>();
	
	public int getRowCount() {
		return _list.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0){
			return _list.get(rowIndex);
		}
		return _map.get(_list.get(rowIndex));	
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		_map.put(_list.get(rowIndex), (String)aValue);
	}
	
	@Override
	public String getColumnName(int column) {
		return _columns[column % 2];
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex>0);
	}
	
	public void clear(){
		_list.clear();
		_map.clear();
		fireTableDataChanged();
	}
	
	
	/**
	 * A key that is already present keeps its row and only gets the new value, so calling set("a",
	 * ...) twice still leaves one row for "a".
	 */
	public void set(String key, String val){
		if(!_map.containsKey(key)){
			_list.add(key);
		}
		_map.put(key, val);		
		fireTableDataChanged();
	}
	
	
	public String get(String s){
		return _map.get(s);
	}
}
