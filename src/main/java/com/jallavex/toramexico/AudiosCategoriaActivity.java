/*
 * Shows the classes of one category in a list, grouped under speaker headings. onCreate reads the
 * category name and id from the Intent, shrinks the list to make room for the player fragment if
 * audio is playing, then starts a worker thread. That thread fetches JSON from the web service,
 * stores each group's classes through InsertSQLite, reads them back through ConsultasSQLite, and
 * builds arrayListAudios plus the parallel audiosList of ids. It reports one of three outcomes to
 * the UI through its own Handler: list ready, no content, or no connection. Both back paths cancel
 * the player's timer and return to MainActivity.
 */
package com.jallavex.toramexico;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.SQLite.InsertSQLite;
import com.jallavex.adapter.AdapterListViewAudiosCategorias;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListAudiosCategorias;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AudiosCategoriaActivity extends FragmentActivity{

	/**
	 * Both come from the Intent extras; categoria is shown as the title, and both go to the
	 * adapter, with categoria_id also sent with the web request.
	 */
	private String categoria, categoria_id;
	/**
	 * Filled by the worker thread and read by messageHandlerAdapter on the UI thread, which only
	 * gets its message once filling is finished.
	 */
	private ArrayList<ListAudiosCategorias> arrayListAudios;
	private AdapterListViewAudiosCategorias adapter;
	private ListView listview;
	private LinearLayout LLAudios;
	private VariablesGlobales global;
	InsertSQLite insert;
	private ValidaConexion conexion;
	private ConsultasSQLite consultas;
	/**
	 * Parallel to arrayListAudios: entry i holds item i's clase_id, including the literal TITULO
	 * for header rows.
	 */
	private String[] audiosList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audios_categoria);
		try {
			// Must run after setContentView, since it looks up the status bar view inside the
			// layout.
			setStatusBarColor(findViewById(R.id.statusBarBackground), this.getResources().getColor(android.R.color.white));

			// If the Intent carried no extras, datos is null and the getString calls throw, which
			// the outer catch turns into a toast.
			Bundle datos = this.getIntent().getExtras();
			categoria =  datos.getString("categoria");
			categoria_id =  datos.getString("categoria_id");

			// The application object is the VariablesGlobales instance, so this cast gives access
			// to the shared player state.
			global = ((VariablesGlobales)getApplicationContext());

			TextView TVCategoria = (TextView) findViewById(R.id.textViewCategoria);
			TVCategoria.setText(categoria);
			final ImageView IVContenido = (ImageView) findViewById(R.id.imageViewContenido);
			LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutSerie);
			LLAudios = (LinearLayout)findViewById(R.id.linearLayout);
			listview = (ListView) findViewById(R.id.listView);
			conexion = new ValidaConexion();
			consultas = new ConsultasSQLite(this);
			listview.setVisibility(View.VISIBLE);
			IVContenido.setVisibility(View.GONE);
			SharedPreferences prefs = getGCMPreferences(this);
			// Loaded here, before the check below, so getReproduccion is not null there; it is
			// false when the preference is absent.
			global.setReproduccion(prefs.getBoolean("reproduccion", false));

			insert = new InsertSQLite(this);

			// The list is shrunk and the player shown only when playback is flagged, a player
			// exists and it is playing right now.
			if(global.getReproduccion()){
				if(global.getMediaPlayer()!=null){
					if(global.getMediaPlayer().isPlaying()){
						// Shrink the list according to screen height to leave room for the player
						Display display = getWindowManager().getDefaultDisplay();
						// Raw pixel height of the default display; for example, a 1280 px screen
						// falls in the 1000–1500 band and gets a 690 px list.
						double heigth_total = display.getHeight();
						int width = LinearLayout.LayoutParams.MATCH_PARENT;
						int heigth = LinearLayout.LayoutParams.WRAP_CONTENT;

						// Each band excludes both ends, so a height of exactly 500, 1000, 1500 or
						// 1800, or any height of 2100 or more, keeps WRAP_CONTENT.
						if(heigth_total > 0 && heigth_total < 500){
							heigth = 220;
						}else if(heigth_total > 500 && heigth_total < 1000){
							heigth = 520;
						}else if(heigth_total > 1000 && heigth_total < 1500){
							heigth = 690;
						}else if(heigth_total > 1500 && heigth_total < 1800){
							heigth = 1035;
						}else if(heigth_total > 1800 && heigth_total < 2100){
							heigth = 1215;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heigth);
						LLAudios.setLayoutParams(params);

						changeFragment(new ReproducirFragment());
					}
				}	
			}

			// Shown before the work starts and dismissed at the end of the worker thread; the
			// final true makes it indeterminate.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(AudiosCategoriaActivity.this,"Espere un momento por favor", "Cargando ...", true);
			// These Handlers are created on the main thread and bind to its looper, so
			// handleMessage can touch views even though the worker sends the messages.
			Handler messageHandlerSinContenido = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					listview.setVisibility(View.GONE);
					IVContenido.setBackgroundResource(R.drawable.ic_sin_contenido);
					IVContenido.setVisibility(View.VISIBLE);
				}
			};
			Handler messageHandlerSinConexion = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					listview.setVisibility(View.GONE);
					IVContenido.setBackgroundResource(R.drawable.ic_sin_conexion);
					IVContenido.setVisibility(View.VISIBLE);
				}
			};
			Handler messageHandlerAdapter = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// The adapter is built here so the ListView is only changed on the UI thread.
					adapter = new AdapterListViewAudiosCategorias(AudiosCategoriaActivity.this, arrayListAudios, categoria, categoria_id, audiosList);

					listview.setAdapter(adapter);
				}
			};
			new Thread(new Runnable() {
				public void run() {	
					// When offline, nothing is fetched and the no-connection image replaces the
					// list.
					if(conexion.verificaConexion(AudiosCategoriaActivity.this)){
						try {
							arrayListAudios = new ArrayList<ListAudiosCategorias>();				
							// get() blocks this worker until the request ends, which is why it
							// runs off the UI thread; [0][0] holds the JSON text, and a "0" there
							// is treated as no content.
							String[][] respuesta_clases = new AsyncTaskActivity("CLASES_CATEGORIAS", AudiosCategoriaActivity.this, "").execute(categoria_id).get();
							if(!respuesta_clases[0][0].equals("0")){
								try {
									JSONObject obj = new JSONObject(respuesta_clases[0][0]);
									JSONArray jarray = obj.getJSONArray("datos");
									if(jarray.length()>0){
										for (int i = 0; i < jarray.length(); i++) {

											JSONObject jsonObject = jarray.getJSONObject(i);

											// Each element of datos is one speaker group: a header
											// row with its jajam name goes in first, followed by
											// its classes.
											String ORADOR = jsonObject.getString("jajam");

											ListAudiosCategorias audios = new ListAudiosCategorias();
											// The literal TITULO id marks a header row; its other
											// fields are blanks and zeros.
											audios.setClase_id("TITULO");
											audios.setPorcentaje(0);
											audios.setNom_audio(ORADOR);
											audios.setNom_artista("");
											audios.setFavorito("");
											audios.setDescarga("");
											audios.setDuracion(0);
											audios.setUrl("");
											audios.setTiempo(0);
											arrayListAudios.add(audios);

											JSONArray jarray_clases = jsonObject.getJSONArray("clases");

											// Starts empty, so if building the array fails before
											// sizing, the insert below gets a zero-length array.
											String[][] listado = new String[0][];
											try{
												// Eleven columns, filled in the fixed order below
												// from id_clase at 0 to usuario at 10; USUARIO_ID is
												// always "0".
												listado = new String[jarray_clases.length()][11];
												for(int z=0; z<jarray_clases.length();z++){
													JSONObject jsonObjectz = jarray_clases.getJSONObject(z);

													String CLASE_ID = jsonObjectz.getString("id_clase");
													String SERIE_ID = jsonObjectz.getString("id_serie");
													String CATEGORIA_ID = jsonObjectz.getString("id_categoria");
													String CATEGORIA = jsonObjectz.getString("categoria");
													String CLASE = jsonObjectz.getString("clase");
													String DURACION= jsonObjectz.getString("duracion");
													String FECHA = jsonObjectz.getString("fecha");
													String DESCARGAS= jsonObjectz.getString("descargas");
													String URL = jsonObjectz.getString("url");
													String USUARIO_ID = "0";
													String USUARIO= jsonObjectz.getString("usuario");

													listado[z][0] = CLASE_ID;
													listado[z][1] = SERIE_ID;
													listado[z][2] = CATEGORIA_ID;
													listado[z][3] = CATEGORIA;
													listado[z][4] = CLASE;
													listado[z][5] = DURACION;
													listado[z][6] = FECHA;
													listado[z][7] = DESCARGAS;
													listado[z][8] = URL ;
													listado[z][9] = USUARIO_ID ;
													listado[z][10] = USUARIO;
												}
											}catch(Exception e){
												Log.d("error", e.getLocalizedMessage());
											}
											// Saves the group locally first, so the rows added to
											// the list come from the stored data rather than
											// straight from the JSON.
											insert.clases(listado);
											for(int j=0; j<jarray_clases.length();j++){
												JSONObject jsonObjectClases = jarray_clases.getJSONObject(j);

												String CLASE_ID = jsonObjectClases.getString("id_clase");

												// Reads the stored rows for this class id; a first
												// cell of "0" means none were found and nothing is
												// added.
												String[][] consulta = consultas.clases_tema(CLASE_ID);
												if(!consulta[0][0].equals("0")){
													for(int  k=0; k<consulta.length; k++){
														// Column 11 holds a float string rounded to the
														// nearest int; for example, "42.6" gives 43.
														int porcentaje = Math.round(Float.parseFloat(consulta[k][11]));
														ListAudiosCategorias audios1 = new ListAudiosCategorias();
														audios1.setClase_id(consulta[k][0]);
														audios1.setPorcentaje(porcentaje);
														audios1.setCategoria(consulta[k][3]);
														audios1.setNom_audio(consulta[k][4]);
														audios1.setNom_artista(consulta[k][10]);
														audios1.setFavorito(consulta[k][12]);
														audios1.setDescarga(consulta[k][7]);
														audios1.setFecha(consulta[k][6]);
														// Column 5 is parsed as a float and column 13 as an
														// int; a non-numeric value throws, and the catch
														// below shows the no-content image.
														audios1.setDuracion(Float.parseFloat(consulta[k][5]));
														audios1.setUrl(consulta[k][8]);
														audios1.setTiempo(Integer.parseInt(consulta[k][13]));
														arrayListAudios.add(audios1);
													}
												}
											}
										}
										// Built after all groups, so its length matches the full
										// list, headers included; 2 headers with 3 classes each
										// give 8 entries.
										audiosList = new String[arrayListAudios.size()];
										if(arrayListAudios.size()>0){
											for(int  i=0; i<arrayListAudios.size(); i++){
												audiosList[i] = arrayListAudios.get(i).getClase_id();
											}
										}
										// Sent whenever datos had at least one element, even if no
										// group produced any classes.
										messageHandlerAdapter.sendEmptyMessage(0);
									}else{
										messageHandlerSinContenido.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									// Any JSON or parse failure after the reply arrives is shown
									// as no content, not as an error.
									messageHandlerSinContenido.sendEmptyMessage(0);
								}
							}else{
								messageHandlerSinContenido.sendEmptyMessage(0);			
							}							
						} catch (final Exception e) {
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						messageHandlerSinConexion.sendEmptyMessage(0);	
					}
					// Reached on every path through run, since every exception inside is caught
					// above.
					ringProgressDialog.dismiss();
				}
			}).start(); 
		} catch (Exception ex) {
			// Covers only failures in onCreate itself; errors on the worker thread are handled
			// there.
			Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Only on KitKat and later: the status bar is made translucent and statusBar is stretched to
	 * cover both the status and action bars, then painted so the colour shows behind them; older
	 * versions are left as they are.
	 */
	public void setStatusBarColor(View statusBar,int color){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int actionBarHeight = getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
			statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
			statusBar.setBackgroundColor(color);
		}

	}

	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			// Converts the theme's actionBarSize into pixels for this screen; stays 0 if the theme
			// does not resolve it.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
		// found, and 0 is returned.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * replace removes whatever fragment is in the container first, so a new player takes its place
	 * instead of stacking on top.
	 */
	private void changeFragment(Fragment targetFragment){
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.reproductor_fragment, targetFragment, "fragment")
		.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		.commit();
	}

	/**
	 * Called by the on-screen back control; it does the same as the hardware back key below.
	 */
	public void onClickAtras(View view){
		if(global.getReproduccion()){
			// Cancels the player fragment's static timer and purges its cancelled tasks, so its
			// scheduled work stops once this screen closes.
			Timer timer_value = ReproducirFragment.getTimerValue();
			if(timer_value!=null){
				timer_value.cancel();
				timer_value.purge();
			}
		}
		// Starts MainActivity anew and finishes this screen instead of relying on the back stack.
		Intent atras = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(atras);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//OBTIENE ACCIÓN DEL BOTÓN ATRAS DEL CELULAR
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(global.getReproduccion()){
				Timer timer_value = ReproducirFragment.getTimerValue();
				if(timer_value!=null){
					timer_value.cancel();
					timer_value.purge();
				}
			}
			Intent atras = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(atras);
			finish();
		}
		// Passed on to the default key handling even when back was handled above.
		return super.onKeyDown(keyCode, event);
	}
	protected SharedPreferences getGCMPreferences(Context context) {
		// The context argument is unused; this returns the activity's own "preferencias" file in
		// private mode.
		return getSharedPreferences("preferencias", Context.MODE_PRIVATE);
	}
}
