/*
 * Lists the speakers returned by the web service's "JAJAMIM" request and opens the series screen
 * of the one tapped. onCreateView shows a progress dialog and starts a worker thread that checks
 * connectivity and loads the response into arrayListJajamim. The worker then posts to one of three
 * main-thread handlers: one binds the adapter, and the others hide the list behind a no-content or
 * no-connection image. The click listener indexes the same list, so it relies on the adapter
 * having been built from it.
 */
package com.jallavex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallavex.adapter.AdapterListViewJajamim;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.listas.ListJajamim;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.JajamimSeriesActivity;
import com.jallavex.toramexico.R;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;
import java.util.Timer;

public class JajamimFragment extends Fragment {
	
	private AdapterListViewJajamim adapter;
	/**
	 * Filled on the worker thread with one entry per response row and no header row, so a list
	 * position equals its response row.
	 */
	private ArrayList<ListJajamim> arrayListJajamim;
	private ListView listview;
	private VariablesGlobales global;
	View view;
	private ValidaConexion conexion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_jajamim,container,false);
		listview = (ListView)   view.findViewById(R.id.listView);
		conexion = new ValidaConexion();
		global = (VariablesGlobales) getActivity().getApplicationContext();
		final ImageView IVContenido = (ImageView)view.findViewById(R.id.imageViewContenido);
		listview.setVisibility(View.VISIBLE);
		IVContenido.setVisibility(View.GONE);
		
				
		final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Espere un momento por favor", "Cargando ...", true);
		
		final Handler messageHandlerSinContenido = new Handler () {
			public void handleMessage (Message msg){		
				listview.setVisibility(View.GONE);
				IVContenido.setBackgroundResource(R.drawable.ic_sin_contenido);
				IVContenido.setVisibility(View.VISIBLE);
			}
		};
		
		final Handler messageHandlerSinConexion = new Handler () {
			public void handleMessage (Message msg){		
				listview.setVisibility(View.GONE);
				IVContenido.setBackgroundResource(R.drawable.ic_sin_conexion);
				IVContenido.setVisibility(View.VISIBLE);
			}
		};
		
		final Handler messageHandlerAdapter = new Handler () {
			public void handleMessage (Message msg){		
				// The fragment may be detached by the time the message arrives; without an
				// activity there is no context for the adapter, so nothing is bound.
				if(getActivity() == null) {
					return;
				}
				adapter = new AdapterListViewJajamim(getActivity().getBaseContext(),arrayListJajamim);
				listview.setAdapter(adapter);
			}
		};
		
		new Thread(new Runnable(){
		 	public void run() {
		        	try {
		        		if(conexion.verificaConexion(getActivity())){
			        		arrayListJajamim = new ArrayList<ListJajamim>();
			        		// get() gives this worker thread the response rows; each row carries
			        		// the user id, name, user and type in columns 0 to 3.
			        		String [][] resp = new AsyncTaskActivity("JAJAMIM",getActivity(),"").execute().get();
			        		// A first cell of "0" marks an empty result and leads to the
			        		// no-content image.
			        		if(!resp[0][0].equals("0")){
					        	for (int i=0;i<resp.length;i++){
									ListJajamim jajamim = new ListJajamim();
									jajamim.setUsuario_id(resp[i][0]);
									jajamim.setNombre(resp[i][1]);
									jajamim.setUsuario(resp[i][2]);
									jajamim.setTipo(resp[i][3]);
									arrayListJajamim.add(jajamim);
								}
					        	messageHandlerAdapter.sendEmptyMessage(0);
			        		}
			        		else{
			        			messageHandlerSinContenido.sendEmptyMessage(0);
			        		}
		        		}
		        		else{
		        			messageHandlerSinConexion.sendEmptyMessage(0);
		        		}
		        	} catch (Exception e) {
		        		// Any exception, such as a row with fewer than four columns, falls back to
		        		// the no-content image.
		        		messageHandlerSinContenido.sendEmptyMessage(0);
		        	}
		        	// Runs after whichever message was posted, closing the dialog on every path.
		        	ringProgressDialog.dismiss();
		    }
		}).start();
			
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int posicion,long id) {
				try {
					// Se verifica si existe algo en reproduccion
					if(global.getReproduccion()){
						// Playback in progress is stopped by cancelling and purging the player's
						// timer before leaving.
						Timer time = ReproducirFragment.getTimerValue();
						if(time != null){
							time.cancel();
							time.purge();
						}
					}
					// Records "Jajamim" as the tab to come back to.
					global.setTabhost("Jajamim");
					
					((Activity) view.getContext()).finish();
					// The hosting activity was finished just above; the series screen receives the
					// tapped speaker's name as "orador" and its id as "usuario_id".
					Intent intent = new Intent(getActivity(), JajamimSeriesActivity.class);
					intent.putExtra("orador", arrayListJajamim.get(posicion).getNombre());
					intent.putExtra("usuario_id",  arrayListJajamim.get(posicion).getUsuario_id());
					getActivity().startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return view;
	}
	
}
