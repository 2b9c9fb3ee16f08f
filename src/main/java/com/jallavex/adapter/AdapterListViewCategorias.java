/*
 * Builds the category list rows. The row whose id is "TITULO" becomes a fixed "Series" header that
 * opens the series screen, and every other row shows only the category name. Clicks on plain rows
 * are not handled here.
 */
package com.jallavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListCategorias;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.JajamimSeriesActivity;
import com.jallavex.toramexico.R;

import java.util.ArrayList;
import java.util.Timer;

public class AdapterListViewCategorias extends BaseAdapter
{
	Context context;
	ArrayList<ListCategorias> categorias;
	LayoutInflater inflater;
	private View rowView;
	int bandera=0;
	private VariablesGlobales global;
     
    public AdapterListViewCategorias(Context context, ArrayList<ListCategorias> categorias) 
    {
        this.context = context;
        this.categorias = categorias;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application object must be a VariablesGlobales. It holds the tab selection and the
        // playback flag read in the header's click handler.
        global = ((VariablesGlobales) context.getApplicationContext());
    }
 
    @Override
    public int getCount() 
    {
        return categorias.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        // Returns the position rather than the ListCategorias object.
        return position;
    }
 
    @Override
    public long getItemId(int position) 
    {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ListCategorias list;
		list = categorias.get(position);
		
		// The header always reads "Series", whatever name the item carries.
		if(list.getCategoria_id().equals("TITULO"))
		{
			rowView = inflater.inflate(R.layout.cabecera_listview_jajamim_series, parent, false);
			
          	TextView TVContenido = (TextView) rowView.findViewById(R.id.textViewContenido);
          	
          	TVContenido.setText("Series");	
          	
          	final View view = rowView;
          	
          	rowView.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The selected tab is recorded before the current activity is finished, and
	            	// any running playback timer is cancelled.
	            	global.setTabhost("Categorias");
	            	
	            	if(global.getReproduccion()==true)
	        		{
	    	    		Timer timer = ReproducirFragment.getTimerValue();
	    	    		if(timer!=null)
	    	    		{
	    	    			timer.cancel();
	    	    			timer.purge();
	    	    		}
	        		}
	            	
	            	((Activity)view.getContext()).finish();
	            	
	            	// An empty orador and a usuario_id of "0" are passed as the series screen's
	            	// inputs when it is opened from this header.
	            	Intent intent = new Intent(view.getContext(), JajamimSeriesActivity.class);
	            	intent.putExtra("orador", "");
	            	intent.putExtra("usuario_id", "0");
	            	view.getContext().startActivity(intent);
	            }
	        });
		}
		else
		{
			// A new row is inflated on every call; convertView is not reused.
			rowView = inflater.inflate(R.layout.componentes_listview_simple, parent, false);
	          	TextView TVCategoria = (TextView) rowView.findViewById(R.id.textViewContenido);
	          	TVCategoria.setText(list.getNombre());
	          	
		}
		return rowView;
	}
}
