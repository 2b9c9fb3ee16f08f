/*
 * Plain bean of two strings, categoria_id and nombre, reached only through their getters and
 * setters, which accept any value, null included.
 */
package com.jallavex.listas;

public class ListCategorias {

	private String categoria_id;
	private String nombre;

	public String getCategoria_id() {
		return categoria_id;
	}
	public void setCategoria_id(String categoria_id) {
		this.categoria_id = categoria_id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
