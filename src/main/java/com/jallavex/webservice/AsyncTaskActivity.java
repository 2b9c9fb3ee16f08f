/*
 * Runs one request against the web service on a background thread and flattens the reply into a
 * String[][] table. The request name given to the constructor picks a branch in doInBackground,
 * and the execute arguments supply that branch's parameters, such as ids, tag ids, or a download
 * URL and file name. Most branches POST to a PHP endpoint, parse the JSON object's "datos" array
 * and copy chosen fields into fixed column positions. A few branches return the JSON text in cell
 * [0][0], and the download branch saves a file and returns its path. Any caught exception, or a
 * reply body of exactly "0", yields a 1x1 array holding "0", so callers test result[0][0].
 */
package com.jallavex.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncTaskActivity extends AsyncTask<String, Void, String[][]> {
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Request name, compared with equals against names such as "NUEVAS", "DESCARGA" or "TAGS". A
	 * value that matches none of them skips every branch, and the current listado is returned,
	 * which is null on a fresh instance.
	 */
	private String peticion;
	/**
	 * Result table, replaced by whichever branch runs; every handled error turns it into a 1x1
	 * array holding "0".
	 */
	String[][] listado;
	/**
	 * Only read by TAGS_BUSQUEDA, where "-1" means no usuario field is sent alongside the tags.
	 */
	private String usuario;
	/**
	 * Static, so all instances share it; it holds the "datos" array parsed most recently by any
	 * task.
	 */
	static JSONArray jarray = null;

    /**
     * Stores the request name that selects the branch; the per-request parameters come later as
     * execute arguments, not through the constructor.
     */
    public AsyncTaskActivity(String peticion,Context context, String usuario) {

        this.peticion =peticion;
        this.context =context;
        this.usuario = usuario;
    }

    @Override
    protected void onPreExecute() {
    }

    @SuppressWarnings("unused")
	@Override
    protected String[][] doInBackground(String... arg0) {
		// The outer try turns any exception not caught inside a branch, for example a network
		// failure in httpclient.execute, into the "0" result.
		try{
			 HttpClient httpclient = new DefaultHttpClient();
			 HttpPost httppost;
			 int x;
			 // Next table row to fill, advanced by the parsing loops of whichever branch runs.
			 int row = 0;
			 String resp = "";
			 
			 //NUEVAS
	   		 if(peticion.equals("NUEVAS")){
	   			 httppost = new HttpPost("http://webservice.example/servicios/clases_new.php");
	   			 
	   			 // A body equal to "0" is treated as no data and is mapped to the same "0" result
	   			 // as an error, without any JSON parsing.
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   			
	   					 // One row per JSON item with 11 columns: class id, series id, category
	   					 // id, category, class, duration, date, downloads, url, user id and user.
	   					 // getString throws on a missing key, and the catch below maps that to
	   					 // "0".
	   					 listado = new String[jarray.length()][11];
	   					 for(int i=0; i<jarray.length();i++){
	   						JSONObject jsonObject = jarray.getJSONObject(i);
	   						String CLASE_ID = jsonObject.getString("id_clase");
	   						String SERIE_ID = jsonObject.getString("id_serie");
	   						String CATEGORIA_ID = jsonObject.getString("id_categoria");
	   						String CATEGORIA = jsonObject.getString("categoria");
	   						String CLASE = jsonObject.getString("clase");
	   						String DURACION = jsonObject.getString("duracion");
	   						String FECHA = jsonObject.getString("fecha");
	   						String DESCARGAS = jsonObject.getString("descargas");
	   						String URL = jsonObject.getString("url");
	   						String USUARIO_ID = jsonObject.getString("id_usuario");
	   						String USUARIO = jsonObject.getString("usuario");
	   						
	   						listado[row][0] = CLASE_ID;
	   						listado[row][1] = SERIE_ID;
	   						listado[row][2] = CATEGORIA_ID;
	   						listado[row][3] = CATEGORIA;
	   						listado[row][4] = CLASE;
	   						listado[row][5] = DURACION;
	   						listado[row][6] = FECHA;
	   						listado[row][7] = DESCARGAS;
	   						listado[row][8] = URL;
	   						listado[row][9] = USUARIO_ID;
	   						listado[row][10] = USUARIO;
	   		
	   						row++;
	   			   
	   					 }
	   					 
						} catch (Exception e) {
							
							listado = new String[1][1];
							listado[0][0] = "0";
						}
	   				 
	   			 }else {
					 listado = new String[1][1];
					 listado [0][0]= "0";
	   			 }
	   			
	   		 //DESCARGA
	   		 }else if(peticion.equals("DESCARGA")){
	   			 File file = null;
	   			try{
	    			// Spaces are percent-encoded so that a path such as "clase 1.mp3" becomes
	    			// "clase%201.mp3"; arg0[1] is the local base name, trimmed.
	    			String url_cadena = arg0[0].replace(" ", "%20");
	    			String nombre_archivo = arg0[1].trim();
	                URL url = new URL(url_cadena);
	                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	                urlConnection.setRequestMethod("GET");
	                urlConnection.setDoInput(true);
	                urlConnection.connect();
	                
	                // The extension is the text after the last dot of the last path segment, so
	                // ".../a/clase%201.mp3" gives "mp3". A segment without a dot yields the whole
	                // segment as the extension.
	                String[] obtener_extencion = url_cadena.split("/");
	                String archivo = obtener_extencion[obtener_extencion.length - 1];
	                String[] obtener_puntos = archivo.split("\\.");
	                
	            
	                String extencion = obtener_puntos[obtener_puntos.length - 1];
	                
	                File destino = new File(Environment.getExternalStorageDirectory(),"/tora_mexico/audios/"+nombre_archivo+"." +extencion);
	                File dir = new File(Environment.getExternalStorageDirectory(), "/tora_mexico/audios/");
	                String ruta_dir = dir.getCanonicalPath() + File.separator;
	                // Canonical paths resolve "..", so a name that resolves outside the audios
	                // folder throws before anything is written. The trailing separator on ruta_dir
	                // stops a sibling folder whose name merely begins with "audios" from matching.
	                if(!destino.getCanonicalPath().startsWith(ruta_dir)){
	                	throw new IOException("Invalid file name");
	                }
	                 file = destino;
	                // Creates the folder tree on first use; the canonical-path check above does
	                // not need the folder to exist.
	                if(!dir.exists()){
	                	dir.mkdirs();
	                }
	               
	                FileOutputStream fileOutput = new FileOutputStream(file);

	                InputStream inputStream = urlConnection.getInputStream();

	                byte[] buffer = new byte[1024];
	                int bufferLength = 0;

	                // Copies in 1 KB chunks until read stops returning data at the end of the
	                // stream.
	                while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
	                    fileOutput.write(buffer, 0, bufferLength);
	                }

	                 fileOutput.close();
	                
	                 listado = new String[1][1];
	                 // Returns the saved file's path, built from the same storage root, name and
	                 // extension as destino.
	                 listado[0][0] =  Environment.getExternalStorageDirectory()+ "/tora_mexico/audios/"+ nombre_archivo+"."+ extencion;

	    		}catch(Exception e){
	    			listado = new String[1][1];
	    			listado[0][0] = "0";
	    		}
	   			
	   			// After a failed download the destination file is deleted, so no partial audio is
	   			// left at that path.
	   			if(listado[0][0].equals("0")){
	   				file.delete();
	   			}
	   			//JAJAM
	   		 }else if(peticion.equals("JAJAMIM")){
	   			 httppost = new HttpPost("http://webservice.example/servicios/usuarios.php");
	   			 
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   			
	   					 // Four columns per user: id, name, user name and type.
	   					 listado = new String[jarray.length()][4];
	   					 for(int i=0; i<jarray.length();i++){
	   						JSONObject jsonObject = jarray.getJSONObject(i);
	   						String USUARIO_ID = jsonObject.getString("id_usuario");
	   						String NOMBRE = jsonObject.getString("nombre");
	   						String USUARIO = jsonObject.getString("usuario");
	   						String TIPO = jsonObject.getString("tipo");

	   						
	   						listado[row][0] = USUARIO_ID;
	   						listado[row][1] = NOMBRE;
	   						listado[row][2] = USUARIO;
	   						listado[row][3] = TIPO;
	   		
	   						row++;
	   			   
	   					 }
	   					 
						} catch (Exception e) {
							listado = new String[1][1];
							listado[0][0] = "0";
							
						}
	   				 
	   			 }else{
	   				 listado = new String[1][1];
					 listado [0][0]= "0";
	   			 }
	   			//CATEGORIAS 
	   		 }else if(peticion.equals("CATEGORIAS")){
	   			 httppost = new HttpPost("http://webservice.example/servicios/categorias.php");
	   			 
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   			
	   					 // Two columns per category: id and name.
	   					 listado = new String[jarray.length()][2];
	   					 for(int i=0; i<jarray.length();i++){
	   						JSONObject jsonObject = jarray.getJSONObject(i);
	   						String CATEGORIA_ID = jsonObject.getString("id_categoria");
	   						String NOMBRE = jsonObject.getString("nombre");
	   						
	   						listado[row][0] = CATEGORIA_ID;
	   						listado[row][1] = NOMBRE;
	   		
	   						row++;
	   			   
	   					 }
	   					 
						} catch (Exception e) {
							listado = new String[1][1];
							listado[0][0] = "0";
							
						}
	   				 
	   			 }else {
					 listado = new String[1][1];
					 listado [0][0]= "0";
	   			 }
	   			 
	   		 //SERIES	 
	   		 }else if(peticion.equals("SERIES")){

	   			 
	   			 // arg0[0] is a user id and arg0[1] a series type. "TODAS" requests every series,
	   			 // and any other value sends the user id as the usuario field to the per-user
	   			 // endpoint.
	   			 String usuario_id = arg0[0];
	   			 String tipo_series = arg0[1];
	   			
	   			 if(!tipo_series.equals("TODAS")){
	   				httppost = new HttpPost("http://webservice.example/servicios/clasesxuserxse.php");
	   				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	   				nameValuePairs.add(new BasicNameValuePair("usuario",usuario_id));
	   				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	   			 }else{
	   				httppost = new HttpPost("http://webservice.example/servicios/series.php");

	   			 }
		     
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   					 
	   					String serie_existe; 
	   					// Only the per-user reply is read for a "serie" flag; for TODAS the flag
	   					// is fixed at "1", so the rows are always built.
	   					if(!tipo_series.equals("TODAS")){
	   						serie_existe = obj.getString("serie");
	   					}else{
	   						serie_existe = "1";
	   					}
	   					 
	   					 // Rows are sized for 11 columns, but this branch fills only columns 0 to
	   					 // 5 and leaves the rest null.
	   					 listado = new String[jarray.length()][11];
	   					 
	   					 
	   					if(serie_existe.equals("1")){
		   					 for(int i=0; i<jarray.length();i++){
		   						JSONObject jsonObject = jarray.getJSONObject(i);
		   						String SERIE_ID = jsonObject.getString("id_serie");
		   						
		   						 //CLASES X USER
		   		   				HttpPost httppost2 = new HttpPost("http://webservice.example/servicios/clasesxuserxse.php");
		   		   				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		   		   				if(!usuario_id.equals("0")){
		   		   					nameValuePairs.add(new BasicNameValuePair("usuario",usuario_id));
		   		   				}
		   		   				nameValuePairs.add(new BasicNameValuePair("serie", SERIE_ID));
		   		   				httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		   		   				
		   		   				// Makes one extra POST per series, sending the series id and,
		   		   				// unless the user id is "0", the user id. The length of that
		   		   				// reply's "datos" array becomes the class count, so 5 series cost
		   		   				// 6 requests in total.
		   		   				resp = EntityUtils.toString(httpclient.execute(httppost2).getEntity());
		   		   				JSONObject obj2 = new JSONObject(resp);
		   		   				JSONArray jarray2 = obj2.getJSONArray("datos");
		   		   				String NUM_AUDIOS = Integer.toString(jarray2.length());  
		   						String SERIE = jsonObject.getString("serie");
		   						String JAJAM = jsonObject.getString("usuario");

		   						
		   						// Columns are series id, series name, existence flag, class count,
		   						// owner name, and the literal "serie" that marks the row type.
		   						listado[row][0] = SERIE_ID;
		   						listado[row][1] = SERIE;
		   						listado[row][2] = serie_existe;
		   						listado[row][3] = NUM_AUDIOS;
		   						listado[row][4] = JAJAM;
		   						listado[row][5] = "serie";

		   						row++;
		   			   
		   					 }
	   					 
	   					}else{
	   						
	   						
	   							// When the flag is not "1", a single placeholder row is written at
	   							// row 0 with flag "0" in column 2, so callers can tell that there
	   							// are no series.
	   							listado[row][0] = "";
		   						listado[row][1] = "";
		   						listado[row][2] = "0";
		   						listado[row][3] = "";
		   						listado[row][4] = "";
		   						listado[row][5] = "serie";
		   						row++;
	   						
	   					}
					} catch (Exception e) {
						// Logs the exception message before falling back to the "0" result.
						Log.d("error",e.getLocalizedMessage());
						listado = new String[1][1];
						listado[0][0] = "0";
						
					}
	   				 
	   			 }else {
					 listado = new String[1][1];
					 listado[0][0] = "0";
	   			 }
	   		 
	   		//CLASES X USER	 
	   		 }else if(peticion.equals("CLASESXUSER")){
	   			 httppost = new HttpPost("http://webservice.example/servicios/clasesxuserxse.php");
		     	 // arg0 holds the user id and the series id; a user id of "0" leaves out the
		     	 // usuario field, so only serie is sent.
		     	 String usuario_id = arg0[0];
		     	 String serie_id = arg0[1];
		     	 
		     	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
   				if(!usuario_id.equals("0")){
   					nameValuePairs.add(new BasicNameValuePair("usuario",usuario_id));
   				}
  				nameValuePairs.add(new BasicNameValuePair("serie", serie_id));
  				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	   			 
   				resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   			
	   					 listado = new String[1][1];
	   					 // The parsed object is serialised back whole into one cell for the caller
	   					 // to parse. Parsing here only checks that the reply is valid JSON and
	   					 // turns a malformed reply into "0".
	   					 listado[0][0] = obj.toString();
	   					
						} catch (Exception e) {
							listado = new String[1][1];
							listado[0][0] = "0";
							
						}
	   			 }else {
					 listado = new String[1][1];
					 listado[0][0] = "0";
	   			 }
		     //CLASES 
	   		 }else if(peticion.equals("CLASES")){
	   			 // Sends the same request as CLASESXUSER but unpacks the reply into the 11-column
	   			 // layout used by NUEVAS.
	   			 httppost = new HttpPost("http://webservice.example/servicios/clasesxuserxse.php");
		     	 String usuario_id = arg0[0];
		     	 String serie_id = arg0[1];
		     	 
		     	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
   				if(!usuario_id.equals("0")){
   					nameValuePairs.add(new BasicNameValuePair("usuario",usuario_id));
   				}
  				nameValuePairs.add(new BasicNameValuePair("serie", serie_id));
  				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	   			 
   				resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   			
	   					 listado = new String[jarray.length()][11];
	   					 for(int i=0; i<jarray.length();i++){
	   						JSONObject jsonObject = jarray.getJSONObject(i);
	   						String CLASE_ID = jsonObject.getString("id_clase");
	   						String SERIE_ID = jsonObject.getString("id_serie");
	   						String CATEGORIA_ID = jsonObject.getString("id_categoria");
	   						String CATEGORIA = jsonObject.getString("categoria");
	   						String CLASE = jsonObject.getString("clase");
	   						String DURACION = jsonObject.getString("duracion");
	   						String FECHA = jsonObject.getString("fecha");
	   						String DESCARGAS = jsonObject.getString("descargas");
	   						String URL = jsonObject.getString("url");
	   						String USUARIO_ID = jsonObject.getString("id_usuario");
	   						String USUARIO = jsonObject.getString("usuario");
	   						
	   						listado[row][0] = CLASE_ID;
	   						listado[row][1] = SERIE_ID;
	   						listado[row][2] = CATEGORIA_ID;
	   						listado[row][3] = CATEGORIA;
	   						listado[row][4] = CLASE;
	   						listado[row][5] = DURACION;
	   						listado[row][6] = FECHA;
	   						listado[row][7] = DESCARGAS;
	   						listado[row][8] = URL;
	   						listado[row][9] = USUARIO_ID;
	   						listado[row][10] = USUARIO;
	   		
	   						row++;
	   			   
	   					 }
	   					 
						} catch (Exception e) {
							
							listado = new String[1][1];
							listado[0][0] = "0";
						}
	   				 
	   			 }else {
					 listado = new String[1][1];
					 listado [0][0]= "0";
	   			 }
	   			//CLASES X CATEGORIA 
	   		 }else if(peticion.equals("CLASES_CATEGORIAS")){
	   			 httppost = new HttpPost("http://webservice.example/servicios/clases_cat.php");
		     	
		     	 // arg0[0] is the category id, sent as the categoria form field.
		     	 String categoria_id = arg0[0];
		     	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
   				 nameValuePairs.add(new BasicNameValuePair("categoria",categoria_id));
   				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
   				 
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   			
						 listado = new String[1][1];
						 listado[0][0] = obj.toString();
	   					 
						} catch (Exception e) {
							listado = new String[1][1];
							listado[0][0] = "0";
						}
	   				 
	   			 }else{
	   				listado = new String[1][1];
	   				listado[0][0] = "0";
	   			 }
	   		 //TAGS	 
	   		 }else if(peticion.equals("TAGS")){
	   			 
	   			 httppost = new HttpPost("http://webservice.example/servicios/tags.php");
	   			 resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		    	 
	   			 if(!resp.equals("0")){
	   				 try {
	   					 JSONObject obj = new JSONObject(resp);
	   					 jarray = obj.getJSONArray("datos");
	   			
		   					  x = 0 ;
		   					 // two tags (id, name) per row
		   					 int limite =(int) Math.ceil(jarray.length()/2.0);
		   					 // Tags are packed two per row as id, name, id, name, so n tags need
		   					 // ceil(n/2) rows; for example, 5 tags give 3 rows.
		   					 listado = new String[limite][4];
	   					 for(int i=0; i<jarray.length();i++){
	   						JSONObject jsonObject = jarray.getJSONObject(i);
	   						String TAG_ID = jsonObject.getString("id_tag");
	   						String NOMBRE = jsonObject.getString("nombre");
	   						
	   						
	   						// x is the column cursor; it advances by two for each tag and goes
	   						// back to 0 once it reaches 4.
	   						listado[row][x] = TAG_ID;
	   						x++;
	   						listado[row][x] = NOMBRE;
	   						x++;
	   						
	   						// An odd index completes the second tag of a row, so the next tag
	   						// starts a new row.
	   						if((i % 2) != 0){
		   						row++;
	   						}
	   						
	   						
	   					    // Trace for 3 tags: i=0 fills [0][0..1]; i=1 fills [0][2..3], row
	   					    // becomes 1 and x goes back to 0; i=2 fills [1][0..1] and leaves x=2,
	   					    // so the empty half of the last row is set to "" instead of staying
	   					    // null. With an even count the last tag ends with x at 4, so nothing
	   					    // needs blanking.
	   					    if(i == (jarray.length()-1)){
	   							if(x<3){
	   								listado [row][2] = "";
		   							listado [row][3] = "";
	   							}
	   					    } 
	   					    if(x==4){
	   					    	x = 0;
	   					    }

	   					 }
	   					 
						} catch (Exception e) {
							
							listado = new String[1][1];
							listado[0][0] = "0";
						}
	   				 
	   			 }else {
					 listado = new String[1][1];
					 listado [0][0]= "0";
	   			 }
	   		 //TAGS BUSQUEDA
	   		 }else if(peticion.equals("TAGS_BUSQUEDA")){
	   			 
	     			 httppost = new HttpPost("http://webservice.example/servicios/clasesxtags.php");
	     			 String tag_id; 
	     			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	     			// A first argument of "0" searches by the constructor's user alone. Otherwise
	     			// each non-null argument is sent as a repeated tags[] field, so the caller may
	     			// pass an array with unused null slots.
	     			if(arg0[0].equals("0")){
	     				nameValuePairs.add(new BasicNameValuePair("usuario",usuario));
	     			}
	     			 else{
	   	    		
		     			 for(int i= 0; i<arg0.length; i++){
		     				 if(arg0[i] != null){
		     					 tag_id = arg0[i];
		     					 nameValuePairs.add(new BasicNameValuePair("tags[]", tag_id));
		     				 }
		     			 }
		     			 
		     			 // The user filter is added to a tag search unless the constructor's user
		     			 // is "-1".
		     			 if(!usuario.equals("-1")){
								nameValuePairs.add(new BasicNameValuePair("usuario",usuario));
						 }
	     			 }
	     			 
	     			
	   				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	   				 
	   			     resp = EntityUtils.toString(httpclient.execute(httppost).getEntity());
	   			     
	   			     if(!resp.equals("0")){
			   			     try {
								 listado = new String[1][1];
								 // The reply body is returned as received without JSON parsing,
								 // unlike the other branches that read "datos".
								 listado[0][0] = resp;

							} catch (Exception e) {
								listado = new String[1][1];
								listado[0][0] = "0";
								
							}
	   			     }
	   			     else {
						 listado = new String[1][1];
						 listado[0][0] = "0";
		   			 }
	   		 }
    	
    	// Returns the table built by the branch that ran.
    	return listado;
    	
    	}
    	catch (Exception e) {
    		listado = new String[1][1];
			listado[0][0] = "0";
    		return listado;
		}
    }

    /**
     * Does nothing with the result, so the table is not passed on by this callback.
     */
    @Override
    protected void onPostExecute(String[][] result) {
    
    }


}
