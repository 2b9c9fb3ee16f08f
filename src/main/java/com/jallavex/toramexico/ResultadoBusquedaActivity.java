/*
 * Shows the results of a search as a list of audio entries, or an image when there is nothing to
 * show or no connection. onCreate reads the search terms and user from the launching Intent, opens
 * a progress dialog and starts a worker thread. That thread runs the "TAGS_BUSQUEDA" request
 * through AsyncTaskActivity, reads class ids from the returned JSON and expands each id into local
 * SQLite rows via clases_tema. It fills arrayListAudios and audiosList, then signals one of three
 * Handlers, which act on the main thread. The back key and onClickAtras both close this screen and
 * start BusquedaActivity.
 */
package com.jallavex.toramexico;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallavex.SQLite.ConsultasSQLite;
import com.jallavex.adapter.AdapterListViewAudiosResultadoBusqueda;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.listas.ListAudiosSeries;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi" })
public class ResultadoBusquedaActivity extends FragmentActivity{

	// Filled by the worker thread and read by messageHandlerAdapter, so it must be complete before
	// that handler is signalled.
	private ArrayList<ListAudiosSeries> arrayListAudios;
	private ListView listview; 
	// busqueda comes from the Intent; audiosList is built from arrayListAudios, one clase_id per
	// row at the same index.
	private String[] busqueda,audiosList;
	private String usuario;
	private AdapterListViewAudiosResultadoBusqueda adapter;
	private ConsultasSQLite consultas;
	private ValidaConexion conexion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultado_busqueda);
		
		setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(android.R.color.white));
		
		// The launching Intent must carry a "busqueda" string array and a "usuario" string; the
		// worker reads busqueda[0] and usuario with no null checks.
		Bundle datos = this.getIntent().getExtras(); 
		busqueda = datos.getStringArray("busqueda");
		usuario = datos.getString("usuario");
		
		listview = (ListView) findViewById(R.id.listView);
		conexion = new ValidaConexion();
		consultas = new ConsultasSQLite(this);
		
		final ImageView IVContenido = (ImageView)findViewById(R.id.imageViewContenido);
		
		// The list starts visible and the placeholder image hidden; the two handlers below swap
		// these when there is nothing to list.
		listview.setVisibility(ListView.VISIBLE);
		IVContenido.setVisibility(ImageView.GONE);

		// The dialog is indeterminate; the worker dismisses it after whichever branch it takes.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Espere un momento por favor", "Cargando ...", true);
		
		// Handlers created here with no Looper argument bind to the main thread, so their
		// handleMessage can touch views while the worker thread only sends messages.
		final Handler messageHandlerSinContenido = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	listview.setVisibility(ListView.GONE);
            	IVContenido.setBackgroundResource(R.drawable.ic_sin_contenido);
        		IVContenido.setVisibility(ImageView.VISIBLE);
            }
        };
        
        final Handler messageHandlerSinConexion = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	listview.setVisibility(ListView.GONE);
    			IVContenido.setBackgroundResource(R.drawable.ic_sin_conexion);
    			IVContenido.setVisibility(ImageView.VISIBLE);
            }
        };
        
        final Handler messageHandlerAdapter = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// Runs after the worker has filled arrayListAudios and audiosList. An empty result
            	// still reaches here and sets an adapter over an empty list rather than showing
            	// the no-content image.
            	adapter = new AdapterListViewAudiosResultadoBusqueda(ResultadoBusquedaActivity.this,arrayListAudios, busqueda, usuario,audiosList);
    			listview.setAdapter(adapter);
            }
        };
		
		Thread threadAdapter = new Thread(new Runnable() {
            @Override
            public void run() {

    			if (conexion.verificaConexion(ResultadoBusquedaActivity.this)){
    				try{
    					arrayListAudios = new ArrayList<ListAudiosSeries>();
    					
    					// get() blocks this worker thread until the request finishes; the JSON
    					// text is read from datos[0][0]. Failures of the task itself fall to the
    					// outer catch.
    					String[][] datos = new AsyncTaskActivity("TAGS_BUSQUEDA", ResultadoBusquedaActivity.this, usuario).execute(busqueda).get();
    					int porcentaje;
    					String CLASE_ID, TITULO;
							
    					try{
    						// With busqueda[0] "0" and usuario "-1", "datos" holds groups, each
    						// with a "nombre" and a "clases" array. Otherwise "datos" is a flat
    						// array of objects with "id_clase".
    						if(busqueda[0].equals("0") && usuario.equals("-1")){
    							JSONObject obj = new JSONObject(datos[0][0]);
    		    				JSONArray jarray = obj.getJSONArray("datos");
    		    				
    		    				if(jarray.length()>0){
	    		    				JSONObject jsonObject;
	    		    				JSONArray jarray_clases;
	    		    				JSONObject jsonObjectClases;
	    		    				
	    		    				for(int i=0; i<jarray.length();i++){
	    		    					jsonObject = jarray.getJSONObject(i);
	    		    					TITULO = jsonObject.getString("nombre");
	    		    					
	    		    					ListAudiosSeries audios = new ListAudiosSeries();
	    		    					// Group names go into the list as header rows marked by
	    		    					// the literal clase_id "TITULO", with zeros and empty
	    		    					// strings elsewhere, so audiosList also holds "TITULO" at
	    		    					// those positions.
	    		    					audios.setClase_id("TITULO");
	    		    					audios.setPorcentaje(0);
	    		    					audios.setNom_audio(TITULO);
	    		    					audios.setNom_artista("");
	    		    					audios.setFavorito("");
	    		    					audios.setDescarga("");
	    		    					audios.setDuracion(0);
	    		    					audios.setUrl("");
	    		    					audios.setTiempo(0);
	    		    					arrayListAudios.add(audios);
	    		    					
	    		    					String[][] consulta1;
	    		    					jarray_clases = jsonObject.getJSONArray("clases");
	    		    					
	    		    					for(int j=0; j<jarray_clases.length();j++){
	    		    						jsonObjectClases = jarray_clases.getJSONObject(j);
	    		    						CLASE_ID = jsonObjectClases.getString("id_clase");
	    		    						
	    		    						consulta1 = consultas.clases_tema(CLASE_ID);
	    		    						
	    				                	// A first cell of "0" from clases_tema means no rows
	    				                	// for this class, and the class adds nothing. Each
	    				                	// real row needs at least 14 columns, indexes 0 to 13.
	    				                	if(!consulta1[0][0].equals("0")){
	    				                		for(int k=0;k<consulta1.length;k++){
	    				                			// Column 11 is parsed as a float and rounded to an
	    				                			// int, e.g. "67.5" becomes 68. A non-numeric value
	    				                			// throws and sends the whole search to the
	    				                			// no-content image.
	    				                			porcentaje = Math.round(Float.parseFloat(consulta1[k][11]));
	    				                			
	    				                			audios = new ListAudiosSeries();
	    				                			audios.setClase_id(consulta1[k][0]);
	    				                			audios.setPorcentaje(porcentaje);
	    				                			audios.setCategoria(consulta1[k][3]);
	    				                			audios.setNom_audio(consulta1[k][4]);
	    				                			audios.setNom_artista(consulta1[k][10]);
	    				                			audios.setFavorito(consulta1[k][12]);
	    				                			audios.setDescarga(consulta1[k][7]);
	    				                			audios.setFecha(consulta1[k][6]);
	    				                			audios.setDuracion(Float.parseFloat(consulta1[k][5]));
	    				                			audios.setUrl(consulta1[k][8]);
	    				                			audios.setTiempo(Integer.parseInt(consulta1[k][13]));
	    				                			
	    				                			arrayListAudios.add(audios);
	    				                		}
	    				                	}
	    		    					} 
	    		    				}
    		    				}
    						}else{
    							// Same row mapping as the grouped branch, minus the header rows.
    							JSONObject obj = new JSONObject(datos[0][0]);
    		    				JSONArray jarray = obj.getJSONArray("datos");
    		    				
    		    				if(jarray.length()>0){
    		    					JSONObject jsonObject;
        		    				
        		    				for(int i=0; i<jarray.length();i++){
        		    					jsonObject = jarray.getJSONObject(i);
        		    					CLASE_ID = jsonObject.getString("id_clase");
        		    					
        		    					String[][] consulta = consultas.clases_tema(CLASE_ID);
        		    					
        		    					if(!consulta[0][0].equals("0")){
        		    						for(int j=0;j<consulta.length;j++){
        		    							porcentaje = Math.round(Float.parseFloat(consulta[j][11]));
        		    							
        		    							ListAudiosSeries audios = new ListAudiosSeries();
        		    							audios.setClase_id(consulta[j][0]);
        		    							audios.setPorcentaje(porcentaje);
        		    							audios.setCategoria(consulta[j][3]);
        		    							audios.setNom_audio(consulta[j][4]);
        		    							audios.setNom_artista(consulta[j][10]);
        		    							audios.setFavorito(consulta[j][12]);
        		    							audios.setDescarga(consulta[j][7]);
        		    							audios.setFecha(consulta[j][6]);
        		    							audios.setDuracion(Float.parseFloat(consulta[j][5]));
        		    							audios.setUrl(consulta[j][8]);
        		    							audios.setTiempo(Integer.parseInt(consulta[j][13]));
        		    							
        		    							arrayListAudios.add(audios);
        		    						}
        		    					}
        		    				}
    		    				}
    						}
    						
    						// Index i holds the clase_id of arrayListAudios[i]; for 3 rows the
    						// array has length 3, and for none it has length 0.
    						audiosList = new String[arrayListAudios.size()];
        					
        					if(arrayListAudios.size()>0){
        						for(int i=0; i<arrayListAudios.size(); i++){
        							audiosList[i] = arrayListAudios.get(i).getClase_id();
        						}
        					}
        					
        					// Sent last, after both fields are assigned, so the handler on the
        					// main thread sees the finished list.
        					messageHandlerAdapter.sendEmptyMessage(0);
    					
    					}catch(Exception ex){
    						// Any JSON, parsing or column-index error while building the list ends
    						// here; rows added before the error are not shown.
    						messageHandlerSinContenido.sendEmptyMessage(0);
    					}
    					
    				}catch(Exception e){
    					messageHandlerSinContenido.sendEmptyMessage(0);
    				}
    			}else{
    				messageHandlerSinConexion.sendEmptyMessage(0);
    			}
			
            	// Reached on every branch, so the dialog closes whether the list, the no-content
            	// image or the no-connection image is shown.
            	ringProgressDialog.dismiss();
            }
        });
		threadAdapter.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the options menu has no items.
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
	
	public void setStatusBarColor(View statusBar,int color){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
			           WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			int actionBarHeight = getActionBarHeight();
			int statusBarHeight = getStatusBarHeight();
	
			// The view is sized to cover both bars, e.g. 168 px of action bar plus 72 px of status
			// bar gives 240 px. Below KitKat it keeps its layout height and color.
			statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
			
			statusBar.setBackgroundColor(color);
		}
	}
	
	public int getActionBarHeight() {
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    // If the theme does not resolve actionBarSize, the height stays 0.
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    }
	    return actionBarHeight;
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // getIdentifier returns 0 when the system dimension is absent, which leaves the height
	      // at 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	// Behaves like the back key: this activity finishes and BusquedaActivity is started with a new
	// Intent.
	public void onClickAtras(View view) {
		finish();
		startActivity(new Intent(ResultadoBusquedaActivity.this,BusquedaActivity.class));
 	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key closes this screen and opens a new BusquedaActivity.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
			 startActivity(new Intent(ResultadoBusquedaActivity.this,BusquedaActivity.class));
		 }
		 // The event is still passed to the superclass after finish and the new start.
		 return super.onKeyDown(keyCode, event);
	}
}
