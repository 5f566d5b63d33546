/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads OpenVPN config text (one directive per line) into a VpnProfile. It knows the directives a
 * client profile uses and rejects anything else.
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

    /**
     * Directives accepted without effect here.
     */
    private static final List<String> IGNORED_DIRECTIVES = Arrays.asList("pull", "float", "mute",
            "mute-replay-warnings", "keepalive", "ping", "ping-restart", "reneg-sec", "key-direction",
            "tls-client", "auth-nocache", "explicit-exit-notify");

    private static final List<String> INLINE_BLOCKS = Arrays.asList("ca", "cert", "key", "tls-auth");

    private boolean mParsed;
    private boolean mClient;
    private String mRemoteHost;
    private String mRemotePort;
    private String mRemoteProto;
    private String mPort;
    private String mProto;
    private boolean mAuthUserPass;
    private final HashMap<String, String> mInlineBlocks = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = stripComment(line).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                if (!INLINE_BLOCKS.contains(tag)) {
                    throw new ConfigParseError("Unknown inline block <" + tag + ">");
                }
                mInlineBlocks.put(tag, readInlineBlock(br, tag));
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
                if (!IGNORED_DIRECTIVES.contains(directive)) {
                    throw new ConfigParseError("Unknown directive " + directive);
                }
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
        profile.mCaCert = mInlineBlocks.get("ca");
        profile.mClientCert = mInlineBlocks.get("cert");
        profile.mClientKey = mInlineBlocks.get("key");
        profile.mTlsAuth = mInlineBlocks.get("tls-auth");
        return profile;
    }

    /**
     * The text up to the closing tag.
     */
    private static String readInlineBlock(BufferedReader br, String tag) throws IOException, ConfigParseError {
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            if (line.trim().equals("</" + tag + ">")) {
                return text.toString();
            }
            text.append(line).append('\n');
        }
        throw new ConfigParseError("Unterminated inline block <" + tag + ">");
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
