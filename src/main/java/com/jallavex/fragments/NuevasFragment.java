/*
 * Shows the newest classes, storing them in the local SQLite store when online and falling back to
 * downloaded classes otherwise. onCreateView starts a worker thread that fetches "NUEVAS", stores
 * the rows through InsertSQLite, re-reads them through ConsultasSQLite and turns each row into a
 * ListNuevas. The worker also builds the audios array of class ids in list order. Three
 * main-thread handlers then either bind the adapter with both collections or show a no-content or
 * no-connection image.
 */
package com.jallavex.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.InsertSQLite;
import com.jallavex.adapter.AdapterListViewNuevas;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.listas.ListNuevas;
import com.jallavex.toramexico.R;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;

public class NuevasFragment extends Fragment  {
	
	private AdapterListViewNuevas adapter;
	ListNuevas nuevas;
	private ArrayList<ListNuevas> arrayListNuevas;
	private ListView listview;
	private ValidaConexion conexion;
	private InsertSQLite insert;
	private ConsultasSQLite consultas;
	/**
	 * Class ids in the same order as arrayListNuevas, written by the worker and passed to the
	 * adapter.
	 */
	private String [] audios;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nuevas,container,false);
		listview = (ListView)   view.findViewById(R.id.listView);		
		conexion = new ValidaConexion();
		final ImageView IVContenido = (ImageView)view.findViewById(R.id.imageViewContenido);
		insert = new InsertSQLite(getActivity());
		consultas = new ConsultasSQLite(getActivity());
		listview.setVisibility(View.VISIBLE);
		IVContenido.setVisibility(View.GONE);
		try{
			arrayListNuevas = new ArrayList<ListNuevas>();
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
						// Skips binding when the fragment is no longer attached, since the adapter
						// needs the activity.
						if(getActivity() == null) {
							return;
						}
						adapter = new AdapterListViewNuevas(getActivity(),arrayListNuevas,audios);		
						listview.setAdapter(adapter);		
				}
			};
			
			new Thread(new Runnable(){
				  
			 	public void run() {
			        	try {
			        		if(conexion.verificaConexion(getActivity())){		        		
				        		String [][] resp = new AsyncTaskActivity("NUEVAS",getActivity(),"").execute().get();
				        		if(!resp[0][0].equals("0")){
				        			// Only when the insert reports "1" is the list rebuilt, and it
				        			// is built from the rows consultas.clases() returns, not from
				        			// the raw response.
				        			if(insert.clases(resp).equals("1")){
				        				resp = consultas.clases();
				        				if(!resp[0][0].equals("0")){
				        					for (int i=0;i<resp.length;i++){
											    // Column 11 holds the progress as a decimal string,
											    // rounded to a whole percent: "37.6" becomes 38.
											    int porcentaje = Math.round(Float.parseFloat(resp[i][11]));
												nuevas = new ListNuevas(); 
												nuevas.setClase_id(resp[i][0]);
												nuevas.setPorcentaje(porcentaje);
												nuevas.setCategoria(resp[i][3]);
												nuevas.setNom_audio(resp[i][4]);
												nuevas.setNom_artista(resp[i][10]);
												nuevas.setFavorito(resp[i][12]);
												nuevas.setDescarga(resp[i][7]);
												nuevas.setFecha(resp[i][6]);
												// Duration is parsed as a float from column 5 and
												// time as an int from column 13; a malformed value
												// throws and ends in the no-content handler.
												nuevas.setDuracion(Float.parseFloat(resp[i][5]));
												nuevas.setUrl(resp[i][8]);
												nuevas.setTiempo(Integer.parseInt(resp[i][13]));
												arrayListNuevas.add(nuevas);
											}
				        				}
				        			}
				        		}
				        		else{
				        			// The service had nothing new, so classes already downloaded
				        			// to the device are listed instead.
				        			resp = consultas.clases_descargadas();
				        			if(!resp[0][0].equals("0")){
				        				for (int i=0;i<resp.length;i++){
											int porcentaje = Math.round(Float.parseFloat(resp[i][11]));
											nuevas = new ListNuevas(); 
											nuevas.setClase_id(resp[i][0]);
											nuevas.setPorcentaje(porcentaje);
											nuevas.setCategoria(resp[i][3]);
											nuevas.setNom_audio(resp[i][4]);
											nuevas.setNom_artista(resp[i][10]);
											nuevas.setFavorito(resp[i][12]);
											nuevas.setDescarga(resp[i][7]);
											nuevas.setFecha(resp[i][6]);
											nuevas.setDuracion(Float.parseFloat(resp[i][5]));
											// In the downloaded-class branches the url is taken
											// from column 7, the same column as the download
											// value.
											nuevas.setUrl(resp[i][7]);
											nuevas.setTiempo(Integer.parseInt(resp[i][13]));
											arrayListNuevas.add(nuevas);
										}				        		
				        			}
				        			else{
				        				messageHandlerSinContenido.sendEmptyMessage(0);
				        			}
				        		}
			        		}
			        		else{
			        			// Offline, only downloaded classes can be listed; if there are
			        			// none, the no-connection image is shown.
			        			String [][] resp = consultas.clases_descargadas();
			        			if(!resp[0][0].equals("0")){
			        				for (int i=0;i<resp.length;i++){
										int porcentaje = Math.round(Float.parseFloat(resp[i][11]));
										nuevas = new ListNuevas(); 
										nuevas.setClase_id(resp[i][0]);
										nuevas.setPorcentaje(porcentaje);
										nuevas.setCategoria(resp[i][3]);
										nuevas.setNom_audio(resp[i][4]);
										nuevas.setNom_artista(resp[i][10]);
										nuevas.setFavorito(resp[i][12]);
										nuevas.setDescarga(resp[i][7]);
										nuevas.setFecha(resp[i][6]);
										nuevas.setDuracion(Float.parseFloat(resp[i][5]));
										nuevas.setUrl(resp[i][7]);
										nuevas.setTiempo(Integer.parseInt(resp[i][13]));
										arrayListNuevas.add(nuevas);
									}
			        				
			        			}
			        			else{
			        				messageHandlerSinConexion.sendEmptyMessage(0);
			        			}
			        		}		        
				        	// Sized from the final list, so an empty list gives an empty array;
				        	// entry i is the class id of list position i.
				        	audios = new String [arrayListNuevas.size()];
				        	if(arrayListNuevas.size()>0){
					        	for (int i=0;i<arrayListNuevas.size();i++){
					        		audios[i]=arrayListNuevas.get(i).getClase_id();
					        	 }
				        	}
				        	// Sent on every path that reaches here, including after a no-content
				        	// or no-connection message, so both handlers run in that order.
				        	messageHandlerAdapter.sendEmptyMessage(0);				       
			        	} catch (Exception e) {
			        		messageHandlerSinContenido.sendEmptyMessage(0);
			        	}
			        	// Closes the dialog after the worker's messages have been posted, whether
			        	// or not an exception occurred.
			        	ringProgressDialog.dismiss();
			    }
			}).start();
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}
	
	
}
