/*
 * Plays one audio class from a list and shows its elapsed and total time, and lets the user seek,
 * move to the previous or next class, mark a favorite, download and share. onCreate reads the
 * intent extras and copies the saved playback state from the "preferencias" SharedPreferences into
 * the application object (VariablesGlobales). That object also holds the MediaPlayer, which lets
 * playback go on after this screen closes. The play, rewind and forward buttons reach playAudio,
 * which builds or reuses the player and starts a one-second Timer that saves the position to the
 * CLASES table, the preferences and the application object. atras and the back key cancel the
 * timer and reopen the list screen named by the "pantalla" extra.
 */
package com.jallavex.toramexico;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.DBHelper;
import com.jallavex.fecha.Formato;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * The NewApi lint warning is suppressed for the whole class; setStatusBarColor does its own SDK
 * check before using KitKat window flags.
 */
@SuppressLint("NewApi") public class ReproductorActivity extends Activity{
	private TextView TVNombreAudio,TVNombreArtista;
	private TextView TVTiempoRestante;
	private TextView TVTiempoTranscurrido;
	private ImageButton IBReproducir;
	private ImageButton IBFavoritos;
	private ImageButton IBDescargar;
	private ImageButton IBCompartir;
	private LinearLayout LLDescargar;
	/**
	 * Key of the CLASES row being played. It is compared with the application object's audio id to
	 * tell whether the shared player holds this track or another one.
	 */
	private String audio_id;
	private String nombre_audio;
	private String nombre_artista;
	/**
	 * Track length in seconds. The seek bar maximum and the "track finished" checks use it cast to
	 * int, so fractions of a second are dropped.
	 */
	private float duracion;
	/**
	 * Name of the calling screen: NUEVAS, JAJAMIM, CATEGORIAS, MIS_CLASES or BUSQUEDA. It decides
	 * which extras onCreate reads and which activity atras and the back key reopen.
	 */
	private String pantalla;
	/**
	 * Stream URL with spaces written as %20. It is the player's data source, the download source
	 * and the link placed in the shared text.
	 */
	String AUDIO_PATH;
	/**
	 * This screen's player reference; it can be the same object the application object holds. Null
	 * means the next play must create and prepare a new player.
	 */
	private MediaPlayer mediaPlayer=null;
	/**
	 * Elapsed time in whole seconds, the same unit as the seek bar. It becomes milliseconds
	 * (×1000) only when passed to seekTo.
	 */
	private int tiempo_transcurrido=0;
	private SeekBar SBReproduccion;
	/**
	 * Ticks once a second while audio plays. playAudio cancels the old timer and makes a new one
	 * each time it starts playback, so only one tick loop runs.
	 */
	private Timer timer;
	private VariablesGlobales global;
	private Formato formato;
	/**
	 * "1" marks a favorite and "0" does not; the favorite button only acts on these two values.
	 */
	private String favorito;
	/**
	 * "0" means the class is not downloaded; any other value hides the download row.
	 */
	private String descarga;
	private SQLiteDatabase db;
	private DBHelper  helper;
	private SharedPreferences prefs;
	/**
	 * Class ids of the list in display order. posicion indexes it, and the rewind and forward
	 * buttons move along it.
	 */
	private String[] audios;
	private int posicion;
	//JAJAMIM
	private String orador;
	/**
	 * These JAJAMIM values are kept only to rebuild the extras when going back to the series
	 * screen.
	 */
	private String usuario_id;
	private String serie;
	private String serie_id;
	//MIS CLASES
	private String mis_clases_id;
	//CATEGORIAS
	private String categoria_id;
	/**
	 * Kept only to reopen the category screen on back navigation.
	 */
	private String categoria;
	//BUSQUEDA
	private String[] busqueda;
	/**
	 * Passed back with busqueda when returning to the search results screen.
	 */
	private String usuario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reproductor);

		// Any exception during setup is shown as a toast with its text, and the rest of the setup
		// is skipped. For example, a missing string extra makes getString return null, so the
		// following replace or equals call throws.
		try{
			setStatusBarColor(findViewById(R.id.statusBarBackground),getResources().getColor(android.R.color.white));

			// getExtras returns null when the intent has no extras; the next line then throws and
			// is caught below.
			Bundle datos = this.getIntent().getExtras();
			audio_id=datos.getString("audio_id");
			nombre_audio=datos.getString("nombre_audio");
			nombre_artista=datos.getString("nombre_artista");
			duracion=datos.getFloat("duracion");
			AUDIO_PATH=datos.getString("url").replace(" ","%20");
			tiempo_transcurrido=datos.getInt("tiempo");
			pantalla=datos.getString("pantalla");
			favorito=datos.getString("favorito");
			descarga=datos.getString("descarga");
			audios= datos.getStringArray("audios");
			posicion=datos.getInt("posicion");	
			// The cast only works if the manifest's application class is VariablesGlobales.
			global = (VariablesGlobales)getApplicationContext();
			prefs = getGCMPreferences(ReproductorActivity.this);
			// Restores the last saved session into the application object, using 0, "" or false on
			// first run. This must happen before the audio id comparison at the end of setup,
			// which checks against the saved id.
			global.setTiempo_transcurrido(prefs.getInt("tiempo", 0));
			global.setAudio_path(prefs.getString("audio", ""));
			global.setDuracion(prefs.getFloat("duracion", 0));
			global.setAudio_id(prefs.getString("audio_id", ""));
			global.setReproduccion(prefs.getBoolean("reproduccion", false));
			global.setAudios(prefs.getString("audios", ""));
			global.setPosicion(prefs.getInt("posicion", 0));

			// This can be a player still running from an earlier visit to this screen or to
			// another screen.
			mediaPlayer=global.getMediaPlayer();

			// Reads only the extras the calling screen sent; they are needed later to rebuild its
			// intent.
			if(pantalla.equals("JAJAMIM")){
				orador=datos.getString("orador");
				usuario_id=datos.getString("usuario_id");
				serie=datos.getString("serie");
				serie_id=datos.getString("serie_id");
			}
			else if(pantalla.equals("CATEGORIAS")){
				categoria_id=datos.getString("categoria_id");
				categoria=datos.getString("categoria");
			}
			else if(pantalla.equals("MIS_CLASES")){
				mis_clases_id=datos.getString("mis_clases_id");
			}
			else if(pantalla.equals("BUSQUEDA")){
				busqueda=datos.getStringArray("busqueda");
				usuario=datos.getString("usuario");
			}

			TVNombreAudio=(TextView)findViewById(R.id.textViewNomAudio);
			TVNombreArtista=(TextView)findViewById(R.id.textViewNomArtista);
			TVTiempoRestante=(TextView)findViewById(R.id.textViewTiempoRestante);
			TVTiempoTranscurrido=(TextView)findViewById(R.id.textViewTiempoReproducido);
			IBReproducir=(ImageButton)findViewById(R.id.imageButtonReproducir);
			IBFavoritos=(ImageButton)findViewById(R.id.imageButtonFavoritos);
			IBDescargar=(ImageButton)findViewById(R.id.imageButtonDescargar);
			IBCompartir=(ImageButton)findViewById(R.id.imageButtonCompartir);
			LLDescargar=(LinearLayout)findViewById(R.id.linearLayoutDescargar);

			TVNombreAudio.setText(nombre_audio);
			TVNombreArtista.setText(nombre_artista);
			IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);

			// A timer always exists, so atras and onKeyDown can cancel it even if playback never
			// started.
			timer = new Timer();

			this.helper= new DBHelper(this);
			db=helper.getWritableDatabase();
			formato= new Formato();

			// The download state from the local database replaces the "descarga" extra.
			ConsultasSQLite consulta= new ConsultasSQLite(this);
			descarga=consulta.clase_descargado(audio_id);
			if(!descarga.equals("0")){
				LLDescargar.setVisibility(View.INVISIBLE);
			}
			if(favorito.equals("1"))
				IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
			else
				IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);

			// Turns seconds into [hh:]mm:ss. The cast binds before the division, so 3725.9 becomes
			// 3725, giving hor=1, min=(3725-3600)/60=2 and seg=5, shown as "01:02:05". When there
			// are no hours the hour part is left out, so 125 shows as "02:05".
			int hor=0,min=0,seg=0;
			String hora="",minuto="",segundo="";
			hor=(int) duracion/3600;
			min=((int)duracion - hor*3600)/60;
			seg=(int)duracion - (hor*3600+min*60);
			if(Integer.toString(hor).equals("0"))
				hora="";
			else if(hor<10)
				hora="0"+Integer.toString(hor)+":";
			else 
				hora=Integer.toString(hor)+":";
			if(min<10)
				minuto="0"+Integer.toString(min);
			else 
				minuto=Integer.toString(min);
			if(seg<10)
				segundo="0"+Integer.toString(seg);
			else 
				segundo=Integer.toString(seg);
			String tiempo=hora+minuto+":"+segundo;
			TVTiempoRestante.setText(tiempo);

			// Same formatting for the starting position taken from the "tiempo" extra.
			hor=tiempo_transcurrido/3600;
			min=(tiempo_transcurrido - hor*3600)/60;
			seg=tiempo_transcurrido - (hor*3600+min*60);
			if(Integer.toString(hor).equals("0"))
				hora="";
			else if(hor<10)
				hora="0"+Integer.toString(hor)+":";
			else 
				hora=Integer.toString(hor)+":";
			if(min<10)
				minuto="0"+Integer.toString(min);
			else 
				minuto=Integer.toString(min);
			if(seg<10)
				segundo="0"+Integer.toString(seg);
			else 
				segundo=Integer.toString(seg);
			tiempo=hora+minuto+":"+segundo;	
			TVTiempoTranscurrido.setText(tiempo);

			SBReproduccion=(SeekBar)findViewById(R.id.seekBarReproduccion);
			// The seek bar counts in seconds, so progress and tiempo_transcurrido use the same
			// unit.
			SBReproduccion.setMax((int) duracion);
			SBReproduccion.setProgress(tiempo_transcurrido);

			// When the shared player is already playing this class, the screen shows the pause
			// icon and calls playAudio(true, true). With a playing player and inicio true, that
			// call reuses the player, seeks to tiempo_transcurrido and starts the tick timer. If
			// another class is playing, it keeps playing and this screen shows the play icon.
			if(mediaPlayer!= null && mediaPlayer.isPlaying()){
				if(global.getAudio_id().equals(audio_id)){
					IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
					playAudio(AUDIO_PATH,true,true);
				}
			}

			SBReproduccion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					try{
						if(fromUser){
							mediaPlayer.seekTo(progress*1000);
							seekBar.setProgress(progress);

							tiempo_transcurrido=progress;
							int hor=0,min=0,seg=0;
							String hora="",minuto="",segundo="";
							hor=tiempo_transcurrido/3600;
							min=(tiempo_transcurrido - hor*3600)/60;
							seg=tiempo_transcurrido - (hor*3600+min*60);
							if(Integer.toString(hor).equals("0"))
								hora="";
							else if(hor<10)
								hora="0"+Integer.toString(hor)+":";
							else 
								hora=Integer.toString(hor)+":";
							if(min<10)
								minuto="0"+Integer.toString(min);
							else 
								minuto=Integer.toString(min);
							if(seg<10)
								segundo="0"+Integer.toString(seg);
							else 
								segundo=Integer.toString(seg);
							String tiempo=hora+minuto+":"+segundo;
							// Percentage played. For example, 90 s of a 360 s class gives 9000 /
							// 360 = 25.0. The product is taken in int and then divided as a float.
							float operacion=tiempo_transcurrido*100;
							operacion=operacion/duracion;
							// Saves the position, the percentage and the current date and time for
							// this class, all passed as strings.
							db.execSQL("UPDATE CLASES SET TIEMPO = ?, "+
									"PORCENTAJE = ?, "+								
									"FECHA_ULT_REPRODUCCION = ? "+
									"WHERE CLASE_ID = ?",
									new Object[]{String.valueOf(tiempo_transcurrido),String.valueOf(operacion),formato.fecha_hora_actual(),audio_id});
							TVTiempoTranscurrido.setText(tiempo);

							global.setTiempo_transcurrido(tiempo_transcurrido);
							SharedPreferences.Editor editor=prefs.edit();
							editor.putInt("tiempo",tiempo_transcurrido);  
							editor.commit();

							// With a playing player and inicio false, playAudio only saves the
							// track state to the application object and the preferences, then
							// returns. The seek above has already moved playback.
							if(mediaPlayer.isPlaying())
								playAudio(AUDIO_PATH,true,false);								
						}
					}catch(Exception e){}
				}
			});	


			// Switches between "0" and "1" in both the field and the database, so the icon and the
			// stored value stay the same.
			IBFavoritos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(favorito.equals("0")){
						v.setBackgroundResource(R.drawable.ic_favorito_true);
						db.execSQL("UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID = ?",new Object[]{audio_id});
						favorito="1";
					}
					else if(favorito.equals("1")){
						v.setBackgroundResource(R.drawable.ic_favorito_false);
						db.execSQL("UPDATE CLASES SET FAVORITO = '0' WHERE CLASE_ID = ?",new Object[]{audio_id});
						favorito="0";
					}
				}
			});
			// Shows the download animation and disables the button until the worker thread reports
			// back.
			IBDescargar.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					v.setBackgroundResource(R.drawable.animation_download);
					final AnimationDrawable animm=(AnimationDrawable) v.getBackground();
					animm.start();
					v.setEnabled(false);
					// These handlers are created on the UI thread inside the click, so their
					// handleMessage runs there even though the worker thread sends the messages.
					final Handler messageHandlerCorrecto = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							LLDescargar.setVisibility(View.INVISIBLE);
							Toast.makeText(ReproductorActivity.this,"Descarga Completa", Toast.LENGTH_SHORT).show();
						}
					};
					final Handler messageHandlerIncorrecto = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							Toast.makeText(ReproductorActivity.this,"Problema al descargar, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
						}
					};
					
					final Handler messageHandlerTerminarAnimacion = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							v.setBackgroundResource(R.drawable.ic_descargar);
							animm.stop();
							v.setEnabled(true);
						}
					};
					
					Runnable background= new Runnable(){	
						@Override
						public void run(){
							try{
								// The download name is the text before the first '.' of the eighth
								// '/'-separated part of the URL. A URL with fewer parts throws,
								// and the catch reports a failed download.
								String[] nom=AUDIO_PATH.split("/")[7].split("\\.");
								// Runs on the worker thread, so the waiting get() does not hold up
								// the UI. A first cell of "0" means failure; any other value is
								// saved as DESCARGAS and as descarga.
								String[][] resp=new AsyncTaskActivity("DESCARGA", ReproductorActivity.this, "").execute(AUDIO_PATH,nom[0]).get();
								if(!resp[0][0].equals("0")){
									db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = ?",new Object[]{resp[0][0],audio_id});
									descarga=resp[0][0];
									messageHandlerCorrecto.sendEmptyMessage(0);
								}
								else
									messageHandlerIncorrecto.sendEmptyMessage(0);
								
								// The animation is stopped and the button re-enabled on every
								// path, after success, after failure and after an exception.
								messageHandlerTerminarAnimacion.sendEmptyMessage(0);
								
							}catch(Exception e){
								messageHandlerIncorrecto.sendEmptyMessage(0);
								messageHandlerTerminarAnimacion.sendEmptyMessage(0);
							}
						}
					};
					new Thread(background).start();				
				}
			});	
			// Builds the share text from the artist name, the stream URL and store text. The type
			// is set a second time to text/plain before the chooser opens, and that last value is
			// the one used.
			IBCompartir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("audio/*");
					String texto="Escucha esta clase de '"+nombre_artista+"' en Tora App:\n"+
								 AUDIO_PATH+ "\n"+
							"\nDescarga la applicación en\n"+
								 "\nPlay Store:\n"+
								 "https://play.google.com/store/apps/details?id=com.jallavex.toramexico"+"\n"+
								 "\nApp Store:\n"+
								 "https://itunes.apple.com/us/app/tora-app/id1032111438?mt=8";
					sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
					sendIntent.setType("text/plain"); 
					startActivity(Intent.createChooser(sendIntent, "Compartir"));  


				}
			});	
		}
		catch(Exception e){
			// Reports any setup failure; the screen may then be only partly set up.
			Toast.makeText(this.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Returns true without inflating anything, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The settings item is consumed and does nothing; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * From KitKat on, the status bar is made translucent so the layout is drawn under it. The
	 * given view is then made as tall as the action bar plus the status bar and painted, which
	 * fills that strip with the color. Below KitKat nothing changes.
	 */
	public void setStatusBarColor(View statusBar,int color){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int actionBarHeight = getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
			statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}
	/**
	 * Resolves the theme's actionBarSize to pixels; returns 0 when the theme does not define it.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	/**
	 * Looks up the system "status_bar_height" dimension; an id of 0 means it was not found, and 0
	 * is returned.
	 */
	public int getStatusBarHeight() { 
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	}
	/**
	 * Click handler for the back button in the layout. Cancelling the timer stops the per-second
	 * saves, but the player itself keeps running. After finish, the screen named by pantalla is
	 * started with the extras it needs. An unknown value just closes this screen.
	 */
	public void atras(View view){
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
		this.finish();
		if(pantalla.equals("NUEVAS")){
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
		}
		else if(pantalla.equals("JAJAMIM")){
			Intent intent=new Intent(this,JajamimAudiosSerieActivity.class);
			intent.putExtra("orador", orador);
			intent.putExtra("usuario_id", usuario_id);
			intent.putExtra("serie", serie);
			intent.putExtra("serie_id", serie_id);
			startActivity(intent);
		}
		else if(pantalla.equals("CATEGORIAS")){
			Intent intent=new Intent(this,AudiosCategoriaActivity.class);
			intent.putExtra("categoria_id", categoria_id);
			intent.putExtra("categoria", categoria);
			startActivity(intent);
		}
		else if(pantalla.equals("MIS_CLASES")){
			Intent intent = new Intent(this, MisClasesAudiosActivity.class);
			intent.putExtra("mis_clases_id", mis_clases_id);
			startActivity(intent);
		}
		else if(pantalla.equals("BUSQUEDA")){
			Intent intent=new Intent(this,ResultadoBusquedaActivity.class);
			intent.putExtra("busqueda", busqueda);
			intent.putExtra("usuario", usuario);
			startActivity(intent);
		}
	}
	/**
	 * Does the same as atras for the back key. It still returns super's result, so the default
	 * back handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(timer != null){
				timer.cancel();
				timer.purge();
			}
			this.finish();
			if(pantalla.equals("NUEVAS")){
				Intent intent=new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			else if(pantalla.equals("JAJAMIM")){
				Intent intent=new Intent(this, JajamimAudiosSerieActivity.class);
				intent.putExtra("orador", orador);
				intent.putExtra("usuario_id", usuario_id);
				intent.putExtra("serie", serie);
				intent.putExtra("serie_id", serie_id);
				startActivity(intent);
			}
			else if(pantalla.equals("CATEGORIAS")){
				Intent intent=new Intent(this,AudiosCategoriaActivity.class);
				intent.putExtra("categoria_id", categoria_id);
				intent.putExtra("categoria", categoria);
				startActivity(intent);
			}
			else if(pantalla.equals("MIS_CLASES")){
				Intent intent = new Intent(this, MisClasesAudiosActivity.class);
				intent.putExtra("mis_clases_id", mis_clases_id);
				startActivity(intent);
			}
			else if(pantalla.equals("BUSQUEDA")){
				Intent intent=new Intent(this,ResultadoBusquedaActivity.class);
				intent.putExtra("busqueda", busqueda);
				intent.putExtra("usuario", usuario);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shared click handler for the play, rewind and forward buttons, chosen by view id.
	 */
	public void reproducir(View view){
		int id = view.getId();
		switch(id) {
		case R.id.imageButtonReproducir:{
			try{
				// A class that has reached its full length restarts at 0 before play or pause is
				// applied.
				if((int) duracion==tiempo_transcurrido){
					SBReproduccion.setProgress(0);
					tiempo_transcurrido=0;


					int hor=0,min=0,seg=0;
					String hora="",minuto="",segundo="";
					hor=tiempo_transcurrido/3600;
					min=(tiempo_transcurrido - hor*3600)/60;
					seg=tiempo_transcurrido - (hor*3600+min*60);
					if(Integer.toString(hor).equals("0"))
						hora="";
					else if(hor<10)
						hora="0"+Integer.toString(hor)+":";
					else 
						hora=Integer.toString(hor)+":";
					if(min<10)
						minuto="0"+Integer.toString(min);
					else 
						minuto=Integer.toString(min);
					if(seg<10)
						segundo="0"+Integer.toString(seg);
					else 
						segundo=Integer.toString(seg);
					String tiempo=hora+minuto+":"+segundo;	
					TVTiempoTranscurrido.setText(tiempo);
				}
				playPause();
			}catch(Exception e){}
			break;
		}
		// Within the first 5 seconds, rewind moves to the previous class if there is one; later,
		// it restarts the current class. For example, at 3 s with posicion 2 it loads position 1,
		// and at 40 s it seeks back to 0.
		case R.id.imageButtonAtrasar:{
			try{
				if(tiempo_transcurrido <= 5){
					if((posicion-1) >= 0){
						posicion-=1;
						audio_id=audios[posicion];

						ConsultasSQLite consultas= new ConsultasSQLite(this);					
						// Row layout: name, artist, duration, URL, saved time, favorite, download
						// state. A first cell of "0" means no row was found, and then no fields
						// change.
						String[][] resp=consultas.datos_clase(audio_id);
						if(!resp[0][0].equals("0")){
							nombre_audio=resp[0][0];
							nombre_artista=resp[0][1];
							// A value that is not a number makes parseInt throw; the outer catch
							// then stops the switch.
							duracion=Integer.parseInt(resp[0][2]);
							AUDIO_PATH=resp[0][3].replace(" ","%20");
							tiempo_transcurrido=Integer.parseInt(resp[0][4]);
							favorito=resp[0][5];
							descarga=resp[0][6];

							TVNombreAudio.setText(nombre_audio);
							TVNombreArtista.setText(nombre_artista);
							SBReproduccion.setMax((int) duracion);
							if(favorito.equals("1"))
								IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
							else
								IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
							if(!descarga.equals("0"))
								LLDescargar.setVisibility(View.INVISIBLE);
							else
								LLDescargar.setVisibility(View.VISIBLE);

							int hor=0,min=0,seg=0;
							String hora="",minuto="",segundo="";
							hor=(int) duracion/3600;
							min=((int)duracion - hor*3600)/60;
							seg=(int)duracion - (hor*3600+min*60);
							if(Integer.toString(hor).equals("0"))
								hora="";
							else if(hor<10)
								hora="0"+Integer.toString(hor)+":";
							else 
								hora=Integer.toString(hor)+":";
							if(min<10)
								minuto="0"+Integer.toString(min);
							else 
								minuto=Integer.toString(min);
							if(seg<10)
								segundo="0"+Integer.toString(seg);
							else 
								segundo=Integer.toString(seg);
							String tiempo=hora+minuto+":"+segundo;
							TVTiempoRestante.setText(tiempo);

							hor=tiempo_transcurrido/3600;
							min=(tiempo_transcurrido - hor*3600)/60;
							seg=tiempo_transcurrido - (hor*3600+min*60);
							if(Integer.toString(hor).equals("0"))
								hora="";
							else if(hor<10)
								hora="0"+Integer.toString(hor)+":";
							else 
								hora=Integer.toString(hor)+":";
							if(min<10)
								minuto="0"+Integer.toString(min);
							else 
								minuto=Integer.toString(min);
							if(seg<10)
								segundo="0"+Integer.toString(seg);
							else 
								segundo=Integer.toString(seg);
							tiempo=hora+minuto+":"+segundo;	
							TVTiempoTranscurrido.setText(tiempo);

							if(mediaPlayer!=null)
								mediaPlayer.seekTo(tiempo_transcurrido*1000);
							SBReproduccion.setProgress(tiempo_transcurrido);

							// Saves the new class's stored position so a restored session starts
							// there.
							global.setTiempo_transcurrido(tiempo_transcurrido);
							SharedPreferences.Editor editor=prefs.edit();
							editor.putInt("tiempo",tiempo_transcurrido);  
							editor.commit();

							// A new track needs a new data source, so the old player is released
							// and nulled. When it was playing, playAudio(false, false) then
							// prepares the new track in the background and starts it.
							if(mediaPlayer!=null && mediaPlayer.isPlaying()){
								killMediaPlayer();
								IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
								mediaPlayer=null;
								playAudio(AUDIO_PATH,false,false);
							}
							else{
								// A paused player holds the old track, so the next play builds a new one.
								dropMediaPlayer();
								IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
							}
						}
					}
				}
				else{
					// Restarts the current class at 0, saves it to the database and the
					// preferences, then updates the label.
					SBReproduccion.setProgress(0);
					tiempo_transcurrido=0;

					int hor=0,min=0,seg=0;
					String hora="",minuto="",segundo="";
					hor=tiempo_transcurrido/3600;
					min=(tiempo_transcurrido - hor*3600)/60;
					seg=tiempo_transcurrido - (hor*3600+min*60);
					if(Integer.toString(hor).equals("0"))
						hora="";
					else if(hor<10)
						hora="0"+Integer.toString(hor)+":";
					else 
						hora=Integer.toString(hor)+":";
					if(min<10)
						minuto="0"+Integer.toString(min);
					else 
						minuto=Integer.toString(min);
					if(seg<10)
						segundo="0"+Integer.toString(seg);
					else 
						segundo=Integer.toString(seg);
					String tiempo=hora+minuto+":"+segundo;

					float operacion=tiempo_transcurrido*100;
					operacion=operacion/duracion;
					db.execSQL("UPDATE CLASES SET TIEMPO = ?, "+
							"PORCENTAJE = ?, "+								
							"FECHA_ULT_REPRODUCCION = ? "+
							"WHERE CLASE_ID = ?",
							new Object[]{String.valueOf(tiempo_transcurrido),String.valueOf(operacion),formato.fecha_hora_actual(),audio_id});
					TVTiempoTranscurrido.setText(tiempo);

					global.setTiempo_transcurrido(tiempo_transcurrido);
					SharedPreferences.Editor editor=prefs.edit();
					editor.putInt("tiempo",tiempo_transcurrido);  
					editor.commit();

					// With a playing player and inicio true, playAudio seeks it to 0 and restarts
					// the tick timer.
					if(mediaPlayer.isPlaying())
						playAudio(AUDIO_PATH,true,true);	
				}
			}catch(Exception e){
				e.toString();
			}
			break;
		}
		// Only the forward button acts here. At the last position, for example posicion 2 in a
		// list of 3, the index check fails and nothing changes.
		default:{
			try{
				if(id==R.id.imageButtonAdelantar){
					if((posicion+1) < (audios.length)){
						posicion+=1;
						audio_id=audios[posicion];

						ConsultasSQLite consultas= new ConsultasSQLite(this);					
						String[][] resp=consultas.datos_clase(audio_id);
						// Same loading steps as rewind, applied to the next class's row.
						if(!resp[0][0].equals("0")){
							nombre_audio=resp[0][0];
							nombre_artista=resp[0][1];
							duracion=Integer.parseInt(resp[0][2]);
							AUDIO_PATH=resp[0][3].replace(" ","%20");
							tiempo_transcurrido=Integer.parseInt(resp[0][4]);
							favorito=resp[0][5];
							descarga=resp[0][6];

							TVNombreAudio.setText(nombre_audio);
							TVNombreArtista.setText(nombre_artista);
							SBReproduccion.setMax((int) duracion);
							if(favorito.equals("1"))
								IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
							else
								IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
							if(!descarga.equals("0"))
								LLDescargar.setVisibility(View.INVISIBLE);
							else
								LLDescargar.setVisibility(View.VISIBLE);

							int hor=0,min=0,seg=0;
							String hora="",minuto="",segundo="";
							hor=(int) duracion/3600;
							min=((int)duracion - hor*3600)/60;
							seg=(int)duracion - (hor*3600+min*60);
							if(Integer.toString(hor).equals("0"))
								hora="";
							else if(hor<10)
								hora="0"+Integer.toString(hor)+":";
							else 
								hora=Integer.toString(hor)+":";
							if(min<10)
								minuto="0"+Integer.toString(min);
							else 
								minuto=Integer.toString(min);
							if(seg<10)
								segundo="0"+Integer.toString(seg);
							else 
								segundo=Integer.toString(seg);
							String tiempo=hora+minuto+":"+segundo;
							TVTiempoRestante.setText(tiempo);

							hor=tiempo_transcurrido/3600;
							min=(tiempo_transcurrido - hor*3600)/60;
							seg=tiempo_transcurrido - (hor*3600+min*60);
							if(Integer.toString(hor).equals("0"))
								hora="";
							else if(hor<10)
								hora="0"+Integer.toString(hor)+":";
							else 
								hora=Integer.toString(hor)+":";
							if(min<10)
								minuto="0"+Integer.toString(min);
							else 
								minuto=Integer.toString(min);
							if(seg<10)
								segundo="0"+Integer.toString(seg);
							else 
								segundo=Integer.toString(seg);
							tiempo=hora+minuto+":"+segundo;	
							TVTiempoTranscurrido.setText(tiempo);

							if(mediaPlayer!=null)
								mediaPlayer.seekTo(tiempo_transcurrido*1000);
							SBReproduccion.setProgress(tiempo_transcurrido);

							global.setTiempo_transcurrido(tiempo_transcurrido);
							SharedPreferences.Editor editor=prefs.edit();
							editor.putInt("tiempo",tiempo_transcurrido);  
							editor.commit();

							// The same player-swap rule as rewind: a playing player is replaced
							// and the new class starts, while a paused one is dropped.
							if(mediaPlayer!=null && mediaPlayer.isPlaying()){
								killMediaPlayer();
								IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
								mediaPlayer=null;
								playAudio(AUDIO_PATH,false,false);
							}
							else{
								// A paused player holds the old track, so the next play builds a new one.
								dropMediaPlayer();
								IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
							}
						}
					}
				}

			}catch(Exception e){}
		}
		}
	}
	/**
	 * First saves the current track to the application object and the preferences, so another
	 * screen or a later launch can restore it. With adelantar_atrasar false, the player is
	 * prepared on a worker thread behind a progress dialog. With true, it runs on the calling
	 * thread. inicio only matters in that second path: for a player already playing, false returns
	 * right after saving and true seeks again and restarts the timer.
	 */
	private void playAudio(final String url, Boolean adelantar_atrasar, Boolean inicio) throws Exception {
		// The id list is saved as a JSON array string under "audios".
		JSONArray json = new JSONArray(audios);
		global.setAudio_path(AUDIO_PATH);
		global.setDuracion(duracion);
		global.setArtista_nom(nombre_artista);
		global.setAudio_nom(nombre_audio);
		global.setFavorito(favorito);
		global.setAudio_id(audio_id);
		global.setAudios(json.toString());
		global.setPosicion(posicion);

		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("audio",AUDIO_PATH);  
		editor.putFloat("duracion",duracion);  
		editor.putString("audio_id",audio_id);  
		editor.putString("audios", json.toString());
		editor.putInt("posicion", posicion);
		editor.commit();

		if(adelantar_atrasar==false){
			// An indeterminate dialog that blocks input while the worker prepares the player; it
			// is dismissed at the end of the worker.
			final ProgressDialog ringProgressDialog=ProgressDialog.show(ReproductorActivity.this,"Espere un momento por favor","Cargando ...",true);
			// Runs on the UI thread once the worker has started the player. It seeks to the saved
			// second and starts the one-second tick timer.
			final Handler messageHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					mediaPlayer.seekTo(tiempo_transcurrido*1000);	
					if(timer != null)
						timer.cancel();
					timer = new Timer();

					// Runs at once and then every 1000 ms. TimerTask runs on the timer thread, so
					// UI and database work go through runOnUiThread. Once the player is paused or
					// done, the next tick cancels the timer, so ticks stop by themselves.
					timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
										SBReproduccion.post(new Runnable() {

											@Override
											public void run() {
												// A track change may have released the player
												// since this was posted.
												if (mediaPlayer == null || !mediaPlayer.isPlaying())
													return;
												// Milliseconds become whole seconds, for example
												// 65432 ms gives 65, shown as "01:05".
												tiempo_transcurrido=mediaPlayer.getCurrentPosition();
												tiempo_transcurrido=tiempo_transcurrido/1000;

												int hor=0,min=0,seg=0;
												String hora="",minuto="",segundo="";
												hor=tiempo_transcurrido/3600;
												min=(tiempo_transcurrido - hor*3600)/60;
												seg=tiempo_transcurrido - (hor*3600+min*60);

												if(Integer.toString(hor).equals("0"))
													hora="";
												else if(hor<10)
													hora="0"+Integer.toString(hor)+":";
												else 
													hora=Integer.toString(hor)+":";
												if(min<10)
													minuto="0"+Integer.toString(min);
												else 
													minuto=Integer.toString(min);
												if(seg<10)
													segundo="0"+Integer.toString(seg);
												else 
													segundo=Integer.toString(seg);
												String tiempo=hora+minuto+":"+segundo;
												
												float operacion=tiempo_transcurrido*100;
												operacion=operacion/duracion;
												
												TVTiempoTranscurrido.setText(tiempo);
												SBReproduccion.setProgress(tiempo_transcurrido);

												global.setTiempo_transcurrido(tiempo_transcurrido);
												SharedPreferences.Editor editor=prefs.edit();
												editor.putInt("tiempo",tiempo_transcurrido);  
												editor.commit();
												// When the class reaches its full length, the icon
												// goes back to play so the next tap restarts it from
												// 0.
												if((int) duracion == tiempo_transcurrido){
													IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
												}		
												db.execSQL("UPDATE CLASES SET TIEMPO = ?, "+
														"PORCENTAJE = ?, "+
														"FECHA_ULT_REPRODUCCION = ? "+
														"WHERE CLASE_ID = ?",
														new Object[]{String.valueOf(tiempo_transcurrido),String.valueOf(operacion),formato.fecha_hora_actual(),audio_id});
											}
										});
									}else{
										if(timer != null){
											timer.cancel();
											timer.purge();
										}
									}
								}
							});
						}
					}, 0 ,1000);
				}
			};
			// A paused player is resumed with start and keeps its current track. A player already
			// playing is left as it is.
			Runnable background= new Runnable(){	
				@Override
				public void run(){
					try{
						if(mediaPlayer != null){
							if (!mediaPlayer.isPlaying()){}
							else{
								return;
							}
						}
						else{
							// With no player, a new one is created. prepare() blocks until the
							// stream is ready, which is why this path runs off the UI thread.
							killMediaPlayer();
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(url);
							mediaPlayer.prepare();	
						}
						mediaPlayer.start();					
						// The application object now holds the playing player, which lets playback
						// outlast this screen and keeps onDestroy from releasing it.
						global.setMediaPlayer(mediaPlayer);
						messageHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						// Nothing plays: the player is dropped and the screen shows it stopped.
						dropMediaPlayer();
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
								global.setReproduccion(false);
								prefs.edit().putBoolean("reproduccion", false).commit();
								Toast.makeText(ReproductorActivity.this,"Problema al reproducir, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
							}
						});
					}
					ringProgressDialog.dismiss();
				}
			};
			new Thread(background).start();	
		}
		else{
			// Same choice as the worker path, but prepare() runs on the calling thread. A playing
			// player with inicio false returns here, after only the state save above.
			if(mediaPlayer != null){
				if (!mediaPlayer.isPlaying()){}
				else if(mediaPlayer.isPlaying()&&inicio==false){
					return;
				}
			}
			else{
				killMediaPlayer();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();	
			}
			// Playback starts first and then jumps to the saved second.
			mediaPlayer.start();		
			mediaPlayer.seekTo(tiempo_transcurrido*1000);
			if(timer != null)
				timer.cancel();
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
								SBReproduccion.post(new Runnable() {
									@Override
									public void run() {
										if (mediaPlayer == null || !mediaPlayer.isPlaying())
											return;
										tiempo_transcurrido=mediaPlayer.getCurrentPosition();
										tiempo_transcurrido=tiempo_transcurrido/1000;

										int hor=0,min=0,seg=0;
										String hora="",minuto="",segundo="";
										hor=tiempo_transcurrido/3600;
										min=(tiempo_transcurrido - hor*3600)/60;
										seg=tiempo_transcurrido - (hor*3600+min*60);

										if(Integer.toString(hor).equals("0"))
											hora="";
										else if(hor<10)
											hora="0"+Integer.toString(hor)+":";
										else 
											hora=Integer.toString(hor)+":";
										if(min<10)
											minuto="0"+Integer.toString(min);
										else 
											minuto=Integer.toString(min);
										if(seg<10)
											segundo="0"+Integer.toString(seg);
										else 
											segundo=Integer.toString(seg);
										String tiempo=hora+minuto+":"+segundo;
										float operacion=tiempo_transcurrido*100;
										operacion=operacion/duracion;
										db.execSQL("UPDATE CLASES SET TIEMPO = ?, "+
												"PORCENTAJE = ?, "+
												"FECHA_ULT_REPRODUCCION = ? "+
												"WHERE CLASE_ID = ?",
												new Object[]{String.valueOf(tiempo_transcurrido),String.valueOf(operacion),formato.fecha_hora_actual(),audio_id});
										TVTiempoTranscurrido.setText(tiempo);
										SBReproduccion.setProgress(tiempo_transcurrido);

										global.setTiempo_transcurrido(tiempo_transcurrido);
										SharedPreferences.Editor editor=prefs.edit();
										editor.putInt("tiempo",tiempo_transcurrido);  
										editor.commit();

										if((int) duracion == tiempo_transcurrido){
											IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
										}
										// Each tick saves the player to the application object
										// again, so it still holds the player after a resume.
										global.setMediaPlayer(mediaPlayer);
									}
								});
							}
							else{
								if(timer != null){
									timer.cancel();
									timer.purge();
								}
							}
						}
					});
				}
			}, 0 ,1000);
		}
	}	
	/**
	 * No player: a new one is started. Playing a different class (by the application object's
	 * audio id): it is released and this class starts. Playing this class: it pauses. Paused:
	 * playAudio resumes it. The "reproduccion" flag and the icon are updated in every case.
	 */
	private void playPause() throws Exception {
		SharedPreferences.Editor editor=prefs.edit();
		if(mediaPlayer == null){
			IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
			global.setReproduccion(true);
			editor.putBoolean("reproduccion", true);  
			editor.commit();
			playAudio(AUDIO_PATH,false,false);
		}
		else if(mediaPlayer.isPlaying()){
			// The application object still holds the previous audio id here, because playAudio,
			// which updates it, has not run yet.
			if(!global.getAudio_id().equals(audio_id)){
				killMediaPlayer();
				mediaPlayer=null;
				IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
				global.setReproduccion(true);
				editor.putBoolean("reproduccion", true);  
				editor.commit();
				playAudio(AUDIO_PATH,false,false);
			}
			else{
				mediaPlayer.pause();
				IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
				global.setReproduccion(false);
				// Clearing the application object's reference means a paused player belongs only
				// to this screen, so onDestroy releases it.
				global.setMediaPlayer(null);
				editor.putBoolean("reproduccion", false);  
				editor.commit();
			}
		}
		else{
			IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
			global.setReproduccion(true);
			editor.putBoolean("reproduccion", true);  
			editor.commit();
			playAudio(AUDIO_PATH,false,false);
		}
	}
	/**
	 * Only calls the default handling; the activity keeps no extra state for configuration
	 * changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A paused player is held only by this screen, so it is released with it.
		if(mediaPlayer!=null && mediaPlayer!=global.getMediaPlayer())
			killMediaPlayer();
	}
	/**
	 * Releases the player but leaves the field set; callers set it to null afterward when they
	 * need to. Exceptions from release are only printed.
	 */
	private void killMediaPlayer() {
		if(mediaPlayer!=null) {
			try{
				mediaPlayer.release();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Releases the player and drops it here and in global, so the next play builds a new one.
	 */
	private void dropMediaPlayer() {
		killMediaPlayer();
		mediaPlayer=null;
		global.setMediaPlayer(null);
	}
	/**
	 * The context argument is not used. The activity's own private "preferencias" file holds every
	 * key this screen saves and restores.
	 */
	protected SharedPreferences getGCMPreferences(Context context) {
		SharedPreferences preferencias= 
				getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		return preferencias;
	}
}
