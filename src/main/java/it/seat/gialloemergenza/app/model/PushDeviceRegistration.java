package it.seat.gialloemergenza.app.model;

/**
 * La registrazione del dispositivo per le notifiche push, inviata al server come JSON
 */
public class PushDeviceRegistration {

    public enum OSType {
        ANDROID
    }

    private String uuid;
    private OSType osType;
    private String osVersion;
    private String pushToken;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOsType(OSType osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
