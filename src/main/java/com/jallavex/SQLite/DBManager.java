/*
 * Holds the CREATE TABLE statement for CLASES, which DBHelper runs when the database is first
 * created.
 */
package com.jallavex.SQLite;

public class DBManager {
	
    /**
     * All fifteen columns must keep this order, because InsertSQLite inserts with positional
     * VALUES and no column list.
     */
    public static final String CREATE_TABLE_CLASES = "create table CLASES (" +
			"CLASE_ID intenger primary key," +
			"SERIE_ID intenger," +
			"CATEGORIA_ID intenger," +			
			"CATEGORIA text," +
			"CLASE text," +
			"DURACION text," +
			"FECHA text," +	
			"DESCARGAS text," +
			"PORCENTAJE intenger," +
			"TIEMPO intenger," +
			"URL text," +
			"FAVORITO text," +
			"FECHA_ULT_REPRODUCCION text," +
			"USUARIO_ID intenger," +
			"USUARIO text" +
			");";
}
