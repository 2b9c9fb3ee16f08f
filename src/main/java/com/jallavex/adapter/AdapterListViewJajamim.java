/*
 * Shows each ListJajamim entry as a single text row holding its name. Rows carry no listeners, so
 * clicks are left to the hosting ListView.
 */
package com.jallavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallavex.listas.ListJajamim;
import com.jallavex.toramexico.R;

import java.util.ArrayList;

public class AdapterListViewJajamim extends BaseAdapter
{
	Context context;
	ArrayList<ListJajamim> jajamim;
	LayoutInflater inflater;
	private View rowView;
	protected int DELETE_POS = -1;
	int bandera=0;
     
    public AdapterListViewJajamim(Context context, ArrayList<ListJajamim> jajamim) 
    {
        this.context = context;
        this.jajamim = jajamim;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public int getCount() 
    {
        return jajamim.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        // Returns the position, not the ListJajamim object.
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
		ListJajamim list;
		list = jajamim.get(position);
		// Inflates a fresh row every time and ignores convertView, so nothing from a previously
		// shown position is carried over.
		rowView = inflater.inflate(R.layout.componentes_listview_simple, parent, false);
			
        TextView TVOrador = (TextView) rowView.findViewById(R.id.textViewContenido);
        	
        TVOrador.setText(list.getNombre());	
		
		return rowView;
	}
}
