/*
 * Gson-mapped record of one server's statistics: five @Expose fields take the snake_case JSON keys
 * named in @SerializedName and are read only through getters.
 */
package app.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerInfo {

    @Expose
    @SerializedName("servers_name")
    private String serversName;
    /**
     * The four counters are Integer, so a key missing from the JSON reads back as null and must be
     * checked before unboxing.
     */
    @Expose
    @SerializedName("servers_record")
    private Integer serversRecord;
    @Expose
    @SerializedName("servers_ping")
    private Integer serversPing;
    @Expose
    @SerializedName("servers_max")
    private Integer serversMax;
    @Expose
    @SerializedName("servers_min")
    private Integer serversMin;

    public Integer getServersMax() {
        return serversMax;
    }

    public Integer getServersMin() {
        return serversMin;
    }

    public String getServersName() {
        return serversName;
    }

    public Integer getServersPing() {
        return serversPing;
    }

    public Integer getServersRecord() {
        return serversRecord;
    }
}
