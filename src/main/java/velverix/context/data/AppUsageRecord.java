/*
 * Holds one row of AppDatabase as plain fields with getters and setters, with no checks or logic
 * of its own; AppDatabase fills it in read and writes it back through its columns method.
 */
package velverix.context.data;

/**
 * One row of AppDatabase: a campaign (or the campaign history) under the name of its table, its
 * JSON values and the engine's counters.
 */
public class AppUsageRecord {

    /**
     * Stays 0 until insertRecord or a read sets it; updateRecord finds the row by this id.
     */
    private long rowId;
    /**
     * name and values start as empty strings, so a fresh record writes "" rather than null.
     */
    private String name = "";
    private String values = "";
    private int execCount;
    private long lastShownTime;
    private int pushDelivered;
    private int received;

    public long getRowId() { return rowId; }
    public void setRowId(long rowId) { this.rowId = rowId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValues() { return values; }
    public void setValues(String values) { this.values = values; }
    public int getExecCount() { return execCount; }
    public void setExecCount(int execCount) { this.execCount = execCount; }
    public long getLastShownTime() { return lastShownTime; }
    public void setLastShownTime(long lastShownTime) { this.lastShownTime = lastShownTime; }
    public int getPushDelivered() { return pushDelivered; }
    public void setPushDelivered(int pushDelivered) { this.pushDelivered = pushDelivered; }
    public int getReceived() { return received; }
    public void setReceived(int received) { this.received = received; }
}
