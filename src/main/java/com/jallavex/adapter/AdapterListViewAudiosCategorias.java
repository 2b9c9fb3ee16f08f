/*
 * Builds the rows of one category's class list. Items whose id is "TITULO" become plain header
 * rows; the rest show progress, name, artist, category, duration, and favourite and download
 * buttons. Button actions write straight to CLASES through the writable database opened in the
 * constructor, then update the ListAudiosCategorias item, so a rebuilt row shows the new state. A
 * download runs on a worker thread and reports to the UI thread through three Handlers. Tapping a
 * row closes the current activity and opens ReproductorActivity; long-pressing a downloaded row
 * reveals a strip that deletes its file.
 */
package com.jallavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListAudiosCategorias;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;
import com.jallavex.toramexico.ReproductorActivity;
import com.jallavex.webservice.AsyncTaskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class AdapterListViewAudiosCategorias extends BaseAdapter{

	Context context;
	ArrayList<ListAudiosCategorias> audios;
	LayoutInflater inflater;
	private DBHelper helper;
	private SQLiteDatabase db;
	private VariablesGlobales global;
	/**
	 * Reassigned by every getView call, so they point at the most recently built row; the
	 * listeners capture final copies instead.
	 */
	private ImageButton IBFavoritos;
	private ImageButton IBDescargar;
	private View rowView;
	String categoria;
	String categoria_id;
	private String[] audiosList;
	int bandera = 0;
	
	public AdapterListViewAudiosCategorias(Context context, ArrayList<ListAudiosCategorias> audios, String categoria,String categoria_id,String[] audiosList) {
		this.context = context;
		this.audios = audios;
		this.categoria = categoria;
		this.categoria_id = categoria_id;
		this.audiosList = audiosList;
		
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		global = (VariablesGlobales)context.getApplicationContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
	}
 
	@Override
	public int getCount() {
		return audios.size();
	}
 
    @Override
    public Object getItem(int position) {
    // Returns the position index, not the ListAudiosCategorias element.
    return position;
    }
 
    @Override
    public long getItemId(int position) {
    return position;
    }
 
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListAudiosCategorias list = (ListAudiosCategorias) audios.get(position);
		
		// A clase id of "TITULO" marks a header: only its text is set and it gets no listeners.
		if(list.getClase_id().equals("TITULO")){
			// convertView is never reused, so each call inflates a new row view.
			rowView = inflater.inflate(R.layout.cabecera_listview, parent, false);
			
	        TextView TVContenido = (TextView) rowView.findViewById(R.id.textViewContenido);
	        TVContenido.setText(list.getNom_audio());
		}
		else{
			rowView = inflater.inflate(R.layout.componentes_listview_nuevas, parent, false);
					
			final ImageView IVPorcentaje = (ImageView) rowView.findViewById(R.id.imageViewPorcentaje);
	        TextView TVPorcentaje = (TextView) rowView.findViewById(R.id.textViewPorcentaje);
	        TextView TVNomAudio = (TextView) rowView.findViewById(R.id.textViewNomAudio);
	        TextView TVNomArtista = (TextView) rowView.findViewById(R.id.textViewNomArtista);
	        TextView TVCategoria = (TextView) rowView.findViewById(R.id.textViewCategoria);
	        TextView TVDuracion = (TextView) rowView.findViewById(R.id.textViewDuracion);
	        IBDescargar = (ImageButton) rowView.findViewById(R.id.imageButtonDescargar);
	        IBFavoritos = (ImageButton) rowView.findViewById(R.id.imageButtonFavorito);
	        LinearLayout LLBorrar = (LinearLayout) rowView.findViewById(R.id.linearLayoutBorrar);
	        final TextView TVBorrar = (TextView) rowView.findViewById(R.id.textViewBorrar);
	        
	        IBFavoritos.setVisibility(View.VISIBLE);
	        LLBorrar.setVisibility(View.GONE);
	       
	        // getPorcentaje is formatted with Integer.toString below, so gaps such as 12.5 to 12.6
	        // hold no value and the buckets run 0-12, 13-24, 25-37, 38-49 and so on; for example,
	        // 40 picks the 37-50 icon. A value below 0 or above 100 sets no icon and keeps the
	        // layout's default.
	        if(list.getPorcentaje()>=0 && list.getPorcentaje()<12.5){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_0_12_por_ciento);
	        }
	        else if(list.getPorcentaje()>=12.6 && list.getPorcentaje()<=24.9){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_12_25_por_ciento);
	        }
	        else if(list.getPorcentaje()>=25 && list.getPorcentaje()<=37.5){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_25_37_por_ciento);
	        }
	        else if(list.getPorcentaje()>=37.6 && list.getPorcentaje()<=49.9){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_37_50_por_ciento);
	        }
	        else if(list.getPorcentaje()>=50 && list.getPorcentaje()<=62.5){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_50_62_por_ciento);
	        }
	        else if(list.getPorcentaje()>=62.6 && list.getPorcentaje()<=74.9){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_62_75_por_ciento);
	        }
	        else if(list.getPorcentaje()>=75 && list.getPorcentaje()<=87.5){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_75_87_por_ciento);
	        }
	        else if(list.getPorcentaje()>=87.6 && list.getPorcentaje()<=99.9){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_87_99_por_ciento);
	        }
	        else if(list.getPorcentaje()==100){
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_100_por_ciento);
	        }
	        
	        TVPorcentaje.setText(Integer.toString(list.getPorcentaje())+"%");
	        TVNomAudio.setText(list.getNom_audio());
	        TVNomArtista.setText(list.getNom_artista());
	        TVCategoria.setText(list.getCategoria());
	        // Duration is in seconds: 3725 gives 1 h, 2 min, 5 s and shows "01:02:05", while 125
	        // has no hour part and shows "02:05".
	        int hor = (int) list.getDuracion() / 3600;
	        int min = ((int) list.getDuracion() - hor * 3600) / 60;
	        int seg = (int) list.getDuracion() - (hor * 3600 + min * 60);
	
	        String hora = "";
	        if (Integer.toString(hor).equals("0")) {
	            hora = "";
	        } else if (hor < 10) {
	            hora = "0" + Integer.toString(hor) + ":";
	        } else {
	            hora = Integer.toString(hor) + ":";
	        }
	
	        String minuto;
	        if (min < 10) {
	            minuto = "0" + Integer.toString(min);
	        } else {
	            minuto = Integer.toString(min);
	        }
	        String segundo;
	        if (seg < 10) {
	            segundo = "0" + Integer.toString(seg);
	        } else {
	            segundo = Integer.toString(seg);
	        }
	
	        TVDuracion.setText(hora + minuto + ":" + segundo);
	        
	        // Only "0" and "1" change the icon; any other value keeps the layout's default.
	        if(list.getFavorito().equals("0")){
	        	IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
	        }
	        else if(list.getFavorito().equals("1")){
	        	IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
	        }
	        
	        // DESCARGAS is "0" until downloaded and otherwise holds the saved file's path;
	        // INVISIBLE keeps the button's space in the row.
	        if(!list.getDescarga().equals("0")){
	        	IBDescargar.setVisibility(View.INVISIBLE);
	        }
	        else{
	        	IBDescargar.setVisibility(View.VISIBLE);
	        }
	        
	        // Final copies for the listeners, since the fields above are overwritten when the next
	        // row is built.
	        final ListAudiosCategorias li = list;
	        final ImageButton IBFav = IBFavoritos;
	        final ImageButton IBDes = IBDescargar;
	        
	        IBDescargar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					// Narrows the favourite button's left margin to 5 px while the download
					// animation runs; the finishing handler puts it back to 30 px.
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 0, 0);
					IBFav.setLayoutParams(lp);
					v.setBackgroundResource(R.drawable.animation_download);
					final AnimationDrawable animm = (AnimationDrawable) v.getBackground();
					animm.start();
					// Disabled so a second tap cannot start another download of the same item
					// until the finishing handler re-enables it.
					v.setEnabled(false);
					
					// Created on the UI thread during onClick, so each handleMessage runs there
					// and may touch views and show Toasts, which the worker thread cannot.
					final Handler messageHandlerCorrecto = new Handler() {
						public void handleMessage(Message msg) {
							v.setVisibility(View.INVISIBLE);
			            	Toast.makeText(context,"Descarga Completa",Toast.LENGTH_SHORT).show();
						}
					};
					
					final Handler messageHandlerIncorrecto = new Handler() {
						public void handleMessage(Message msg) {
							Toast.makeText(context,"Problema al descargar, por favor verifique su conexión a internet.",Toast.LENGTH_SHORT).show();
						}
					};
					
					final Handler messageHandlerTerminarAnimacion = new Handler() {
						public void handleMessage(Message msg) {
							v.setBackgroundResource(R.drawable.ic_descargar);
							animm.stop();
							lp.setMargins(30, 0, 0, 0);
							IBFav.setLayoutParams(lp);
							v.setEnabled(true);
						}
					};
					
					// The task result is awaited with get(), which blocks, so the wait happens on
					// this worker thread and not on the UI thread.
					new Thread(new Runnable() {
			            public void run()
			            {
			                try{	
			                	String[][] resp = new AsyncTaskActivity("DESCARGA",context,"").execute(li.getUrl(), li.getNom_audio()).get();
			                	// A result other than "0" is saved as DESCARGAS and on the item;
			                	// the delete strip later treats it as a file path.
			                	if(!resp[0][0].equals("0")){
		                			db.execSQL("UPDATE CLASES " +
				    						"SET DESCARGAS = ? " +
				    						"WHERE CLASE_ID = ?", new Object[]{resp[0][0], li.getClase_id()});
			                		li.setDescarga(resp[0][0]);
		                			messageHandlerCorrecto.sendEmptyMessage(0);
				            	}
				            	else{
				            		messageHandlerIncorrecto.sendEmptyMessage(0);
				            	}
			                	// The finishing handler is sent on success, failure and exception
			                	// alike, so the button always returns to its idle icon and enabled
			                	// state.
			                	messageHandlerTerminarAnimacion.sendEmptyMessage(0);
			                }
			                catch(Exception e){
				            	messageHandlerIncorrecto.sendEmptyMessage(0);
				            	messageHandlerTerminarAnimacion.sendEmptyMessage(0);
			                }
			            };
					}).start();
				}
	        });
	        
	        IBFavoritos.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					// Flips between "0" and "1", writing CLASES first and then the item, so the
					// icon stays right when the row is rebuilt; any other value does nothing.
					if(li.getFavorito().equals("0")){
			        	v.setBackgroundResource(R.drawable.ic_favorito_true);
			        	db.execSQL("UPDATE CLASES " +
								"SET FAVORITO = '1' " +
										"WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
			        	li.setFavorito("1");
			        }
			        else if(li.getFavorito().equals("1")){
			        	v.setBackgroundResource(R.drawable.ic_favorito_false);
			        	db.execSQL("UPDATE CLASES " +
								"SET FAVORITO = '0' " +
										"WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
			        	li.setFavorito("0");
			        }
				}
	        });
	        
	        
	        final View view = rowView;
	        rowView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {

					// When the global state flags playback, ReproducirFragment's timer is
					// cancelled and purged before the screen changes.
					if(global.getReproduccion()){
						Timer timer = ReproducirFragment.getTimerValue();
						if(timer!=null){
							timer.cancel();
							timer.purge();
						}
						
					}
					
					((Activity)view.getContext()).finish();
					Intent intent = new Intent(view.getContext(), ReproductorActivity.class);
					intent.putExtra("audio_id",li.getClase_id());
					intent.putExtra("nombre_audio",li.getNom_audio());
					intent.putExtra("nombre_artista",li.getNom_artista());
					intent.putExtra("duracion",li.getDuracion());
					intent.putExtra("url",li.getUrl());
					intent.putExtra("tiempo",li.getTiempo());
					intent.putExtra("pantalla","CATEGORIAS");
					intent.putExtra("favorito",li.getFavorito());
					intent.putExtra("descarga",li.getDescarga());
					intent.putExtra("audios",audiosList);
					intent.putExtra("posicion",position);
					intent.putExtra("categoria_id",categoria_id);
					intent.putExtra("categoria",categoria);
		            view.getContext().startActivity(intent);
				}
		    });
	        
	        final TextView TVBor = TVBorrar;
	        final LinearLayout LLBor = LLBorrar;
	        rowView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// Drops the tap-to-open listener for this view; it comes back only when
					// getView builds the row again.
					v.setOnClickListener(null);
			        // Only a downloaded item, one whose DESCARGAS is not "0", shows the delete
			        // strip in place of the favourite button.
			        if(!li.getDescarga().equals("0")){
			        	IBFav.setVisibility(View.GONE);
			        	LLBor.setVisibility(View.VISIBLE);
			        	TVBor.setTextColor(Color.parseColor("#FFFFFF"));
			        	LLBor.setBackgroundColor(Color.parseColor("#F36050"));
			        	TVBor.setGravity(Gravity.CENTER_VERTICAL);
			        	
			        }		
			        else{
			        	Toast.makeText(context,"La clase seccionada no ha sido descargada.",Toast.LENGTH_SHORT).show();
			        }
					return true;
				}
	        });
	        
	        LLBorrar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Restores the row's normal look before removing the download.
					IBFav.setVisibility(View.VISIBLE);
					LLBor.setVisibility(View.GONE);
		        	TVBor.setTextColor(Color.parseColor("#020202"));
		        	LLBor.setBackgroundColor(Color.TRANSPARENT);
					
					// Deletes the file at the stored path, then resets CLASES and the item to "0"
					// and shows the download button again; the reset happens whether or not delete
					// removed a file.
					File imgFile = new File(li.getDescarga());
		            imgFile.delete();
		            db.execSQL("UPDATE CLASES " +
		    				"SET DESCARGAS = '0' " +
		    						"WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
		            li.setDescarga("0");
		            IBDes.setVisibility(View.VISIBLE);
				}
	        });
		}  
        
		return rowView;
	}
}
