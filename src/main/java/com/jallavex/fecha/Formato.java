/*
 * Builds the current local date and time as a "yyyy-MM-dd HH:mm:ss" string. Day, month and year
 * come from a Calendar with manual zero padding, and the time part comes from SimpleDateFormat.
 */
package com.jallavex.fecha;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Formato{
	public String fecha_hora_actual(){
		Calendar fechaHora = Calendar.getInstance();
		String dia,mes,annio, fecha;
		
		// Days below 10 get a leading zero, so day 7 becomes "07".
		if(fechaHora.get(Calendar.DATE)<10){
			dia = "0"+Integer.toString(fechaHora.get(Calendar.DATE));
		}
		else{
			dia = Integer.toString(fechaHora.get(Calendar.DATE));
		}
		//Esta sumando uno a mes, ya que enero es el 0
		if((fechaHora.get(Calendar.MONTH)+1)<10){
			mes = "0"+Integer.toString(fechaHora.get(Calendar.MONTH)+1);
		}
		else{
			mes = Integer.toString(fechaHora.get(Calendar.MONTH)+1);
		}
		annio = Integer.toString(fechaHora.get(Calendar.YEAR));
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		fecha = annio+"-"+mes+"-"+dia+" "+dateFormat.format(date);
		return fecha;
	}
}
