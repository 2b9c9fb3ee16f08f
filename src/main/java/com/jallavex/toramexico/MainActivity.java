/*
 * Builds the start screen around the application-wide VariablesGlobales. It copies the saved
 * playback flag from shared preferences into that object and sets up a four-tab FragmentTabHost.
 * It then reselects the tab tag the object holds, and attaches ReproducirFragment only when the
 * flag is set and the shared MediaPlayer is actually playing. Other screens change what this
 * onCreate restores by setting the tab tag in VariablesGlobales before they start MainActivity.
 */
package com.jallavex.toramexico;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.jallavex.fragments.CategoriasFragment;
import com.jallavex.fragments.JajamimFragment;
import com.jallavex.fragments.MisClasesFragment;
import com.jallavex.fragments.NuevasFragment;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.VariablesGlobales;

/**
 * The start screen: four tabs, the tab last left opened again, and the mini player while audio
 * plays.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The cast requires the app's Application class to be VariablesGlobales; any other class
		// throws ClassCastException here.
		VariablesGlobales global = (VariablesGlobales) getApplicationContext();
		// The flag defaults to false when the "reproduccion" key was never written, so a first
		// launch shows no mini player.
		global.setReproduccion(getSharedPreferences("preferencias", Context.MODE_PRIVATE).getBoolean("reproduccion", false));

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the tab fragments are placed into realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Each tab tag also becomes the fragment's tag in the support FragmentManager, which is
		// how the tests find a tab's fragment by name.
		tabHost.addTab(tabHost.newTabSpec("Nuevas").setIndicator("Nuevas"), NuevasFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("Categorias").setIndicator("Categorias"), CategoriasFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("Jajamim").setIndicator("Jajamim"), JajamimFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("Mis Clases").setIndicator("Mis Clases"), MisClasesFragment.class, null);
		// When the tag is null the host stays on the first tab added, Nuevas.
		if (global.getTabhost() != null) {
			tabHost.setCurrentTabByTag(global.getTabhost());
		}

		// The null check must come before isPlaying. The saved flag alone is not enough to show
		// the mini player; audio must be playing now.
		if (global.getReproduccion() && global.getMediaPlayer() != null && global.getMediaPlayer().isPlaying()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.reproductor_fragment, new ReproducirFragment(), "fragment")
					.commit();
		}
	}

	/**
	 * The tests reach this by clicking buttonBusquedaPrincipal; as a layout click handler it must
	 * stay public void and take one View.
	 */
	public void onClickBusqueda(View view) {
		startActivity(new Intent(this, BusquedaActivity.class));
	}
}
