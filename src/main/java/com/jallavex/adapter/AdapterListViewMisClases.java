/*
 * Shows the "my classes" menu entries, each as a name with an icon. The icon is picked by matching
 * the entry's id against four fixed keys, and a new row is inflated for every position.
 */
package com.jallavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavex.listas.ListMisClases;
import com.jallavex.toramexico.R;

import java.util.ArrayList;

/**
 * View.setBackground needs API level 16. The class-level NewApi suppression silences the lint
 * warning for those calls, so the app's minimum SDK must cover it.
 */
@SuppressLint("NewApi")
public class AdapterListViewMisClases extends BaseAdapter
{
	
	Context context;
	ArrayList<ListMisClases> clases;
	LayoutInflater inflater;
	private View rowView;
	int bandera=0;
     
    public AdapterListViewMisClases(Context context, ArrayList<ListMisClases> clases) 
    {
        this.context = context;
        this.clases = clases;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public int getCount() 
    {
        return clases.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        // Returns the position rather than the ListMisClases object.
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
		rowView = inflater.inflate(R.layout.componentes_listview_mis_clases, parent, false);
		
      	TextView TVCategoria = (TextView) rowView.findViewById(R.id.textViewContenido);
      	ImageView IVIcono = (ImageView) rowView.findViewById(R.id.imageViewIcono);
      	         	
      	ListMisClases list;
		list = clases.get(position);
		
		TVCategoria.setText(list.getNombre());
		
		// Only "descargas", "favoritos", "proceso" and "recientemente" get an icon. Any other id
		// leaves the ImageView with its layout default, and matching is case-sensitive.
		if(list.getMis_clases_id().equals("descargas"))
		{
			IVIcono.setBackground(rowView.getResources().getDrawable(R.drawable.ic_descargas));
		}
		else if(list.getMis_clases_id().equals("favoritos"))
		{
			IVIcono.setBackground(rowView.getResources().getDrawable(R.drawable.ic_favoritos));
		}
		else if(list.getMis_clases_id().equals("proceso"))
		{
			IVIcono.setBackground(rowView.getResources().getDrawable(R.drawable.ic_proceso));
		}
		else if(list.getMis_clases_id().equals("recientemente"))
		{
			IVIcono.setBackground(rowView.getResources().getDrawable(R.drawable.ic_recientes));
		}
		
		return rowView;
	}
}
