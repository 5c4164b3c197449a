package it.seat.gialloemergenza.app.model.lbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;

import java.util.ArrayList;
import java.util.Locale;

public class LBSResponseWrapper {

    /**
     * Returns "" when Addr_Center is missing. At street level, comune "Milano", provincia "MI",
     * toponimo "Via Roma" and civico "5" give "Milano (MI) - Via Roma , 5". Without toponimo and
     * civico the result ends in two spaces.
     */
    public static String getFullAddress(LBSRoot lbsResponse) {

        String fullAddress = "";

        if (lbsResponse.getAddressCenter() != null) {
            AddrCenter center = lbsResponse.getAddressCenter();

            String comune;
            // Comune falls back from fraz to com to ds_prov. If all three are null, "null" is
            // printed.
            if (center.getFraz() != null) {
                comune = center.getFraz();
            } else if (center.getComune() != null) {
                comune = center.getComune();
                // nel caso non possa contenere un dato di comune lo sostituisco con la descrizione
                // della provincia
            } else {
                comune = center.getDsProvincia();
            }

            String provincia = center.getProvincia();

            // Only the place-centre level drops street and number. Every other level, including
            // kTCGeoLevelNone, uses the long format.
            switch (lbsResponse.getLevelCoord()) {

                // format: {Comune (Provincia)}
                case LBSRoot.kTCGeoLevelPlaceCenter:
                    fullAddress = String.format("%s (%s)", comune, provincia);
                    break;

                // format: {Comune (Provincia)} - {Toponimo}, {Numero Civico}
                default: {
                    String toponimoString = "";
                    if (center.getToponimo() != null) {
                        toponimoString = String.format("- %s", center.getToponimo());
                    }
                    String numCivico = "";
                    // The civic number appears only when the request carried a non-empty civ and
                    // the centre has a civico.
                    if (lbsResponse.getIn() != null && lbsResponse.getIn().getCiv() != null &&
                            !lbsResponse.getIn().getCiv().equals("")) {
                        if (center.getCivico() != null) {
                            numCivico = String.format(", %s", center.getCivico());
                        }

                    }

                    fullAddress = String.format("%s (%s) %s %s", comune, provincia, toponimoString,
                            numCivico);
                }
                    break;

            }
        }

        return fullAddress;
    }

    /**
     * Crea un array di LocationStruct associando gli indirizzi (sia plain che formattati)
     * uno per la selezione diretta dall'autocomplete, l'altro per search vero e proprio dalla
     * stringa
     * 
     * @param lbsResponse
     * @return
     */
    public static LocationsReader.LocationStruct[] getLocationStruct(LBSRoot lbsResponse) throws NullPointerException {

        // Returns null when lbsResponse is null or has neither Addr_Choice nor Addr_Center. plain
        // upper-cases comune and toponimo with Locale.ITALY, while format keeps their case. Both
        // use the same layout as getFullAddress.
        LocationsReader.LocationStruct[] res = null;
        if (lbsResponse != null) {

            // se la location non ha toponomastica non posso restituire un array con più locations
            // in quanto non sono identificate
            if (lbsResponse.getTopoAddr() != null && !lbsResponse.getTopoAddr().isEmpty()) {

                ArrayList<TopoAddrU> founds = lbsResponse.getTopoAddr();
                // contatore degli elementi trovati con delle geoloc
                int founded = 0;
                // The array is sized to the choice list and filled in its order, so res[i] matches
                // getTopoAddr().get(i).
                res = new LocationsReader.LocationStruct[founds.size()];

                // prima elaboro la stringa e la traduco in locations...
                for (TopoAddrU topo : founds) {

                    res[founded] = new LocationsReader.LocationStruct();

                    // indirizzo con niente di più che gli attributi ricevuti separati da una
                    // virgola
                    String toponimoString = "";
                    if (topo.getToponimo() != null) {
                        toponimoString = String.format("- %s", topo.getToponimo());
                    }
                    String comune;
                    String provincia;
                    // se nella risposta c'è una fraz la uso come comune, altrimenti il comune
                    // del topo, altrimenti quello dell'Addr_Center
                    if (topo.getFraz() != null) {
                        comune = topo.getFraz();
                    } else if (topo.getComune() != null) {
                        comune = topo.getComune();
                    } else {
                        // When the choice has no fraz or com, the comune and provincia come from
                        // Addr_Center, which must then be present.
                        comune = lbsResponse.getAddressCenter().getComune();
                    }

                    if (topo.getProvincia() != null) {
                        provincia = topo.getProvincia();
                    } else {
                        provincia = lbsResponse.getAddressCenter().getProvincia();
                    }

                    // il civico viene aggiunto solo se è stato richiesto in input
                    String numCivico = "";
                    if (lbsResponse.getIn() != null && lbsResponse.getIn().getCiv() != null &&
                            !lbsResponse.getIn().getCiv().equals("")) {
                        if (topo.getCivico() != null) {
                            numCivico = String.format(", %s", topo.getCivico());
                        }

                    }

                    res[founded].plain = String.format("%s (%s) %s %s",
                            comune.toUpperCase(Locale.ITALY), provincia,
                            toponimoString.toUpperCase(Locale.ITALY), numCivico);
                    res[founded].format = String.format("%s (%s) %s %s", comune, provincia,
                            toponimoString, numCivico);
                    // weight equals the choice's position: 0 for the first, 1 for the second.
                    res[founded].weight = founded;

                    founded++;
                }
            } else if (lbsResponse.getAddressCenter() != null) {

                AddrCenter center = lbsResponse.getAddressCenter();
                if (center != null) {

                    // Without choices there is exactly one entry, built from Addr_Center, with
                    // weight 0.
                    res = new LocationsReader.LocationStruct[1];
                    // indirizzo con niente di più che gli attributi ricevuti separati da una
                    // virgola
                    String toponimoString = "";
                    if (center.getToponimo() != null) {
                        toponimoString = String.format("- %s", center.getToponimo());
                    }
                    String comune;
                    String provincia;
                    if (center.getFraz() != null) {
                        comune = center.getFraz();
                    } else if (center.getComune() != null) {
                        comune = center.getComune();
                    } else {
                        // as in getFullAddress, the province description stands for the comune
                        comune = center.getDsProvincia();
                    }

                    if (center.getProvincia() != null) {
                        provincia = center.getProvincia();
                    } else {
                        provincia = lbsResponse.getAddressCenter().getProvincia();
                    }

                    // il civico viene aggiunto solo se è stato richiesto in input
                    String numCivico = "";
                    if (lbsResponse.getIn() != null && lbsResponse.getIn().getCiv() != null &&
                            !lbsResponse.getIn().getCiv().equals("")) {
                        if (center.getCivico() != null) {
                            numCivico = String.format(", %s", center.getCivico());
                        }

                    }

                    // inizio ad indicizzare la mia struct che restituirò
                    int founded = 0;

                    res[founded] = new LocationsReader.LocationStruct();
                    res[founded].plain = String.format("%s (%s) %s %s",
                            comune.toUpperCase(Locale.ITALY), provincia,
                            toponimoString.toUpperCase(Locale.ITALY), numCivico);
                    res[founded].format = String.format("%s (%s) %s %s", comune, provincia,
                            toponimoString, numCivico);
                    res[founded].weight = 0;

                }
            }
        }

        return res;

    }

