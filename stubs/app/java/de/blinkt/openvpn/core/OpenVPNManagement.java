/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

/**
 * Control of the running engine.
 */
public interface OpenVPNManagement {
    /**
     * Stops the VPN; replaceConnection tells that another connection follows. Returns whether
     * a stop was sent.
     */
    boolean stopVPN(boolean replaceConnection);
}
