/*
 * Plain bean of four strings: usuario_id and nombre have getters and setters, while usuario and
 * tipo have setters but no getter in this class.
 */
package com.jallavex.listas;

public class ListJajamim {

	private String usuario_id;
	private String nombre;
	private String usuario;
	private String tipo;

	public String getUsuario_id() {
		return usuario_id;
	}
	public void setUsuario_id(String usuario_id) {
		this.usuario_id = usuario_id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
