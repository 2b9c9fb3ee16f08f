/*
 * Lists the user's own audio classes for one category chosen by the "mis_clases_id" extra:
 * downloads, favourites, in progress or recently heard. The rows come from local SQLite through
 * ConsultasSQLite. onCreate builds ListAudiosMisClases items from those rows, keeping only
 * downloaded ones when there is no connection, and gives them to AdapterListViewAudiosMisClases
 * along with an array of their class ids. The delete button and the "Cancelar" text switch the
 * same list between the adapter's "borrar" and "consultar" modes by rebuilding the adapter. The
 * player fragment is shown while playback is active, and leaving cancels its Timer and returns to
 * MainActivity.
 */
package com.jallavex.toramexico;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.adapter.AdapterListViewAudiosMisClases;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListAudiosMisClases;
import com.jallavex.listas.VariablesGlobales;

import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("NewApi")
public class MisClasesAudiosActivity extends FragmentActivity {
	
	/**
	 * Null when the query returned the "0" marker. Otherwise it is filled once in onCreate and
	 * reused by both mode switches.
	 */
	private ArrayList<ListAudiosMisClases> arrayListAudios;
    private ListView listview;
    private ConsultasSQLite consultas;
    private AdapterListViewAudiosMisClases adapter;
    private ValidaConexion conexion;
    /**
     * audiosList holds the class ids of arrayListAudios in the same order. It is rebuilt each time
     * the adapter is created.
     */
    private String mis_clases_id, audiosList[];
    private VariablesGlobales global;
    private TextView TVTitulo, TVBorrar;
    private LinearLayout LLAudios;
    private SharedPreferences prefs;
    private ImageView IVContenido;
    private ImageButton IBBorrar;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mis_clases_audios);
		
		try {
			setStatusBarColor(findViewById(R.id.statusBarBackground), 
					getResources().getColor(android.R.color.white));
			
			// This value is shown as the title and also selects the query below.
			mis_clases_id = this.getIntent().getExtras().getString("mis_clases_id");		
			global = ((VariablesGlobales)getApplicationContext());
			TVTitulo = (TextView)findViewById(R.id.textViewTitulo);
			TextView TVCabecera = (TextView)findViewById(R.id.textViewCabecera);
			TVBorrar = (TextView)findViewById(R.id.textViewBorrar);
			TVBorrar.setText("");
			TVTitulo.setText(mis_clases_id);
			LLAudios = (LinearLayout)findViewById(R.id.linearLayout);
			
	        listview = (ListView)findViewById(R.id.listView);	        
	        consultas = new ConsultasSQLite(this);  
	        conexion = new ValidaConexion();	    	
	    	IVContenido = (ImageView)findViewById(R.id.imageViewContenido);
	    	IBBorrar = (ImageButton)findViewById(R.id.imageButtonBorrar);
	    	listview.setVisibility(View.VISIBLE);
    		IVContenido.setVisibility(View.GONE);
    		
    		prefs = getGCMPreferences(this);
	        global.setReproduccion(prefs.getBoolean("reproduccion", false));
	        if (global.getReproduccion() == true){
	        	if (global.getMediaPlayer() != null){
	        		if (global.getMediaPlayer().isPlaying()){
	        			Display display = getWindowManager().getDefaultDisplay(); 
	        			int width = LinearLayout.LayoutParams.MATCH_PARENT;
	        			int heigth = LinearLayout.LayoutParams.WRAP_CONTENT;
	        			// For example, a display 1700 pixels tall falls in the third range and
	        			// gets a player height of 1035. Heights on a boundary or 2100 and above
	        			// keep WRAP_CONTENT.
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
	        
	        String[][] consult;
	        String texto_cabecera = "";
			// Each known id picks its query and header word, and only "descargas" shows the delete
			// button. Any other id builds a one-cell array holding "0", which leads to the
			// empty-content branch below with an empty header.
			if (mis_clases_id.equals("descargas")){
				consult = consultas.clases_descargadas();
				IBBorrar.setVisibility(View.VISIBLE);
				texto_cabecera = "mis";
			}else if (mis_clases_id.equals("favoritos")){
					consult = consultas.clases_favoritos();
					IBBorrar.setVisibility(View.INVISIBLE);
					texto_cabecera = "mis";
			}else if (mis_clases_id.equals("proceso")){
				consult = consultas.clases_proceso();
				IBBorrar.setVisibility(View.INVISIBLE);
				texto_cabecera = "en";
			}else if (mis_clases_id.equals("recientemente")){
				consult = consultas.clases_recientemente();
				IBBorrar.setVisibility(View.INVISIBLE);
				texto_cabecera = "escuchadas";
			}else{
				consult = new String[1][1];
				consult[0][0]="0";
				IBBorrar.setVisibility(View.INVISIBLE);
			}
			
			// The header word is underlined over its whole length. For an unknown id the string is
			// empty and the span covers nothing.
			SpannableString content = new SpannableString(texto_cabecera);
	        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			TVCabecera.setText(content);	
			
			// The query methods signal no rows with "0" in the first cell. Otherwise each row has
			// the id at 0, category 3, title 4, duration 5, date 6, download value 7, remote URL
			// 8, artist 10, percentage 11, favourite 12 and time 13.
			if (!consult[0][0].equals("0")){
				arrayListAudios = new ArrayList<ListAudiosMisClases>();
				for (int a=0; a < consult.length; a++){			
					// The connection is checked again for every row, so if it drops partway
					// through, the later rows follow the offline rule.
					if (conexion.verificaConexion(MisClasesAudiosActivity.this)){
						// The stored percentage is a decimal string rounded to the nearest int;
						// for example, "42.6" becomes 43. A value that is not a number throws, and
						// the outer catch then skips the rest of setup, including both listeners.
						int porcentaje = Math.round(Float.parseFloat(consult[a][11]));
						ListAudiosMisClases obj_audios_mis_clases = new ListAudiosMisClases();
						obj_audios_mis_clases.setClase_id(consult[a][0]);
						obj_audios_mis_clases.setPorcentaje(porcentaje);
						obj_audios_mis_clases.setCategoria(consult[a][3]);
						obj_audios_mis_clases.setNom_audio(consult[a][4]);
						obj_audios_mis_clases.setNom_artista(consult[a][10]);
						obj_audios_mis_clases.setFavorito(consult[a][12]);
						obj_audios_mis_clases.setDescarga(consult[a][7]);					
						obj_audios_mis_clases.setFecha(consult[a][6]);				
						obj_audios_mis_clases.setDuracion(Float.parseFloat(consult[a][5]));
						// A download value of "0" means the audio is not stored, so the remote URL
						// in column 8 is used. Otherwise the column 7 value itself becomes the
						// URL.
						if (consult[a][7].equals("0")){
							obj_audios_mis_clases.setUrl(consult[a][8]);
						}else{
							obj_audios_mis_clases.setUrl(consult[a][7]);
						}
						obj_audios_mis_clases.setTiempo(Integer.parseInt(consult[a][13]));
						
						arrayListAudios.add(obj_audios_mis_clases);					
					}else{
						// Without connection only downloaded audios can be listed
						if (!consult[a][7].equals("0")){
							int porcentaje = Math.round(Float.parseFloat(consult[a][11]));
							ListAudiosMisClases obj_audios_mis_clases = new ListAudiosMisClases();
							obj_audios_mis_clases.setClase_id(consult[a][0]);
							obj_audios_mis_clases.setPorcentaje(porcentaje);
							obj_audios_mis_clases.setCategoria(consult[a][3]);
							obj_audios_mis_clases.setNom_audio(consult[a][4]);
							obj_audios_mis_clases.setNom_artista(consult[a][10]);
							obj_audios_mis_clases.setFavorito(consult[a][12]);
							obj_audios_mis_clases.setDescarga(consult[a][7]);					
							obj_audios_mis_clases.setFecha(consult[a][6]);				
							obj_audios_mis_clases.setDuracion(Float.parseFloat(consult[a][5]));
							if (consult[a][7].equals("0")){
								obj_audios_mis_clases.setUrl(consult[a][8]);
							}else{
								obj_audios_mis_clases.setUrl(consult[a][7]);
							}
							obj_audios_mis_clases.setTiempo(Integer.parseInt(consult[a][13]));
							arrayListAudios.add(obj_audios_mis_clases);					
						}else{
							// A row that was never downloaded is left out offline. While such rows
							// are met, the list is hidden and the no-connection image is shown.
							listview.setVisibility(View.GONE);
							IVContenido.setBackgroundResource(R.drawable.ic_sin_conexion);
							IVContenido.setVisibility(View.VISIBLE);
							IBBorrar.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				// When no row survived, audiosList is empty and the list stays hidden behind the
				// no-connection image, but the adapter is still set.
				audiosList = new String[arrayListAudios.size()];
				if (arrayListAudios.size() > 0){
					// Offline, the downloaded audios are listed even when other rows were not.
					listview.setVisibility(View.VISIBLE);
					IVContenido.setVisibility(View.GONE);
					for (int i=0; i < arrayListAudios.size(); i++){
						audiosList[i] = arrayListAudios.get(i).getClase_id();
					}
				}
				
				// "consultar" is the normal listing mode. In every mode the adapter gets the same
				// list, ids and category.
				adapter = new AdapterListViewAudiosMisClases(MisClasesAudiosActivity.this,arrayListAudios,mis_clases_id,"consultar",audiosList);
				listview.setAdapter(adapter);
			}else{
				listview.setVisibility(View.GONE);
				IVContenido.setVisibility(View.VISIBLE);
				IVContenido.setBackgroundResource(R.drawable.ic_sin_contenido);
				IBBorrar.setVisibility(View.INVISIBLE);
			}
			
			// Leaves delete mode: clears the "Cancelar" label, shows the delete button again and
			// rebuilds the adapter in "consultar" mode from the current list.
			TVBorrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TVBorrar.setText("");
					IBBorrar.setVisibility(View.VISIBLE);
					// The ids are rebuilt from arrayListAudios instead of reusing the old array,
					// so they match the list as it is when tapped.
					audiosList = new String[arrayListAudios.size()];
					if (arrayListAudios.size() > 0){
						for (int i=0; i < arrayListAudios.size(); i++){
							audiosList[i] = arrayListAudios.get(i).getClase_id();
						}
					}
					adapter = new AdapterListViewAudiosMisClases(MisClasesAudiosActivity.this,
			        		arrayListAudios,mis_clases_id,"consultar",audiosList);
					
			        listview.setAdapter(adapter);
				}
			});
			
			// Enters delete mode: hides the button, shows "Cancelar" as the way back, and rebuilds
			// the adapter in "borrar" mode over the same items.
			IBBorrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TVBorrar.setText("Cancelar");
					IBBorrar.setVisibility(View.GONE);
					audiosList = new String[arrayListAudios.size()];
					if (arrayListAudios.size() > 0){
						for (int i=0; i < arrayListAudios.size(); i++){
							audiosList[i] = arrayListAudios.get(i).getClase_id();
						}
					}
					adapter = new AdapterListViewAudiosMisClases(MisClasesAudiosActivity.this,
			        		arrayListAudios,mis_clases_id,"borrar",audiosList);
					
			        listview.setAdapter(adapter);
				}
			});
	    	
		} catch (Exception e) {
			// Any failure during setup, such as a number from the database that cannot be parsed,
			// stops the remaining steps and is shown as a Toast.
			Toast.makeText(getApplicationContext(), e.toString(), 
					Toast.LENGTH_SHORT).show();
		}        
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
	 * On KitKat and later the status bar becomes translucent, so the background view is sized to
	 * the status bar plus the action bar. For example, 24 plus 56 gives 80 pixels. Older versions
	 * are left unchanged.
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
	/**
	 * Resolves actionBarSize from the current theme and converts it to pixels with the display
	 * metrics. Returns 0 if the theme has no such value.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	public int getStatusBarHeight() {
		int result = 0;
		// The platform dimen is looked up by name. A resource id of 0 means it is absent, and the
		// result stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}    
	
	/**
	 * Replacing the content of reproductor_fragment keeps at most one player fragment in that
	 * container.
	 */
	private void changeFragment (Fragment targetFragment){
		getSupportFragmentManager().beginTransaction()      .
	          replace(R.id.reproductor_fragment, targetFragment, "fragment")    .
	          setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE) .
	          commit();
	        // The target fragment is placed in the player container.
	  }
    /**
     * Stops the player's Timer when playback is active, then finishes and opens MainActivity. The
     * back key below does the same.
     */
    public void onClickAtras(View view){
    	if (global.getReproduccion() == true){
			Timer timer = ReproducirFragment.getTimerValue();
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}  
		}
    	finish();
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);        
    }  
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
		// After this handling the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (global.getReproduccion() == true){
				Timer timer = ReproducirFragment.getTimerValue();
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}  
			}
			finish();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * The argument is not used. The activity's private "preferencias" file supplies the
     * "reproduccion" flag read in onCreate.
     */
    protected SharedPreferences getGCMPreferences(Context context) {
   	    return getSharedPreferences("preferencias", Context.MODE_PRIVATE);
   	}	
}
