/*
 * Supplies spinner rows for ListJajamim items, each showing the item's name, with the separator
 * image hidden on the first row.
 */
package com.jallavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavex.listas.ListJajamim;
import com.jallavex.toramexico.R;

import java.util.ArrayList;

public class AdapterSpinnerJajamim extends BaseAdapter
{
	Context context;
	ArrayList<ListJajamim> jajamim;
	private View rowView;
	LayoutInflater inflater;
	int bandera = 0;
	protected int DELETE_POS = -1;
	
	public AdapterSpinnerJajamim(Context context, ArrayList<ListJajamim> jajamim)
	{
		this.context = context;
		this.jajamim = jajamim;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return jajamim.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the ListJajamim object.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// BaseAdapter's getDropDownView calls getView, so the closed spinner and its dropdown both
		// use this layout, inflated fresh on each call.
		rowView = inflater.inflate(R.layout.componentes_spinner_jajamim_busqueda, parent, false);
		
		TextView TVOrador = (TextView)rowView.findViewById(R.id.textViewChecklist);
		ImageView IVLinea = (ImageView)rowView.findViewById(R.id.imageViewChecklist);
		
		ListJajamim list = jajamim.get(position);
		
		TVOrador.setText(list.getNombre());
		
		// Only position 0 hides the separator line; every other row sets it visible explicitly.
		if(position == 0)
		{
			IVLinea.setVisibility(View.INVISIBLE);
		}
		else
		{
			IVLinea.setVisibility(View.VISIBLE);
		}
		
		return rowView;
	}
	
	
}
