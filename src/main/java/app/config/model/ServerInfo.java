package app.config.model;

import d.d.d.t.c_2;

/**
 * Read-only holder for one server's name, record, ping and player limits. Every Integer here can
 * be null, so unboxing an unset field throws.
 */
public class ServerInfo {

    @d.d.d.t.a
    @c_2("servers_name")
    private String serversName;
    @d.d.d.t.a
    @c_2("servers_record")
    private Integer serversRecord;
    @d.d.d.t.a
    @c_2("servers_ping")
    private Integer serversPing;
    @d.d.d.t.a
    @c_2("servers_max")
    private Integer serversMax;
    @d.d.d.t.a
    @c_2("servers_min")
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
