package com.jallavex.toramexico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Runs the main looper until the app's worker threads have delivered what the test waits for. */
final class Espera {

	private Espera() {
	}

	static void hasta(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				fail("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The list under view once it is loaded: its adapter set, or the empty image shown. */
	static ListView lista(View view) {
		ListView lista = (ListView) view.findViewById(R.id.listView);
		ImageView imagen = (ImageView) view.findViewById(R.id.imageViewContenido);
		hasta(() -> imagen.getVisibility() == View.VISIBLE
				|| lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		return lista;
	}

	/** The list of the main screen's tab, once it is loaded. */
	static ListView tab(MainActivity main, String tab) {
		return lista(main.getSupportFragmentManager().findFragmentByTag(tab).getView());
	}

	/** The text of one view in row fila of the list. */
	static String texto(ListView lista, int fila, int id) {
		View row = lista.getAdapter().getView(fila, null, lista);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of one view of the screen. */
	static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource a view's background was made from. */
	static int fondo(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Long-presses row 0 of the list; only that row, not row 1, loses its click. */
	static void soloLaPulsadaPierdeElClic(ListView lista) {
		View primera = lista.getAdapter().getView(0, null, lista);
		View segunda = lista.getAdapter().getView(1, null, lista);
		primera.performLongClick();
		assertFalse(primera.hasOnClickListeners());
		assertTrue(segunda.hasOnClickListeners());
	}

	/** Starts the screen that desde started, as the system would, and returns it. */
	static <T extends Activity> T sigue(Activity desde, Class<T> pantalla) {
		hasta(() -> shadowOf(desde).peekNextStartedActivity() != null);
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(pantalla, intent).setup().get();
	}
}
