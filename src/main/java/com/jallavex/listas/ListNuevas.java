/*
 * Bean for one class row: id, names, category, favourite and download markers, progress, duration,
 * URL and time. Every field is private and is reached through its accessors.
 */
package com.jallavex.listas;

/**
 * One class row of a list; ListAudiosCategorias, ListAudiosSeries and ListAudiosMisClases hold the
 * same members.
 */
public class ListNuevas {

	private String clase_id;
	/**
	 * A whole-number percentage; the setter enforces no range, so callers must keep it sensible.
	 */
	private int porcentaje;
	private String categoria;
	private String nom_audio;
	private String nom_artista;
	/**
	 * favorito and descarga are plain strings rather than booleans, so whatever text the caller
	 * sets is stored unchanged.
	 */
	private String favorito;
	private String descarga;
	/**
	 * fecha has a setter but no getter in this class.
	 */
	private String fecha;
	/**
	 * duracion is a float and tiempo an int; they are stored separately and nothing here converts
	 * one into the other.
	 */
	private float duracion;
	private String url;
	private int tiempo;

	public String getClase_id() {
		return clase_id;
	}
	public void setClase_id(String clase_id) {
		this.clase_id = clase_id;
	}
	public int getPorcentaje() {
		return porcentaje;
	}
	public void setPorcentaje(int porcentaje) {
		this.porcentaje = porcentaje;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public String getNom_audio() {
		return nom_audio;
	}
	public void setNom_audio(String nom_audio) {
		this.nom_audio = nom_audio;
	}
	public String getNom_artista() {
		return nom_artista;
	}
	public void setNom_artista(String nom_artista) {
		this.nom_artista = nom_artista;
	}
	public String getFavorito() {
		return favorito;
	}
	public void setFavorito(String favorito) {
		this.favorito = favorito;
	}
	public String getDescarga() {
		return descarga;
	}
	public void setDescarga(String descarga) {
		this.descarga = descarga;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public float getDuracion() {
		return duracion;
	}
	public void setDuracion(float duracion) {
		this.duracion = duracion;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getTiempo() {
		return tiempo;
	}
	public void setTiempo(int tiempo) {
		this.tiempo = tiempo;
	}
}
