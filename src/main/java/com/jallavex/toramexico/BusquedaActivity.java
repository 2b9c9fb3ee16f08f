/*
 * Builds a search screen from two lists loaded off the main thread: tags shown in the list view,
 * and people offered in a pick dialog. A background thread fills the shared fields arrayListTags
 * and arrayListJajamim, then posts to Handlers so that view changes run on the main thread. The
 * progress dialog stays up until that thread ends. The search button reads the tag ids held in the
 * application-wide list, adds the id of the chosen person, and replaces this activity with
 * ResultadoBusquedaActivity.
 */
package com.jallavex.toramexico;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallavex.adapter.AdapterListViewTags;
import com.jallavex.adapter.AdapterSpinnerJajamim;
import com.jallavex.conexion.ValidaConexion;
import com.jallavex.listas.ListJajamim;
import com.jallavex.listas.ListTags;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.webservice.AsyncTaskActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BusquedaActivity extends FragmentActivity {
	private ListView listview;
	private VariablesGlobales global;
	private ValidaConexion conexion;
	private ArrayList<ListTags>  arrayListTags;
	private AdapterListViewTags adapter;
	private ListJajamim jajamim;
	private ArrayList<ListJajamim> arrayListJajamim;
	private int posicion = 0;
	private String usuario_id, orador;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busqueda);
		try {
			this.setStatusBarColor(this.findViewById(R.id.statusBarBackground),
					this.getResources().getColor(android.R.color.white));
			
			final ImageView IVContenido = (ImageView) this.findViewById(R.id.imageViewContenido);
			final Button BTNBuscarTags = (Button) this.findViewById(R.id.buttonBuscar);
			final Button BBusquedaTodos	= (Button) this.findViewById(R.id.buttonBusqueda);
			listview 	= (ListView) this.findViewById(R.id.listView);

			conexion 	= new ValidaConexion();
			global		= (VariablesGlobales)this.getApplicationContext();
			listview.setVisibility(View.VISIBLE);
			BTNBuscarTags.setVisibility(View.VISIBLE);
			IVContenido.setVisibility(View.GONE);
			
			arrayListJajamim = new ArrayList<ListJajamim>();
			
			// Shown before the loader thread starts and dismissed at the end of its run, whether
			// the connection check failed, the load threw, or it succeeded.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
					"Espere un momento por favor", "Cargando ...", true);

			// Both Handlers are created in onCreate on the main thread, so handleMessage runs
			// there even when the message is sent from the loader thread.
			final Handler messageHandlerSinContenido = new Handler() {
				public void handleMessage(Message msg) {
					listview.setVisibility(View.GONE);
					BTNBuscarTags.setVisibility(View.GONE);
					IVContenido.setVisibility(View.VISIBLE);
					BBusquedaTodos.setEnabled(false);
				}
			};
			
			final Handler messageHandlerAdapter = new Handler() {
				public void handleMessage(Message msg) {
					adapter = new AdapterListViewTags(BusquedaActivity.this, arrayListTags, "0");
					listview.setAdapter(adapter);
				}
			};
			
			new Thread(new Runnable() {
				public void run() {
					if (conexion.verificaConexion(BusquedaActivity.this)) {
						String[][] resp;
						String[][] resp1;
				
						try {
							//Carga la lista de tags
							arrayListTags = new ArrayList<ListTags>();
							// get() blocks this worker thread until the task returns its rows; a
							// first cell of "0" means there is no content, which swaps the list
							// for the empty-state image.
							resp = new AsyncTaskActivity("TAGS",BusquedaActivity.this, "").execute().get();
							if (resp[0][0].equals("0")) {
								messageHandlerSinContenido.sendEmptyMessage(0);
							} else {
								// Each row carries two tags, taken from columns 0–1 and 2–3, and
								// both start unchecked ("0").
								for (int i = 0; i < resp.length; i++) {
									ListTags tags = new ListTags();
									tags.setTag1_id(resp[i][0]);
									tags.setCheck1_nombre(resp[i][1]);
									tags.setCheck1_estatus("0");
									tags.setTag2_id(resp[i][2]);
									tags.setCheck2_nombre(resp[i][3]);
									tags.setCheck2_estatus("0");
									
									arrayListTags.add(tags);
								}
								
								// The adapter is built only after every row has been added, so the
								// list view never sees a partly filled list.
								messageHandlerAdapter.sendEmptyMessage(0);
							}
							
							resp1 = new AsyncTaskActivity("JAJAMIM",BusquedaActivity.this, "").execute().get();
							jajamim  = new ListJajamim();
							jajamim.setUsuario_id("-1");
							jajamim.setNombre("Todos");
							jajamim.setUsuario("0");
							jajamim.setTipo("0");
							arrayListJajamim.add(jajamim);
							if (resp1[0][0].equals("0")) {
							} else {
								for (int i = 0; i < resp1.length; i++) {
									jajamim 	= new ListJajamim();
									jajamim.setUsuario_id(resp1[i][0]);
									jajamim.setNombre(resp1[i][1]);
									jajamim.setUsuario(resp1[i][2]);
									jajamim.setTipo(resp1[i][3]);
									arrayListJajamim.add(jajamim);
								}
							}

						} catch(final Exception e){
							// A Toast must be shown from the main thread, so the message is posted
							// there.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					ringProgressDialog.dismiss();
				}
			}).start();
			
			BBusquedaTodos.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					// The adapter is rebuilt from the current list on each click, so a click made
					// before loading finishes shows only the entries added so far.
					AdapterSpinnerJajamim dataAdapter = new AdapterSpinnerJajamim(BusquedaActivity.this, arrayListJajamim);
					AlertDialog.Builder builder = new AlertDialog.Builder(BusquedaActivity.this);
				    builder.setAdapter(dataAdapter, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	// The dialog adapter wraps arrayListJajamim itself, so which maps
				        	// directly to an index in that list.
				        	posicion = which;
				        	BBusquedaTodos.setText(arrayListJajamim.get(which).getNombre());
				        	
				            dialog.dismiss();
				        }
				    });
				    builder.create();
				    builder.show();
				}
			});
			
			BTNBuscarTags.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					try{
						String tags[];
						// Blank tag ids leave their slot null. For example, three entries whose
						// second id is "" give {id0, null, id2}. An empty list sends {"0"}
						// instead.
						if (global.getArrayListBusqueda().size() > 0){
							tags = new String[global.getArrayListBusqueda().size()];
							for (int i = 0; i < global.getArrayListBusqueda().size(); i++) {
								if (global.getArrayListBusqueda().get(i).getTag_id().equals("")){
								} else {
									tags[i] = global.getArrayListBusqueda().get(i).getTag_id();
								}
							}
						} else {
							tags = new String[1];	
							tags[0] = "0";
						}
						
						if (BBusquedaTodos.getText().toString().equals("Sin Selección")) {
							// The search screen is closed before the results screen starts, so
							// Back from the results does not return here.
							finish();
							Intent intent = new Intent(BusquedaActivity.this, ResultadoBusquedaActivity.class);
							intent.putExtra("busqueda", tags);
							intent.putExtra("usuario","-1");
							BusquedaActivity.this.startActivity(intent);
						} else {
							finish();
							Intent intent = new Intent(BusquedaActivity.this, ResultadoBusquedaActivity.class);
							intent.putExtra("busqueda", tags);
							intent.putExtra("usuario",arrayListJajamim.get(posicion).getUsuario_id());
							BusquedaActivity.this.startActivity(intent);	
						}
						
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Returns true without inflating any menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action taken.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * On KitKat and later, the status bar is made translucent and the given view behind it is
	 * resized to the action bar height plus the status bar height, then filled with color. Below
	 * KitKat, nothing changes.
	 */
	public void setStatusBarColor(View statusBar,int color){
	       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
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
	 * Resolves the theme's actionBarSize into pixels for the current display, or returns 0 if the
	 * theme does not define it.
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
	public int getStatusBarHeight() { 
	  int result = 0;
	  // Looks up the platform's status_bar_height dimension by name; if it is not found, the id is
	  // 0 and the method returns 0.
	  int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	  if (resourceId > 0) {
	      result = getResources().getDimensionPixelSize(resourceId);
	  } 
	  return result;
	} 
	
	/**
	 * Shows a notice asking the user to pick at least one topic; its OK button does nothing beyond
	 * closing the dialog.
	 */
	public void alertaVacios() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BusquedaActivity.this);
		builder.setTitle("Atención");
		builder.setMessage("Seleccione por lo menos un tema para poder realizar la busqueda.");
		builder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
			}
		});
		AlertDialog dialogo = builder.create();
		dialogo.show();
	}
	
	/**
	 * Closes the screen without starting another activity.
	 */
	public void onClickAtras(View view) {
		finish();
	}
}
