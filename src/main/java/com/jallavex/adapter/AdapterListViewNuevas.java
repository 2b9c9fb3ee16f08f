/*
 * Binds each ListNuevas item to a row showing a progress icon, title, artist, category, formatted
 * duration, a favorite toggle and a download button, and writes row actions to the SQLite CLASES
 * table. Favorite, download and delete taps update both the table and the in-memory item, so a
 * later redraw shows the new state. A download runs the web-service task on a worker thread and
 * reports back through handlers created on the UI thread. Tapping a row finishes the current
 * activity and opens ReproductorActivity with the item's data, the whole audios array and the row
 * position.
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
import com.jallavex.listas.ListNuevas;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;
import com.jallavex.toramexico.ReproductorActivity;
import com.jallavex.webservice.AsyncTaskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class AdapterListViewNuevas extends BaseAdapter
{
	Context context;
	ArrayList<ListNuevas> nuevas;
	private View rowView;
	LayoutInflater inflater;
	private DBHelper helper;
	private SQLiteDatabase db;
	private VariablesGlobales global;
	/**
	 * Passed unchanged to the player as the "audios" extra, together with the tapped row's
	 * position.
	 */
	private String[] audios;
	/**
	 * These fields and rowView are overwritten on every getView call, so the listeners work
	 * through final local copies taken from the same row instead.
	 */
	private ImageButton IBDescargar, IBFavoritos;
	
	public AdapterListViewNuevas(Context context, ArrayList<ListNuevas> nuevas, String[] audios)
	{
		this.context = context;
		this.nuevas = nuevas;
		this.audios = audios;
		this.helper = new DBHelper(this.context);
		// One writable database is opened when the adapter is built and is shared by every row's
		// listeners.
		this.db = helper.getWritableDatabase();
		// The cast requires the application object to be VariablesGlobales, which holds the
		// playback state read when a row is tapped.
		global = (VariablesGlobales)context.getApplicationContext();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return nuevas.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the ListNuevas object.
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
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// views and listeners.
		rowView = inflater.inflate(R.layout.componentes_listview_nuevas, parent, false);
		
		final ImageView IVPorcentaje = (ImageView)rowView.findViewById(R.id.imageViewPorcentaje);
		final TextView TVPorcentaje = (TextView)rowView.findViewById(R.id.textViewPorcentaje);
		final TextView TVNomAudio = (TextView)rowView.findViewById(R.id.textViewNomAudio);
		final TextView TVNomArtista = (TextView)rowView.findViewById(R.id.textViewNomArtista);
		final TextView TVCategoria = (TextView)rowView.findViewById(R.id.textViewCategoria);
		final TextView TVDuracion = (TextView)rowView.findViewById(R.id.textViewDuracion);
		IBDescargar = (ImageButton)rowView.findViewById(R.id.imageButtonDescargar);
		IBFavoritos = (ImageButton)rowView.findViewById(R.id.imageButtonFavorito);
		final LinearLayout LLBorrar = (LinearLayout)rowView.findViewById(R.id.linearLayoutBorrar);
		final TextView TVBorrar = (TextView)rowView.findViewById(R.id.textViewBorrar);
		
		// Both are reset to their normal state here because a long press swaps the favorite button
		// for the delete bar.
		IBFavoritos.setVisibility(View.VISIBLE);
		LLBorrar.setVisibility(View.GONE);
		
		ListNuevas list = nuevas.get(position);

        // Picks one of nine icons, one for each eighth of 100. The value is printed with
        // Integer.toString, so it is a whole number: 12 falls in the first range (below 12.5), 13
        // in the second, 30 in the third and 100 in the last. A value outside 0 to 100 leaves the
        // background unchanged.
        if(list.getPorcentaje() >= 0 && list.getPorcentaje() < 12.5)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_0_12_por_ciento);
        }
        else if(list.getPorcentaje() >= 12.6 && list.getPorcentaje() <= 24.9)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_12_25_por_ciento);
        }
        else if(list.getPorcentaje() >= 25 && list.getPorcentaje() <= 37.5)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_25_37_por_ciento);
        }
        else if(list.getPorcentaje() >= 37.6 && list.getPorcentaje() <= 49.9)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_37_50_por_ciento);
        }
        else if(list.getPorcentaje() >= 50 && list.getPorcentaje() <= 62.5)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_50_62_por_ciento);
        }
        else if(list.getPorcentaje() >= 62.6 && list.getPorcentaje() <= 74.9)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_62_75_por_ciento);
        }
        else if(list.getPorcentaje() >= 75 && list.getPorcentaje() <= 87.5)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_75_87_por_ciento);
        }
        else if(list.getPorcentaje() >= 87.6 && list.getPorcentaje() <= 99.9)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_87_99_por_ciento);
        }
        else if(list.getPorcentaje() == 100)
        {
        	IVPorcentaje.setBackgroundResource(R.drawable.ic_100_por_ciento);
        }
		
		TVPorcentaje.setText(Integer.toString(list.getPorcentaje()) + "%");
		TVNomAudio.setText(list.getNom_audio());
		TVNomArtista.setText(list.getNom_artista());
		TVCategoria.setText(list.getCategoria());
		
		// Duración en formato [hh:]mm:ss
	    int hor = (int)list.getDuracion() / 3600;
	    // Casting to int drops any fraction of a second. For example, 3725 seconds gives hor 1,
	    // min 2 and seg 5, which displays as "01:02:05". For 125 seconds, hor is 0, so the hour
	    // part is empty and the result is "02:05".
	    int min = ((int)list.getDuracion() - hor * 3600) / 60;
	    int seg = (int)list.getDuracion() - (hor * 3600 + min * 60);
	    String hora;
	    String minuto;
	    String segundo;

	    if (Integer.toString(hor).equals("0"))		hora = "";
	    else if (hor < 10)							hora = "0" + Integer.toString(hor) + ":";
	    else 										hora = Integer.toString(hor) + ":";

	    if (min < 10) 								minuto = "0" + Integer.toString(min);
	    else 										minuto = Integer.toString(min);

	    if (seg < 10)								segundo = "0" + Integer.toString(seg);
	    else 										segundo = Integer.toString(seg);
	    
	    TVDuracion.setText(hora + minuto + ":" + segundo);

		// Any value other than "0" or "1" leaves the layout's own background on the button.
		if(list.getFavorito().equals("0"))
		{
			IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
		}
		else if(list.getFavorito().equals("1"))
		{
			IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
		}
		
		// Any value other than "0" counts as downloaded. The delete bar later uses this same value
		// as the path of the file.
		if(!list.getDescarga().equals("0"))
		{
			IBDescargar.setVisibility(View.INVISIBLE);
		}
		else
		{
			IBDescargar.setVisibility(View.VISIBLE);
		}
		
		// Anonymous listeners can only capture final locals, and the fields change on the next
		// getView, so these copies pin the listeners to this row's item and buttons.
		final ListNuevas li = list;
		final ImageButton IBFav = IBFavoritos;
		final ImageButton IBDes = IBDescargar;
		IBDescargar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// The button shows the animation and is disabled so that a second tap cannot start
				// another download while one is running.
				v.setBackgroundResource(R.drawable.animation_download);
                final AnimationDrawable animm = (AnimationDrawable)v.getBackground();
			        
                animm.start();
                
                v.setEnabled(false);
                
			    // Handlers created here, inside onClick, are bound to the UI thread's looper.
			    // Their handleMessage methods therefore run where views and toasts may be touched,
			    // while the worker thread only sends empty messages.
			    final Handler messageHandlerCorrecto = new Handler()
				{
			        public void handleMessage(Message msg)
			        {
			        	v.setVisibility(View.INVISIBLE);
			        	Toast.makeText(context, "Descarga Completa", Toast.LENGTH_SHORT).show();
			        }	
			    };
			    
			    final Handler messageHandlerIncorrecto = new Handler()
				{
			        public void handleMessage(Message msg)
			        {
			        	Toast.makeText(context, "Problema al descargar, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
			        }	
			    };
			    
			    final Handler messageHandlerTerminarAnimacion = new Handler()
				{
			        public void handleMessage(Message msg)
			        {
			        	v.setBackgroundResource(R.drawable.ic_descargar);  
	                    animm.stop();
			        	v.setEnabled(true);
			        }	
			    };
			    
				Thread thread = new Thread(new Runnable()
				{
				    public void run()
				    {
				    	try
				    	{
				    		// Url y nombre del audio
					    	String[][] resp = new AsyncTaskActivity("DESCARGA", context, "").execute(li.getUrl(), li.getNom_audio()).get();
					    	
					    	if(!resp[0][0].equals("0"))
					    	{
					    		// The value is written to both the table and the item so that
					    		// redraws and the delete bar see the same path.
					    		db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = ?", new Object[]{resp[0][0], li.getClase_id()});
					    		li.setDescarga(resp[0][0]);
				    		
					    		messageHandlerCorrecto.sendEmptyMessage(0);
					    	}
					    	else
					    	{
					    		messageHandlerIncorrecto.sendEmptyMessage(0);
					    	}
					    	
					    	// The animation is stopped and the button re-enabled after success or
					    	// failure, and the catch block sends the same pair of messages.
					    	messageHandlerTerminarAnimacion.sendEmptyMessage(0);
				    	}
				    	catch(Exception e)
				    	{
				    		messageHandlerIncorrecto.sendEmptyMessage(0);
				    		messageHandlerTerminarAnimacion.sendEmptyMessage(0);
				    	}
				    }
				});
				
				thread.start();
			}
		});
		
		IBFavoritos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Flips the icon, the FAVORITO column and the item together between "0" and "1";
				// any other value makes the tap do nothing.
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

		rowView.setOnClickListener(
            new View.OnClickListener()
            {
			    @Override
			    public void onClick(View v)
			    {
			    	// When something is playing, the fragment's timer is cancelled before leaving;
			    	// any exception is swallowed so navigation still goes ahead.
			    	if(global.getReproduccion())
					{
						try
						{
						    Timer timer = ReproducirFragment.getTimerValue();
						    
						    if (timer != null)
						    {
						        timer.cancel();
						        timer.purge();
						    }
						}
						catch(Exception e)
						{
							e.toString();
						}
					}
			    	
			    	// Records the "Nuevas" tab, then finishes the hosting activity before the
			    	// player starts; the cast requires the row's context to be an Activity.
			    	global.setTabhost("Nuevas");
			    	((Activity)v.getContext()).finish();
			    	
					Intent intent = new Intent(v.getContext(), ReproductorActivity.class);
					intent.putExtra("audio_id", li.getClase_id());
					intent.putExtra("nombre_audio", li.getNom_audio());
					intent.putExtra("nombre_artista", li.getNom_artista());
					intent.putExtra("duracion", li.getDuracion());
					intent.putExtra("url", li.getUrl());
					
					// If this same audio is the one currently playing, the player resumes from the
					// global elapsed time; otherwise it uses the item's saved time.
					if(li.getClase_id().equals(global.getAudio_id()) && global.getReproduccion())
					{
						intent.putExtra("tiempo", global.getTiempo_transcurrido());
					}
					else
					{
						intent.putExtra("tiempo", li.getTiempo());
					}
					
					intent.putExtra("pantalla", "NUEVAS");
					intent.putExtra("favorito", li.getFavorito());
					intent.putExtra("descarga", li.getDescarga());
					intent.putExtra("audios", audios);
					intent.putExtra("posicion", position);
					v.getContext().startActivity(intent);
			    }
            }
         );
		
		final TextView TVBor = TVBorrar;
		final LinearLayout LLBor = LLBorrar;
		rowView.setOnLongClickListener(
            new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View v)
                {
                	// Removes this row's tap handler so the next tap does not open the player; the
                	// handler comes back only when getView inflates the row again.
                	v.setOnClickListener(null);
                	
                	// The delete bar appears only for a downloaded item and takes the place of the
                	// favorite button.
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
                		Toast.makeText(context, "La clase seccionada no ha sido descargada.", Toast.LENGTH_SHORT).show();
                	}
                	
                    return true;
                }
            }
        );
		
		LLBorrar.setOnClickListener(
            new View.OnClickListener()
            {
			    @Override
			    public void onClick(View v)
			    {
			    	// Restores the normal row look, deletes the file at the path held in descarga,
			    	// resets DESCARGAS to '0' in the table and the item, and shows this row's
			    	// download button again.
			    	IBFav.setVisibility(View.VISIBLE);
                	LLBor.setVisibility(View.GONE);
                	TVBor.setTextColor(Color.parseColor("#020202"));
                	LLBor.setBackgroundColor(Color.TRANSPARENT);
                	
                	File imgFile = new File(li.getDescarga());
                	imgFile.delete();
                	
                	db.execSQL("UPDATE CLASES SET DESCARGAS = '0' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
                	li.setDescarga("0");
                	
                	IBDes.setVisibility(View.VISIBLE);
			    }
            }
        );
		
		return rowView;
	}
}
