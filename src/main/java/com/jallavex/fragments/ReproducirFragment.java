/*
 * Shows a compact audio player for a list of classes and keeps playback, a seek bar and saved
 * progress in step. onCreateView loads the last state from the "preferencias" preferences into the
 * application-wide VariablesGlobales and copies it into fields. It then wires the play, back,
 * forward and seek controls; clicking the layout hands that state to ReproductorActivity.
 * playAudio prepares a MediaPlayer on a worker thread. A Handler on the calling thread then seeks
 * it and starts a shared static Timer that each second writes the position to the seek bar, the
 * globals, the preferences and the CLASES table.
 */
package com.jallavex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.DBHelper;
import com.jallavex.fecha.Formato;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;
import com.jallavex.toramexico.ReproductorActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class ReproducirFragment extends Fragment {

	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Playback position in whole seconds: seekTo is given it times 1000, and each timer tick
	 * divides getCurrentPosition by 1000.
	 */
	private int tiempo_transcurrido = 0;
	/**
	 * Local handle to the player, also stored in global so a re-created fragment can follow a
	 * player that is still playing; it is set to null after each release.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar SBReproduccion;
	private ImageButton IBReproducir, IBAtras, IBAdelante;
	private VariablesGlobales global;
	/**
	 * AUDIO_PATH is the stream URL with spaces turned into %20; audios holds the class ids of the
	 * current list in playback order.
	 */
	private String AUDIO_PATH, audio_id, audios[];
	/**
	 * Length of the current class in seconds; it is the seek bar maximum and the divisor for the
	 * stored percentage.
	 */
	private float duracion;
	private SharedPreferences prefs;
	private TextView TVNomAudio, TVNomAtista;
	/**
	 * Static, so it outlives one fragment instance; onCreateView, playAudio and the layout click
	 * each cancel whichever timer is current.
	 */
	private static Timer timer;
	private Formato formato;
	private LinearLayout LLReproductor;
	private View view;
	/**
	 * Index into audios of the class shown; back and forward keep it between 0 and audios.length -
	 * 1.
	 */
	private int posicion;
	
	/**
	 * All wiring sits in one try, so any failure shows the exception text as a toast and the
	 * inflated view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_reproducir, container, false);
		try {
			IBReproducir = (ImageButton) view.findViewById(R.id.imageButtonReporducir);
			IBAtras = (ImageButton) view.findViewById(R.id.imageButtonRegresar);
			IBAdelante = (ImageButton) view.findViewById(R.id.imageButtonAdelantar);
			SBReproduccion =  (SeekBar) view.findViewById(R.id.seekBarReproduccion);
			TVNomAudio = (TextView) view.findViewById(R.id.textViewNombreAudio);
			TVNomAtista = (TextView) view.findViewById(R.id.textViewNombreArtista);
			LLReproductor = (LinearLayout) view.findViewById(R.id.linearLayout);

			// VariablesGlobales is the Application object, so its values outlive this fragment; it
			// is refilled from the preferences first so values saved earlier take effect.
			global = (VariablesGlobales) getActivity().getApplicationContext();
			prefs = getGCMPreferences(getActivity());
			global.setTiempo_transcurrido(prefs.getInt("tiempo", 0));
			global.setAudio_path(prefs.getString("audio", ""));
			global.setDuracion(prefs.getFloat("duracion", 0));
			global.setAudio_id(prefs.getString("audio_id", ""));
			global.setReproduccion(prefs.getBoolean("reproduccion", false));
			global.setAudios(prefs.getString("audios", ""));
			global.setPosicion(prefs.getInt("posicion", 0));

			tiempo_transcurrido = global.getTiempo_transcurrido();
			AUDIO_PATH = global.getAudio_path().replace(" ", "%20");
			duracion = global.getDuracion();
			audio_id = global.getAudio_id();
			mediaPlayer = global.getMediaPlayer();
			// A null player with the play flag still set means playback was on but no player is
			// held, so a new one is built and started from the saved second.
			if (( mediaPlayer == null ) && ( global.getReproduccion() ))
				playAudio(AUDIO_PATH, true);			
			
			// The id list is saved as a JSON array string and rebuilt here as plain strings.
			JSONArray jarray = new JSONArray(global.getAudios());
			audios = new String[jarray.length()];
			for (int i=0; i<jarray.length(); i++) {
				audios[i] = jarray.get(i).toString();
			}
			posicion = global.getPosicion();
			
			TVNomAudio.setText(global.getAudio_nom());
			TVNomAtista.setText(global.getArtista_nom());

			// Cancels a timer left by an earlier instance of this fragment before replacing it.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			formato = new Formato();
			helper = new DBHelper(getActivity());
			db = helper.getWritableDatabase();

			// Both values are in seconds, so the bar moves one step per second of audio.
			SBReproduccion.setMax((int) duracion);
			SBReproduccion.setProgress(tiempo_transcurrido);						
			// Only a shared player that is playing is followed here; a paused class stays paused.
			if (( mediaPlayer != null ) && ( mediaPlayer.isPlaying() ))
				playAudio(AUDIO_PATH, true);

			SBReproduccion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only drags by the user are handled; the timer's own setProgress calls also
					// reach this listener, with fromUser false.
					if (fromUser) {
						try {
							if (mediaPlayer != null)
								mediaPlayer.seekTo(progress * 1000); // EL METODO SEEKTO RECIBE MILISEGUNDOS
							seekBar.setProgress(progress);
							tiempo_transcurrido = progress;
							// Percentage of the class heard, e.g. 30 s of a 120 s class gives 3000
							// / 120 = 25.0; the float division keeps fractions.
							float porcentaje = (tiempo_transcurrido * 100);
							porcentaje = porcentaje / duracion;					
							db.execSQL("UPDATE CLASES SET TIEMPO = ?, PORCENTAJE = ?, " +
									"FECHA_ULT_REPRODUCCION = ? WHERE CLASE_ID = ?",
									new Object[] { String.valueOf(tiempo_transcurrido),
											String.valueOf(porcentaje),
											formato.fecha_hora_actual(), audio_id });
							
							global.setTiempo_transcurrido(tiempo_transcurrido);
							SharedPreferences.Editor editor = prefs.edit();
					    	editor.putInt("tiempo", tiempo_transcurrido);
					    	editor.commit();						

							// With inicio false and the player already playing, playAudio's worker
							// thread returns at once, so the seek above is what moves playback.
							if (( mediaPlayer != null ) && mediaPlayer.isPlaying())
								playAudio(AUDIO_PATH, false);
						} catch (Exception e){}
					}
				}
			});

			IBReproducir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Three states: with no player, one is built and started. A playing player
						// is paused and removed from global, so a re-created fragment does not
						// follow it. A held but paused player is resumed by playAudio, which calls
						// start without preparing again.
						if( mediaPlayer == null ) {
							IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
							playAudio(AUDIO_PATH, false);
							global.setReproduccion(true);
							SharedPreferences.Editor editor = prefs.edit();
					    	editor.putBoolean("reproduccion", true);
					    	editor.commit();	
						} else if(mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
							global.setReproduccion(false);
							global.setMediaPlayer(null);
							SharedPreferences.Editor editor = prefs.edit();
					    	editor.putBoolean("reproduccion", false);
					    	editor.commit();
						} else {
							IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
							playAudio(AUDIO_PATH, false);
							global.setReproduccion(true);
							SharedPreferences.Editor editor = prefs.edit();
					    	editor.putBoolean("reproduccion", true);
					    	editor.commit();
						}
					} catch (Exception e){
						Toast.makeText(getActivity().getApplicationContext(),
								e.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});

			IBAtras.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Within the first five seconds, back goes to the previous class; later it
						// restarts the current class from zero.
						if( tiempo_transcurrido <= 5) {
							if( posicion - 1 >= 0 ) {
								posicion--;
								audio_id = audios[posicion];
								ConsultasSQLite consultas = new ConsultasSQLite(getActivity());
								// Each row holds name, artist, duration, path, saved second and
								// the favourite value at indexes 0 to 5; a first cell equal to "0"
								// skips the switch.
								String[][] resp = consultas.datos_clase(audio_id);
								if(!resp[0][0].equals("0")) {
									TVNomAudio.setText(resp[0][0]);
									TVNomAtista.setText(resp[0][1]);
									duracion = Integer.parseInt(resp[0][2]);
									AUDIO_PATH = resp[0][3].replace(" ", "%20");
									tiempo_transcurrido = Integer.parseInt(resp[0][4]);
									if (mediaPlayer != null)
										mediaPlayer.seekTo(tiempo_transcurrido * 1000);
									SBReproduccion.setProgress(tiempo_transcurrido);
									// The whole list and the new index are saved with the class,
									// so the next onCreateView restores the same place in the
									// list.
									JSONArray json = new JSONArray(audios);
									global.setTiempo_transcurrido(tiempo_transcurrido);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("tiempo", tiempo_transcurrido);
									editor.putString("audio", AUDIO_PATH);
									editor.putFloat("duracion", duracion);
									editor.putString("audio_id", audio_id);
									editor.putString("audios", json.toString());
									editor.putInt("posicion", posicion);
									editor.commit();

									global.setAudio_id(audio_id);
									global.setAudio_nom(resp[0][0]);
									global.setArtista_nom(resp[0][1]);
									global.setDuracion(duracion);
									global.setAudio_path(AUDIO_PATH);
									global.setTiempo_transcurrido(tiempo_transcurrido);
									global.setFavorito(resp[0][5]);

									// Back and forward stay disabled until playAudio's handler has
									// started the new timer or the worker's error path runs;
									// either one enables them again.
									if(( mediaPlayer != null ) && mediaPlayer.isPlaying()) {   
										killMediaPlayer();
										IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
										mediaPlayer = null;
										IBAtras.setEnabled(false);
										IBAdelante.setEnabled(false);
										playAudio(AUDIO_PATH, true);
									} else {
										// A paused player holds the old class, so play builds a new one.
										dropMediaPlayer();
										IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
									}
								}   
							}   
						} else {
							SBReproduccion.setProgress(0);
							tiempo_transcurrido = 0;
							// At position zero the stored percentage is 0 / duracion, which is 0.0
							// for any nonzero duration.
							float porcentaje = (tiempo_transcurrido * 100);
							porcentaje = porcentaje / duracion;					
							db.execSQL("UPDATE CLASES SET TIEMPO = ?, PORCENTAJE = ?, " +
									"FECHA_ULT_REPRODUCCION = ? WHERE CLASE_ID = ?",
									new Object[] { String.valueOf(tiempo_transcurrido),
											String.valueOf(porcentaje),
											formato.fecha_hora_actual(), audio_id });
							global.setTiempo_transcurrido(tiempo_transcurrido);
							SharedPreferences.Editor editor = prefs.edit();
					    	editor.putInt("tiempo", tiempo_transcurrido);
					    	editor.commit();

							// A playing class is restarted by a fresh player; playAudio then seeks
							// to tiempo_transcurrido, which is now 0.
							if(( mediaPlayer != null ) && mediaPlayer.isPlaying()) {   
								killMediaPlayer();
								mediaPlayer = null;
								playAudio(AUDIO_PATH, true);
							}
						}
					} catch(Exception e) {
						e.toString();
					}
				}
			});

			IBAdelante.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// At the last index nothing happens, so forward never wraps around.
						if( posicion + 1 < audios.length ) {
							posicion++;
							audio_id = audios[posicion];
							ConsultasSQLite consultas = new ConsultasSQLite(getActivity());
							String[][] resp = consultas.datos_clase(audio_id);

							if(!resp[0][0].equals("0")) {
								TVNomAudio.setText(resp[0][0]);
								TVNomAtista.setText(resp[0][1]);
								duracion = Integer.parseInt(resp[0][2]);
								AUDIO_PATH = resp[0][3].replace(" ", "%20");
								tiempo_transcurrido = Integer.parseInt(resp[0][4]);
								if (mediaPlayer != null)
									mediaPlayer.seekTo(tiempo_transcurrido * 1000);
								SBReproduccion.setProgress(tiempo_transcurrido);
								JSONArray json = new JSONArray(audios);
								global.setTiempo_transcurrido(tiempo_transcurrido);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("tiempo", tiempo_transcurrido);
								editor.putString("audio", AUDIO_PATH);
								editor.putFloat("duracion", duracion);
								editor.putString("audio_id", audio_id);
								editor.putString("audios", json.toString());
								editor.putInt("posicion", posicion);
								editor.commit();
								global.setAudio_id(audio_id);
								global.setAudio_nom(resp[0][0]);
								global.setArtista_nom(resp[0][1]);
								global.setDuracion(duracion);
								global.setAudio_path(AUDIO_PATH);
								global.setTiempo_transcurrido(tiempo_transcurrido);
								global.setFavorito(resp[0][5]);

								// Same switch rules as the back button: only a class that was
								// playing starts the new one; otherwise the old player is dropped
								// and the play icon is shown.
								if(( mediaPlayer != null ) && mediaPlayer.isPlaying()) {   
									killMediaPlayer();
									IBReproducir.setBackgroundResource(R.drawable.ic_pausar_audio);
									mediaPlayer = null;
									IBAtras.setEnabled(false);
									IBAdelante.setEnabled(false);
									playAudio(AUDIO_PATH, true);
								} else {
									dropMediaPlayer();
									IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
								}
							} 
						}
					} catch(Exception e) {}
				}
			});

			LLReproductor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(global.getReproduccion()) {
						// Stops the per-second updates here, since this view closes with its
						// activity.
						Timer timer = getTimerValue();
							if (timer != null) { 
								timer.cancel();
								timer.purge();
							}
						}
						((Activity) view.getContext()).finish();
						Intent intent = new Intent(view.getContext(), ReproductorActivity.class);
						intent.putExtra("audio_id", global.getAudio_id());
						intent.putExtra("nombre_audio", global.getAudio_nom());		
						intent.putExtra("nombre_artista", global.getArtista_nom());
						intent.putExtra("duracion", global.getDuracion());
						intent.putExtra("url", global.getAudio_path());
						intent.putExtra("tiempo", global.getTiempo_transcurrido());
						intent.putExtra("pantalla", "NUEVAS");
						intent.putExtra("favorito", global.getFavorito());
						intent.putExtra("descarga", global.getAudio_path());
						intent.putExtra("audios", audios);
						intent.putExtra("posicion", posicion);
						view.getContext().startActivity(intent);
					} catch (Exception e) {}
				}
			});
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(),
					e.toString(), Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	private void playAudio(final String url, final Boolean inicio) throws Exception {
		// Created on the calling thread, which is the UI thread for every call here, so
		// handleMessage and posted runnables can touch views.
		final Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Seeking after start moves playback to the saved second, so a class resumes
					// where it was left.
					mediaPlayer.seekTo(tiempo_transcurrido * 1000); // EL METODO SEEKTO RECIBE MILISEGUNDOS
					if (timer != null)
						timer.cancel();
					timer = new Timer();
					// First tick at once, then every 1000 ms; ticks run on the timer thread and
					// hand their work to the UI thread.
					timer.scheduleAtFixedRate(new TimerTask() {         
						public void run() {
							// Once the fragment is detached there is no activity to post to, so
							// the task cancels itself.
							if(getActivity() == null) {
								cancel();
								return;
							}
		                     
							getActivity().runOnUiThread(new Runnable() {               
								public void run() {
									if (( mediaPlayer != null )  && ( mediaPlayer.isPlaying() )) {
										SBReproduccion.post(new Runnable(){				                                
					                        public void run() {
												// A class change may have released the player since
												// this was posted.
												if (( mediaPlayer == null ) || !mediaPlayer.isPlaying())
													return;
												// Milliseconds to whole seconds, e.g. 83500 ms
												// becomes 83 by integer division.
												tiempo_transcurrido = mediaPlayer.getCurrentPosition();
												tiempo_transcurrido = tiempo_transcurrido / 1000;
												
												float porcentaje = (tiempo_transcurrido * 100);
												porcentaje = porcentaje / duracion;
												
												SBReproduccion.setProgress(tiempo_transcurrido);
												global.setTiempo_transcurrido(tiempo_transcurrido);
												SharedPreferences.Editor editor = prefs.edit();
										    	editor.putInt("tiempo", tiempo_transcurrido);
										    	editor.commit();						
												

												// At the last whole second the icon goes back to
												// play; the timer keeps ticking until the player
												// stops.
												if( (int) duracion == tiempo_transcurrido) {
													IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
												}

												// Keeps global pointing at the playing player, which
												// onCreateView reads to follow playback.
												global.setMediaPlayer(mediaPlayer);
												db.execSQL("UPDATE CLASES SET TIEMPO = ?, PORCENTAJE = ?, " +
														"FECHA_ULT_REPRODUCCION = ? WHERE CLASE_ID = ?",
														new Object[] { String.valueOf(tiempo_transcurrido),
																String.valueOf(porcentaje),
																formato.fecha_hora_actual(), audio_id });
					                        }
					                    });
									} else {
										// A paused, finished or dropped player ends the per-second
										// updates until the next playAudio.
										if (timer != null) { 
											timer.cancel();
											timer.purge();
										}
									}
								}
							});
						}
					}, 0, 1000); 
					IBAtras.setEnabled(true);
					IBAdelante.setEnabled(true);
				} catch (Exception e){}
			}
		};

		// prepare blocks until the stream is ready, so it runs off the UI thread, and the handler
		// is told once start has been called.
		new Thread(new Runnable(){
			public void run(){
				try {
					if ( mediaPlayer != null ) {
						// A player already playing is only restarted by a call with inicio true,
						// which seeks it again and restarts the timer.
						if (mediaPlayer.isPlaying() && ! inicio)
							return;
					} else {
						killMediaPlayer();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepare();
					}
					mediaPlayer.start();
					global.setMediaPlayer(mediaPlayer);
					messageHandler.sendEmptyMessage(0);
				} catch (Exception e){
					// Nothing plays: the player is dropped and the controls work again.
					dropMediaPlayer();
					// Posting through the handler runs this on the UI thread, since views can't be
					// changed from this worker.
					messageHandler.post(new Runnable() {
						public void run() {
							IBReproducir.setBackgroundResource(R.drawable.ic_play_audio);
							IBAtras.setEnabled(true);
							IBAdelante.setEnabled(true);
							global.setReproduccion(false);
							prefs.edit().putBoolean("reproduccion", false).commit();
							Toast.makeText(view.getContext(), "Problema al reproducir, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}


	/**
	 * The context argument is not used; the preferences come from the attached activity.
	 */
	protected SharedPreferences getGCMPreferences(Context context) {
        return getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }


	/**
	 * Releases without clearing the field, so callers set mediaPlayer to null themselves or use
	 * dropMediaPlayer.
	 */
	public void killMediaPlayer() {
		if(mediaPlayer!=null) {
			try {
				mediaPlayer.release();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the player and drops it here and in global, so the next play builds a new one.
	 */
	private void dropMediaPlayer() {
		killMediaPlayer();
		mediaPlayer = null;
		global.setMediaPlayer(null);
	}


	/**
	 * Exposes the shared static timer; the layout click uses it to cancel updates before leaving.
	 */
	public static Timer getTimerValue() {
	    return timer;
	}
}
