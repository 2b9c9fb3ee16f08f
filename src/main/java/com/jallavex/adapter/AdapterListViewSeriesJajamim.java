/*
 * Binds ListSeries items to a simple text row that shows the name and, for entries whose id is not
 * "-1", also shows the class count and the jajam name.
 */
package com.jallavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallavex.listas.ListSeries;
import com.jallavex.toramexico.R;

import java.util.ArrayList;

public class AdapterListViewSeriesJajamim extends BaseAdapter
{	
	Context context;
	ArrayList<ListSeries> tags;
	private View rowView;
	LayoutInflater inflater;
	int bandera = 0;
	
	public AdapterListViewSeriesJajamim(Context context, ArrayList<ListSeries> tags)
	{
		this.context = context;
		this.tags = tags;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return tags.size();
	}

	@Override
	public Object getItem(int position)
	{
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
		// A new row is inflated on every call, so visibility set for one row never carries over to
		// another.
		rowView = inflater.inflate(R.layout.componentes_listview_simple, parent, false);
		
		TextView TVTema = (TextView)rowView.findViewById(R.id.textViewContenido);
		TextView TVNumAudios = (TextView)rowView.findViewById(R.id.textViewNumAudios);
		TextView TVNomJajam = (TextView)rowView.findViewById(R.id.textViewNomJajam);
		
		ListSeries list = tags.get(position);
		
		// Por esta condición, nomás los accesos (Series/Jajamim) tienen TextView de # audios
		if(!list.getSerie_id().equals("-1"))
		{
			TVNumAudios.setVisibility(View.VISIBLE);
			TVNomJajam.setVisibility(View.VISIBLE);
		}
		
		TVTema.setText(list.getNombre());
		TVNumAudios.setText(list.getNum_clases());
		TVNomJajam.setText(list.getNom_jajam());
		
		return rowView;
	}
}
