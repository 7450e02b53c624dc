/*
 * Defines the softsensorsv2info table, which holds CoLa connection settings per soft sensor. Its
 * fillStatement binds one SoftSensorInfo into a prepared statement. Each row references a
 * softsensors row and is removed by cascade when that soft sensor is deleted. Enum settings are
 * stored as their name() text and the protocol as its getName() text.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoftSensorsV2InfoTable extends Table{

	final static String TABLENAME="softsensorsv2info";
	final static String COL_ID="id";
	final static String COL_DESCRIPTION_VERSION="descriptionversion";
	final static String COL_COLA_PROTOCOL="colaprotocol";
	final static String COL_COLA_DIALECT="coladialect";
	final static String COL_COLA_BYTEORDER="colabyteorder";
	final static String COL_COLA_ADDRESSINGMODE="colaaddressingmode";
	final static String COL_COLA_DUPLEXMODE="coladuplexmode";
	final static String COL_COLA_CONNECTTIMEOUT="colaconnecttimeout";
	final static String COL_COLA_SESSIONTIMEOUT="colasessiontimeout";
	final static String COL_SOFTSENSOR_ID="softsensor_id";

	public SoftSensorsV2InfoTable() {
		super(TABLENAME);
	}

	@Override
	protected List<Field> getFields() {
		// list will not be modified afterwards
		List<Field> l_tmp=new ArrayList<>();

		int l_column=0;

		// Columns are numbered from 1 in list order. Byte order is column 5, before addressing
		// mode at 6, and fillStatement binds values in that same order.
		l_tmp.add(new Field(++l_column, COL_ID, "int", true, true, true));
		l_tmp.add(new Field(++l_column, COL_DESCRIPTION_VERSION, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_PROTOCOL, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_DIALECT, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_BYTEORDER, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_ADDRESSINGMODE, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_DUPLEXMODE, "varchar(255)", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_CONNECTTIMEOUT, "int", false, false, false));
		l_tmp.add(new Field(++l_column, COL_COLA_SESSIONTIMEOUT, "int", false, false, false));
		l_tmp.add(new Field(++l_column, COL_SOFTSENSOR_ID, "int", false, true, false));

		return Collections.unmodifiableList(l_tmp) ;
	}

	@Override
	protected String getForeignKeys() {
		return "FOREIGN KEY (softsensor_id) REFERENCES softsensors(id) ON DELETE CASCADE";
	}

	/**
	 * Binds parameters 1 to 9 in the column order above, leaving out id and ending with the soft
	 * sensor id.
	 */
	void fillStatement(PreparedStatement ps, SoftSensorInfo info, int softSensorId) throws SQLException {
		final String l_descriptionVersion = info.getDescriptionVersion();
		// Protocol and byte order are dereferenced without a null check, so a missing one throws
		// NullPointerException before anything is bound.
		final String l_protocol = info.getProtocol().getName();
		// Dialect, addressing mode and duplex mode may be absent; each is then stored as SQL NULL.
		final String l_dialect = info.getDialect() != null ? info.getDialect().name() : null;
		final String l_addressingMode = info.getAdressingMode() != null ? info.getAdressingMode().name() : null;
		final String l_duplexMode = info.getDuplexMode() != null ? info.getDuplexMode().name() : null;
		final String l_byteOrder = info.getByteOrder().name();
		// The timeouts are primitive ints, so they are always bound as numbers, never as NULL.
		final int l_connectionTimeout = info.getConnectTimeout();
		final int l_sessionTimeout = info.getSessionTimeout();

		int l_colIndex = 0;
		ps.setString(++l_colIndex, l_descriptionVersion);
		ps.setString(++l_colIndex, l_protocol);
		ps.setString(++l_colIndex, l_dialect);
		ps.setString(++l_colIndex, l_byteOrder);
		ps.setString(++l_colIndex, l_addressingMode);
		ps.setString(++l_colIndex, l_duplexMode);
		ps.setInt(++l_colIndex, l_connectionTimeout);
		ps.setInt(++l_colIndex, l_sessionTimeout);
		ps.setInt(++l_colIndex, softSensorId);
	}

}
