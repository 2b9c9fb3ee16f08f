/*
 * Merges a batch of class rows into the CLASES table. For each input row it queries by CLASE_ID.
 * When no row is found, it inserts one with progress, time, favourite and last-play fields set to
 * '0'. Otherwise it rewrites only the columns whose incoming value differs, and resets the stored
 * download path to '0' when that file is gone. The writable database opened in the constructor is
 * reused for every statement, and each statement commits on its own, so rows handled before a
 * failure stay written.
 */
package com.jallavex.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class InsertSQLite {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * Getting the writable database here runs DBHelper.onCreate, which creates CLASES, the first
	 * time the file is opened.
	 */
	public InsertSQLite(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}		
	
	/**
	 * Each listado row needs at least 11 strings in the order read below. A shorter or null row
	 * throws and the method returns "0". A finished loop returns "1", even over an empty array.
	 */
	public String clases(String[][] listado){
		Cursor cursor = null;
		String resp = "0";
		try{
			// Never set to false here, so the lookup runs for every row.
			Boolean pasar = true;
			
			// Declared outside the loop, so they keep the last matched row's values; they are read
			// only in the update branch, right after a match has refreshed them.
			String CLASE_ID_query = null;
			String SERIE_ID_query = null;
			String CATEGORIA_ID_query = null;
			String CATEGORIA_query = null;
			String CLASE_query = null;
			String DURACION_query = null;
			String FECHA_query = null;
			String DESCARGAS_query = null;
			String URL_query = null;
			String USUARIO_ID_query = null;
			String USUARIO_query = null;
	    	
			for(int i=0; i<listado.length; i++){			    			
				String CLASE_ID = listado[i][0];
				String SERIE_ID = listado[i][1];
				String CATEGORIA_ID = listado[i][2];
				String CATEGORIA = listado[i][3];
				String CLASE = listado[i][4];
				String DURACION = listado[i][5];
				String FECHA = listado[i][6];
				String DESCARGAS = listado[i][7];
				String URL = listado[i][8];
				String USUARIO_ID = listado[i][9];
				String USUARIO = listado[i][10];
    			
				Boolean encontrado = false;
				if(pasar){
					cursor = db.rawQuery("SELECT * " +
						"FROM CLASES WHERE CLASE_ID=? ", new String[]{String.valueOf(listado[i][0])});
					int existe = cursor.getCount();
	        				
					while (cursor.moveToNext()) {
						CLASE_ID_query = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
						SERIE_ID_query = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
						CATEGORIA_ID_query = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
						CATEGORIA_query = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
						CLASE_query = cursor.getString(cursor.getColumnIndex("CLASE"));
						DURACION_query = cursor.getString(cursor.getColumnIndex("DURACION"));
						FECHA_query = cursor.getString(cursor.getColumnIndex("FECHA"));
						DESCARGAS_query = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
						URL_query = cursor.getString(cursor.getColumnIndex("URL"));
						USUARIO_ID_query = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
						USUARIO_query = cursor.getString(cursor.getColumnIndex("USUARIO"));			        					   	  
						// Compares the incoming id with itself, so the first returned row counts
						// as a match; when the query returns no row, encontrado stays false and
						// the row is inserted.
						if(CLASE_ID.equals(listado[i][0])){
							encontrado = true;
							break;
						}	        						   	 
					}				        		
				}
	        			
				if(encontrado==false){
					//Insertar
					try{
						// Fifteen values in CLASES column order: eight from the input, PORCENTAJE
						// and TIEMPO as '0', URL, FAVORITO and FECHA_ULT_REPRODUCCION as '0', then
						// the two user fields. An insert failure is only logged and the loop moves
						// on.
						db.execSQL("INSERT INTO CLASES VALUES (" +
								"?," +
								"?,"+					 
								"?,"+
								"?,"+
								"?,"+
								"?,"+
								"?,"+
								"?,"+
								"'0'," +//PORCENTAJE
								"'0'," +//TIEMPO
								"?," + 
								"'0'," +//FAVORITO
								"'0',"+//FECHA_ULT_REPRODUCCION
								"?,"+
								"?"+
								")", new Object[]{CLASE_ID, SERIE_ID, CATEGORIA_ID, CATEGORIA, CLASE, DURACION,
										FECHA, DESCARGAS, URL, USUARIO_ID, USUARIO});
					}	        			
					catch (Exception e) {
						Log.d("error", e.getLocalizedMessage());
					}
				}
				else{
					// Each changed field gets its own UPDATE. Incoming CATEGORIA, DURACION and
					// DESCARGAS are never written for an existing row. A null incoming value
					// throws on equals and ends the batch with "0".
					if(SERIE_ID.equals(SERIE_ID_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET SERIE_ID = ? " +
								"WHERE CLASE_ID = ?", new Object[]{SERIE_ID, CLASE_ID});
					}
	        		    		
					if(CATEGORIA_ID.equals(CATEGORIA_ID_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET CATEGORIA_ID = ? " +
								"WHERE CLASE_ID = ?", new Object[]{CATEGORIA_ID, CLASE_ID});
					}
	        		    		
					if(CLASE.equals(CLASE_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET CLASE = ? " +
								"WHERE CLASE_ID = ?", new Object[]{CLASE, CLASE_ID});
					}
	        		    		
					if(FECHA.equals(FECHA_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET FECHA = ? " +
								"WHERE CLASE_ID = ?", new Object[]{FECHA, CLASE_ID});
					}
	        		    		
					if(URL.equals(URL_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET URL = ? " +
								"WHERE CLASE_ID = ?", new Object[]{URL, CLASE_ID});
					}
	        		    		
					if(USUARIO_ID.equals(USUARIO_ID_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET USUARIO_ID = ? " +
								"WHERE CLASE_ID = ?", new Object[]{USUARIO_ID, CLASE_ID});
					}
	        		    		
					if(USUARIO.equals(USUARIO_query)){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET USUARIO = ? " +
								"WHERE CLASE_ID = ?", new Object[]{USUARIO, CLASE_ID});
					}
	        		    		
					// A stored path with no file behind it is reset to '0', the not-downloaded
					// value; a null stored DESCARGAS makes new File throw and ends the batch.
					if(new File(DESCARGAS_query).exists()){
					}
					else{
						db.execSQL("UPDATE CLASES " +
								"SET DESCARGAS = '0' " +
								"WHERE CLASE_ID = ?", new Object[]{CLASE_ID});
					}
				}
				// Closed after each row, before the next lookup replaces it.
				cursor.close();			
			}			 		
			resp = "1";	
		}
		catch (Exception e) {
		}
		return resp;
	}
}
