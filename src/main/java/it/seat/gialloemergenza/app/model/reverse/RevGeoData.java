/*
 * Holds one reverse-geocoding candidate: coordinates, a numeric municipality code, street parts
 * and town, province and region names. Town, province and region can be overwritten after parsing,
 * and an extra counter travels with the object through Java serialization.
 */
package it.seat.gialloemergenza.app.model.reverse;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class RevGeoData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every element is optional, so missing coordinates or municipality code stay 0 and missing
	 * names stay null.
	 */
	@Element(name = "ics", required = false)
	private float x;
	@Element(name = "ipsilon", required = false)
	private float y;
	@Element(name = "cod_comune", required = false)
	private int codComune;

	@Element(required = false)
	private String dug;
	@Element(required = false)
	private String topo;
	@Element(required = false)
	private String toponimo;
	@Element(required = false)
	private String com;
	@Element(required = false)
	private String prov;
	@Element(required = false)
	private String reg;

	/**
	 * This field has no binding annotation, so the parser never reads it. It starts at 5 until
	 * setInLocFound replaces it.
	 */
	private int inLocFound = 5;

	public String getCom() {
		return com;
	}

	public String getProv() {
		return prov;
	}

	public float getY() {
		return y;
	}

	public float getX() {
		return x;
	}

	public String getDug() {
		return dug;
	}

	public String getTopo() {
		return topo;
	}

	public String getToponimo() {
		return toponimo;
	}

	public int getCodComune() {
		return codComune;
	}

	public String getReg() {
		return reg;
	}

	/**
	 * These setters let callers replace parsed names in place. Every holder of this instance sees
	 * the change.
	 */
	public void setCom(String com) {
		this.com = com;

	}

	public void setProv(String prov) {
		this.prov = prov;

	}

	public void setReg(String reg) {
		this.reg = reg;
	}

	public void setInLocFound(int locFound) {
		this.inLocFound = locFound;
	}

	public int getInLocFound() {
		return inLocFound;
	}
}
