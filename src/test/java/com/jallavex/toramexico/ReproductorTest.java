/*
 * Robolectric tests of ReproductorActivity and of the mini player, the ReproducirFragment tagged
 * "fragment" in MainActivity, with class data and audio from WebServiceStub and playback through
 * ShadowMediaPlayer. Most tests open the player by tapping a Nuevas row through reproductor(), tap
 * buttons with toca and reproduce, then read results from the screen, from the CLASES table
 * through campo, and from the VariablesGlobales application. That application holds the shared
 * MediaPlayer, the playing flag and the current class id for both activities. Every data source
 * reports 1,500,000 ms, so each class plays as 25 minutes.
 */
package com.jallavex.toramexico;

import static com.jallavex.toramexico.Espera.fondo;
import static com.jallavex.toramexico.Espera.sigue;
import static com.jallavex.toramexico.Espera.tab;
import static com.jallavex.toramexico.Espera.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.VariablesGlobales;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import webservice.WebServiceStub;

/** The player and the mini player, opened from the Nuevas list. */
@RunWith(RobolectricTestRunner.class)
public class ReproductorTest {

	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	@Before
	public void audio() {
		// MediaInfo(1500000, 0) gives a duration of 1,500,000 ms, shown as 25:00 left, and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1500000, 0));
	}

	@After
	public void detiene() {
		// Pauses a player still playing, so the test ends with playback stopped; a null or paused
		// player needs nothing.
		VariablesGlobales global = global();
		if (global.getMediaPlayer() != null && global.getMediaPlayer().isPlaying()) {
			global.getMediaPlayer().pause();
		}
	}

	static VariablesGlobales global() {
		// The test application is the app's VariablesGlobales, which holds the state both player
		// screens share.
		return (VariablesGlobales) RuntimeEnvironment.getApplication();
	}

