package com.jallavex.toramexico;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
