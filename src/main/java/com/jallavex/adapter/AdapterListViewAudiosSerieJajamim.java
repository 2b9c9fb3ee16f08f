/*
 * Adapts a list of class audios for an Android ListView. Rows whose class id is "TITULO" become
 * plain section headers, and every other row shows a progress icon, name, artist, category,
 * duration and favourite and download buttons. All database changes go through one writable SQLite
 * handle opened in the constructor, and each write also updates the row's ListAudiosSeries object
 * so that later redraws match the table. Downloads run on a worker thread and report back through
 * main-thread Handlers. Tapping a row finishes the current activity and opens ReproductorActivity;
 * a long press on a downloaded row reveals a delete strip.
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
import com.jallavex.listas.ListAudiosSeries;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;
import com.jallavex.toramexico.ReproductorActivity;
import com.jallavex.webservice.AsyncTaskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class AdapterListViewAudiosSerieJajamim extends BaseAdapter
{
	Context context;
	ArrayList<ListAudiosSeries> audios;
	LayoutInflater inflater;
	/**
	 * rowView and the two buttons are overwritten on every getView call, so listeners must not
	 * read these fields; they capture final local copies instead.
	 */
	private View rowView;
	private ImageButton IBDescargar;
	private ImageButton IBFavoritos;
	private DBHelper helper;
    /**
     * One writable handle is opened in the constructor and shared by the favourite, download and
     * delete listeners of every row for as long as the adapter lives.
     */
    private SQLiteDatabase db;
    
    String orador;
    String usuario_id;
    String serie;
    String serie_id;
    
    private VariablesGlobales global;
    
    /**
     * This array is passed unchanged to the player, together with the tapped row's position, so
     * the player receives the whole list and not only the chosen audio.
     */
    String[] audiosList;
    
    int bandera=0;
     
    public AdapterListViewAudiosSerieJajamim(Context context, ArrayList<ListAudiosSeries> audios, String orador, String usuario_id, String serie, String serie_id, String[] audiosList) 
    {
        this.context = context;
        this.audios = audios;
        this.orador = orador;
        this.usuario_id = usuario_id;
        this.serie = serie;
        this.serie_id = serie_id;
        this.audiosList = audiosList;
        // The Context must be an Activity, because row clicks cast it to finish it, and its
        // application object must be a VariablesGlobales, or the cast on the next lines throws.
        helper = new DBHelper(context);
    	db = helper.getWritableDatabase();
    	global = ((VariablesGlobales) context.getApplicationContext());
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public int getCount() 
    {
        return audios.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        // Returns the position itself rather than the ListAudiosSeries object, so callers of
        // getItem get an Integer back.
        return position;
    }
 
    @Override
    public long getItemId(int position) 
    {
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ListAudiosSeries list;
        
		// convertView is ignored and a new row is inflated on every call, so a recycled view never
		// keeps listeners or visibility from another position.
		list = audios.get(position);
		
		// Header rows show only the audio name and get no listeners, so tapping them does nothing.
		if(list.getClase_id().equals("TITULO"))
		{
			rowView = inflater.inflate(R.layout.cabecera_listview, parent, false);
			
          	TextView TVContenido = (TextView) rowView.findViewById(R.id.textViewContenido);
          	
          	TVContenido.setText(list.getNom_audio());	
		}
		else
		{
			rowView = inflater.inflate(R.layout.componentes_listview_nuevas, parent, false);
			
			ImageView IVPorcentaje = (ImageView) rowView.findViewById(R.id.imageViewPorcentaje);
			TextView TVPorcentaje = (TextView) rowView.findViewById(R.id.textViewPorcentaje);
        	TextView TVNomAudio = (TextView) rowView.findViewById(R.id.textViewNomAudio);
        	TextView TVNomArtista = (TextView) rowView.findViewById(R.id.textViewNomArtista);
        	TextView TVCategoria = (TextView) rowView.findViewById(R.id.textViewCategoria);
        	TextView TVDuracion = (TextView) rowView.findViewById(R.id.textViewDuracion);
        	IBDescargar = (ImageButton) rowView.findViewById(R.id.imageButtonDescargar);
        	IBFavoritos = (ImageButton) rowView.findViewById(R.id.imageButtonFavorito);
        	final LinearLayout LLBorrar = (LinearLayout) rowView.findViewById(R.id.linearLayoutBorrar);
        	final TextView TVBorrar = (TextView) rowView.findViewById(R.id.textViewBorrar);
        	
        	IBFavoritos.setVisibility(View.VISIBLE);
	        LLBorrar.setVisibility(View.GONE);
	        
	        // getPorcentaje returns an int, so the decimal limits act as whole-number limits: 12
	        // uses the first icon, 13 the second and 37 the third. A value below 0 or above 100
	        // matches no branch and the row keeps the layout's default background.
	        if(list.getPorcentaje()>=0 && list.getPorcentaje()<12.5)
	        {
	        	IVPorcentaje.setBackgroundResource(R.drawable.ic_0_12_por_ciento);
        	}
        	else if(list.getPorcentaje()>=12.6 && list.getPorcentaje()<=24.9)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_12_25_por_ciento);
        	}
        	else if(list.getPorcentaje()>=25 && list.getPorcentaje()<=37.5)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_25_37_por_ciento);
        	}
        	else if(list.getPorcentaje()>=37.6 && list.getPorcentaje()<=49.9)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_37_50_por_ciento);
        	}
        	else if(list.getPorcentaje()>=50 && list.getPorcentaje()<=62.5)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_50_62_por_ciento);
        	}
        	else if(list.getPorcentaje()>=62.6 && list.getPorcentaje()<=74.9)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_62_75_por_ciento);
        	}
        	else if(list.getPorcentaje()>=75 && list.getPorcentaje()<=87.5)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_75_87_por_ciento);
        	}
        	else if(list.getPorcentaje()>=87.6 && list.getPorcentaje()<=99.9)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_87_99_por_ciento);
        	}
        	else if(list.getPorcentaje()==100)
        	{
        		IVPorcentaje.setBackgroundResource(R.drawable.ic_100_por_ciento);
        	}	
	        
	        TVPorcentaje.setText(Integer.toString(list.getPorcentaje())+"%");
			TVNomAudio.setText(list.getNom_audio());
			TVNomArtista.setText(list.getNom_artista());
			TVCategoria.setText(list.getCategoria());
			
			// Duración en segundos mostrada como [hh:]mm:ss
			int hor = (int) list.getDuracion()/3600;
	       	// The cast applies before the division. For 3725 seconds, hor = 1, min = (3725 - 3600)
	       	// / 60 = 2 and seg = 3725 - 3720 = 5.
	       	int min = (((int) list.getDuracion())-hor*3600)/60;
	       	int seg = ((int)list.getDuracion())-(hor*3600+min*60);
	       	
	       	String hora;
	       	String minuto;
	       	String segundo;
	       	
	       	// The hour part is left out when it is zero. Thus 3725 s shows "01:02:05" and 125 s
	       	// shows "02:05". Minutes and seconds are always padded to two digits.
	       	if(Integer.toString(hor).equals("0"))
	       	{
	       		hora = "";
	       	}
	       	else
	       	{
	       		if(hor<10)
	       		{
	       			hora = "0" + Integer.toString(hor) + ":";
	       		}
	       		else
	       		{
	       			hora = Integer.toString(hor) + ":";
	       		}
	       	}

			if(min<10)
			{
				minuto = "0"+Integer.toString(min);
			}
			else
			{
				minuto = Integer.toString(min);
			}
			
			if(seg<10)
			{
				segundo = "0"+Integer.toString(seg);
			}
			else
			{
				segundo = Integer.toString(seg);
			}
			
			TVDuracion.setText(hora + minuto + ":" + segundo); 
			
			// Only "0" and "1" are recognised; any other value leaves the button's layout default.
			if(list.getFavorito().equals("0"))
	        {
	        	IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
	        }
	        else if(list.getFavorito().equals("1"))
	        {
	        	IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
	        }
			
			// "0" means not downloaded. Otherwise the field holds the value the download returned,
			// which the delete action later treats as a file path.
			if(list.getDescarga().equals("0"))
	        {   	
	        	IBDescargar.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	IBDescargar.setVisibility(ImageButton.INVISIBLE);
	        }
	        
	        // The listeners below fire after later getView calls have overwritten the fields, so
	        // they keep these per-row final copies.
	        final ListAudiosSeries li = list;
	        final ImageButton IBFav = IBFavoritos;
	        final ImageButton IBDes = IBDescargar;
	        
	        IBDescargar.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(final View v) 
	            {
					// While the download animation plays, the favourite button's left margin
					// shrinks to 5; the end-of-animation handler sets it back to 30.
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 0, 0);
					IBFav.setLayoutParams(lp);
					v.setBackgroundResource(R.drawable.animation_download);
					
					final AnimationDrawable animm = (AnimationDrawable) v.getBackground();
					animm.start();
					
					// Disabling the button stops a second tap from starting another download of
					// the same audio while this one runs.
					v.setEnabled(false);
					
	            	// These Handlers are created inside onClick on the main thread, so they bind
	            	// to the main looper, and the worker thread can use them to touch views and
	            	// show Toasts.
	            	Handler messageHandlerCorrecto = new Handler()
	            	{
	            		@Override
	                	public void handleMessage(Message msg)
	                	{
	            			v.setVisibility(View.INVISIBLE);
	            			Toast.makeText(context,"Descarga Completa",Toast.LENGTH_SHORT).show();
	                	}
	            	};
	            	
	            	Handler messageHandlerIncorrecto = new Handler()
	            	{
	            		@Override
	                	public void handleMessage(Message msg)
	                	{
	            			Toast.makeText(context,"Problema al descargar, por favor verifique su conexión a internet.",Toast.LENGTH_SHORT).show();
	                	}
	            	};
	            	
	            	final Handler messageHandlerTerminarAnimacion = new Handler()
	            	{
	            		@Override
	                	public void handleMessage(Message msg)
	                	{
	            			v.setBackgroundResource(R.drawable.ic_descargar);
	            			animm.stop();
	            			
	            			lp.setMargins(30, 0, 0, 0);
	            			IBFav.setLayoutParams(lp);
	            			v.setEnabled(true);
	            			
	                	}
	            	};
	            	
	            	// A separate thread is needed because AsyncTask.get() blocks until the
	            	// download finishes, which would freeze the UI if called on the main thread.
	            	Thread t = new Thread(new Runnable()
	            	{
	                	public void run()
	                	{
	                		try
	                		{
	                			String[][] resp = new AsyncTaskActivity("DESCARGA",context,"").execute(li.getUrl(),li.getNom_audio()).get();
	                			
	                			// A first cell of "0" signals failure. Any other value is stored
	                			// as the download result.
	                			if(!resp[0][0].equals("0"))
	                			{ 
	                				// The table is updated before the in-memory item, so the model
	                				// changes only if execSQL did not throw. If it throws, the
	                				// catch block shows the exception text and ends the animation.
	                				db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = ?", new Object[]{resp[0][0], li.getClase_id()});
	                				li.setDescarga(resp[0][0]);
	                				messageHandlerCorrecto.sendEmptyMessage(0);
	                			}
	                			else
	                			{
	                				messageHandlerIncorrecto.sendEmptyMessage(0);
	                			}
	                			// This is sent after either outcome, and by the exception path below.
	                			messageHandlerTerminarAnimacion.sendEmptyMessage(0);
	                		}
	                		catch (final Exception e)
	                		{
	                			// El Toast debe mostrarse en el hilo principal
	                			v.post(new Runnable()
	                			{
	                				public void run()
	                				{
	                					Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
	                				}
	                			});
	                			messageHandlerTerminarAnimacion.sendEmptyMessage(0);
	                		}
	                	}
	                });
	            	t.start();
	            }
	        });

	        // Each tap flips the icon, the FAVORITO column and the item's flag together, so a
	        // redraw shows the same state that was saved.
	        IBFavoritos.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	if(li.getFavorito().equals("0"))
	            	{ 
	            		v.setBackgroundResource(R.drawable.ic_favorito_true);
	            		db.execSQL("UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
	            		li.setFavorito("1");
	            	}
	            	else if(li.getFavorito().equals("1"))
	            	{
	            		v.setBackgroundResource(R.drawable.ic_favorito_false);
	            		db.execSQL("UPDATE CLASES SET FAVORITO = '0' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
	            		li.setFavorito("0");
	            	}
	            }
	        });
	        
	        final View view = rowView;
	        
	        // A tap opens the player for this row, handing over the list, the position and the
	        // series context.
	        rowView.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// If audio is already playing, the fragment's Timer is cancelled before the
	            	// activity is finished, so it stops firing for a screen that is gone.
	            	if(global.getReproduccion()==true)
	        		{
	    	    		Timer timer = ReproducirFragment.getTimerValue();
	    	    		if(timer!=null)
	    	    		{
	    	    			timer.cancel();
	    	    			timer.purge();
	    	    		}
	        		}
	            	
	            	((Activity)view.getContext()).finish();
                	
                	Intent intent = new Intent(view.getContext(), ReproductorActivity.class);
                	intent.putExtra("audio_id", li.getClase_id());
    		        intent.putExtra("nombre_audio", li.getNom_audio());
    		        intent.putExtra("nombre_artista", li.getNom_artista());
    		        intent.putExtra("duracion", li.getDuracion());
    		        intent.putExtra("url", li.getUrl());
    		        intent.putExtra("tiempo", li.getTiempo());
    		        intent.putExtra("pantalla", "JAJAMIM");
    		        intent.putExtra("favorito", li.getFavorito());
    		        intent.putExtra("descarga", li.getDescarga());
    		        intent.putExtra("audios", audiosList);
    		        intent.putExtra("posicion", position);
    		        intent.putExtra("orador", orador);
    		        intent.putExtra("usuario_id", usuario_id);
    		        intent.putExtra("serie", serie);
    		        intent.putExtra("serie_id", serie_id);
                	
                	view.getContext().startActivity(intent);
	            }
	        });
	        
	        final TextView TVBor = TVBorrar;
	        final LinearLayout LLBor = LLBorrar;
	        
	        // Returning true consumes the long press, so no normal click follows it.
	        rowView.setOnLongClickListener(new View.OnLongClickListener()
	        {
				@Override
				public boolean onLongClick(View v)
				{
					// Clearing the row's click listener stops the tap that dismisses or confirms
					// the delete strip from also opening the player. The row gets its click back
					// only when getView rebuilds it.
					v.setOnClickListener(null);
					
					if(!li.getDescarga().equals("0"))
					{
						IBFav.setVisibility(View.GONE);
						LLBor.setVisibility(View.VISIBLE);
						TVBor.setTextColor(Color.parseColor("#FFFFFF"));
						LLBor.setBackgroundColor(Color.parseColor("#F36050"));
						TVBor.setGravity(Gravity.CENTER_VERTICAL);
					}
					else
					{
						Toast.makeText(context,"La clase seccionada no ha sido descargada.",Toast.LENGTH_SHORT).show();
					}
					return true;
				}
	        });
	        
	        // Hides the strip, deletes the downloaded file, resets the DESCARGAS column and the
	        // item to "0", and shows the download button again.
	        LLBorrar.setOnClickListener(new View.OnClickListener()
	        {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v)
				{
					IBFav.setVisibility(View.VISIBLE);
					LLBor.setVisibility(View.GONE);
					TVBor.setTextColor(Color.parseColor("#020202"));
					LLBor.setBackgroundColor(0);
					// The stored download value is used as the path. The boolean result of
					// delete() is ignored, so the database is reset even if the file was not
					// removed.
					File imgFile = new  File(li.getDescarga());
					imgFile.delete();
					
					db.execSQL("UPDATE CLASES SET DESCARGAS = '0' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
    				li.setDescarga("0");
    				
					IBDes.setVisibility(ImageButton.VISIBLE);
				}
	        });
		}	
		return rowView;
	}
}
