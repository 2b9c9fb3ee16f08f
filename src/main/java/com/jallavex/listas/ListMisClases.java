/*
 * Holds one id and one name as plain strings, set and read only through its getters and setters.
 */
package com.jallavex.listas;

public class ListMisClases {



	private String mis_clases_id;
	private String nombre;


	public String getMis_clases_id() {
		return mis_clases_id;
	}


	public void setMis_clases_id(String mis_clases_id) {
		this.mis_clases_id = mis_clases_id;
	}


	public String getNombre() {
		return nombre;
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	

}
