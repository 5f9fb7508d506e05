package gr.brivetia.beeasy.models;

/**
 * The device's push token, sent to the device-info call together with the device type.
 */
public class DeviceId {
    private String deviceId;
    private int deviceType;

    public DeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
