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

/**
 * Search result adapter: rows whose clase_id is "TITULO" render as section headers, every other
 * row is an audio with download, favorite, delete and play actions.
 */
public class AdapterListViewAudiosResultadoBusqueda extends BaseAdapter{

	//Asignacion de Variables y Objetos
	Context context;
	int bandera=0;
	private String[] audiosList;
	private String usuario;
	private View rowView;
	ArrayList<ListAudiosSeries> audios;
	LayoutInflater inflater;
	private DBHelper helper;
	private SQLiteDatabase db;
	private VariablesGlobales global;
	private ImageButton IBDescargar,IBFavoritos;		
	private String[] busqueda;
	
	/*
	 * Constructor
	 */
	public AdapterListViewAudiosResultadoBusqueda( Context context ,ArrayList<ListAudiosSeries> audios,String[] busqueda,String usuario,String[] audiosList ){
		
		this.context=context;
		this.audios=audios;
		this.audiosList=audiosList;
		helper=new DBHelper(context);
		// One writable connection is opened per adapter and reused by every row listener for the
		// UPDATEs on CLASES.
		db=helper.getWritableDatabase();
		// The application object must be a VariablesGlobales, otherwise this cast throws when the
		// adapter is built.
		global=(VariablesGlobales)context.getApplicationContext();
		this.busqueda=busqueda;
		this.usuario=usuario;
	
		//Inflater para crear los componentes
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * Se obtiene la cantidad de elementos en el array Audios
	 */
	@Override
	public int getCount() {
		// Header rows are counted too, since they live in the same list as the audios.
		return audios.size();
	}

	/*
	 * Se obtiene posicion para realizar operaciones en caso de necesitarse
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/*
	 * ids dinamicos
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Logica para desplegar la información.
	 */
	@Override
	public View getView( final int position,View convertView,ViewGroup parent ) {
		
		//Recorre el array dependiendo de la posicion 
		final ListAudiosSeries li=audios.get(position);
		//validate si la cabecera debe desplegarse
		
		if (li.getClase_id().equals("TITULO")) {
			//Se agrega el componente xml a linear layout
			rowView=inflater.inflate( R.layout.cabecera_listview ,parent,false);
		
			//Definición de componetes del xml
			final TextView TVContenido=(TextView) rowView.findViewById(R.id.textViewContenido);
			
			//Se llenan los componentes con los datos.
			TVContenido.setText(li.getNom_audio());
			
		}//fin del if
		else{
			//Se agrega el componente xml a linear layout
			rowView=inflater.inflate( R.layout.componentes_listview_nuevas ,parent,false);
	
			//Definición de componetes del xml
			final  ImageView IVPorcentaje=(ImageView) rowView.findViewById(R.id.imageViewPorcentaje);
			final  TextView TVPorcentaje=(TextView) rowView.findViewById(R.id.textViewPorcentaje);
			final  TextView TVNomAudio=(TextView) rowView.findViewById(R.id.textViewNomAudio);
			final TextView TVNomArtista=(TextView) rowView.findViewById(R.id.textViewNomArtista);
			final TextView TVCategoria=(TextView) rowView.findViewById(R.id.textViewCategoria);
			final TextView TVDuracion=(TextView) rowView.findViewById(R.id.textViewDuracion);
			IBDescargar=(ImageButton) rowView.findViewById(R.id.imageButtonDescargar);
			IBFavoritos=(ImageButton) rowView.findViewById(R.id.imageButtonFavorito);
			final LinearLayout LLBorrar=(LinearLayout) rowView.findViewById(R.id.linearLayoutBorrar);
			final TextView TVBorrar=(TextView) rowView.findViewById(R.id.textViewBorrar);
			
			//Se muestra el favorito y se oculta la opcion de borrar.
			IBFavoritos.setVisibility(View.VISIBLE);
			LLBorrar.setVisibility(View.GONE);
	
			//Validacion para saber que imagen mostrar para el porcentaje
			if (li.getPorcentaje()>=0 && li.getPorcentaje()<12.5) {
				// Porcentaje is an int (it goes through Integer.toString below), so these bounds
				// split as 0–12, 13–24, 25–37, 38–49, 50–62, 63–74, 75–87, 88–99 and 100; anything
				// outside 0..100 gets no image.
				IVPorcentaje.setBackgroundResource(R.drawable.ic_0_12_por_ciento);
			}
			else if(li.getPorcentaje()>=12.6 && li.getPorcentaje()<=24.9){
				IVPorcentaje.setBackgroundResource(R.drawable.ic_12_25_por_ciento);
			}
			else if (li.getPorcentaje()>=25 && li.getPorcentaje()<=37.5) {
				IVPorcentaje.setBackgroundResource(R.drawable.ic_25_37_por_ciento);
			}
			else if(li.getPorcentaje()>=37.6 && li.getPorcentaje()<=49.9){
				IVPorcentaje.setBackgroundResource(R.drawable.ic_37_50_por_ciento);
			}
			else if (li.getPorcentaje()>=50 && li.getPorcentaje()<=62.5) {
				IVPorcentaje.setBackgroundResource(R.drawable.ic_50_62_por_ciento);
			}
			else if(li.getPorcentaje()>=62.6 && li.getPorcentaje()<=74.9){
				IVPorcentaje.setBackgroundResource(R.drawable.ic_62_75_por_ciento);
			}
			else if (li.getPorcentaje()>=75 && li.getPorcentaje()<=87.5) {
				IVPorcentaje.setBackgroundResource(R.drawable.ic_75_87_por_ciento);
			}
			else if(li.getPorcentaje()>=87.6 && li.getPorcentaje()<=99.9){
				IVPorcentaje.setBackgroundResource(R.drawable.ic_87_99_por_ciento);
			}
			else if (li.getPorcentaje()==100) {
				IVPorcentaje.setBackgroundResource(R.drawable.ic_100_por_ciento);
			}
		    
			//Se llenan los componentes con los resultados obtenidos.
			TVPorcentaje.setText(Integer.toString(li.getPorcentaje())+"%");
			TVNomAudio.setText(li.getNom_audio());
		    TVNomArtista.setText(li.getNom_artista());
		    TVCategoria.setText(li.getCategoria());
			// The cast applies before the division. Example: 3725 seconds gives hor 1, min 2, seg
			// 5, shown as "01:02:05".
			int hor=(int) li.getDuracion()/3600;
			int min=((int) li.getDuracion()-(hor*3600))/60;
			int seg=(int) li.getDuracion()-((hor*3600)+(min*60));
			String hora;
			String minuto;
			String segundo;
			
			//Se valida que mostrar en la duración del audio.
			if (Integer.toString(hor).equals("0")) {
				// The hour part is dropped when zero, so 125 seconds shows as "02:05".
				hora="";
			}
			else{
				if (hor<10) {
					hora="0"+Integer.toString(hor)+":";	
				}else{
					hora=Integer.toString(hor)+":";
				}
			}
			
			if (min<10) {
				minuto="0"+Integer.toString(min);
			}else{
				minuto=Integer.toString(min);
			}
			
			if (seg<10) {
				segundo="0"+Integer.toString(seg);
			}else{
				segundo=Integer.toString(seg);
			}
		
			TVDuracion.setText(hora+minuto+":"+segundo);
		
			//validacion para saber si el favorito fue activado o desactivado para asignar la imagen correspondiente
			if (li.getFavorito().equals("0")) {
				IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
			}
			else if (li.getFavorito().equals("1")) {
				IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
			}
			
			//validacion para saber si el audio fue descargado o no 
			if (!li.getDescarga().equals("0")) {
				// Descarga is "0" when not downloaded, otherwise it holds the local file path that
				// the delete action removes.
				IBDescargar.setVisibility(View.INVISIBLE);
			}
			else{
					
				IBDescargar.setVisibility(View.VISIBLE);
			}
			
			// The listeners capture these locals because IBDescargar and IBFavoritos are fields
			// that every later getView call overwrites.
			final ListAudiosSeries li2=li;
			final ImageButton IBFav=IBFavoritos;
			final ImageButton IBDes=IBDescargar;
			
			//Logica para el click del boton descargar
			IBDescargar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						
							//evento de animacion
							final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// The favorite button's margin shrinks while the animation plays; the
							// end-of-animation handler sets it back to 30.
							lp.setMargins(5, 0, 0, 0);
							IBFav.setLayoutParams(lp);
							v.setBackgroundResource(R.drawable.animation_download);
							final AnimationDrawable animm=(AnimationDrawable)v.getBackground();
							animm.start();
							// Disabled so a second tap cannot start another download of the same
							// audio; it is re-enabled when the animation ends.
							v.setEnabled(false);
							 
							//Handler correcto.
							final Handler messageHandlerCorrecto = new Handler(){

								/*
								 * Logica para mensaje de descarga terminada.
								 */
								@Override
								public void handleMessage(Message msg) {
									// These handlers are created inside onClick on the main
									// thread, so their messages run UI work there even when sent
									// from the download thread.
									v.setVisibility(View.INVISIBLE);
									Toast.makeText(context, "Descarga Completa", Toast.LENGTH_SHORT).show();
								}
								
							};
							
							//Handler incorrecto.
							final Handler messageHandlerIncorrecto = new Handler(){

								/*
								 * logica para mensaje de error en la descarga.
								 */
								@Override
								public void handleMessage(Message msg) {
									Toast.makeText(context, "Problema al descargar, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();	
								}
								
							};
							
							//Handler para terminar la animacion.
							final Handler messageHandlerTerminarAnimacion = new Handler(){

								@Override
								public void handleMessage(Message msg) {
									v.setBackgroundResource(R.drawable.ic_descargar);
									animm.stop();
									lp.setMargins(30, 0, 0, 0);
									IBFav.setLayoutParams(lp);
									v.setEnabled(true);
								}
								
							};
							
							//Se crea el hilo.
							new Thread(new Runnable() {
								
								/*
								 * Logica para la descarga.
								 */
								@Override
								public void run() {
									
									//Inicio de try-catch
									try{
										//logica para actualizar la tabla clases
										String[][] resp=new AsyncTaskActivity( "DESCARGA" ,context ,"").execute( li2.getUrl() ,li2.getNom_audio() ).get();
										// get() blocks until the download task finishes, which is
										// why this runs on its own thread. resp[0][0] is "0" on
										// failure, otherwise the value stored in DESCARGAS.
										if(!resp[0][0].equals("0")){
											
											//Actualizar la tabla clases
											db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = ?",
													new Object[]{resp[0][0], li2.getClase_id()}) ;		
												
											// The in-memory item is updated as well, so redrawing
											// the row without reloading from the database hides
											// the download button.
											li2.setDescarga(resp[0][0]);	
											messageHandlerCorrecto.sendEmptyMessage(0);
										}
										else{
											messageHandlerIncorrecto.sendEmptyMessage(0);
										}
										messageHandlerTerminarAnimacion.sendEmptyMessage(0);
									}
									catch(Exception e){
										//El mensaje se muestra en el hilo principal
										final Exception error=e;
										// Posting through the handler shows the error toast on the
										// main thread.
										messageHandlerIncorrecto.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, error.toString() ,Toast.LENGTH_SHORT).show();
											}
										});
										messageHandlerTerminarAnimacion.sendEmptyMessage(0);
									}
									
								}
								
							}).start();
					}
				});
			
			//Evento al presionar una estrella de la referencia.
			 IBFavoritos.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v1) {
						
						// The database and the in-memory item change together so a redrawn row
						// shows the same favorite state.
						if (li2.getFavorito().equals("0")) {
							//marcar favoriro
							v1.setBackgroundResource(R.drawable.ic_favorito_true);
							db.execSQL("UPDATE CLASES SET FAVORITO = '"+"1"+"' "+  
									 "WHERE CLASE_ID = ?", new Object[]{li2.getClase_id()});
							li2.setFavorito("1");
						}
						else if (li2.getFavorito().equals("1")) {
							//desmarcar favorito
							v1.setBackgroundResource(R.drawable.ic_favorito_false);
							db.execSQL("UPDATE CLASES SET FAVORITO = '"+"0"+"' "+  
									 "WHERE CLASE_ID = ?", new Object[]{li2.getClase_id()});
							li2.setFavorito("0");
						}
					}
				});
			
			final View view=rowView;
			//Evento al presionar un elemento del ListView
			rowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
												
							// The playback timer is cancelled before leaving this screen; it is
							// null when nothing has started it.
							if (global.getReproduccion()) {
								//metodo que cancela el tiempo y detiene la repoducción
								Timer timer1 =ReproducirFragment.getTimerValue();
								if (timer1!=null) {
									timer1.cancel();
									timer1.purge();
								}
							}
							//terminar el activity actual
							((Activity)view.getContext()).finish();
							
							//creacion del intent
							Intent intent=new Intent( view.getContext() ,ReproductorActivity.class); 
							  
							//Intent para llevar los datos a la clase ReproductorActivity  
							intent.putExtra("audio_id", li2.getClase_id());
							intent.putExtra("nombre_audio", li2.getNom_audio());
						    intent.putExtra("nombre_artista", li2.getNom_artista());
						    intent.putExtra("duracion", li2.getDuracion());
						    intent.putExtra("url", li2.getUrl());
						    intent.putExtra("tiempo", li2.getTiempo());
						    intent.putExtra("pantalla","BUSQUEDA");
						    intent.putExtra("favorito", li2.getFavorito());
						    intent.putExtra("descarga", li2.getDescarga());
						    intent.putExtra("audios", audiosList);
						    intent.putExtra("posicion", position);
						    intent.putExtra("busqueda", busqueda);
						    intent.putExtra("usuario", usuario);
						      
						    //inicio de la activity
							view.getContext().startActivity(intent);
							
						}//fin de onclick
				});
			
			final TextView TVBor=TVBorrar;
			final LinearLayout LLBor=LLBorrar;
				rowView.setOnLongClickListener(new View.OnLongClickListener() {
					
					/*
					 * Click largo en un elemento del listView.
					 */
					@Override
					public boolean onLongClick(View v) {
						v.setOnClickListener(null);
						if (!li2.getDescarga().equals("0")) {
							IBFav.setVisibility(View.GONE);
							LLBor.setVisibility(View.VISIBLE);
							TVBor.setTextColor(Color.parseColor("#FFFFFF"));	
							LLBor.setBackgroundColor(Color.parseColor("#F36050"));
							TVBor.setGravity(Gravity.CENTER_VERTICAL);
							
						}
						else{
							//mostrar mensaje
							Toast.makeText(context, "La clase seccionada no ha sido descargada." ,Toast.LENGTH_SHORT).show();
						}
						// Returning true consumes the long press so no regular click follows it.
						return true;
					}
				});
				
				LLBorrar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IBFav.setVisibility(View.VISIBLE);
						LLBor.setVisibility(View.GONE);
						TVBor.setTextColor(Color.parseColor("#020202"));
						LLBor.setBackgroundColor(Color.TRANSPARENT);
						// Descarga holds the file path here, since the delete option is only shown
						// when it is not "0".
						File imgFile = (new File(li2.getDescarga()));
						imgFile.delete();
						
						// Resetting to '0' marks the audio as not downloaded, both in the table
						// and in the item, and the download button is shown again.
						db.execSQL("UPDATE CLASES SET DESCARGAS = "+"'0'"+ " WHERE CLASE_ID = ?", new Object[]{li2.getClase_id()});
						li2.setDescarga("0");
						IBDes.setVisibility(View.VISIBLE);
					}
				});
		}
		return rowView;
	}	
}//fin de la clase
