/*
 * Robolectric tests of the Mis Clases screens. abre opens MainActivity on that tab, checks its
 * four-entry menu and taps one entry to reach MisClasesAudiosActivity. Each test first lets the
 * Nuevas tab fill CLASES, then sets DESCARGAS and FAVORITO directly through DBHelper before
 * opening a list. Deleting a download and the offline favourites list are checked against both the
 * views and the table.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.lista;
import static com.jallavex.toramexico.Espera.sigue;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.Espera.texto;
import static com.jallavex.toramexico.ReproductorTest.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.listas.VariablesGlobales;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

/** The Mis Clases tab: its four lists from CLASES, and deleting downloads. */
@RunWith(RobolectricTestRunner.class)
public class MisClasesTest {

	/**
	 * Starts the service once, before any test of the class.
	 */
	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	/**
	 * entrada is the menu position: in these tests 0 opens the downloads list and 1 the favourites
	 * list.
	 */
	private static MisClasesAudiosActivity abre(int entrada) {
		((VariablesGlobales) RuntimeEnvironment.getApplication()).setTabhost("Mis Clases");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The fragment's root view is itself the ListView, so it is cast directly with no lookup
		// by id.
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("Mis Clases").getView();
		assertEquals(4, menu.getAdapter().getCount());
		menu.performItemClick(null, entrada, entrada);
		return sigue(main, MisClasesAudiosActivity.class);
	}

	@Test
	public void listsDownloadsAndFavouritesAndDeletesADownloadedFile() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Waiting for Nuevas fills CLASES, so the UPDATEs below have classes 3, 5 and 9 to change.
		tab(main, "Nuevas");
		// A real file is needed because a path with no file on disk is not listed as downloaded,
		// as ClasesSQLiteTest shows.
		File archivo = File.createTempFile("clase", ".mp3");
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = 3", new Object[] {archivo.getPath()});
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID IN (5, 9)");

		MisClasesAudiosActivity descargas = abre(0);
		ListView clases = lista(descargas.getWindow().getDecorView());
		// Only class 3 has an existing file, so the list has one row.
		assertEquals(1, clases.getAdapter().getCount());
		assertEquals("Lej Lejá", texto(clases, 0, R.id.textViewNomAudio));

		TextView cancelar = (TextView) descargas.findViewById(R.id.textViewBorrar);
		// imageButtonBorrar switches to delete mode: the label reads Cancelar and row 0 shows
		// linearLayoutBorrar, and Cancelar turns it off again.
		descargas.findViewById(R.id.imageButtonBorrar).performClick();
		assertEquals("Cancelar", cancelar.getText().toString());
		assertEquals(View.VISIBLE, clases.getAdapter().getView(0, null, clases)
				.findViewById(R.id.linearLayoutBorrar).getVisibility());
		cancelar.performClick();
		assertEquals(View.GONE, clases.getAdapter().getView(0, null, clases)
				.findViewById(R.id.linearLayoutBorrar).getVisibility());

		descargas.findViewById(R.id.imageButtonBorrar).performClick();
		// Deleting removes the row at once, deletes the file and sets DESCARGAS back to "0".
		clases.getAdapter().getView(0, null, clases).findViewById(R.id.linearLayoutBorrar).performClick();
		assertEquals(0, clases.getAdapter().getCount());
		assertFalse(archivo.exists());
		assertEquals("0", campo("DESCARGAS", "3"));

		// onClickAtras starts MainActivity again, which abre then uses to open the favourites
		// list.
		descargas.onClickAtras(null);
		sigue(descargas, MainActivity.class);
		ListView favoritos = lista(abre(1).getWindow().getDecorView());
		// Online, favourites 5 and 9 are both listed even though neither has a download.
		assertEquals(2, favoritos.getAdapter().getCount());
		assertEquals("Avot y las fiestas", texto(favoritos, 0, R.id.textViewNomAudio));
		assertEquals("El Kidush", texto(favoritos, 1, R.id.textViewNomAudio));

		Espera.soloLaPulsadaPierdeElClic(favoritos);
	}

	@Test
	public void offlineTheFavouritesListShowsTheDownloadedOnes() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		tab(main, "Nuevas");
		// Both become favourites, but only class 9 gets an existing file; class 5 keeps DESCARGAS
		// "0".
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE CLASES SET FAVORITO = '1', DESCARGAS = CASE CLASE_ID WHEN 9 THEN ? ELSE '0' END WHERE CLASE_ID IN (5, 9)",
				new Object[] {File.createTempFile("clase", ".mp3").getPath()});
		// With no active network info, ValidaConexion.verificaConexion returns false, the offline
		// case this test needs.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		MisClasesAudiosActivity favoritos = abre(1);
		ListView clases = lista(favoritos.getWindow().getDecorView());
		// Offline only the favourite with a download remains, and the list is shown instead of the
		// empty image.
		assertEquals(1, clases.getAdapter().getCount());
		assertEquals("Avot y las fiestas", texto(clases, 0, R.id.textViewNomAudio));
		assertEquals(View.VISIBLE, clases.getVisibility());
		assertEquals(View.GONE, favoritos.findViewById(R.id.imageViewContenido).getVisibility());
	}
}
