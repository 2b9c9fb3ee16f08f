/*
 * Plain bean of two strings, tag_id and nombre, each with a getter and setter and no checks on the
 * value.
 */
package com.jallavex.listas;

public class ListBusqueda {

	private String tag_id;
	private String nombre;

	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
