/*
 * Holds two parallel entries, each an id, a check name and a check status, all as strings. Nothing
 * links pair 1 to pair 2 or derives one field from another, so callers must set each of the six
 * values themselves.
 */
package com.jallavex.listas;

public class ListTags {

	private String tag1_id;
	private String tag2_id;
	private String check1_nombre;
	private String check2_nombre;
	private String check1_estatus;
	private String check2_estatus;


	public String getTag1_id() {
		return tag1_id;
	}
	public void setTag1_id(String tag1_id) {
		this.tag1_id = tag1_id;
	}
	public String getTag2_id() {
		return tag2_id;
	}
	public void setTag2_id(String tag2_id) {
		this.tag2_id = tag2_id;
	}
	public String getCheck1_nombre() {
		return check1_nombre;
	}
	public void setCheck1_nombre(String check1_nombre) {
		this.check1_nombre = check1_nombre;
	}
	public String getCheck2_nombre() {
		return check2_nombre;
	}
	public void setCheck2_nombre(String check2_nombre) {
		this.check2_nombre = check2_nombre;
	}
	public String getCheck1_estatus() {
		return check1_estatus;
	}
	public void setCheck1_estatus(String check1_estatus) {
		this.check1_estatus = check1_estatus;
	}
	public String getCheck2_estatus() {
		return check2_estatus;
	}
	public void setCheck2_estatus(String check2_estatus) {
		this.check2_estatus = check2_estatus;
	}
	
}
