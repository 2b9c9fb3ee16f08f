/*
 * Lists the series of one speaker (the "orador" extra) so the user can open a series' audios in
 * JajamimAudiosSerieActivity. onCreate reads the extras and shows the ReproducirFragment player
 * when the stored "reproduccion" flag is set and the shared MediaPlayer is playing. It then
 * fetches the series on a background thread through AsyncTaskActivity and passes the result to the
 * UI thread through two Handlers. The worker thread fills arrayListSeries, and the adapter and the
 * item click listener both read it. Leaving by the back key or the back button cancels the
 * player's Timer and returns to MainActivity.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.adapter.AdapterListViewSeriesJajamim;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListSeries;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("NewApi")
public class JajamimSeriesActivity extends FragmentActivity {
	
	/**
	 * Filled by the worker thread in onCreate. When the user id is not "0", index 0 holds the
	 * added "Ver Todas" entry with serie_id "-1", so list positions map straight onto this list.
	 */
	private ArrayList<ListSeries> arrayListSeries;
    private ListView listview;
    private AdapterListViewSeriesJajamim adapter;
    private ValidaConexion conexion;
    private VariablesGlobales global;
    private String orador, usuario_id;
    private LinearLayout LLAudios;
    private SharedPreferences prefs;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jajamim_series);
		// The Application object is cast to VariablesGlobales, which holds the playback flag and
		// the MediaPlayer that this screen and the player fragment both use.
		global = (VariablesGlobales) getApplication().getApplicationContext();
		
		try {
			setStatusBarColor(findViewById(R.id.statusBarBackground), 
					getResources().getColor(android.R.color.white));
			
			Bundle datos = this.getIntent().getExtras();
	    	orador = datos.getString("orador");
	    	usuario_id = datos.getString("usuario_id");
	      	TextView TVOrador = (TextView)findViewById(R.id.textViewOrador);
	      	TVOrador.setText(orador);
	      	
	      	LLAudios = (LinearLayout)findViewById(R.id.linearLayout);
	    	final ImageView IVContenido = (ImageView)findViewById(R.id.imageViewContenido);
	        listview = (ListView)findViewById(R.id.listView);
	        conexion = new ValidaConexion();
	        
	        prefs = getGCMPreferences(this);
	        // The saved "reproduccion" flag is copied into the global state, so the later checks
	        // in the item click and back handlers see the same value.
	        global.setReproduccion(prefs.getBoolean("reproduccion", false));
	        listview.setVisibility(View.VISIBLE);
    		IVContenido.setVisibility(View.GONE);
	        if (global.getReproduccion() == true){
	        	if (global.getMediaPlayer() != null){
	        		if (global.getMediaPlayer().isPlaying()){
	        			Display display = getWindowManager().getDefaultDisplay(); 
	        			int width = LinearLayout.LayoutParams.MATCH_PARENT;
	        			int heigth = LinearLayout.LayoutParams.WRAP_CONTENT;
	        			// For example, a display 1200 pixels tall falls in the second range and
	        			// gives the player container a height of 690. Heights outside every range,
	        			// such as exactly 1000, 1500 or 1800, or 2100 and above, keep
	        			// WRAP_CONTENT.
	        			double heigth_total = display.getHeight();

	        			// Player height depends on the screen height
	        			if (heigth_total > 0 && heigth_total < 1000){
	        				heigth = 230;
	        			}else if (heigth_total > 1000 && heigth_total < 1500){
	        				heigth = 690;
	        			}else if (heigth_total > 1500 && heigth_total < 1800){
	        				heigth = 1035;
	        			}else if (heigth_total > 1800 && heigth_total < 2100){
	        				heigth = 1215;
	        			}	        			
	 	               	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heigth);
	        	    	LLAudios.setLayoutParams(params); 
	        	    	ReproducirFragment fragment = new ReproducirFragment();
		        		changeFragment(fragment);
	        		}
	        	}
	        }
			
			// The worker thread dismisses this dialog whether the load succeeds, fails or finds no
			// connection. The "auto" path dismisses it at once.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                "Espere un momento por favor", "Cargando ...", true);	        
	        
	        
	        // Both Handlers are created on the UI thread, so their handleMessage runs there. The
	        // worker thread only sends empty messages and never touches views itself.
	        final Handler messageHandlerSinContenido = new Handler() { 
				@Override 
				public void handleMessage(Message msg) {

					listview.setVisibility(View.GONE);
		    		IVContenido.setVisibility(View.VISIBLE);
				}
			};
			
	        final Handler messageHandlerAdapter = new Handler() { 
				@Override 
				public void handleMessage(Message msg) {

					// Runs only after the worker has finished adding to arrayListSeries, because
					// the message is sent after the loop.
					adapter = new AdapterListViewSeriesJajamim(JajamimSeriesActivity.this, 
							arrayListSeries);
			        listview.setAdapter(adapter);
				}
			};
			
			final String auto = datos.getString("auto");
			
			// When the caller passed an "auto" extra, nothing is loaded and the screen goes
			// straight back to MainActivity.
			if (auto != null){
				ringProgressDialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
	    	}else{
	    		new Thread(new Runnable() {
			        public void run() {
			        	// Without a connection no request is made and no handler fires, so the
			        	// list keeps its current state and only the dialog is dismissed.
			        	if (conexion.verificaConexion(JajamimSeriesActivity.this)){
			        		try{		        		
								arrayListSeries = new ArrayList<ListSeries>();
								
								// User id "0" requests with the filter "TODAS" and gets no "Ver
								// Todas" row. Any other id sends an empty filter and gets that row
								// at the top.
								String frm_filtro = "";
								if (!usuario_id.equals("0")) {
									frm_filtro = "";
								} else {
									frm_filtro = "TODAS";
								}
								AsyncTaskActivity ATAListSeriesJajamim = new AsyncTaskActivity(
				            	"SERIES", JajamimSeriesActivity.this, "");
								
							    // get() blocks this worker thread until the task returns. Each row
							    // is [id, name, flag, class count, jajam name], and a first cell
							    // of "0" means there are no series.
							    String[][] resp = ATAListSeriesJajamim.execute(usuario_id,frm_filtro).get();	
								
								if (!resp[0][0].equals("0")) {
									if (!usuario_id.equals("0")) {
										ListSeries obj_series = new ListSeries();
										obj_series.setSerie_id("-1");
										obj_series.setNombre("Ver Todas");
										arrayListSeries.add(obj_series);
									}

									for (int i=0; i < resp.length; i++){
										// A flag of "0" on a row abandons the list: this activity
										// finishes, opens the speaker's all-audios view with
										// "auto" set, and the loop stops. Rows with flag "1" are
										// added, and other flag values are skipped.
										if (resp[i][2].equals("0")) {
											finish();
											Intent intent = new Intent(JajamimSeriesActivity.this, JajamimAudiosSerieActivity.class);
										   	intent.putExtra("orador", orador);
								    		intent.putExtra("serie", "Ver Todas");
								    		intent.putExtra("usuario_id", usuario_id);
								    		intent.putExtra("serie_id","-1");						    		
								    		intent.putExtra("auto", "1");
								    		startActivity(intent);
											break;
										}else{
											if (resp[i][2].equals("1")) {
												ListSeries obj_series = new ListSeries();
												obj_series.setSerie_id(resp[i][0]);
												obj_series.setNombre(resp[i][1]);
												obj_series.setNum_clases(resp[i][3] + " Clases");
												obj_series.setNom_jajam("Jajam: " + resp[i][4]);
												arrayListSeries.add(obj_series);
											}
										}
									}
									messageHandlerAdapter.sendEmptyMessage(0);
								}else{
									messageHandlerSinContenido.sendEmptyMessage(0);
								}			        							
							
			        		}catch(final Exception e){
			        			// Errors from the task or from reading the rows are shown as a
			        			// Toast, posted to the UI thread because this code runs on the
			        			// worker.
			        			runOnUiThread(new Runnable() {
			        				public void run() {
			        					Toast.makeText(getApplicationContext(), e.toString(), 
			        						Toast.LENGTH_SHORT).show();
			        				}
			        			});
							}
			        	}		        	
			        ringProgressDialog.dismiss();
			        }
				}).start();
	    	}		        
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				   @Override
				   public void onItemClick(AdapterView<?> parent, View v, int posicion, long id) {				      
					try{
						// The player's Timer is cancelled before leaving, so it does not keep
						// running after this activity finishes.
						if (global.getReproduccion() == true){
							Timer timer = ReproducirFragment.getTimerValue();
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}  
						}
						Intent intent = new Intent(JajamimSeriesActivity.this, JajamimAudiosSerieActivity.class);
					   	intent.putExtra("orador", orador);
			    		// posicion is used directly as an index into arrayListSeries, so the
			    		// adapter's order must match that list. Tapping "Ver Todas" passes
			    		// serie_id "-1".
			    		intent.putExtra("serie", arrayListSeries.get(posicion).getNombre());
			    		intent.putExtra("usuario_id", usuario_id);
			    		intent.putExtra("serie_id",arrayListSeries.get(posicion).getSerie_id());
			    		startActivity(intent);
			    		finish();						
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), e.toString(), 
	        					Toast.LENGTH_SHORT).show();		        		
					}				      
				   }
				});					
		} catch (Exception e) { } 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * From KitKat on, the status bar is made translucent and the given background view is
	 * stretched to the action bar height plus the status bar height. On older versions nothing
	 * changes.
	 */
	public void setStatusBarColor(View statusBar, int color) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow(); 
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int actionBarHeight = getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
			// The background covers both the status bar and the action bar
			statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// Returns 0 when the theme defines no actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen by name. A resource id of 0 means it was not found, and the
		// height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}   
	
	/**
	 * Replaces whatever is in the reproductor_fragment container, tagged "fragment", so repeated
	 * calls leave a single player fragment.
	 */
	private void changeFragment (Fragment targetFragment){
		getSupportFragmentManager().beginTransaction()      .
	          replace(R.id.reproductor_fragment, targetFragment, "fragment")    .
	          setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE) .
	          commit();
	        // The target fragment is placed in the player container.
	  }
    public void onClickAtras(View view){
    	// Same steps as the back key handling: stop the player's Timer if playback is active, open
    	// MainActivity and finish.
    	if (global.getReproduccion() == true){
			Timer timer = ReproducirFragment.getTimerValue();
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}  
		}
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
        
    }  
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
		// After finish the event still goes to super, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (global.getReproduccion() == true){
				Timer timer = ReproducirFragment.getTimerValue();
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}  
			}
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Ignores its argument and reads this app's private "preferencias" file, whose "reproduccion"
     * key decides whether the player is shown.
     */
    protected SharedPreferences getGCMPreferences(Context context) {
   	    return getSharedPreferences("preferencias", Context.MODE_PRIVATE);
   	}	
}
