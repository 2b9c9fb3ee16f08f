/*
 * A single Robolectric test. It saves Jajamim as the tab in VariablesGlobales before MainActivity
 * starts, then checks that all four tab specs exist, that Jajamim is selected and holds a
 * JajamimFragment, and that the search button starts BusquedaActivity.
 */
package com.jallavex.toramexico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;

import com.jallavex.fragments.JajamimFragment;
import com.jallavex.listas.VariablesGlobales;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Starts the service once, so it is running before MainActivity creates its tabs.
	 */
	@BeforeClass
	public static void servicio() throws Exception {
		WebServiceStub.start();
	}

	@Test
	public void startsWithFourTabsOnTheTabLeftAndOpensTheSearch() {
		((VariablesGlobales) RuntimeEnvironment.getApplication()).setTabhost("Jajamim");
		// The tab is saved before setupActivity because MainActivity reads it only in onCreate.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		for (String tab : new String[] {"Nuevas", "Categorias", "Jajamim", "Mis Clases"}) {
			assertNotNull(tab, shadowOf(tabHost).getSpecByTag(tab));
		}
		assertEquals("Jajamim", tabHost.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Jajamim") instanceof JajamimFragment);

		activity.findViewById(R.id.buttonBusquedaPrincipal).performClick();
		// Only the recorded intent is checked; the search screen itself is never built here.
		assertEquals(BusquedaActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
