/*
 * Holds one order status update as a plain data object with getters and setters: device, order
 * number, update time, status, recipient, signature and GPS position. The first constructor sets
 * every field except SyncID and UpdateTime. The second constructor fills all fields.
 */
package sg.com.renvivia.courexdeliverymanager;

public class Sync {

    /**
     * Stays 0 unless it is set by the second constructor or by setSyncID.
     */
    private int SyncID;
    private String DeviceID;
    private String OrderNo;
    /**
     * Kept as a string; no time format is parsed or checked here.
     */
    private String UpdateTime;
    private String Status;
    private String ReceivedBy;
    private String Signature;
    /**
     * Coordinates are doubles here, while SyncOrder sends them to the server as strings.
     */
    private double GPSLongitude;
    private double GPSLatitude;

    //constructor
    public Sync (String DeviceID, String OrderNo, String Status, String ReceivedBy, String Signature, double GPSLongitude, double GPSLatitude) {
        super();
        // SyncID and UpdateTime are left unset here, so they keep 0 and null.
        this.DeviceID = DeviceID;
        this.OrderNo = OrderNo;
        this.Status = Status;
        this.ReceivedBy = ReceivedBy;
        this.Signature = Signature;
        this.GPSLongitude = GPSLongitude;
        this.GPSLatitude = GPSLatitude;
    }
    //constructor
    public Sync (int SyncID, String DeviceID, String OrderNo, String UpdateTime, String Status, String ReceivedBy, String Signature, double GPSLongitude, double GPSLatitude) {
        super();
        // SyncID comes first in this constructor, and UpdateTime sits between OrderNo and Status,
        // so its argument order differs from the first constructor.
        this.SyncID = SyncID;
        this.DeviceID = DeviceID;
        this.OrderNo = OrderNo;
        this.UpdateTime = UpdateTime;
        this.Status = Status;
        this.ReceivedBy = ReceivedBy;
        this.Signature = Signature;
        this.GPSLongitude = GPSLongitude;
        this.GPSLatitude = GPSLatitude;
    }

    //getters & setters


    public int getSyncID() {return SyncID;}

    public String getDeviceID() {
        return DeviceID;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getStatus() {
        return Status;
    }

    public String getReceivedBy() {
        return ReceivedBy;
    }

    public String getSignature() {
        return Signature;
    }

    public double getGPSLongitude() {
        return GPSLongitude;
    }

    public double getGPSLatitude() {
        return GPSLatitude;
    }


    public void setSyncID(int syncID) {
        SyncID = syncID;
    }


    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setReceivedBy(String receivedBy) {
        ReceivedBy = receivedBy;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public void setGPSLongitude(double GPSLongitude) {
        this.GPSLongitude = GPSLongitude;
    }

    public void setGPSLatitude(double GPSLatitude) {
        this.GPSLatitude = GPSLatitude;
    }
}
