/*
 * Shows a fixed menu of four personal lists (downloads, favourites, in progress, recently heard)
 * and opens the audio screen for the one tapped. The entries are built locally in onCreateView
 * with no network or background work. The click listener passes the chosen entry's id to
 * MisClasesAudiosActivity.
 */
package com.jallavex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallavex.adapter.AdapterListViewMisClases;
import com.jallavex.listas.ListMisClases;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.MisClasesAudiosActivity;
import com.jallavex.toramexico.R;

import java.util.ArrayList;
import java.util.Timer;

public class MisClasesFragment extends Fragment  {
	
	private AdapterListViewMisClases adapter;
	private ArrayList<ListMisClases> arrayListMisClases;
	private ListView listview;
	private View view;
	private VariablesGlobales global;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mis_clases,container,false);
		listview = (ListView)   view.findViewById(R.id.listView);
		global = (VariablesGlobales) getActivity().getApplicationContext();
		
		// An exception while building the menu is swallowed, and the inflated view is still
		// returned.
		try {
			// The order of these additions fixes list positions 0 to 3, which the click listener
			// maps back to ids.
			arrayListMisClases = new ArrayList<ListMisClases>();
			ListMisClases misClases = new ListMisClases();
			misClases.setMis_clases_id("descargas");
			misClases.setNombre("Mis Descargas");
			arrayListMisClases.add(misClases);
			
			misClases = new ListMisClases();
			misClases.setMis_clases_id("favoritos");
			misClases.setNombre("Mis Favoritos");
			arrayListMisClases.add(misClases);
			
			misClases = new ListMisClases();
			misClases.setMis_clases_id("proceso");
			misClases.setNombre("En proceso");
			arrayListMisClases.add(misClases);
			
			misClases = new ListMisClases();
			misClases.setMis_clases_id("recientemente");
			misClases.setNombre("Escuchadas recientemente");
			arrayListMisClases.add(misClases);
			
			// Bound directly on the UI thread, since the data is already in memory.
			adapter = new AdapterListViewMisClases(getActivity().getBaseContext(),arrayListMisClases);
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int posicion,long id) {
					try {
						// Records "Mis Clases" as the tab to return to before playback is stopped
						// and this activity finishes.
						global.setTabhost("Mis Clases");
						// Se verifica si existe algo en reproduccion
						if(global.getReproduccion()){
							Timer time = ReproducirFragment.getTimerValue();
							if(time != null){
								time.cancel();
								time.purge();
							}
						}
						((Activity) view.getContext()).finish();
						Intent intent = new Intent(getActivity(), MisClasesAudiosActivity.class);
						// Only the id, one of "descargas", "favoritos", "proceso" or
						// "recientemente", is passed as "mis_clases_id".
						intent.putExtra("mis_clases_id", arrayListMisClases.get(posicion).getMis_clases_id());
						getActivity().startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		catch(Exception e){
			
		}
		
		return view;
	}
	
}
