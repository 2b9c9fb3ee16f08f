/*
 * Renders tag rows with two checkboxes each and keeps the search selection shared through
 * VariablesGlobales in step with taps. The constructor replaces that selection with an empty list,
 * so each new adapter starts from nothing. When built with estatus "1", the first getView call
 * adds both tags of every row to the selection, and estatus then drops to "0" so this happens only
 * once. Checking a box adds a ListBusqueda, and unchecking removes the first entry with the same
 * tag id.
 */
package com.jallavex.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.listas.ListBusqueda;
import com.jallavex.listas.ListTags;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;

import java.util.ArrayList;

public class AdapterListViewTags extends BaseAdapter
{
	Context context;
	ArrayList<ListTags> tags;
	private View rowView;
	LayoutInflater inflater;
	private String estatus;
	private DBHelper helper;
	private SQLiteDatabase db;
	private VariablesGlobales global;
	
	public AdapterListViewTags(Context context, ArrayList<ListTags> tags, String estatus)
	{
		this.context = context;
		this.tags = tags;
		this.estatus = estatus;
		helper = new DBHelper(this.context);
		db = helper.getWritableDatabase();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		global = (VariablesGlobales)context.getApplicationContext();
		
		// Inicializar ArrayList de Checklist (Búsquedas Avanzadas)
		global.setArrayListBusqueda(new ArrayList<ListBusqueda>());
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
		final ListTags list = tags.get(position);
		
		// A new row is inflated on every call and convertView is ignored.
		rowView = inflater.inflate(R.layout.componentes_listview_busquedas, parent, false);
		
		ImageButton IBChecklist = (ImageButton)rowView.findViewById(R.id.imageButtonChecklist);
		ImageButton IBChecklist2 = (ImageButton)rowView.findViewById(R.id.imageButtonChecklist2);
		TextView TVChecklist = (TextView)rowView.findViewById(R.id.textViewChecklist);
		TextView TVChecklist2 = (TextView)rowView.findViewById(R.id.textViewChecklist2);
		LinearLayout LLListas = (LinearLayout)rowView.findViewById(R.id.linearLayoutLista2);
		
		TVChecklist.setText(list.getCheck1_nombre());
		TVChecklist2.setText(list.getCheck2_nombre());
		
		// Si está vacío el tag 2, entonces hacerlo invisible.
		if(list.getCheck2_nombre().equals(""))
		{
			// INVISIBLE keeps the space of the second column, so the first column stays in place.
			LLListas.setVisibility(View.INVISIBLE);
		}
		
		// Only "1" changes the icon; any other status keeps the layout's default image.
		if(list.getCheck1_estatus().equals("1"))
		{
			IBChecklist.setBackgroundResource(R.drawable.ic_check_press);
		}
		
		if(list.getCheck2_estatus().equals("1"))
		{
			IBChecklist2.setBackgroundResource(R.drawable.ic_check_press);
		}
		
		//Checklist: on the first row drawn, every row's tags go into the selection
		if(estatus.equals("1"))
		{
			// This bulk fill ignores the check status and empty names, so a row with no second tag
			// still adds an entry holding its tag2 id and an empty name.
			for(ListTags fila : tags)
			{
				ListBusqueda busqueda = new ListBusqueda();
				busqueda.setTag_id(fila.getTag1_id());
				busqueda.setNombre(fila.getCheck1_nombre());
				global.getArrayListBusqueda().add(busqueda);
				
				ListBusqueda busqueda1 = new ListBusqueda();
				busqueda1.setTag_id(fila.getTag2_id());
				busqueda1.setNombre(fila.getCheck2_nombre());
				global.getArrayListBusqueda().add(busqueda1);
			}
		}
		
		IBChecklist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(list.getCheck1_estatus().equals("0"))
				{
					v.setBackgroundResource(R.drawable.ic_check_press);
					list.setCheck1_estatus("1");
					ListBusqueda busqueda = new ListBusqueda();
					busqueda.setTag_id(list.getTag1_id());
					busqueda.setNombre(list.getCheck1_nombre());
					global.getArrayListBusqueda().add(busqueda);
				}
				else
				{
					v.setBackgroundResource(R.drawable.ic_check);
					list.setCheck1_estatus("0");
					
					// Only the first match is removed; for example, if tag 7 was added by the bulk
					// fill and again by a later check, one uncheck leaves a single entry for it.
					for(int i = 0; i < global.getArrayListBusqueda().size(); i++)
					{
						if(list.getTag1_id().equals(global.getArrayListBusqueda().get(i).getTag_id()))
						{
							global.getArrayListBusqueda().remove(i);
							break;
						}
					}
				}
			}
		});
		
		IBChecklist2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(list.getCheck2_estatus().equals("0"))
				{
					v.setBackgroundResource(R.drawable.ic_check_press);
					list.setCheck2_estatus("1");
					ListBusqueda busqueda = new ListBusqueda();
					busqueda.setTag_id(list.getTag2_id());
					busqueda.setNombre(list.getCheck2_nombre());
					global.getArrayListBusqueda().add(busqueda);
				}
				else
				{
					v.setBackgroundResource(R.drawable.ic_check);
					list.setCheck2_estatus("0");
					
					for(int i = 0; i < global.getArrayListBusqueda().size(); i++)
					{
						if(list.getTag2_id().equals(global.getArrayListBusqueda().get(i).getTag_id()))
						{
							global.getArrayListBusqueda().remove(i);
							break;
						}
					}
				}
			}
		});
		
		// Set after the first row is drawn, so the bulk fill above runs only once for this
		// adapter.
		estatus = "0";
		
		return rowView;
	}
}
