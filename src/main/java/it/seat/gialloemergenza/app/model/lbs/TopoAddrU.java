/*
 * Holds one address candidate parsed by Simple XML from a Topo_Addr_U element. It carries
 * coordinates, street parts, municipality, province, region, fraction and grouping, and exposes
 * them through getters only. getLongTopo builds a display label from whichever of these are
 * present.
 */
package it.seat.gialloemergenza.app.model.lbs;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Topo_Addr_U")
public class TopoAddrU implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The coordinates come from ics and ipsilon, which are required, so parsing fails if either is
	 * missing. Every text field below is optional and stays null when absent.
	 */
	@Element(name = "ics")
	private float x;
	@Element(name = "ipsilon")
	private float y;

	@Element(required = false)
	private String dug;
	@Element(required = false)
	private String topo;
	@Element(required = false)
	private String toponimo;
	@Element(required = false)
	private String locdesc;
	@Element(name = "com", required = false)
	private String comune;
	@Element(name = "prov", required = false)
	private String provincia;
	@Element(name = "civico", required = false)
	private String civico;
	@Element(required = false)
	private String regione;
	@Element(required = false)
	private String fraz;
	@Element(name = "raggr", required = false)
	private String raggruppamento;

	public String getLocdesc() {
		return locdesc;
	}


	public String getFraz() {
		return fraz;
	}

	

	public String getCivico() {
		return civico;
	}

	public String getComune() {
		return comune;
	}

	public String getProvincia() {
		return provincia;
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

	public String getRaggr() {
		return raggruppamento;
	}

	// Most specific available place: fraction, then town, then grouping, then region
	public String getLongTopo() {
		// Here is a trace with fraction "A", town "B" and province "C": the result is "A, B (C)".
		// If the fraction is null it is "B (C)". String.format writes a null argument as the text
		// null, so a missing province gives "B (null)". When fraction, town and grouping are all
		// null, a region "R" gives "R (Regione)".
		return (getFraz() != null) ? String.format("%s, %s (%s)", getFraz(),
				getComune(), getProvincia())
				: ((getComune() != null) ? String.format("%s (%s)", getComune(),
						getProvincia()) : ((getRaggr() != null) ? getRaggr() : String.format(
						"%s (Regione)", getRegione())));
	}

	public String getRegione() {
		return regione;
	}

}
