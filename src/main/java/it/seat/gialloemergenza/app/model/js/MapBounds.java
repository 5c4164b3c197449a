package it.seat.gialloemergenza.app.model.js;

/**
 * La classe MapBounds rappresenta i bounds della mappa e contiene le informazioni relative allo
 * zoom, centro e angoli della mappa stessa
 */
public class MapBounds {
    /**
     * These are the map's zoom, centre and four corners.
     */
    private int zoom;
    private Coord center;
    private Coord topLeft;
    private Coord topRight;
    private Coord botLeft;
    private Coord botRight;

    /**
     * @return the zoom
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * @return the botLeft
     */
    public Coord getMin() {
        // getMin is the bottom-left corner and getMax the top-right. They return the same objects
        // as getBotLeft and getTopRight.
        return botLeft;
    }

    /**
     * @return the topRight
     */
    public Coord getMax() {
        return topRight;
    }

    /**
     * @return the topLeft
     */
    public Coord getTopLeft() {
        return topLeft;
    }

    /**
     * @return the topRight
     */
    public Coord getTopRight() {
        return topRight;
    }

    /**
     * @return the botLeft
     */
    public Coord getBotLeft() {
        return botLeft;
    }

    /**
     * @return the botRight
     */
    public Coord getBotRight() {
        return botRight;
    }

    /**
     * @return the center
     */
    public Coord getCenter() {
        return center;
    }

}
