/*
 * Carries one series as four strings: its id, name, class count and the value kept in nom_jajam;
 * the count is kept as text, not as a number.
 */
package com.jallavex.listas;

public class ListSeries {

	private String serie_id;
	private String nombre;
	private String num_clases;
	private String nom_jajam;

	public String getSerie_id() {
		return serie_id;
	}
	public void setSerie_id(String tag_id) {
		this.serie_id = tag_id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNum_clases() {
		return num_clases;
	}
	public String getNom_jajam() {
		return nom_jajam;
	}
	public void setNom_jajam(String nom_jajam) {
		this.nom_jajam = nom_jajam;
	}
	public void setNum_clases(String num_clases) {
		this.num_clases = num_clases;
	}
	
	
}
