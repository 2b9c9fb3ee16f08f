/*
 * Robolectric tests of the search flow. Each test opens MainActivity, waits for the Nuevas list,
 * presses search and waits for the loading dialog to close. It then ticks tags and may pick a
 * speaker, and checks the extras and rows of ResultadoBusquedaActivity. Espera's helpers pump the
 * main looper until the worker threads deliver. busqueda and buscar chain the screens through
 * sigue, which builds each next activity from the intent the previous one started. The counts and
 * titles asserted come from the service started in servicio.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.fondo;
import static com.jallavex.toramexico.Espera.lista;
import static com.jallavex.toramexico.Espera.sigue;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.Espera.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

/** Search by tags and speaker, from MainActivity's search button. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	/**
	 * Runs once before every test of the class, so the service is already up when the first screen
	 * loads.
	 */
	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	/** The search screen, opened from MainActivity once the Nuevas tab has stored the classes. */
	private static BusquedaActivity busqueda() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// tab blocks until the Nuevas list has rows or shows its empty image, so the search is
		// opened only after that load.
		tab(main, "Nuevas");
		main.findViewById(R.id.buttonBusquedaPrincipal).performClick();
		BusquedaActivity busqueda = sigue(main, BusquedaActivity.class);
		// The dialog is captured before waiting, so the wait follows the loading dialog even if
		// another dialog is shown later.
		Dialog cargando = ShadowDialog.getLatestDialog();
		Espera.hasta(() -> !cargando.isShowing());
		return busqueda;
	}

	private static ResultadoBusquedaActivity buscar(BusquedaActivity busqueda) {
		// The click only records a start intent; sigue waits for it, checks its target class and
		// builds the results screen from that same intent.
		busqueda.findViewById(R.id.buttonBuscar).performClick();
		return sigue(busqueda, ResultadoBusquedaActivity.class);
	}

	/**
	 * getView with a null convertView inflates a fresh row. The click changes the adapter's state,
	 * so rows fetched again later reflect the tick, as the check at row 1 shows.
	 */
	private static void marca(ListView tags, int fila, int check) {
		tags.getAdapter().getView(fila, null, tags).findViewById(check).performClick();
	}

	@Test
	public void searchesTheCheckedTagsOfTheChosenSpeaker() {
		BusquedaActivity busqueda = busqueda();
		ListView tags = lista(busqueda.getWindow().getDecorView());
		// Each row holds two tags side by side. Row 0 shows Shabat and Familia, and row 2 has only
		// Ética with its second slot invisible, so the 3 rows hold five tags.
		assertEquals(3, tags.getAdapter().getCount());
		assertEquals("Shabat", texto(tags, 0, R.id.textViewChecklist));
		assertEquals("Familia", texto(tags, 0, R.id.textViewChecklist2));
		assertEquals("Ética", texto(tags, 2, R.id.textViewChecklist));
		assertEquals(View.INVISIBLE,
				tags.getAdapter().getView(2, null, tags).findViewById(R.id.linearLayoutLista2).getVisibility());

		// Ticks the left tag of rows 0 and 1; these two ticks alone become the ids 1 and 3 sent in
		// the busqueda extra.
		marca(tags, 0, R.id.imageButtonChecklist);
		marca(tags, 1, R.id.imageButtonChecklist);
		assertEquals(R.drawable.ic_check_press,
				fondo(tags.getAdapter().getView(1, null, tags).findViewById(R.id.imageButtonChecklist)));

		Button jajam = (Button) busqueda.findViewById(R.id.buttonBusqueda);
		assertEquals("Sin Selección", jajam.getText().toString());
		jajam.performClick();
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView oradores = dialogo.getListView();
		assertEquals(4, oradores.getAdapter().getCount());
		assertEquals("Todos", texto(oradores, 0, R.id.textViewChecklist));
		oradores.performItemClick(null, 1, 1);
		assertEquals("Rab. David Cohen", jajam.getText().toString());

		ResultadoBusquedaActivity resultado = buscar(busqueda);
		// The ticked tag ids and the chosen speaker reach the results screen only as intent
		// extras, in the order the rows were ticked.
		assertArrayEquals(new String[] {"1", "3"}, resultado.getIntent().getStringArrayExtra("busqueda"));
		assertEquals("1", resultado.getIntent().getStringExtra("usuario"));
		ListView clases = lista(resultado.getWindow().getDecorView());
		// Three class rows come back with no speaker heading above them, unlike the unfiltered
		// search below.
		assertEquals(3, clases.getAdapter().getCount());
		assertEquals("Encender las velas", texto(clases, 0, R.id.textViewNomAudio));
		assertEquals("El Kidush", texto(clases, 1, R.id.textViewNomAudio));
		assertEquals("Havdalá", texto(clases, 2, R.id.textViewNomAudio));

		// Checks that a long press on this results list affects only the pressed row.
		Espera.soloLaPulsadaPierdeElClic(clases);

		// A volume key must not close the screen. onClickAtras then starts BusquedaActivity again
		// instead of depending on the back stack.
		resultado.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(resultado.isFinishing());
		resultado.onClickAtras(null);
		sigue(resultado, BusquedaActivity.class);
	}

	@Test
	public void withNothingChosenTheResultsAreGroupedUnderEachSpeaker() {
		// With nothing ticked and no speaker chosen the search returns 15 rows. Headings sit at
		// rows 0, 7 and 11, so the three speakers have 6, 3 and 3 classes.
		ResultadoBusquedaActivity resultado = buscar(busqueda());
		ListView clases = lista(resultado.getWindow().getDecorView());
		assertEquals(15, clases.getAdapter().getCount());
		assertEquals("Rab. David Cohen", texto(clases, 0, R.id.textViewContenido));
		assertEquals("La creación", texto(clases, 1, R.id.textViewNomAudio));
		assertEquals("Rab. Moshe Levy", texto(clases, 7, R.id.textViewContenido));
		assertEquals("Rab. Yosef Mizrahi", texto(clases, 11, R.id.textViewContenido));
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheNoContentImage() {
		BusquedaActivity busqueda = busqueda();
		// Ticks only the right-hand tag of row 1 and picks the first speaker, a combination that
		// returns no class.
		marca(lista(busqueda.getWindow().getDecorView()), 1, R.id.imageButtonChecklist2);
		busqueda.findViewById(R.id.buttonBusqueda).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

		ResultadoBusquedaActivity resultado = buscar(busqueda);
		// lista returns once the empty image is visible, because the adapter then has no rows to
		// wait for.
		lista(resultado.getWindow().getDecorView());
		ImageView imagen = (ImageView) resultado.findViewById(R.id.imageViewContenido);
		assertEquals(View.VISIBLE, imagen.getVisibility());
		assertEquals(R.drawable.ic_sin_contenido, fondo(imagen));
	}
}
