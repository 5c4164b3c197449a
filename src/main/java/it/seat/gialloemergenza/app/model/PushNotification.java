package it.seat.gialloemergenza.app.model;

import java.io.Serializable;

/**
 * Una notifica push ricevuta: il testo da mostrare e l'azione (un uri) da eseguire all'apertura
 */
public class PushNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private String action;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