	/** Taps row fila of the Nuevas list, newest first, and returns the player it opens. */
	static ReproductorActivity reproductor(int fila) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView nuevas = tab(main, "Nuevas");
		// getView with no convertView builds a new row, and clicking that row opens the player.
		nuevas.getAdapter().getView(fila, null, nuevas).performClick();
		return sigue(main, ReproductorActivity.class);
	}

	static String campo(String columna, String clase_id) {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// The column name is pasted into the SQL, so callers pass only fixed names; the id is
		// bound as an argument.
		Cursor cursor = helper.getReadableDatabase()
				.rawQuery("SELECT " + columna + " FROM CLASES WHERE CLASE_ID = ?", new String[] {clase_id});
		// The row must exist: with none, moveToFirst returns false and getString fails.
		cursor.moveToFirst();
		String valor = cursor.getString(0);
		cursor.close();
		// A new helper is opened and closed for each read, so every call sees what the app has
		// written by then.
		helper.close();
		return valor;
	}

	static void toca(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void reproduce(Activity activity, int id) {
		toca(activity, id);
		// The wait ends only when the shared player exists and reports playing.
		Espera.hasta(() -> global().getMediaPlayer() != null && global().getMediaPlayer().isPlaying());
	}

	@Test
	public void playsSeeksSavesProgressAndTogglesFavouriteDownloadsSharesAndGoesBack() throws Exception {
		// Row 0 is class 12, La oración diaria, as the campo reads below show.
		ReproductorActivity reproductor = reproductor(0);
		assertEquals("La oración diaria", texto(reproductor, R.id.textViewNomAudio));
		assertEquals("Rab. Yosef Mizrahi", texto(reproductor, R.id.textViewNomArtista));
		assertEquals("25:00", texto(reproductor, R.id.textViewTiempoRestante));
		assertEquals("00:00", texto(reproductor, R.id.textViewTiempoReproducido));

		reproduce(reproductor, R.id.imageButtonReproducir);
		assertEquals(R.drawable.ic_pausar_audio, fondo(reproductor.findViewById(R.id.imageButtonReproducir)));
		SeekBar barra = (SeekBar) reproductor.findViewById(R.id.seekBarReproduccion);
		// The listener is called directly with fromUser true. Progress is in seconds, so 90 shows
		// as 01:30 and is saved as TIEMPO 90.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 90, true);
		assertEquals("01:30", texto(reproductor, R.id.textViewTiempoReproducido));
		assertEquals("90", campo("TIEMPO", "12"));
		// PORCENTAJE is 90 of the 1500 seconds every player reports here: 90 / 1500 = 0.06, stored
		// as 6.0.
		assertEquals(6.0f, Float.parseFloat(campo("PORCENTAJE", "12")), 0.001f);
		assertNotEquals("0", campo("FECHA_ULT_REPRODUCCION", "12"));

		shadowOf(Looper.getMainLooper()).idle();
		// Draining the looper and then adding 30 s of clock takes playback from 90 to 120 seconds.
		// That value must reach TIEMPO, the shown time and the tiempo preference.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		Espera.hasta(() -> "120".equals(campo("TIEMPO", "12")));
		assertEquals("02:00", texto(reproductor, R.id.textViewTiempoReproducido));
		assertEquals(120, reproductor.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getInt("tiempo", 0));

		// A second tap on the same button pauses: the shared playing flag turns false and the play
		// icon returns.
		toca(reproductor, R.id.imageButtonReproducir);
		assertTrue(!global().getReproduccion());
		assertEquals(R.drawable.ic_play_audio, fondo(reproductor.findViewById(R.id.imageButtonReproducir)));

		// Favorite is a toggle stored as 1 or 0 in FAVORITO, and the icon follows it.
		toca(reproductor, R.id.imageButtonFavoritos);
		assertEquals("1", campo("FAVORITO", "12"));
		assertEquals(R.drawable.ic_favorito_true, fondo(reproductor.findViewById(R.id.imageButtonFavoritos)));
		toca(reproductor, R.id.imageButtonFavoritos);
		assertEquals("0", campo("FAVORITO", "12"));

		toca(reproductor, R.id.imageButtonDescargar);
		View descargar = reproductor.findViewById(R.id.linearLayoutDescargar);
		// The download counts as done when its progress layout becomes INVISIBLE.
		Espera.hasta(() -> descargar.getVisibility() == View.INVISIBLE);
		File archivo = new File(campo("DESCARGAS", "12"));
		assertTrue(archivo.getPath().endsWith("/tora_mexico/audios/oracion.mp3"));
		// The service answers every class url with stubs/clase.mp3, so the saved file must have
		// that file's size.
		assertEquals(new File("stubs/clase.mp3").length(), archivo.length());

		toca(reproductor, R.id.imageButtonCompartir);
		// Share starts a chooser wrapping an intent whose text holds the class's url.
		Intent compartir = shadowOf(reproductor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
		String texto = ((Intent) compartir.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto.contains("http://webservice.example/servicios/audios/mizrahi/general/oracion.mp3"));

		// Called directly with a null view, it must lead back to MainActivity.
		reproductor.atras(null);
		sigue(reproductor, MainActivity.class);
	}

	@Test
	public void previousWithinFiveSecondsGoesBackAClassAndLaterRestartsIt() throws Exception {
		// Row 1 is Sucot, class 11.
		ReproductorActivity reproductor = reproductor(1);
		reproduce(reproductor, R.id.imageButtonReproducir);

		// Adelantar moves to Pésaj en casa. Atrasar, pressed right away and well inside five
		// seconds of play, goes back a class to Sucot.
		toca(reproductor, R.id.imageButtonAdelantar);
		assertEquals("Pésaj en casa", texto(reproductor, R.id.textViewNomAudio));
		toca(reproductor, R.id.imageButtonAtrasar);
		assertEquals("Sucot", texto(reproductor, R.id.textViewNomAudio));
		Espera.hasta(() -> global().getMediaPlayer() != null && global().getMediaPlayer().isPlaying());

		SeekBar barra = (SeekBar) reproductor.findViewById(R.id.seekBarReproduccion);
		// At 6 seconds, past five, Atrasar restarts Sucot instead: the shown time is 00:00 and
		// TIEMPO is 0.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 6, true);
		toca(reproductor, R.id.imageButtonAtrasar);
		assertEquals("Sucot", texto(reproductor, R.id.textViewNomAudio));
		assertEquals("00:00", texto(reproductor, R.id.textViewTiempoReproducido));
		assertEquals("0", campo("TIEMPO", "11"));

		// After leaving the player, 30 s of clock, 1.5 s of real time and a drained looper must
		// still leave class 11's TIEMPO at 0.
		reproductor.atras(null);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", campo("TIEMPO", "11"));
	}

	@Test
	public void afterPausingAndChangingClassPlayStartsTheChosenClass() {
		ReproductorActivity reproductor = reproductor(1);
		// Class 10 is marked favorite before the test moves to it, so the icon must follow the
		// class chosen.
		new DBHelper(reproductor).getWritableDatabase().execSQL("UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID = 10");
		reproduce(reproductor, R.id.imageButtonReproducir);
		// Play, then pause, so the class changes while paused.
		toca(reproductor, R.id.imageButtonReproducir);

		toca(reproductor, R.id.imageButtonAdelantar);
		// 2200 differs from the 1500 s every player reports, so the bar's range comes from the
		// chosen class before it plays.
		assertEquals(2200, ((SeekBar) reproductor.findViewById(R.id.seekBarReproduccion)).getMax());
		assertEquals(R.drawable.ic_favorito_true, fondo(reproductor.findViewById(R.id.imageButtonFavoritos)));
		reproduce(reproductor, R.id.imageButtonReproducir);
		// Play must start the chosen class, Pésaj, not resume the paused one.
		assertEquals(audio("pesaj.mp3"), shadowOf(global().getMediaPlayer()).getDataSource());

		toca(reproductor, R.id.imageButtonReproducir);
		toca(reproductor, R.id.imageButtonAtrasar);
		reproduce(reproductor, R.id.imageButtonReproducir);
		assertEquals(audio("sucot.mp3"), shadowOf(global().getMediaPlayer()).getDataSource());
	}

	static DataSource audio(String archivo) {
		// The expected source is built from the url string the same way, so it compares equal to
		// the player's data source.
		return DataSource.toDataSource("http://webservice.example/servicios/audios/mizrahi/general/" + archivo);
	}

	@Test
	public void aClassThatCannotBeLoadedOrDownloadedShowsAMessageAndCanBeTriedAgain() throws Exception {
		// The url lies outside /servicios/, the only path the stub server handles, so downloading
		// it fails as well.
		String url = "http://webservice.example/oracion.mp3";
		// Setting this source on a ShadowMediaPlayer now throws IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("sin red"));
		// The player is opened straight from an Intent, with a duration of 1500 and a class list
		// holding only 12.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReproductorActivity.class)
				.putExtra("audio_id", "12").putExtra("nombre_audio", "La oración diaria").putExtra("duracion", 1500f)
				.putExtra("url", url).putExtra("pantalla", "NUEVAS").putExtra("favorito", "0")
				.putExtra("audios", new String[] {"12"});
		ReproductorActivity reproductor = Robolectric.buildActivity(ReproductorActivity.class, intent).setup().get();

		toca(reproductor, R.id.imageButtonReproducir);
		// The play icon coming back marks the failed start; the playing flag stays false and a
		// toast asks the user to check the connection.
		Espera.hasta(() -> fondo(reproductor.findViewById(R.id.imageButtonReproducir)) == R.drawable.ic_play_audio);
		assertFalse(global().getReproduccion());
		assertEquals("Problema al reproducir, por favor verifique su conexión a internet.", ShadowToast.getTextOfLatestToast());

		View descargar = reproductor.findViewById(R.id.imageButtonDescargar);
		descargar.performClick();
		// Waiting until the button is enabled again marks the end of the download attempt, which
		// shows its own toast.
		Espera.hasta(descargar::isEnabled);
		assertEquals("Problema al descargar, por favor verifique su conexión a internet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMiniPlayerShowsThePlayingClassPlaysPausesMovesAndOpensThePlayer() {
		ReproductorActivity reproductor = reproductor(0);
		reproduce(reproductor, R.id.imageButtonReproducir);
		reproductor.atras(null);
		MainActivity main = sigue(reproductor, MainActivity.class);

		// Found by its tag, the mini player shows the class still playing.
		ReproducirFragment mini = (ReproducirFragment) main.getSupportFragmentManager().findFragmentByTag("fragment");
		View view = mini.getView();
		assertEquals("La oración diaria", ((TextView) view.findViewById(R.id.textViewNombreAudio)).getText().toString());
		assertEquals("Rab. Yosef Mizrahi", ((TextView) view.findViewById(R.id.textViewNombreArtista)).getText().toString());

		// The first tap pauses, and the second resumes playback.
		view.findViewById(R.id.imageButtonReporducir).performClick();
		assertTrue(!global().getReproduccion());
		assertEquals(R.drawable.ic_play_audio, fondo(view.findViewById(R.id.imageButtonReporducir)));
		view.findViewById(R.id.imageButtonReporducir).performClick();
		Espera.hasta(() -> global().getMediaPlayer() != null && global().getMediaPlayer().isPlaying());
		assertTrue(global().getReproduccion());

		// Next in the mini player goes from class 12 to 11, row 0 to row 1 of Nuevas, and updates
		// the shared audio_id.
		view.findViewById(R.id.imageButtonAdelantar).performClick();
		assertEquals("Sucot", ((TextView) view.findViewById(R.id.textViewNombreAudio)).getText().toString());
		assertEquals("11", global().getAudio_id());
		Espera.hasta(() -> global().getMediaPlayer() != null && global().getMediaPlayer().isPlaying());

		// Tapping the mini player's body opens the player on the current class, which shows the
		// pause icon because it is playing.
		view.findViewById(R.id.linearLayout).performClick();
		ReproductorActivity otra = sigue(main, ReproductorActivity.class);
		assertEquals("11", otra.getIntent().getStringExtra("audio_id"));
		assertEquals("Sucot", texto(otra, R.id.textViewNomAudio));
		assertEquals(R.drawable.ic_pausar_audio, fondo(otra.findViewById(R.id.imageButtonReproducir)));
	}

	@Test
	public void theMiniPlayerStaysPausedWhenRebuiltAndPlaysTheClassChosenWhilePaused() throws Exception {
		ReproductorActivity reproductor = reproductor(0);
		reproduce(reproductor, R.id.imageButtonReproducir);
		reproductor.atras(null);
		// Built from the intent the player started when going back.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(reproductor).getNextStartedActivity()).setup();
		toca(main.get(), R.id.imageButtonReporducir);
		// Paused, then rebuilt: after 0.5 s of real time and a drained looper, the shared player
		// is gone.
		main.recreate();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(global().getMediaPlayer());

		MainActivity mini = main.get();
		tab(mini, "Nuevas");
		// Class 11's url now contains a space, which must reach the player as %20.
		new DBHelper(mini).getWritableDatabase().execSQL("UPDATE CLASES SET URL = ? WHERE CLASE_ID = 11",
				new Object[] {"http://webservice.example/servicios/audios/mizrahi/general/sucot completo.mp3"});
		// Play resumes the current class, then a pause, then next chooses class 11 while paused;
		// the new play must use class 11's url.
		reproduce(mini, R.id.imageButtonReporducir);
		toca(mini, R.id.imageButtonReporducir);
		toca(mini, R.id.imageButtonAdelantar);
		reproduce(mini, R.id.imageButtonReporducir);
		assertEquals(audio("sucot%20completo.mp3"), shadowOf(global().getMediaPlayer()).getDataSource());

		toca(mini, R.id.imageButtonReporducir);
		// Regresar while paused goes back to class 12, and play starts oracion.mp3.
		toca(mini, R.id.imageButtonRegresar);
		reproduce(mini, R.id.imageButtonReporducir);
		assertEquals(audio("oracion.mp3"), shadowOf(global().getMediaPlayer()).getDataSource());

		// Class 11's source now fails. Moving next while playing leaves the player null, shows the
		// play icon and shows the connection toast once Adelantar is enabled again.
		ShadowMediaPlayer.addException(audio("sucot%20completo.mp3"), new IOException("sin red"));
		toca(mini, R.id.imageButtonAdelantar);
		Espera.hasta(() -> mini.findViewById(R.id.imageButtonAdelantar).isEnabled());
		assertEquals(R.drawable.ic_play_audio, fondo(mini.findViewById(R.id.imageButtonReporducir)));
		assertNull(global().getMediaPlayer());
		assertEquals("Problema al reproducir, por favor verifique su conexión a internet.", ShadowToast.getTextOfLatestToast());
	}
}
