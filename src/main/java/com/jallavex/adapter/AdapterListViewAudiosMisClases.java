/*
 * Binds a list of class audio items to list rows. Entries whose id is "TITULO" become plain header
 * rows, and every other entry becomes an audio row with a progress icon, a formatted duration, and
 * favorite, download and delete controls. Each row's listeners write changes both to the in-memory
 * item and to the CLASES table through the writable database opened in the constructor. Downloads
 * run on a background thread and report back through handlers created on the UI thread. Tapping a
 * row stops any playback timer, finishes the host activity and opens the player with that row's
 * data.
 */
package com.jallavex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavex.SQLite.DBHelper;
import com.jallavex.fragments.ReproducirFragment;
import com.jallavex.listas.ListAudiosMisClases;
import com.jallavex.listas.VariablesGlobales;
import com.jallavex.toramexico.R;
import com.jallavex.toramexico.ReproductorActivity;
import com.jallavex.webservice.AsyncTaskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Rows are inflated fresh on every getView call and convertView is never reused, so each row gets
 * its own listeners bound to its own item.
 */
public class AdapterListViewAudiosMisClases extends BaseAdapter{

    Context context;
    /**
     * Backing list for getCount and getView. A delete removes an entry here, which shifts the
     * positions of later entries.
     */
    ArrayList<ListAudiosMisClases> audios;
    LayoutInflater inflater;
    private View rowView;
    /**
     * Overwritten by each audio row that is built, so the listeners copy them into final locals to
     * stay tied to their own row's buttons.
     */
    private ImageButton IBDescargar, IBFavoritos;
    /**
     * Shared by every row listener, including the download worker thread, for the favorite,
     * download and delete UPDATE statements.
     */
    private SQLiteDatabase db;
    private DBHelper helper;
    private VariablesGlobales global;
    /**
     * When equal to "borrar", downloaded rows open with the delete strip already showing in place
     * of the favorite button.
     */
    private String peticion;
    /**
     * Handed unchanged to the player under "audios", together with the tapped row's position.
     */
    private String[] audiosList;
    String mis_clases;

