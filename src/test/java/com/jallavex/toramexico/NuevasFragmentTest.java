/*
 * Robolectric tests of the Nuevas tab of MainActivity, fed by WebServiceStub, which @BeforeClass
 * starts before any test here. One test checks the rows built from the service's answer and that
 * the same classes reach the local database. One cuts the network and expects the no-connection
 * image first, then only the class that has a downloaded file. One rebuilds the activity while the
 * tab's first load is held back. The application object and the CLASES table are the state the app
 * and these tests share.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.fondo;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.Espera.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.DBHelper;
import com.jallavex.SQLite.InsertSQLite;
import com.jallavex.listas.VariablesGlobales;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class NuevasFragmentTest {

	@BeforeClass
	public static void servicio() throws Exception {
		// start() returns at once when a server already exists, so each test class may call it.
		WebServiceStub.start();
	}

	/**
	 * Builds a new, fully set up MainActivity on every call, so a second call sees whatever the
	 * database holds by then.
	 */
	private static View nuevas() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View view = activity.getSupportFragmentManager().findFragmentByTag("Nuevas").getView();
		Espera.lista(view);
		return view;
	}

	@Test
	public void listsTheNewClassesNewestFirstAsStoredInClases() {
		ListView lista = (ListView) nuevas().findViewById(R.id.listView);

		// Row 0 holds the newest class and row 11 the oldest.
		assertEquals(12, lista.getAdapter().getCount());
		assertEquals("La oración diaria", texto(lista, 0, R.id.textViewNomAudio));
		assertEquals("La creación", texto(lista, 11, R.id.textViewNomAudio));
		assertEquals("Havdalá", texto(lista, 6, R.id.textViewNomAudio));
		// Row 6 checks all three texts of one row; the duration is shown as hours, minutes and
		// seconds.
		assertEquals("01:02:05", texto(lista, 6, R.id.textViewDuracion));
		assertEquals("Rab. David Cohen", texto(lista, 6, R.id.textViewNomArtista));
		// The same twelve classes must be readable back through ConsultasSQLite, so the load also
		// stored them locally.
		assertEquals(12, new ConsultasSQLite(RuntimeEnvironment.getApplication()).clases().length);
	}

	@Test
	public void withoutConnectionListsOnlyDownloadedClassesOrTheNoConnectionImage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network info the app sees no connection, so this first build has nothing
		// to list and shows the no-connection image.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ImageView imagen = (ImageView) nuevas().findViewById(R.id.imageViewContenido);
		assertEquals(View.VISIBLE, imagen.getVisibility());
		assertEquals(R.drawable.ic_sin_conexion, fondo(imagen));

		// Class 2's DESCARGAS path needs a file that exists on disk; class 1 gets no path.
		File archivo = File.createTempFile("clase", ".mp3");
		new InsertSQLite(context).clases(new String[][] {
				{"1", "1", "1", "Parashá", "La creación", "1830", "2026-01-05 10:00:00", "0", "http://x/a.mp3", "1", "Rab. David Cohen"},
				{"2", "1", "1", "Parashá", "Noaj", "2105", "2026-01-12 10:00:00", "0", "http://x/b.mp3", "1", "Rab. David Cohen"}});
		// Written after the insert, through the same DBHelper the app opens.
		new DBHelper(context).getWritableDatabase().execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = 2",
				new Object[] {archivo.getPath()});

		// The new activity rereads the database, so only Noaj, the class with a file, is listed.
		ListView lista = (ListView) nuevas().findViewById(R.id.listView);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Noaj", texto(lista, 0, R.id.textViewNomAudio));
	}

	/** Rebuilds the main screen while tab's first load waits for the server; the new screen lists filas rows. */
	private static void reconstruidaAntesDeCargar(String tab, int filas) throws Exception {
		// Counted down when the first AsyncTask reaches the executor below.
		CountDownLatch pidio = new CountDownLatch(1);
		// Kept closed until after main.recreate(), so the held task cannot answer before the
		// rebuild.
		CountDownLatch responde = new CountDownLatch(1);
		// Every AsyncTask goes through this executor; once responde is open, later tasks run
		// without waiting.
		ShadowPausedAsyncTask.overrideExecutor(tarea -> {
			pidio.countDown();
			try {
				responde.await();
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of letting the task run early.
				throw new AssertionError(e);
			}
			tarea.run();
		});
		((VariablesGlobales) RuntimeEnvironment.getApplication()).setTabhost(tab);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog shown while the first screen was set up; the test later waits until it is no
		// longer showing.
		Dialog primera = ShadowDialog.getLatestDialog();
		pidio.await();
		// The rebuild happens while the first load is still held.
		main.recreate();
		responde.countDown();
		Espera.hasta(() -> !primera.isShowing());
		// main.get() now returns the rebuilt activity, whose list must show the rows once the held
		// load finishes.
		ListView lista = tab(main.get(), tab);
		assertEquals(filas, lista.getAdapter().getCount());
	}

	@Test
	public void aScreenRebuiltWhileNuevasOrJajamimLoadsListsTheStandInsRows() throws Exception {
		// Each call installs a new executor and new latches, so the second tab is held the same
		// way as the first.
		reconstruidaAntesDeCargar("Nuevas", 12);
		reconstruidaAntesDeCargar("Jajamim", 3);
	}
}
