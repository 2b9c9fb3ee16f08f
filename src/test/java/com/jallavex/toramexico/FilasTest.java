/*
 * Robolectric tests of what a class row's buttons do, checked in the row's views and in the CLASES
 * table through ReproductorTest.campo. The first test drives one Nuevas row through favourite,
 * download, delete and opening the player. The second follows a category row into
 * ReproductorActivity and back again. The intent extras sent to the player and the tab saved in
 * VariablesGlobales are asserted along the way.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.fondo;
import static com.jallavex.toramexico.Espera.lista;
import static com.jallavex.toramexico.Espera.sigue;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.ReproductorTest.campo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallavex.listas.VariablesGlobales;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

/** The actions on a class row: favourite, download, delete and opening the player. */
@RunWith(RobolectricTestRunner.class)
public class FilasTest {

	/**
	 * Starts the service once, before any test of the class.
	 */
	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	@Test
	public void aRowTogglesFavouriteDownloadsDeletesAndOpensThePlayer() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView nuevas = tab(main, "Nuevas");
		// Row 1 of Nuevas is class 11, the id the player receives below and every campo lookup
		// uses.
		View fila = nuevas.getAdapter().getView(1, null, nuevas);

		// Favouriting writes FAVORITO "1" and swaps the icon at once, with no wait needed.
		fila.findViewById(R.id.imageButtonFavorito).performClick();
		assertEquals("1", campo("FAVORITO", "11"));
		assertEquals(R.drawable.ic_favorito_true, fondo(fila.findViewById(R.id.imageButtonFavorito)));

		// Before any download, a long press only shows this toast and no delete option.
		fila.performLongClick();
		assertEquals("La clase seccionada no ha sido descargada.", ShadowToast.getTextOfLatestToast());

		View descargar = fila.findViewById(R.id.imageButtonDescargar);
		descargar.performClick();
		// The download runs off the main thread; hasta pumps the looper until the button hides,
		// which marks the end.
		Espera.hasta(() -> descargar.getVisibility() == View.INVISIBLE);
		// DESCARGAS now holds the saved file's path in place of "0".
		File archivo = new File(campo("DESCARGAS", "11"));
		assertTrue(archivo.getPath().endsWith("/tora_mexico/audios/Sucot.mp3"));
		assertTrue(archivo.exists());

		// Once the class is downloaded, a long press reveals linearLayoutBorrar. Clicking it
		// deletes the file, resets DESCARGAS to "0" and shows the download button again.
		fila.performLongClick();
		View borrar = fila.findViewById(R.id.linearLayoutBorrar);
		assertEquals(View.VISIBLE, borrar.getVisibility());
		borrar.performClick();
		assertFalse(archivo.exists());
		assertEquals("0", campo("DESCARGAS", "11"));
		assertEquals(View.VISIBLE, descargar.getVisibility());

		// The long-pressed view has lost its click listener, so a freshly inflated row is clicked
		// instead.
		nuevas.getAdapter().getView(1, null, nuevas).performClick();
		Intent reproductor = sigue(main, ReproductorActivity.class).getIntent();
		// posicion is the row index 1 and favorito carries the value set above. Opening the player
		// also records Nuevas as the tab to return to.
		assertEquals("11", reproductor.getStringExtra("audio_id"));
		assertEquals(1, reproductor.getIntExtra("posicion", -1));
		assertEquals("1", reproductor.getStringExtra("favorito"));
		assertEquals(12, reproductor.getStringArrayExtra("audios").length);
		assertEquals("Nuevas", ((VariablesGlobales) RuntimeEnvironment.getApplication()).getTabhost());
	}

	@Test
	public void aCategoryRowOpensThePlayerWhichReturnsToTheCategory() {
		((VariablesGlobales) RuntimeEnvironment.getApplication()).setTabhost("Categorias");
		// Saving Categorias first makes onCreate open MainActivity on that tab.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Item 2 is the category whose id "2" and name Halajá come back on the return intent.
		tab(main, "Categorias").performItemClick(null, 2, 2);
		AudiosCategoriaActivity categoria = sigue(main, AudiosCategoriaActivity.class);
		ListView clases = lista(categoria.getWindow().getDecorView());

		clases.getAdapter().getView(2, null, clases).performClick();
		ReproductorActivity reproductor = sigue(categoria, ReproductorActivity.class);
		assertEquals("5", reproductor.getIntent().getStringExtra("audio_id"));
		// The audios array keeps TITULO at heading positions, so positions match the list rows.
		// Tapping row 2 sends posicion 2 and audio_id "5", the entry at index 2.
		assertArrayEquals(new String[] {"TITULO", "4", "5", "6", "TITULO", "8", "TITULO", "12"},
				reproductor.getIntent().getStringArrayExtra("audios"));
		assertEquals(2, reproductor.getIntent().getIntExtra("posicion", -1));

		// atras restarts AudiosCategoriaActivity with the same categoria_id and categoria extras,
		// returning to that category rather than to the tabs.
		reproductor.atras(null);
		AudiosCategoriaActivity otraVez = sigue(reproductor, AudiosCategoriaActivity.class);
		assertEquals("2", otraVez.getIntent().getStringExtra("categoria_id"));
		assertEquals("Halajá", otraVez.getIntent().getStringExtra("categoria"));
	}
}