    public AdapterListViewAudiosMisClases(Context context, ArrayList<ListAudiosMisClases> audios, String mis_clases, String pet, String[] list) {
        this.context = context;
        this.audios = audios;
        this.mis_clases = mis_clases;
        this.peticion = pet;
        this.audiosList = list;

        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
        // The cast holds only if the application class is VariablesGlobales; otherwise the
        // constructor throws ClassCastException.
        global = ((VariablesGlobales) context.getApplicationContext());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return audios.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ListAudiosMisClases list = audios.get(position);
        // Entries tagged "TITULO" only supply heading text, so they get the header layout and no
        // listeners.
        if(list.getClase_id().equals("TITULO")){

            rowView = inflater.inflate(R.layout.cabecera_listview, parent, false);
            TextView TVContenido = (TextView) rowView.findViewById(R.id.textViewContenido);
            TVContenido.setText(list.getNom_audio());
        }else{

            rowView = inflater.inflate(R.layout.componentes_listview_nuevas, parent, false);
            ImageView IVPorcentaje = (ImageView) rowView.findViewById(R.id.imageViewPorcentaje);
            TextView TVPorcentaje = (TextView) rowView.findViewById(R.id.textViewPorcentaje);
            TextView TVNomAudio = (TextView) rowView.findViewById(R.id.textViewNomAudio);
            TextView TVNomArtista = (TextView) rowView.findViewById(R.id.textViewNomArtista);
            TextView TVCategoria = (TextView) rowView.findViewById(R.id.textViewCategoria);
            TextView TVDuracion = (TextView) rowView.findViewById(R.id.textViewDuracion);
            IBDescargar = (ImageButton) rowView.findViewById(R.id.imageButtonDescargar);
            IBFavoritos = (ImageButton) rowView.findViewById(R.id.imageButtonFavorito);
            final LinearLayout LLBorrar = (LinearLayout) rowView.findViewById(R.id.linearLayoutBorrar);
            final TextView TVBorrar   = (TextView) rowView.findViewById(R.id.textViewBorrar);


            // Base state for an audio row. The "borrar" branch below may then swap the favorite
            // button for the delete strip.
            IBFavoritos.setVisibility(View.VISIBLE);
            LLBorrar.setVisibility(View.GONE);


            // Picks one of nine progress images from the percentage. For example, 30 falls in the
            // 25 to 37.5 band, and exactly 100 takes the full icon.
            if (list.getPorcentaje()>=0 && list.getPorcentaje()<12.5) {
                IVPorcentaje.setBackgroundResource(R.drawable.ic_0_12_por_ciento);
            }else if(list.getPorcentaje()>=12.6 && list.getPorcentaje()<=24.9){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_12_25_por_ciento);
            }else if(list.getPorcentaje()>=25 && list.getPorcentaje()<=37.5){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_25_37_por_ciento);
            }else if(list.getPorcentaje()>=37.6 && list.getPorcentaje()<=49.9){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_37_50_por_ciento);
            }else if(list.getPorcentaje()>=50 && list.getPorcentaje()<=62.5){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_50_62_por_ciento);
            }else if(list.getPorcentaje()>=62.6 && list.getPorcentaje()<=74.9){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_62_75_por_ciento);
            }else if(list.getPorcentaje()>=75 && list.getPorcentaje()<=87.5){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_75_87_por_ciento);
            }else if(list.getPorcentaje()>=87.6 && list.getPorcentaje()<=99.9){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_87_99_por_ciento);
            }else if(list.getPorcentaje()==100){
                IVPorcentaje.setBackgroundResource(R.drawable.ic_100_por_ciento);
            }

            // The percentage is converted with Integer.toString, so it prints as a whole number
            // followed by "%".
            TVPorcentaje.setText(Integer.toString(list.getPorcentaje())+"%");
            TVNomAudio.setText(list.getNom_audio());
            TVNomArtista.setText(list.getNom_artista());
            TVCategoria.setText(list.getCategoria());

            //Obtenemos la duracion y la convertimos en Hora:minuto:segundo
            int hor = (int) list.getDuracion() / 3600;
            int min = ((int) list.getDuracion() - hor * 3600) / 60;
            int seg = (int) list.getDuracion() - (hor * 3600 + min * 60);

            String hora;
            String minuto;
            String segundo;

            // A zero hour is dropped entirely, so 125 s shows "02:05" while 3725 s shows
            // "01:02:05". Hours of 10 or more print without padding.
            if (Integer.toString(hor).equals("0")) {
                hora = "";
            } else if (hor < 10) {
                hora = "0" + Integer.toString(hor) + ":";
            } else {
                hora = Integer.toString(hor) + ":";
            }

            if (min < 10) {
                minuto = "0" + Integer.toString(min);
            } else {
                minuto = Integer.toString(min);
            }

            if (seg < 10) {
                segundo = "0" + Integer.toString(seg);
            } else {
                segundo = Integer.toString(seg);
            }

            TVDuracion.setText(hora + minuto + ":" + segundo);

            //MUESTRA EN LOS DOS BOTONES DEL LISTVIEW SI EL AUDIO ESTA YA EN LA LISTA DE FAVORITOS
            //Y SI EL AUDIO YA SE HA SIDO DESCARGADO

            if(list.getFavorito().equals("0")){
                IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_false);
            }else if(list.getFavorito().equals("1")){
                IBFavoritos.setBackgroundResource(R.drawable.ic_favorito_true);
            }

            // A descarga of "0" means not downloaded. Any other value is what the download call
            // returned, and the delete handler later uses it as a file path.
            if(list.getDescarga().equals("0")){
                IBDescargar.setVisibility(View.VISIBLE);
            }else{
                IBDescargar.setVisibility(View.INVISIBLE);
            }

            // In "borrar" mode, rows that are already downloaded show the red delete strip
            // immediately, the same way a long press would.
            if(peticion.equals("borrar")){

                if(!list.getDescarga().equals("0")){
                    IBFavoritos.setVisibility(View.GONE);
                    LLBorrar.setVisibility(View.VISIBLE);
                    TVBorrar.setTextColor(Color.parseColor("#FFFFFF"));
                    LLBorrar.setBackgroundColor(Color.parseColor("#F36050"));
                    TVBorrar.setGravity(Gravity.CENTER_VERTICAL);
                }
            }

            // Final copies so the anonymous listeners keep referring to this row's item and
            // buttons.
            final ListAudiosMisClases li = list;
            final ImageButton IBFav = IBFavoritos;
            final ImageButton IBDes = IBDescargar;

            //EVENTO : DESCARGAR AUDIO
            IBDescargar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // While downloading, the favorite button's left margin shrinks to 5. The end
                    // handler resets the same lp object to 30.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 0, 0, 0);
                    IBFav.setLayoutParams(lp);

                    // IMAGEBUTTON A LA ANIMACION
                    v.setBackgroundResource(R.drawable.animation_download);

                    // GET THE BACKGROUND, WHICH HAS BEEN COMPILED TO AN AnimationDrawable OBJECT
                    final AnimationDrawable animm = (AnimationDrawable) v.getBackground();

                    animm.start();

                    // Disabling the button blocks a second download from it until the end handler
                    // re-enables it.
                    v.setEnabled(false);

                    // A Handler created with no arguments binds to the current thread's looper.
                    // Built here inside onClick, these handlers run handleMessage on the UI
                    // thread, which is why the worker thread posts to them instead of touching
                    // views.
                    final Handler messageHandlerCorrecto = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Success hides the download button, matching how rows with a non-"0"
                            // descarga are drawn.
                            v.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "Descarga Completa", Toast.LENGTH_SHORT).show();
                        }
                    };

                    final Handler messageHandlerIncorrecto = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Toast.makeText(context, "Problema al descargar, por favor verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
                        }
                    };


                    // This handler is sent from both the success and failure branches and from the
                    // exception handler. It restores the download icon, stops the animation and
                    // re-enables the button.
                    final Handler messageHandlerTerminarAnimacion = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            v.setBackgroundResource(R.drawable.ic_descargar);
                            animm.stop();
                            lp.setMargins(30, 0, 0, 0);
                            IBFav.setLayoutParams(lp);
                            v.setEnabled(true);
                        }
                    };


                    //CREAMOS UN HILO PARA LLAMAR AL WS
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // get() blocks until the task completes, which is why the call
                                // sits on its own thread rather than in onClick. A resp[0][0] of
                                // "0" signals failure, and any other value is kept as the download
                                // result.
                                String[][] resp = new AsyncTaskActivity("DESCARGA", context, "").execute(li.getUrl(), li.getNom_audio()).get();

                                if (!resp[0][0].equals("0")) {

                                    // The result is written to the database so it persists across
                                    // launches. It is also set on the item, so rebuilt rows hide
                                    // the download button.
                                    db.execSQL("UPDATE CLASES SET DESCARGAS = ? WHERE CLASE_ID = ?", new Object[]{resp[0][0], li.getClase_id()});

                                    li.setDescarga(resp[0][0]);

                                    messageHandlerCorrecto.sendEmptyMessage(0);
                                } else {

                                    messageHandlerIncorrecto.sendEmptyMessage(0);
                                }
                                messageHandlerTerminarAnimacion.sendEmptyMessage(0);
                            } catch (Exception e) {
                                messageHandlerIncorrecto.sendEmptyMessage(0);
                                messageHandlerTerminarAnimacion.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            });

            //EVENTO : AGREGA A FAVORITOS
            IBFavoritos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Flips between "0" and "1" in the icon, the database and the item together.
                    // Updating the item keeps the next getView for this row consistent.
                    if(li.getFavorito().equals("0")){

                        v.setBackgroundResource(R.drawable.ic_favorito_true);
                        db.execSQL("UPDATE CLASES SET FAVORITO = '1' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
                        li.setFavorito("1");

                    }else if(li.getFavorito().equals("1")){

                        v.setBackgroundResource(R.drawable.ic_favorito_false);
                        db.execSQL("UPDATE CLASES SET FAVORITO = '0' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
                        li.setFavorito("0");
                    }

                }
            });

            //LLAMAR ACTIVITY AUDIO REPRODUCTOR
            final ListAudiosMisClases lis = list;
            final View view = rowView;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /***El Audio que se estaba reproduciendo se detiene***/
                    if (global.getReproduccion()) {
                        Timer timerTemp = ReproducirFragment.getTimerValue();

                        if (timerTemp != null) {
                            timerTemp.cancel();
                            timerTemp.purge();
                        }
                    }

                    ((Activity) view.getContext()).finish();

                    // The extras carry the track's data. "audios" and "posicion" let the player
                    // step through the list, and "pantalla" marks this screen as the caller.
                    Intent intent = new Intent(view.getContext(), ReproductorActivity.class);
                    intent.putExtra("audio_id", lis.getClase_id());
                    intent.putExtra("nombre_audio", lis.getNom_audio());
                    intent.putExtra("nombre_artista", lis.getNom_artista());
                    intent.putExtra("duracion", lis.getDuracion());
                    intent.putExtra("url", lis.getUrl());
                    intent.putExtra("tiempo", lis.getTiempo());
                    intent.putExtra("pantalla", "MIS_CLASES");
                    intent.putExtra("favorito", lis.getFavorito());
                    intent.putExtra("descarga", lis.getDescarga());
                    intent.putExtra("audios", audiosList);
                    intent.putExtra("posicion", position);
                    intent.putExtra("mis_clases_id", mis_clases);
                    view.getContext().startActivity(intent);
                }
            });

            final TextView TVBor   = TVBorrar;
            final LinearLayout LLBor = LLBorrar;

            rowView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // These views are looked up in the whole activity, not in the row. The first
                    // match is used, and a missing view would throw on the next lines.
                    ImageButton IBBorrar = (ImageButton) ((Activity) view.getContext()).findViewById(R.id.imageButtonBorrar);
                    TextView TVBorrar = (TextView) ((Activity) view.getContext()).findViewById(R.id.textViewBorrar);

                    IBBorrar.setVisibility(View.GONE);
                    TVBorrar.setText("Cancelar");

                    // Removing the row's click listener stops a tap from launching the player
                    // while the delete option is showing.
                    v.setOnClickListener(null);

                    // Only downloaded items can be deleted; for the others the user just gets a
                    // toast.
                    if(!li.getDescarga().equals("0")){
                        IBFav.setVisibility(View.GONE);
                        LLBor.setVisibility(View.VISIBLE);
                        TVBor.setTextColor(Color.parseColor("#FFFFFF"));
                        LLBor.setBackgroundColor(Color.parseColor("#F36050"));
                        TVBor.setGravity(Gravity.CENTER_VERTICAL);
                    }else{
                        Toast.makeText(context,"La clase seccionada no ha sido descargada.",Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            });

            LLBorrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Puts the row back in its normal look before the data changes, since the same
                    // row views remain on screen until the list redraws.
                    IBFav.setVisibility(View.VISIBLE);
                    LLBor.setVisibility(View.GONE);
                    TVBor.setTextColor(Color.parseColor("#020202"));
                    LLBor.setBackgroundColor(Color.TRANSPARENT);
                    // The stored descarga string is used as the file path. The database and the
                    // item are reset to "0" whether or not delete() removed a file.
                    File imgFile = new File(li.getDescarga());
                    imgFile.delete();
                    db.execSQL("UPDATE CLASES SET DESCARGAS = '0' WHERE CLASE_ID = ?", new Object[]{li.getClase_id()});
                    li.setDescarga("0");
                    IBDes.setVisibility(View.VISIBLE);
                    // position was captured when this row was built. notifyDataSetChanged then
                    // rebuilds every row, so the remaining items get fresh positions and
                    // listeners.
                    audios.remove(position);
                    notifyDataSetChanged();
                }

            });


        }

        // Returns the view just inflated for this position. The rowView field only holds the most
        // recently built row.
        return rowView;
    }

}
