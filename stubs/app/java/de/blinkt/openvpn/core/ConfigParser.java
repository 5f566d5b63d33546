/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads OpenVPN config text (one directive per line) into a VpnProfile. It knows the directives of
 * the provider's client profiles and rejects anything else.
 */
public class ConfigParser {

    /**
     * A config that cannot be read.
     */
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    private boolean mParsed;
    private boolean mClient;
    private String mRemoteHost;
    private String mRemotePort;
    private String mRemoteProto;
    private String mPort;
    private String mProto;
    private boolean mAuthUserPass;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = stripComment(line).trim();
            if (line.isEmpty()) {
                continue;
            }
            parseDirective(line.split("\\s+"));
        }
        if (!mClient && mRemoteHost == null) {
            throw new ConfigParseError("Neither client nor remote in the config");
        }
        mParsed = true;
    }

    private void parseDirective(String[] args) throws ConfigParseError {
        String directive = args[0];
        switch (directive) {
            case "client":
                mClient = true;
                break;
            case "auth-user-pass":
                mAuthUserPass = true;
                break;
            case "remote":
                needArguments(args, 1);
                // The first remote is the one used.
                if (mRemoteHost == null) {
                    mRemoteHost = args[1];
                    if (args.length > 2) {
                        mRemotePort = checkPort(args[2]);
                    }
                    if (args.length > 3) {
                        mRemoteProto = checkProto(args[3]);
                    }
                }
                break;
            case "port":
                needArguments(args, 1);
                mPort = checkPort(args[1]);
                break;
            case "proto":
                needArguments(args, 1);
                mProto = checkProto(args[1]);
                break;
            case "dev":
            case "resolv-retry":
            case "cipher":
            case "auth":
            case "verb":
            case "remote-cert-tls":
                needArguments(args, 1);
                break;
            case "nobind":
            case "persist-key":
            case "persist-tun":
            case "comp-lzo":
                break;
            default:
                // Any other directive, including an inline block such as <ca>, fails the whole
                // parse in this stub, whereas OpenVPN for Android keeps options it does not know
                // as custom options and reads inline blocks.
                throw new ConfigParseError("Unknown directive " + directive);
        }
    }

    /**
     * VpnProfile from the parsed config: a port or protocol on the remote line wins over the
     * port and proto directives.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        if (!mParsed) {
            throw new ConfigParseError("No configuration parsed");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = mRemoteHost;
        if (mRemotePort != null) {
            profile.mServerPort = mRemotePort;
        } else if (mPort != null) {
            profile.mServerPort = mPort;
        }
        if (mRemoteProto != null) {
            profile.mProto = mRemoteProto;
        } else if (mProto != null) {
            profile.mProto = mProto;
        }
        profile.mUseAuthUserPass = mAuthUserPass;
        return profile;
    }

    private static String stripComment(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '#' || c == ';') {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static void needArguments(String[] args, int count) throws ConfigParseError {
        if (args.length <= count) {
            throw new ConfigParseError(args[0] + " needs " + count + " argument(s)");
        }
    }

    private static String checkPort(String port) throws ConfigParseError {
        try {
            int value = Integer.parseInt(port);
            if (value > 0 && value < 65536) {
                return port;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseError("Invalid port " + port);
    }

    /**
     * "udp" or "tcp"; tcp-client is tcp.
     */
    private static String checkProto(String proto) throws ConfigParseError {
        switch (proto) {
            case "udp":
            case "tcp":
                return proto;
            case "tcp-client":
                return "tcp";
            default:
                throw new ConfigParseError("Invalid protocol " + proto);
        }
    }
}
