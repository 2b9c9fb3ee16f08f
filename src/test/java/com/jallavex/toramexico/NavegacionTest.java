/*
 * Robolectric tests that browse from MainActivity's Categorias and Jajamim tabs into
 * AudiosCategoriaActivity, JajamimSeriesActivity and JajamimAudiosSerieActivity, and back again.
 * main saves the wanted tab in VariablesGlobales before the activity starts, seriesDe taps a
 * speaker row, and tabActual reads the tab selected after a return. Heading rows and class rows
 * share one adapter, so every row index below counts both. Lists are read through Espera's
 * helpers, which wait until each list has rows or shows its empty image.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.fondo;
import static com.jallavex.toramexico.Espera.lista;
import static com.jallavex.toramexico.Espera.sigue;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.Espera.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.SQLite.InsertSQLite;
import com.jallavex.listas.VariablesGlobales;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

/** Browsing by category, speaker and series, from MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class NavegacionTest {

	/**
	 * Runs once before all tests of the class.
	 */
	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	private static MainActivity main(String tab) {
		((VariablesGlobales) RuntimeEnvironment.getApplication()).setTabhost(tab);
		// The tab was saved just before, because MainActivity reads it only in onCreate.
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Taps speaker fila in the Jajamim tab and returns the series screen it opens. */
	private static JajamimSeriesActivity seriesDe(int fila) {
		MainActivity main = main("Jajamim");
		tab(main, "Jajamim").performItemClick(null, fila, fila);
		return sigue(main, JajamimSeriesActivity.class);
	}

	/**
	 * Reads the selected tab of a MainActivity reached by a back action.
	 */
	private static String tabActual(MainActivity main) {
		return ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	@Test
	public void categoriasOpensACategoryWithItsClassesUnderEachSpeaker() {
		// Inserts one extra class with category name Parashá straight into CLASES, then makes it
		// half played and a favourite, so the category screen has to show both.
		new InsertSQLite(RuntimeEnvironment.getApplication()).clases(new String[][] {
				{"7", "3", "1", "Parashá", "Avot capítulo 1", "2400", "2026-03-01 20:00:00", "0", "http://x/a.mp3", "2", "Rab. Moshe Levy"}});
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("UPDATE CLASES SET PORCENTAJE = 50, FAVORITO = '1' WHERE CLASE_ID = 7");
		MainActivity main = main("Categorias");
		ListView categorias = tab(main, "Categorias");
		// Five rows: a Series heading at 0, then the categories with Parashá first.
		assertEquals(5, categorias.getAdapter().getCount());
		assertEquals("Series", texto(categorias, 0, R.id.textViewContenido));
		assertEquals("Parashá", texto(categorias, 1, R.id.textViewContenido));

		// Parashá gives six rows. A speaker heading at 0 is followed by three classes, and a
		// second heading at 4 by the inserted class at 5.
		categorias.performItemClick(null, 1, 1);
		AudiosCategoriaActivity categoria = sigue(main, AudiosCategoriaActivity.class);
		assertEquals("Parashá", texto(categoria, R.id.textViewCategoria));
		ListView clases = lista(categoria.getWindow().getDecorView());
		assertEquals(6, clases.getAdapter().getCount());
		assertEquals("Rab. David Cohen", texto(clases, 0, R.id.textViewContenido));
		assertEquals("La creación", texto(clases, 1, R.id.textViewNomAudio));
		// The duration is shown as minutes:seconds.
		assertEquals("30:30", texto(clases, 1, R.id.textViewDuracion));
		assertEquals("Rab. Moshe Levy", texto(clases, 4, R.id.textViewContenido));
		assertEquals("Avot capítulo 1", texto(clases, 5, R.id.textViewNomAudio));
		// PORCENTAJE 50 displays as 50%, and FAVORITO "1" gives the filled favourite icon.
		assertEquals("50%", texto(clases, 5, R.id.textViewPorcentaje));
		View fila = clases.getAdapter().getView(5, null, clases);
		assertEquals(R.drawable.ic_favorito_true, fondo(fila.findViewById(R.id.imageButtonFavorito)));

		// onClickAtras starts MainActivity, which opens on the tag still saved in
		// VariablesGlobales.
		categoria.onClickAtras(null);
		assertEquals("Categorias", tabActual(sigue(categoria, MainActivity.class)));
	}

	@Test
	public void aCategoryWithNoClassShowsTheNoContentImage() {
		MainActivity main = main("Categorias");
		// Item 4, Musar, has no classes, so lista returns on the empty image rather than on rows.
		tab(main, "Categorias").performItemClick(null, 4, 4);
		AudiosCategoriaActivity categoria = sigue(main, AudiosCategoriaActivity.class);
		assertEquals("Musar", texto(categoria, R.id.textViewCategoria));
		lista(categoria.getWindow().getDecorView());
		ImageView imagen = (ImageView) categoria.findViewById(R.id.imageViewContenido);
		assertEquals(View.VISIBLE, imagen.getVisibility());
		assertEquals(R.drawable.ic_sin_contenido, fondo(imagen));
	}

	@Test
	public void theSeriesHeadingOpensAllSeriesWithTheirCountsAndSpeakers() {
		MainActivity main = main("Categorias");
		ListView categorias = tab(main, "Categorias");
		// The Series heading is clicked through its row view. It opens the series screen with
		// usuario_id "0" and lists series from more than one speaker, each with its count and
		// speaker.
		categorias.getAdapter().getView(0, null, categorias).performClick();

		JajamimSeriesActivity series = sigue(main, JajamimSeriesActivity.class);
		assertEquals("0", series.getIntent().getStringExtra("usuario_id"));
		ListView lista = lista(series.getWindow().getDecorView());
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals("Bereshit", texto(lista, 0, R.id.textViewContenido));
		assertEquals("3 Clases", texto(lista, 0, R.id.textViewNumAudios));
		assertEquals("Jajam: Rab. David Cohen", texto(lista, 0, R.id.textViewNomJajam));
		assertEquals("Pirke Avot", texto(lista, 2, R.id.textViewContenido));
		assertEquals("Jajam: Rab. Moshe Levy", texto(lista, 2, R.id.textViewNomJajam));
	}

	@Test
	public void jajamimOpensASpeakersSeriesAndASeriesItsClasses() {
		MainActivity main = main("Jajamim");
		ListView jajamim = tab(main, "Jajamim");
		// Three speakers; tapping row 0 opens their series screen, which shows the speaker's name
		// in textViewOrador.
		assertEquals(3, jajamim.getAdapter().getCount());
		assertEquals("Rab. David Cohen", texto(jajamim, 0, R.id.textViewContenido));

		jajamim.performItemClick(null, 0, 0);
		JajamimSeriesActivity series = sigue(main, JajamimSeriesActivity.class);
		assertEquals("Rab. David Cohen", texto(series, R.id.textViewOrador));
		ListView lista = lista(series.getWindow().getDecorView());
		assertEquals(3, lista.getAdapter().getCount());
		// Row 0 is Ver Todas with its count hidden, followed by this speaker's series, so the 3
		// rows hold two series; row 2 shows 3 Clases.
		assertEquals("Ver Todas", texto(lista, 0, R.id.textViewContenido));
		View verTodas = lista.getAdapter().getView(0, null, lista);
		assertEquals(View.GONE, verTodas.findViewById(R.id.textViewNumAudios).getVisibility());
		assertEquals("Leyes de Shabat", texto(lista, 2, R.id.textViewContenido));
		assertEquals("3 Clases", texto(lista, 2, R.id.textViewNumAudios));

		// Series row 1 opens its class list of three rows.
		lista.performItemClick(null, 1, 1);
		JajamimAudiosSerieActivity serie = sigue(series, JajamimAudiosSerieActivity.class);
		ListView clases = lista(serie.getWindow().getDecorView());
		assertEquals(3, clases.getAdapter().getCount());
		assertEquals("La creación", texto(clases, 0, R.id.textViewNomAudio));
		assertEquals("Lej Lejá", texto(clases, 2, R.id.textViewNomAudio));

		// Back from a series restarts the series screen. The back key there restarts MainActivity,
		// which opens on Jajamim.
		serie.onClickAtras(null);
		JajamimSeriesActivity otraVez = sigue(serie, JajamimSeriesActivity.class);
		assertEquals(3, lista(otraVez.getWindow().getDecorView()).getAdapter().getCount());
		otraVez.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Jajamim", tabActual(sigue(otraVez, MainActivity.class)));
	}

	@Test
	public void verTodasListsAllTheSpeakersClassesUnderCategoryHeadings() {
		JajamimSeriesActivity series = seriesDe(0);
		// Ver Todas sends serie_id "-1". It lists all of the speaker's classes by category: 8
		// rows, with headings at 0 and 4, each followed by three classes.
		lista(series.getWindow().getDecorView()).performItemClick(null, 0, 0);

		JajamimAudiosSerieActivity todas = sigue(series, JajamimAudiosSerieActivity.class);
		assertEquals("-1", todas.getIntent().getStringExtra("serie_id"));
		ListView clases = lista(todas.getWindow().getDecorView());
		assertEquals(8, clases.getAdapter().getCount());
		assertEquals("Parashá", texto(clases, 0, R.id.textViewContenido));
		assertEquals("La creación", texto(clases, 1, R.id.textViewNomAudio));
		assertEquals("Halajá", texto(clases, 4, R.id.textViewContenido));
		assertEquals("Havdalá", texto(clases, 7, R.id.textViewNomAudio));
	}

	@Test
	public void aSpeakerWithNoSeriesGoesStraightToAllTheirClasses() {
		// Speaker row 2 has no series, so the series screen finishes itself and goes straight to
		// the all-classes list.
		JajamimSeriesActivity series = seriesDe(2);

		JajamimAudiosSerieActivity todas = sigue(series, JajamimAudiosSerieActivity.class);
		assertTrue(series.isFinishing());
		assertEquals("-1", todas.getIntent().getStringExtra("serie_id"));
		ListView clases = lista(todas.getWindow().getDecorView());
		// Five rows: the Halajá heading, one class, then the Festividades heading at row 2.
		assertEquals(5, clases.getAdapter().getCount());
		assertEquals("Halajá", texto(clases, 0, R.id.textViewContenido));
		assertEquals("La oración diaria", texto(clases, 1, R.id.textViewNomAudio));
		assertEquals("Festividades", texto(clases, 2, R.id.textViewContenido));
	}
}
