package com.JalsaNo.Model;

/**
 * One PTT server site from the "server_ips" preference: its name, its address as text and as
 * four octets, whether it is the primary site and whether the client currently uses it.
 */
public class ServerIps {

    public String serverName;
    public String ipStr;
    public int[] ip;
    public boolean isPrimary;
    public boolean isActive;

    public ServerIps() {
    }
}
