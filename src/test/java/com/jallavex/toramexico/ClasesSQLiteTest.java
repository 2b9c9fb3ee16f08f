/*
 * Robolectric tests that call InsertSQLite.clases and ConsultasSQLite directly on the CLASES table
 * opened through DBHelper, with no screen involved. Rows come from clase as eleven-string arrays.
 * The tests edit columns with raw SQL and read single cells back through ReproductorTest.campo.
 * The first test covers the insert-or-update rules; the second covers the filter and sort order of
 * each list query.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.ReproductorTest.campo;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.DBHelper;
import com.jallavex.SQLite.InsertSQLite;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the lists rest on: storing classes in CLASES and the Mis Clases queries. */
@RunWith(RobolectricTestRunner.class)
public class ClasesSQLiteTest {

	/**
	 * The tests rely on db, InsertSQLite and ConsultasSQLite all using the same database from this
	 * application context, so the raw UPDATEs are visible to the queries.
	 */
	private Context context;
	private SQLiteDatabase db;

	@Before
	public void tabla() {
		context = RuntimeEnvironment.getApplication();
		db = new DBHelper(context).getWritableDatabase();
	}

	/**
	 * Every position except id, title, date and downloads is fixed. Index 3 is the category name
	 * and index 5 the duration, the two fields the insert test changes.
	 */
	private static String[] clase(String id, String clase, String fecha, String descargas) {
		return new String[] {id, "1", "2", "Halajá", clase, "1500", fecha, descargas, "http://x/" + id + ".mp3", "1", "Rab. David Cohen"};
	}

	/**
	 * Index 0 of each row is CLASE_ID; joining the ids checks a query's order.
	 */
	private static String[] ids(String[][] filas) {
		String[] ids = new String[filas.length];
		for (int i = 0; i < filas.length; i++) {
			ids[i] = filas[i][0];
		}
		return ids;
	}

	@Test
	public void insertAddsNewClassesAndUpdatesOnlyTheChangedFieldsOfKnownOnes() throws Exception {
		InsertSQLite insert = new InsertSQLite(context);
		File archivo = File.createTempFile("clase", ".mp3");
		// clases returns "1" once every row is stored. A new row starts with PORCENTAJE, TIEMPO,
		// FAVORITO and FECHA_ULT_REPRODUCCION at "0".
		assertEquals("1", insert.clases(new String[][] {
				clase("1", "Kidush", "2026-01-01 10:00:00", "0"), clase("2", "Havdalá", "2026-01-02 10:00:00", "0")}));
		for (String columna : new String[] {"PORCENTAJE", "TIEMPO", "FAVORITO", "FECHA_ULT_REPRODUCCION"}) {
			assertEquals(columna, "0", campo(columna, "2"));
		}

		// Sets local state the next insert must keep: class 1 becomes a favourite at 40% with an
		// existing download, and class 2 gets a download path that does not exist.
		db.execSQL("UPDATE CLASES SET FAVORITO = '1', PORCENTAJE = 40, DESCARGAS = ? WHERE CLASE_ID = 1",
				new Object[] {archivo.getPath()});
		db.execSQL("UPDATE CLASES SET DESCARGAS = '/no/existe.mp3' WHERE CLASE_ID = 2");
		// Re-sends class 1 with a new title and date, and also category Otra and duration 99. Only
		// the title and date change; the category stays Halajá and the duration 1500.
		String[] nueva = clase("1", "El Kidush", "2026-03-01 10:00:00", "0");
		nueva[3] = "Otra";
		nueva[5] = "99";
		assertEquals("1", insert.clases(new String[][] {nueva, clase("2", "Havdalá", "2026-01-02 10:00:00", "0")}));

		assertEquals("El Kidush", campo("CLASE", "1"));
		assertEquals("2026-03-01 10:00:00", campo("FECHA", "1"));
		assertEquals("Halajá", campo("CATEGORIA", "1"));
		assertEquals("1500", campo("DURACION", "1"));
		// Favourite, progress and a download whose file exists all survive the update, while class
		// 2's missing file is reset to "0".
		assertEquals("1", campo("FAVORITO", "1"));
		assertEquals("40", campo("PORCENTAJE", "1"));
		assertEquals(archivo.getPath(), campo("DESCARGAS", "1"));
		assertEquals("0", campo("DESCARGAS", "2"));

		// A row with a null title makes clases return "0" instead of throwing.
		String[] incompleta = clase("2", null, "2026-01-02 10:00:00", "0");
		assertEquals("0", insert.clases(new String[][] {incompleta}));
	}

