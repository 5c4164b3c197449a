/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package it.seat.gialloemergenza.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "it.seat.gialloemergenza.app.permission.C2D_MESSAGE";
  }
}
