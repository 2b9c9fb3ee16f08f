/*
 * Reads rows of the local CLASES table and hands them back as plain string matrices, or as a
 * single string for one download path. The constructor opens a writable database once, and every
 * query method reuses that shared handle. Each list method runs one query and walks the cursor
 * twice: the first pass counts rows to size the array, and the second copies column values into
 * it. An empty result or any exception gives the same 1x1 array holding "0". Callers therefore
 * have to check element [0][0] before trusting the row count.
 */
package com.jallavex.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The list methods other than datos_clase build rows with the same 14-column layout. That layout
 * is 0 CLASE_ID, 1 SERIE_ID, 2 CATEGORIA_ID, 3 CATEGORIA, 4 CLASE, 5 DURACION, 6 FECHA, 7
 * DESCARGAS, 8 URL, 9 USUARIO_ID, 10 USUARIO, 11 PORCENTAJE, 12 FAVORITO, 13 TIEMPO. Callers index
 * by these positions, so reordering the assignments breaks them.
 */
public class ConsultasSQLite {

    /**
     * Opened once in the constructor and shared by every query method for the life of the object.
     */
    private SQLiteDatabase db;
    /**
     * Kept as a field so the helper stays reachable while the database it opened is in use.
     */
    private DBHelper helper;

    /**
     * The database is opened eagerly here, so creating the object already pays the cost of opening
     * it. Any error from getWritableDatabase surfaces from this constructor, not from the later
     * queries.
     */
    public ConsultasSQLite(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Returns every row of CLASES with the highest FECHA first, in the 14-column layout. If the
     * table is empty or anything throws, it returns the "0" sentinel.
     */
    public String[][] clases() {
        String[][] listado;
        Cursor cursor;
        try {
            // The ordering compares the FECHA values as SQLite stores them. For text values that
            // is a character-by-character comparison, not a numeric one.
            cursor = db.rawQuery("SELECT * FROM CLASES ORDER BY FECHA DESC", null);
            int cantidad = 0;

            // This pass only counts rows so the array can get its exact size before it is filled.
            // The cursor is rewound by the second moveToFirst.
            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            // Write index into listado. It advances once per copied row and ends equal to
            // cantidad.
            int x = 0;
            if (cursor.moveToFirst()) {
                // Allocated only when at least one row exists. The else branch covers the empty
                // case with the sentinel, so no zero-length array is ever returned.
                listado = new String[cantidad][14];
                do {
                    // getColumnIndex returns -1 for a column the query did not produce.
                    // getString(-1) then throws, which sends the whole call into the catch and
                    // gives the sentinel.
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    // Keeps only the text before the first space, so a value "A B" becomes "A",
                    // and a value with no space is kept whole. A null FECHA throws here and turns
                    // the entire result into the sentinel.
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    // A progress value strictly between 0 and 1 is reported as "1", so 0.4 becomes
                    // "1". Exactly 0, and anything from 1 up, is returned as the stored text, so
                    // 57 stays "57".
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                // Empty-result sentinel. It is a 1x1 array, so a caller that reads column 1 or
                // beyond on it goes out of bounds.
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            // Any exception, whether from the query, a missing column or a null FECHA, discards
            // partial work and yields the same sentinel as an empty result.
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns rows whose DESCARGAS is not '0' and whose DESCARGAS value names an existing file, in
     * the 14-column layout. Rows are ordered by FAVORITO ascending, then FECHA descending.
     */
    public String[][] clases_descargadas() {
        String[][] listado;
        Cursor cursor;
        try {
            // DESCARGAS holds either the text '0' or a file path. The SQL filter drops the '0'
            // rows, and the File checks below drop paths with no file on disk.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE DESCARGAS != '0' ORDER BY FAVORITO, FECHA DESC", null);
            int cantidad = 0;

            // This counting pass counts only rows whose file exists. The array size therefore
            // matches the rows kept by the second pass, not the rows the query returned.
            if (cursor.moveToFirst()) {
                do {
                    // DESCARGAS is used directly as a file path. A null value here makes new File
                    // throw, which leads to the sentinel.
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    File file = new File(DESCARGAS);
                    if (file.exists()) {
                        cantidad++;
                    }
                } while (cursor.moveToNext());
            }

            int x = 0;
            // When rows matched but none of their files exist, the "0" sentinel is returned.
            if (cantidad > 0 && cursor.moveToFirst()) {
                // Sized from the first pass's count of existing files. The second pass must apply
                // the same existence test so that x never exceeds cantidad.
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));


                    // Repeats the first pass's existence check, so rows whose file is absent are
                    // read but not copied, and x does not advance for them.
                    File file = new File(DESCARGAS);
                    if (file.exists()) {
                        listado[x][0] = CLASE_ID;
                        listado[x][1] = SERIE_ID;
                        listado[x][2] = CATEGORIA_ID;
                        listado[x][3] = CATEGORIA;
                        listado[x][4] = CLASE;
                        listado[x][5] = DURACION;
                        listado[x][6] = FECHA;
                        listado[x][7] = DESCARGAS;
                        listado[x][8] = URL;
                        listado[x][9] = USUARIO_ID;
                        listado[x][10] = USUARIO;
                        listado[x][11] = PORCENTAJE;
                        listado[x][12] = FAVORITO;
                        listado[x][13] = TIEMPO;
                        // Advances only for copied rows, keeping the rows packed from index 0 with
                        // no gaps.
                        x++;
                    }
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns every row whose CLASE_ID equals the argument, in the 14-column layout, or the
     * sentinel when none match. The result has one row per matching record, since nothing here
     * limits it to one.
     */
    public String[][] clases_tema(String clase_id) {
        String[][] listado;
        Cursor cursor;
        try {

            // The id is passed as a bound argument for the ?, so its text is matched as a value
            // and never parsed as SQL.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE CLASE_ID = ?", new String[]{clase_id});
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns all rows with the given SERIE_ID in the 14-column layout. With no ORDER BY, the row
     * order is whatever SQLite produces.
     */
    public String[][] serie(String serie_id) {
        String[][] listado;
        Cursor cursor;
        try {
            // Bound argument, matched as a value, as in clases_tema.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE SERIE_ID = ?", new String[]{serie_id});
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns rows whose FAVORITO equals the text '1', newest FECHA first, in the 14-column
     * layout.
     */
    public String[][] clases_favoritos() {
        String[][] listado;
        Cursor cursor;
        try {
            // The filter compares against the text '1', so it selects rows whose stored FAVORITO
            // compares equal to that literal under SQLite's comparison rules.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE FAVORITO = '1' ORDER BY FECHA DESC", null);
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns rows with progress from 1 up to but not including 100, newest FECHA first. A row at
     * 50 is included, while one at 0.5 or at 100 is not.
     */
    public String[][] clases_proceso() {
        String[][] listado;
        Cursor cursor;
        try {
            // Because the WHERE clause already excludes values below 1, the 0-to-1 adjustment used
            // by the other list methods is not needed in this method.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE PORCENTAJE >= 1 AND PORCENTAJE < 100 ORDER BY FECHA DESC", null);
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    // Returned as stored, with no adjustment. Every row that reaches here has a
                    // PORCENTAJE of at least 1.
                    String PORCENTAJE = cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns rows that have a non-zero FECHA_ULT_REPRODUCCION, with the largest value first, in
     * the 14-column layout.
     */
    public String[][] clases_recientemente() {
        String[][] listado;
        Cursor cursor;
        try {
            // FECHA_ULT_REPRODUCCION is used only for filtering and ordering. It is not one of the
            // 14 columns copied into the result.
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE FECHA_ULT_REPRODUCCION != 0 ORDER BY FECHA_ULT_REPRODUCCION DESC", null);
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                listado = new String[cantidad][14];
                do {
                    String CLASE_ID = cursor.getString(cursor.getColumnIndex("CLASE_ID"));
                    String SERIE_ID = cursor.getString(cursor.getColumnIndex("SERIE_ID"));
                    String CATEGORIA_ID = cursor.getString(cursor.getColumnIndex("CATEGORIA_ID"));
                    String CATEGORIA = cursor.getString(cursor.getColumnIndex("CATEGORIA"));
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String FECHA = cursor.getString(cursor.getColumnIndex("FECHA")).split(" ")[0];
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String USUARIO_ID = cursor.getString(cursor.getColumnIndex("USUARIO_ID"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String PORCENTAJE = (cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) > 0 && cursor.getFloat(cursor.getColumnIndex("PORCENTAJE")) < 1) ? "1" : cursor.getString(cursor.getColumnIndex("PORCENTAJE"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));

                    listado[x][0] = CLASE_ID;
                    listado[x][1] = SERIE_ID;
                    listado[x][2] = CATEGORIA_ID;
                    listado[x][3] = CATEGORIA;
                    listado[x][4] = CLASE;
                    listado[x][5] = DURACION;
                    listado[x][6] = FECHA;
                    listado[x][7] = DESCARGAS;
                    listado[x][8] = URL;
                    listado[x][9] = USUARIO_ID;
                    listado[x][10] = USUARIO;
                    listado[x][11] = PORCENTAJE;
                    listado[x][12] = FAVORITO;
                    listado[x][13] = TIEMPO;

                    x++;
                } while (cursor.moveToNext());
            } else {
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }

    /**
     * Returns the stored DESCARGAS text for the given id, which may be a path or '0'. It returns
     * "0" when no row matches or when any exception occurs. Unlike clases_descargadas, it does not
     * check whether a returned path exists on disk.
     */
    public String clase_descargado(String clase_id) {
        String resp; //ruta de archivo o 0 no descargado.
        Cursor cursor;
        try {
            // Only the DESCARGAS column is selected, since it is the only value this method reads.
            cursor = db.rawQuery("SELECT DESCARGAS FROM CLASES WHERE CLASE_ID = ?", new String[]{clase_id});

            if (cursor.moveToFirst()) {
                // If several rows share the id, only the first row the cursor yields is used.
                resp = cursor.getString(cursor.getColumnIndex("DESCARGAS"));
            } else {
                resp = "0";
            }
            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            resp = "0";
        }
        return resp;
    }

    /**
     * Returns the rows for one id in a separate 7-column layout: 0 CLASE, 1 USUARIO, 2 DURACION, 3
     * URL, 4 TIEMPO, 5 FAVORITO, 6 DESCARGAS. The positions differ from the 14-column layout, so
     * callers must not share index constants between the two.
     */
    public String[][] datos_clase(String clase_id) {
        String[][] listado;
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT * FROM CLASES WHERE CLASE_ID = ?", new String[]{clase_id});
            int cantidad = 0;

            if (cursor.moveToFirst()) {
                do {
                    cantidad++;
                } while (cursor.moveToNext());
            }

            int x = 0;
            if (cursor.moveToFirst()) {
                // Seven columns, matching the assignments below. FECHA and PORCENTAJE are neither
                // read nor adjusted in this method.
                listado = new String[cantidad][7];
                do {
                    String CLASE = cursor.getString(cursor.getColumnIndex("CLASE"));
                    String USUARIO = cursor.getString(cursor.getColumnIndex("USUARIO"));
                    String DURACION = cursor.getString(cursor.getColumnIndex("DURACION"));
                    String URL = cursor.getString(cursor.getColumnIndex("URL"));
                    String TIEMPO = cursor.getString(cursor.getColumnIndex("TIEMPO"));
                    String FAVORITO = cursor.getString(cursor.getColumnIndex("FAVORITO"));
                    String DESCARGAS = cursor.getString(cursor.getColumnIndex("DESCARGAS"));

                    listado[x][0] = CLASE;
                    listado[x][1] = USUARIO;
                    listado[x][2] = DURACION;
                    listado[x][3] = URL;
                    listado[x][4] = TIEMPO;
                    listado[x][5] = FAVORITO;
                    listado[x][6] = DESCARGAS;

                    x++;
                } while (cursor.moveToNext());
            } else {
                // Same "0" sentinel as the list methods, so callers check element [0][0] before
                // reading the other six columns.
                listado = new String[1][1];
                listado[0][0] = "0";
            }

            //Cerrar Cursor
            cursor.close();
        } catch (Exception e) {
            listado = new String[1][1];
            listado[0][0] = "0";
        }

        return listado;
    }


}