	@Test
	public void theListsFilterAndOrderAsTheirScreensNeed() throws Exception {
		ConsultasSQLite consultas = new ConsultasSQLite(context);
		// On an empty table these queries return a result whose first cell is "0", not an empty
		// array.
		assertEquals("0", consultas.clases()[0][0]);
		assertEquals("0", consultas.clases_favoritos()[0][0]);

		File archivo = File.createTempFile("clase", ".mp3");
		new InsertSQLite(context).clases(new String[][] {
				clase("1", "a", "2026-01-01 10:00:00", "0"), clase("2", "b", "2026-01-03 10:00:00", "0"),
				clase("3", "c", "2026-01-02 10:00:00", "0"), clase("4", "d", "2026-01-04 10:00:00", "0")});
		// A path with no file on disk does not count as downloaded, so the downloads query still
		// reports "0".
		db.execSQL("UPDATE CLASES SET DESCARGAS = '/no/existe.mp3' WHERE CLASE_ID = 4");
		assertEquals("0", consultas.clases_descargadas()[0][0]);
		db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID IN (1, 2, 3)", new Object[] {archivo.getPath()});
		db.execSQL("UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID IN (2, 4)");
		// Progress is set at the edges: 0.4, 1, 99.5 and 100.
		db.execSQL("UPDATE CLASES SET PORCENTAJE = 0.4 WHERE CLASE_ID = 1");
		db.execSQL("UPDATE CLASES SET PORCENTAJE = 1 WHERE CLASE_ID = 2");
		db.execSQL("UPDATE CLASES SET PORCENTAJE = 99.5 WHERE CLASE_ID = 3");
		db.execSQL("UPDATE CLASES SET PORCENTAJE = 100 WHERE CLASE_ID = 4");
		db.execSQL("UPDATE CLASES SET FECHA_ULT_REPRODUCCION = '2026-05-01 08:00:00' WHERE CLASE_ID = 3");
		db.execSQL("UPDATE CLASES SET FECHA_ULT_REPRODUCCION = '2026-05-02 08:00:00' WHERE CLASE_ID = 1");

		String[][] todas = consultas.clases();
		// clases orders by FECHA, newest first, giving 4 2 3 1. Column 6 keeps only the date part
		// and drops the time, and index 11 of class 1 reads "1".
		assertEquals("4 2 3 1", String.join(" ", ids(todas)));
		assertEquals("2026-01-04", todas[0][6]);
		assertEquals("1", todas[3][11]);
		// Class 4 is left out because its path has no file.
		assertEquals("3 1 2", String.join(" ", ids(consultas.clases_descargadas())));
		// Only FAVORITO "1" rows are kept, newest FECHA first.
		assertEquals("4 2", String.join(" ", ids(consultas.clases_favoritos())));
		// In-progress keeps 1 and 99.5 (classes 2 and 3) and excludes 0.4 and 100.
		assertEquals("2 3", String.join(" ", ids(consultas.clases_proceso())));
		// Only classes with a last-play time are listed, latest first: class 1 was played after
		// class 3.
		assertEquals("1 3", String.join(" ", ids(consultas.clases_recientemente())));
		assertEquals("c", consultas.datos_clase("3")[0][0]);
		// Returns the stored path, or "0" for an id that has no row.
		assertEquals(archivo.getPath(), consultas.clase_descargado("3"));
		assertEquals("0", consultas.clase_descargado("9"));
	}
}