    /**
     * Trasforma le informazioni contenute nella risposta in una Location, notificata tramite
     * ChangeLocationEvent sul Bus. Se la risposta è ambigua (outcod 10) mostra un dialog per la
     * scelta del comune.
     * 
     * @param ctx il BaseActionActivity chiamante per l'accesso al Context e al Bus
     * @param lbs la LBSRoot da cui ottenere la location
     * @return true se è stato possibile ottenere una location o se la scelta è demandata
     *         all'utente, false altrimenti
     */
    public static boolean lbsToLocation(final BaseActionActivity ctx, final LBSRoot lbs) {

        // Outcod 10 is the ambiguous case handled by the dialog below. Any other code is resolved
        // from Addr_Center.
        if (lbs.getOutcod() != 10) {

            if (lbs.getAddressCenter() == null) {
                // With no Addr_Center, a ChangeLocationEvent with a null Location, empty text and
                // null geodata is still posted, and false is returned.
                final LocationEvent.ChangeLocationEvent gpsEvent = new LocationEvent.ChangeLocationEvent(
                        null,
                        "",
                        null);
                ctx.getBus().post(gpsEvent);
                return false;
            } else {
                AddrCenter center = lbs.getAddressCenter();

                // ics becomes longitude and ipsilon latitude.
                final double lon = center.getX();
                final double lat = center.getY();

                String reverse = LBSResponseWrapper.getFullAddress(lbs);
                // "AUTOCOMPLETE" is only the provider name stored on the Location.
                Location l = new Location(LocationEvent.AUTOCOMPLETE_PROVIDER_STRING);
                l.setLongitude(lon);
                l.setLatitude(lat);
                // elaboro posto l'autocompletamento per porlo come evento che cattura sulla base
                // view e si occupa di modificare il testo presente sull'autocompletamento
                LocationEvent.ChangeLocationEvent gpsEvent = new LocationEvent.ChangeLocationEvent(
                        l,
                        reverse,
                        lbs.toAddrCenterGeoData());
                ctx.getBus().post(gpsEvent);

                return true;
            }

        } else {

            if (lbs.getTopoAddr() != null && !lbs.getTopoAddr().isEmpty()) {
                // contatore dei found
                int founded = 0;

                final ArrayList<TopoAddrU> founds = lbs.getTopoAddr();

                // Labels are built in list order, so the index the dialog passes to onClick
                // selects the matching TopoAddrU.
                final String[] choosed = new String[founds.size()];

                for (TopoAddrU topo : founds) {

                    choosed[founded] = topo.getLongTopo();

                    founded++;
                }

                // dialog per la selezione del comune
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.common_town_disambiguation)
                        .setItems(choosed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopoAddrU topoAddrU = founds.get(which);

                        double lon = topoAddrU.getX();
                        double lat = topoAddrU.getY();

                        // The chosen label from getLongTopo becomes the event text, not an address
                        // from getFullAddress.
                        String reverse = choosed[which];

                        Location l = new Location(LocationEvent.AUTOCOMPLETE_PROVIDER_STRING);
                        l.setLongitude(lon);
                        l.setLatitude(lat);

                        // elaboro posto l'autocompletamento per porlo come evento che cattura sulla
                        // base view e si occupa di modificare il testo presente sull'autocompletamento
                        LocationEvent.ChangeLocationEvent gpsEvent = new LocationEvent.ChangeLocationEvent(
                                l,
                                reverse,
                                lbs.toAddrCenterGeoData(topoAddrU));
                        // This event is posted only when the user picks an entry. Dismissing the
                        // dialog posts nothing.
                        ctx.getBus().post(gpsEvent);

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                // Returns true before any choice is made.
                return true; // ho impostato successo, perchè il risultato della operazione è da
                             // selezionare successivamente
            }
        }

        // Reached only for outcod 10 with no choices. Nothing is posted in that case.
        return false;
    }

}
