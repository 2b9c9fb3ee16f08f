/*
 * Serves as app-wide shared state: because it extends Application, screens reach the single
 * instance by casting getApplicationContext(), as AudiosCategoriaActivity does. Through it they
 * share the current audio's details, one MediaPlayer, search results, and the playback flag,
 * position and elapsed time. It only stores what callers set and fills in no defaults beyond
 * Java's own.
 */
package com.jallavex.listas;

import android.app.Application;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class VariablesGlobales extends Application{

	private String audio_id;
	private String audio_nom;
	private String artista_nom;
	private String favorito;
	private String tabhost;
	private float duracion;
	/**
	 * The one player shared by every screen; it is neither created nor released here, so whoever
	 * calls setMediaPlayer owns its lifetime.
	 */
	private MediaPlayer mediaPlayer;
	private ArrayList<ListBusqueda> arrayListBusqueda;
	private String audios;
	private String audio_path;
	/**
	 * A boxed Boolean, so it is null until set; a test such as if(global.getReproduccion()) throws
	 * a NullPointerException before the first setReproduccion call.
	 */
	private Boolean reproduccion;
	private int posicion;
	private int tiempo_transcurrido;
	
	public int getTiempo_transcurrido() {
		return tiempo_transcurrido;
	}
	public void setTiempo_transcurrido(int tiempo_transcurrido) {
		this.tiempo_transcurrido = tiempo_transcurrido;
	}
	public Boolean getReproduccion() {
		return reproduccion;
	}
	public void setReproduccion(Boolean reproduccion) {
		this.reproduccion = reproduccion;
	}
	public String getAudio_path() {
		return audio_path;
	}
	public void setAudio_path(String audio_path) {
		this.audio_path = audio_path;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	public float getDuracion() {
		return duracion;
	}
	public void setDuracion(float duracion) {
		this.duracion = duracion;
	}
	public String getAudio_id() {
		return audio_id;
	}
	public void setAudio_id(String audio_id) {
		this.audio_id = audio_id;
	}
	public String getAudio_nom() {
		return audio_nom;
	}
	public void setAudio_nom(String audio_nom) {
		this.audio_nom = audio_nom;
	}
	public String getArtista_nom() {
		return artista_nom;
	}
	public void setArtista_nom(String artista_nom) {
		this.artista_nom = artista_nom;
	}
	public String getFavorito() {
		return favorito;
	}
	public void setFavorito(String favorito) {
		this.favorito = favorito;
	}
	public String getTabhost() {
		return tabhost;
	}
	public void setTabhost(String tabhost) {
		this.tabhost = tabhost;
	}
	public ArrayList<ListBusqueda> getArrayListBusqueda() {
		return arrayListBusqueda;
	}
	public void setArrayListBusqueda(ArrayList<ListBusqueda> arrayListBusqueda) {
		this.arrayListBusqueda = arrayListBusqueda;
	}
	public String getAudios() {
		return audios;
	}
	public void setAudios(String audios) {
		this.audios = audios;
	}
	public int getPosicion() {
		return posicion;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

}
