/*
 * Loads and shows the audio classes of one speaker's series, or of all the user's classes grouped
 * by category when serie_id is "-1". onCreate reads the intent extras, shows a progress dialog and
 * starts a worker thread. The thread makes a blocking AsyncTaskActivity request, stores the reply
 * through InsertSQLite and reads rows back through ConsultasSQLite into ListAudiosSeries items. It
 * then posts to one of two main-thread Handlers, which either attach the list adapter or show an
 * empty-content image. If the global playback flag is set and the player is running, that handler
 * also shrinks the list area and loads ReproducirFragment. Back navigation cancels the fragment's
 * timer and reopens JajamimSeriesActivity with the same speaker extras.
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
import com.jallavex.adapter.AdapterListViewAudiosSerieJajamim;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListAudiosSeries;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JajamimAudiosSerieActivity extends FragmentActivity {

	private ValidaConexion conexion;

	/**
	 * Filled on the worker thread and read by messageHandlerAdapter on the main thread when it
	 * builds the adapter.
	 */
	private ArrayList<ListAudiosSeries> arrayListAudios;

	private String orador;
	private String usuario_id;
	private String serie;
	private String serie_id;
	/**
	 * Only carried through, from the incoming extras back into the intent that reopens
	 * JajamimSeriesActivity.
	 */
	String auto;

	private ListView listview;
	private LinearLayout LLAudios;

	private ConsultasSQLite consultas;
	private VariablesGlobales global;

	private AdapterListViewAudiosSerieJajamim adapter;

	private SharedPreferences prefs;

	InsertSQLite insert;

	/**
	 * Holds the clase_id of each row of arrayListAudios in the same order, so the adapter can map
	 * a list position to a class id; category header rows add "TITULO" entries.
	 */
	private String[] audiosList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jajamim_audios_serie);

		try {
			
			// Paints the statusBarBackground view white and sizes it to cover the translucent
			// status bar plus the action bar height.
			setStatusBarColor(findViewById(R.id.statusBarBackground),getResources().getColor(android.R.color.white));

			// If the activity was started without extras, datos is null and the
			// NullPointerException is caught at the end of onCreate, which only shows a toast.
			Bundle datos = this.getIntent().getExtras();
			orador = datos.getString("orador");
			usuario_id = datos.getString("usuario_id");
			serie = datos.getString("serie");
			serie_id = datos.getString("serie_id");
			auto = datos.getString("auto");

			global = ((VariablesGlobales) getApplicationContext());

			prefs = getGCMPreferences(this);
			// The playback flag is read from the "preferencias" file into the application object,
			// and both handlers and the back handlers check it later.
			global.setReproduccion(prefs.getBoolean("reproduccion", false));

			TextView TVOrador = (TextView) findViewById(R.id.textViewOrador);
			TVOrador.setText(orador);

			TextView TVSerie = (TextView) findViewById(R.id.textViewSerie);
			TVSerie.setText(serie);

			final ImageView IVContenido = (ImageView) findViewById(R.id.imageViewContenido);

			LLAudios = (LinearLayout) findViewById(R.id.linearLayout);
			LinearLayout LLSerie = (LinearLayout) findViewById(R.id.linearLayoutSerie);

			listview = (ListView) findViewById(R.id.listView);

			conexion = new ValidaConexion();
			consultas = new ConsultasSQLite(this);

			listview.setVisibility(android.view.View.VISIBLE);
			IVContenido.setVisibility(android.view.View.GONE);
			
			insert = new InsertSQLite(getApplicationContext());

			if (serie_id.equals("-1")) {
				LLSerie.setVisibility(android.view.View.GONE);
			} else {
				LLSerie.setVisibility(android.view.View.GONE);
			}

			// Indeterminate dialog that stays up until the worker thread dismisses it, whatever
			// the outcome.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					JajamimAudiosSerieActivity.this,
					"Espere un momento por favor", "Cargando ...", true);

			// Created on the main thread, so handleMessage runs there and can change views that
			// the worker thread must not touch.
			final android.os.Handler messageHandlerSinContenido = new android.os.Handler() {

				public void handleMessage(Message msg) {

					listview.setVisibility(android.view.View.GONE);

					IVContenido
							.setBackgroundResource(R.drawable.ic_sin_contenido);
					IVContenido.setVisibility(android.view.View.VISIBLE);

					// The player area is shown only when the preference flag is on and the shared
					// MediaPlayer exists and is playing.
					if (global.getReproduccion()
							&& global.getMediaPlayer() != null
							&& global.getMediaPlayer().isPlaying()) {

						int widthDisplay, heigth_total;
						int heigth = LinearLayout.LayoutParams.WRAP_CONTENT;

						Display display = getWindowManager().getDefaultDisplay();
						widthDisplay = LinearLayout.LayoutParams.FILL_PARENT;
						heigth_total = display.getHeight();

						// Picks a fixed pixel height for the list container from the display
						// height. For example, a 1280 px tall display falls in the 1000–1500 band
						// and gets 690. Heights of exactly 500, 1000, 1500 or 1800, and heights of
						// 2100 or more, match no band and keep WRAP_CONTENT.
						if (heigth_total > 0 && heigth_total < 500) {
							heigth = 220;
						} else if (heigth_total > 500 && heigth_total < 1000) {
							heigth = 520;
						} else if (heigth_total > 1000	&& heigth_total < 1500) {
							heigth = 690;
						} else if (heigth_total > 1500	&& heigth_total < 1800) {
							heigth = 1035;
						} else if (heigth_total > 1800	&& heigth_total < 2100) {
							heigth = 1215;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	widthDisplay, heigth);
						LLAudios.setLayoutParams(params);
						// Fills the reproductor_fragment container below the shortened list with
						// the player controls.
						changeFragment(new ReproducirFragment());
					}
				}
			};

			// Builds the adapter from arrayListAudios and audiosList as they stand when the
			// message arrives, then applies the same player layout as the empty-content handler.
			final android.os.Handler messageHandlerAdapter = new android.os.Handler() {

				public void handleMessage(Message msg) {

					adapter = new AdapterListViewAudiosSerieJajamim(JajamimAudiosSerieActivity.this, arrayListAudios, orador, usuario_id, serie, serie_id, audiosList);
					listview.setAdapter(adapter);

					if (global.getReproduccion()
							&& global.getMediaPlayer() != null
							&& global.getMediaPlayer().isPlaying()) {

						int widthDisplay, heigth_total;
						int heigth = LinearLayout.LayoutParams.WRAP_CONTENT;

						Display display = getWindowManager().getDefaultDisplay();
						widthDisplay = LinearLayout.LayoutParams.FILL_PARENT;
						heigth_total = display.getHeight();

						if (heigth_total > 0 && heigth_total < 500) {
							heigth = 220;
						} else if (heigth_total > 500 && heigth_total < 1000) {
							heigth = 520;
						} else if (heigth_total > 1000 && heigth_total < 1500) {
							heigth = 690;
						} else if (heigth_total > 1500 && heigth_total < 1800) {
							heigth = 1035;
						} else if (heigth_total > 1800	&& heigth_total < 2100) {
							heigth = 1215;
						}
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthDisplay,	heigth);
						LLAudios.setLayoutParams(params);
						changeFragment(new ReproducirFragment());
					}
				}
			};

			new Thread(new Runnable() {

				public void run() {

					try {

						// A fresh list is made on each load. If there is no connection, nothing is
						// added, no message is posted, and only the dialog is dismissed.
						arrayListAudios = new ArrayList<ListAudiosSeries>();

						if (ValidaConexion.verificaConexion(JajamimAudiosSerieActivity.this)) {

							try {

								if (serie_id.equals("-1")) {
									
									// execute(...).get() blocks this worker thread until the web
									// task returns its String[][] reply; a "0" in resp[0][0] is
									// treated as no data.
									String[][] resp = new AsyncTaskActivity("CLASESXUSER", JajamimAudiosSerieActivity.this,"").execute(usuario_id,serie_id).get();

									if (!resp[0][0].equals("0")) {

										insert.clases(resp);
										
										// In this branch resp[0][0] holds a JSON text whose
										// "datos" array lists categories, and each category
										// carries its own "clases" array.
										JSONObject obj = new JSONObject(resp[0][0]);
										JSONArray jarray = obj.getJSONArray("datos");

										if (jarray.length() > 0) {
											
											for (int i = 0; i < jarray.length(); i++) {

												JSONObject jsonObject = jarray.getJSONObject(i);
												
												String CATEGORIA = jsonObject.getString("categoria");

												ListAudiosSeries audios = new ListAudiosSeries();

												// Each category first adds a header row, marked by
												// the clase_id "TITULO", with empty or zero values
												// in its other fields.
												audios.setClase_id("TITULO");
												audios.setPorcentaje(0);
												audios.setNom_audio(CATEGORIA);
												audios.setNom_artista("");
												audios.setFavorito("");
												audios.setDescarga("");
												audios.setDuracion(0f);
												audios.setUrl("");
												audios.setTiempo(0);

												arrayListAudios.add(audios);

												try {

													JSONArray jarray_clases = jsonObject.getJSONArray("clases");
				
													String[][] listado = new String[0][0];
													try {

														// Eleven columns per class, in the order the insert
														// expects, with column 9 fixed to "0". If one class
														// fails to parse, the error is logged and later rows
														// stay null, but the insert still runs.
														listado = new String[jarray_clases.length()][11];

														for (int z = 0; z < jarray_clases.length(); z++) {

															JSONObject jsonObjectz = jarray_clases.getJSONObject(z);

															String CLASE_ID = jsonObjectz.getString("id_clase");
															String SERIE_ID = jsonObjectz.getString("id_serie");
															String CATEGORIA_ID = jsonObjectz.getString("id_categoria");
															String CATEGORIAZ = jsonObjectz.getString("categoria");
															String CLASE = jsonObjectz.getString("clase");
															String DURACION = jsonObjectz.getString("duracion");
															String FECHA = jsonObjectz.getString("fecha");
															String DESCARGAS = jsonObjectz.getString("descargas");
															String URL = jsonObjectz.getString("url");
															String USUARIO_ID = "0";
															String USUARIO = jsonObjectz.getString("usuario");

															listado[z][0] = CLASE_ID;
															listado[z][1] = SERIE_ID;
															listado[z][2] = CATEGORIA_ID;
															listado[z][3] = CATEGORIAZ;
															listado[z][4] = CLASE;
															listado[z][5] = DURACION;
															listado[z][6] = FECHA;
															listado[z][7] = DESCARGAS;
															listado[z][8] = URL;
															listado[z][9] = USUARIO_ID;
															listado[z][10] = USUARIO;
														}
													} catch (Exception e) {
														Log.d("error",e.getLocalizedMessage());
													}

													insert.clases(listado);

													for (int j = 0; j < jarray_clases.length(); j++) {
														
														JSONObject jsonObjectClases = jarray_clases.getJSONObject(j);
														
														String CLASE_ID = jsonObjectClases.getString("id_clase");
														
														// Reads the stored class back so that the list gets
														// local columns such as progress, favourite flag and
														// elapsed time. Columns used: 0 id, 3 category, 4
														// name, 5 duration, 6 date, 7 downloads, 8 url, 10
														// artist, 11 percentage, 12 favourite, 13 time.
														String[][] consulta = consultas.clases_tema(CLASE_ID);
														
														if (!consulta[0][0].equals("0")) {
															
															for (int k = 0; k < consulta.length; k++) {

																// The stored percentage is a float text rounded to
																// the nearest int, so "37.6" becomes 38. A
																// non-numeric value throws and ends the load in the
																// outer catch.
																int porcentaje = Math.round(Float.parseFloat(consulta[k][11]));

																ListAudiosSeries audios1 = new ListAudiosSeries();

																audios1.setClase_id(consulta[k][0]);
																audios1.setPorcentaje(porcentaje);
																audios1.setCategoria(consulta[k][3]);
																audios1.setNom_audio(consulta[k][4]);
																audios1.setNom_artista(consulta[k][10]);
																audios1.setFavorito(consulta[k][12]);
																audios1.setDescarga(consulta[k][7]);
																audios1.setFecha(consulta[k][6]);
																audios1.setDuracion(Float.parseFloat(consulta[k][5]));
																audios1.setUrl(consulta[k][8]);
																audios1.setTiempo(Integer.parseInt(consulta[k][13]));

																arrayListAudios.add(audios1);
															}
														}
													}
					
												} catch (Exception e) {

													// Reached when the category object has no usable
													// "clases" array. The object itself is then treated
													// as a single class and looked up by its own
													// "id_clase".
													String CLASE_ID = jsonObject.getString("id_clase");

													String[][] consulta = consultas.clases_tema(CLASE_ID);

													if (!consulta[0][0].equals("0")) {

														for (int k = 0; k < consulta.length; k++) {

															int porcentaje = Math.round(Float.parseFloat(consulta[k][11]));

															ListAudiosSeries audios1 = new ListAudiosSeries();

															audios1.setClase_id(consulta[k][0]);
															audios1.setPorcentaje(porcentaje);
															audios1.setCategoria(consulta[k][3]);
															audios1.setNom_audio(consulta[k][4]);
															audios1.setNom_artista(consulta[k][10]);
															audios1.setFavorito(consulta[k][12]);
															audios1.setDescarga(consulta[k][7]);
															audios1.setFecha(consulta[k][6]);
															audios1.setDuracion(Float.parseFloat(consulta[k][5]));
															audios1.setUrl(consulta[k][8]);
															audios1.setTiempo(Integer.parseInt(consulta[k][13]));

															arrayListAudios.add(audios1);
														}
													}
												}
											}

											// Rebuilt once every category has been processed, so
											// indexes match the finished arrayListAudios including
											// header rows.
											audiosList = new String[arrayListAudios.size()];
											
											if (arrayListAudios.size() > 0) {
												for (int i = 0; i < arrayListAudios.size(); i++) {
													audiosList[i] = arrayListAudios.get(i).getClase_id();
												}
											}
											
											messageHandlerAdapter.sendEmptyMessage(0);
											
										} else {
											messageHandlerSinContenido.sendEmptyMessage(0);
										}
									} else {
										messageHandlerSinContenido.sendEmptyMessage(0);
									}
									
								} else {
									
									// Series mode: fetches the classes of one series and lists
									// them from the local database only when the insert reports
									// "1".
									String[][] resp = new AsyncTaskActivity("CLASES", JajamimAudiosSerieActivity.this,"").execute(usuario_id,serie_id).get();

									if (!resp[0][0].equals("0")) {

										String inst = insert.clases(resp);

										if (inst.equals("1")) {

											String[][] consult = consultas.serie(serie_id);

											if (!consult[0][0].equals("0")) {
												for (int i = 0; i < consult.length; i++) {

													int porcentaje = Math.round(Float.parseFloat(consult[i][11]));

													ListAudiosSeries audios = new ListAudiosSeries();

													audios.setClase_id(consult[i][0]);
													audios.setPorcentaje(porcentaje);
													audios.setCategoria(consult[i][3]);
													audios.setNom_audio(consult[i][4]);
													audios.setNom_artista(consult[i][10]);
													audios.setFavorito(consult[i][12]);
													audios.setDescarga(consult[i][7]);
													audios.setFecha(consult[i][6]);
													audios.setDuracion(Float.parseFloat(consult[i][5]));
													audios.setUrl(consult[i][8]);
													audios.setTiempo(Integer.parseInt(consult[i][13]));

													arrayListAudios.add(audios);
												}
											}
										}
									} else {

										// When the server returns no data, the list falls back to
										// the classes stored locally as downloaded. The
										// empty-content image is shown if there are none either.
										String[][] consult = consultas.clases_descargadas();

										if (!consult[0][0].equals("0")) {
											for (int i = 0; i < consult.length; i++) {

												int porcentaje = Math.round(Float.parseFloat(consult[i][11]));

												ListAudiosSeries audios = new ListAudiosSeries();

												audios.setClase_id(consult[i][0]);
												audios.setPorcentaje(porcentaje);
												audios.setCategoria(consult[i][3]);
												audios.setNom_audio(consult[i][4]);
												audios.setNom_artista(consult[i][10]);
												audios.setFavorito(consult[i][12]);
												audios.setDescarga(consult[i][7]);
												audios.setFecha(consult[i][6]);
												audios.setDuracion(Float.parseFloat(consult[i][5]));
												audios.setUrl(consult[i][7]);
												audios.setTiempo(Integer.parseInt(consult[i][13]));

												arrayListAudios.add(audios);
											}
										} else {
											messageHandlerSinContenido.sendEmptyMessage(0);
										}
									}
								}

								// Runs after either branch finishes without an exception and keeps
								// audiosList aligned with the final list.
								audiosList = new String[arrayListAudios.size()];

								if (arrayListAudios.size() > 0) {
									for (int i = 0; i < arrayListAudios.size(); i++) {
										audiosList[i] = arrayListAudios.get(i).getClase_id();
									}
								}

								// Posts the adapter message whatever arrayListAudios now holds,
								// which may be an empty list.
								messageHandlerAdapter.sendEmptyMessage(0);

							} catch (final Exception e) {
								// Toasts must be shown from the main thread, so the error text is
								// posted there from this worker.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(),	"" + e.toString(), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
					}

					// Reached after success, failure or no connection, because the outer catch
					// swallows every exception.
					ringProgressDialog.dismiss();
				}
			}).start();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e.toString(),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * From KitKat on, the status bar becomes translucent and the given view is stretched to the
	 * action bar height plus the status bar height, so it sits behind both. On older versions
	 * nothing changes.
	 */
	public void setStatusBarColor(View statusBar, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int actionBarHeight = getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
			statusBar.getLayoutParams().height = actionBarHeight+ statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels; returns 0 when the theme does not
	 * define it.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; returns 0 when the resource id
	 * is not found.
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
	 * Replaces whatever is in the reproductor_fragment container under the tag "fragment", with a
	 * fade transition.
	 */
	private void changeFragment(Fragment targetFragment) {

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.reproductor_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Back button in the layout. When playback is enabled, the player fragment's static timer is
	 * stopped before leaving so it does not keep running.
	 */
	public void onClickAtras(View view) {


		if (global.getReproduccion()) {
			Timer timer = ReproducirFragment.getTimerValue();
			
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
		
		finish();
		Intent intent = new Intent(JajamimAudiosSerieActivity.this, JajamimSeriesActivity.class);
		intent.putExtra("orador", orador);
		intent.putExtra("usuario_id", usuario_id);
		// The extra "back" = 1 is sent along with the speaker extras for JajamimSeriesActivity to
		// read.
		intent.putExtra("back", 1);
		intent.putExtra("auto", auto);

		startActivity(intent);

	}

	/**
	 * The hardware back key follows the same steps as onClickAtras. super.onKeyDown still runs
	 * afterwards, on an activity that is already finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (global.getReproduccion()) {
				Timer timer = ReproducirFragment.getTimerValue();
				
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}

			finish();
			Intent intent = new Intent(JajamimAudiosSerieActivity.this, JajamimSeriesActivity.class);
			intent.putExtra("orador", orador);
			intent.putExtra("usuario_id", usuario_id);
			intent.putExtra("back", 1);
			intent.putExtra("auto", auto);

			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The context argument is not used; the "preferencias" file is always opened through this
	 * activity, in private mode.
	 */
	protected SharedPreferences getGCMPreferences(Context context) {
		  return getSharedPreferences("preferencias", Context.MODE_PRIVATE);  	 
	}

}
