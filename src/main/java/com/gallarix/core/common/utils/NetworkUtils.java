/*
 * Gathers Android network state for a network-threat check and runs a captive-portal probe.
 * Connectivity queries go through ConnectivityManager and WifiManager, using NetworkCapabilities
 * on API N and later and the older NetworkInfo otherwise. Wi-Fi identity, MAC address, gateway and
 * certificate details are flattened into Gson JsonObjects. The captive probe follows Location
 * headers with the insecure client up to a fixed limit, and checkCaptiveContent compares each
 * successful page against a known hash and marker strings, recording the verdict in a
 * CaptiveResult. addConnectionData merges that verdict with the stored and current default
 * gateways and a VPN flag under one ConnectionData key, while a history of joined Wi-Fi networks
 * is kept as JSON in ConfigPersistenceManager.
 */
package com.gallarix.core.common.utils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallarix.collections.CollectionUtils;
import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.model.ExternalMitmSite;
import com.gallarix.core.model.IExternalMitmSite;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.http2.DefaultBaseHttpClient;
import com.gallarix.http2.InsecureHttpClient;
import com.gallarix.http2.OkHttpClientWrapper;
import com.gallarix.http2.OkHttpResponseWrapper;
import com.gallarix.io.IoUtils;
import com.gallarix.log.Log2;
import com.gallarix.log.LogTag;
import com.gallarix.network.WifiNetworkWrapper;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.root.ArpTable;
import com.gallarix.root.Preconditions2;
import com.gallarix.text.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;


/**
 * The only abstract member here is addGeoLocationData, which getWifiDetails calls after filling in
 * the Wi-Fi fields.
 */
public abstract class NetworkUtils implements INetworkUtils {

    /**
     * Marker strings searched for in a fetched page whose hash does not match; finding any one of
     * the three marks the result tampered rather than captive.
     */
    private static final String CAPTIVE_COMMENT = "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";
    private static final String CAPTIVE_DIV = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.";
    private static final String CAPTIVE_SCRIPT = "ZnVuY3Rpb24gYSgpe2FsZXJ0KCdMb3JlbSBpcHN1bSBkb2xvciBzaXQgYW1ldCwgY29uc2VjdGV0dXIgYWRpcGlzY2luZyBlbGl0LCBzZWQgZG8gZWl1c21vZCB0ZW1wb3IgaW5jaWRpZHVudCB1dCBsYWJvcmUgZXQgZG9sb3JlIG1hZ25hIGFsaXF1YS4gVXQgZW5pbSBhZCBtaW5pbSB2ZW5pYW0sIHF1aXMgbm9zdHJ1ZCBleGVyY2l0YXRpb24gdWxsYW1jbyBsYWJvcmlzIG5pc2kgdXQgYWxpcXVpcCBleCBlYSBjb21tb2RvIGNvbnNlcXVhdC4gRHVpcyBhdXRlIGlydXJlIGRvbG9yIGluIHJlcHJlaGVuZGVyaXQgaW4gdm9sdXB0YXRlIHZlbGl0IGVzc2UgY2lsbHVtIGRvbG9yZSBldSBmdWdpYXQgbnVsbGEgcGFyaWF0dXIuIEV4Y2VwdGV1ciBzaW50IG9jY2FlY2F0IGN1cGlkYXRhdCBub24gcHJvaWRlbnQsIHN1bnQgaW4gY3VscGEgcXVpIG9mZmljaWEgZGVzZXJ1bnQgbW9sbGl0IGFuaW0gaWQgZXN0IGxhYm9ydW0uJyl9Ow==";
    /**
     * Compared with commonUtils.sha256 of the page body; a match means the expected test page
     * arrived unchanged, so checkCaptiveContent leaves captive and tampered both false.
     */
    private static final String CAPTIVE_TEST_RESPONSE_HASH = "d0a27314564b4e9ac19f7ca4531813e2906c836aad66455b3a7afff8fc84ed61";
    /**
     * isCaptiveNetwork increments its counter before each request and stops once the counter
     * reaches this value, so one probe fetches and records at most 21 URLs.
     */
    private static final int MAX_REDIRECTS_COUNT = 21;

    /**
     * Returned by getConnectedWifiBssid whenever WifiManager yields a null or empty BSSID or
     * throws, so that method never returns null or empty.
     */
    public static final String BAD_BSSID = "02:00:00:00:00:00";

    /**
     * Keys of the ConnectionData JSON object built by addConnectionData, addBasicConnectionData
     * and addDefaultConnectionData.
     */
    private static final String IS_VPN = "isVPN";
    private static final String IS_ARP_POISONING = "isArpPoisoning";
    private static final String TAMPERED = "tampered";
    private static final String PAGE_CONTENT = "pageContent";
    private static final String REDIRECT_URLS = "redirectURLs";
    private static final String CONNECTION_DATA = "ConnectionData";
    private static final String WIFI_DEFAULT_GATEWAY_IP = "wifiDefaultGatewayIP";
    private static final String MITM_DEFAULT_GATEWAY_IP = "mitmDefaultGatewayIP";

    private final Object sync = new Object();

    /**
     * Protected so subclasses can read the same configuration store this class reads and writes.
     */
    protected final ConfigPersistenceManager persistenceManager;

    private final CommonUtils commonUtils;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Used only to turn the DHCP gateway value into the string returned by getDefaultGatewayIP.
     */
    private final ArpTable arpUtils;
    /**
     * Backs getMtpHttpClient and therefore httpGet.
     */
    private final Provider<DefaultBaseHttpClient> securedHttpClientProvider;
    /**
     * isCaptiveNetwork calls get() on this once per hop of the redirect chain.
     */
    private final Provider<InsecureHttpClient> insecureMtpHttpClientProvider;
    /**
     * Used only by getExternalIp.
     */
    private final Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider;
    /**
     * Passed, together with a builder from builderProvider, into each client built by
     * getMtpHttpClientNoPublicKey.
     */
    private final Interceptor interceptor;
    /**
     * Answers whitelist queries keyed by the hash computed in isWifiWhiteListPublicKey.
     */
    private final BasicThreatDao basicThreatDao;
    private final Provider<OkHttpClient.Builder> builderProvider;


    public NetworkUtils(Provider<DefaultBaseHttpClient> securedHttpClientProvider,
                           Provider<InsecureHttpClient> insecureMtpHttpClientProvider,
                           Provider<OkHttpClientWrapper> defaultMtpHttpClientProvider,
                           WifiManager wifiManager,
                           CommonUtils commonUtils,
                           ArpTable arpUtils,
                           ConnectivityManager connectivityManager,
                           BasicThreatDao basicThreatDao,
                           ConfigPersistenceManager persistenceManager,
                           Provider<OkHttpClient.Builder> builderProvider,
                           Interceptor interceptor) {

        this.builderProvider = builderProvider;
        this.securedHttpClientProvider = securedHttpClientProvider;
        this.insecureMtpHttpClientProvider = insecureMtpHttpClientProvider;
        this.defaultMtpHttpClientProvider = defaultMtpHttpClientProvider;
        this.wifiManager = wifiManager;
        this.commonUtils = commonUtils;
        this.arpUtils = arpUtils;
        this.connectivityManager = connectivityManager;
        this.basicThreatDao = basicThreatDao;
        this.persistenceManager = persistenceManager;
        this.interceptor = interceptor;
    }

    //region Public Methods

    public static String formatSsidName(String ssid) {
        // Maps the placeholder SSID, in any letter case, to a display name; e.g. "<UNKNOWN SSID>"
        // becomes "WiFi", and any other value, null included, passes through unchanged.
        return "<unknown ssid>".equalsIgnoreCase(ssid) ? "WiFi" : ssid;
    }

    /**
     * Any ConnectionData member already on obj is replaced, because JsonObject.add overwrites an
     * existing key.
     */
    @Override
    public void addConnectionData(JsonObject obj, ICaptiveResult captiveResult) {

        JsonObject connectionData = new JsonObject();
        // Gateway, ARP and VPN fields go in first; the captive fields are then added to the same
        // object.
        addBasicConnectionData(connectionData);

        // Add captive result JSON
        connectionData.addProperty(PAGE_CONTENT, captiveResult.getPageContent());
        // The page content written on the line above may be null, in which case Gson records a
        // JSON null.
        connectionData.addProperty(TAMPERED, captiveResult.isTampered());
        // The redirect list is serialized to JSON text and stored as a string property, not as an
        // array; e.g. ["u1","u2"] is stored as the string ["u1","u2"]. The key is left out
        // entirely when the list is null.
        ArrayList<String> redirectUrls = captiveResult.getRedirectUrls();
        if (redirectUrls != null) {
            Gson gson = new Gson();
            String redirectURLs = gson.toJson(redirectUrls);
            connectionData.addProperty(REDIRECT_URLS, redirectURLs);
        }

        obj.add(CONNECTION_DATA, connectionData);
    }

    @Override
    public JsonObject addDefaultConnectionData(JsonObject nodeData) {
        // With a null captive result the tampered flag is not written.
        return addDefaultConnectionData(nodeData, null);
    }

    @Override
    public boolean canCheckMitm() {
        // Cellular is allowed only when the MITM-on-cellular setting is on; Wi-Fi and Bluetooth
        // are always allowed; Ethernet and NETWORK_OFF always give false.
        boolean retVal = false;
        ConnectivityType connectivityType = getConnectivityType();
        if (ConnectivityType.CELLULAR == connectivityType &&
                persistenceManager.isMitmOnCellularEnabled()) {
            retVal = true;
        } else if (ConnectivityType.WIFI == connectivityType
                || ConnectivityType.BLUETOOTH == connectivityType) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space, then trims the trailing
     * space; e.g. {0x0A, (byte) 0xFF} gives "0A FF", since %X prints a negative byte as its
     * unsigned value.
     */
    public String encodeHex(byte[] bytes) {
        final StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02X ", b));
        }
        return result.toString().trim();
    }

    @Override
    public boolean getBooleanKey(String key) {
        // Only "should_check_self_redirect" is mapped to a stored setting; any other key gives
        // false. A null key throws, because equals is called on it.
        boolean retVal = false;
        if (key.equals("should_check_self_redirect")) {
            retVal = persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.MITM_CHECK_SELF_REDIRECT);
        }
        return retVal;
    }

    public String getConnectedWifiBssid() {
        String wifiBssid = null;
        // Failures of the WifiManager call are logged and fall through to the fallback below.
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiBssid = wifiInfo.getBSSID();
            }
        } catch (Exception e) {
            Log2.info(LogTag.NETWORK, "getConnectedWifiBssid: got ex on get bssid", e);
        }

        // A null or empty BSSID is replaced by BAD_BSSID.
        if (StringUtils.isNullOrEmpty(wifiBssid)) {
            Log2.warning("getConnectedWifiBssid: got empty bssid");
            wifiBssid = BAD_BSSID;
        }

        return wifiBssid;
    }

    public String getConnectedWifiSsid() {
        // A null WifiInfo makes the overload return null.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return getConnectedWifiSsid(wifiInfo);
    }

    @Override
    public ConnectivityType getConnectivityType() {
        // From API N the active Network is classified through its capabilities; earlier releases
        // use the deprecated NetworkInfo type codes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getNetworkType(connectivityManager.getActiveNetwork());
        } else {
            return getConnectivityTypeLegacy(connectivityManager.getActiveNetworkInfo());
        }
    }

    public String getDefaultGatewayIP() {
        // Reads the gateway field of the current DHCP info and hands it to arpUtils.longToIp for
        // formatting.
        return arpUtils.longToIp(wifiManager.getDhcpInfo().gateway);
    }

    /**
     * Returns the response body text on a 2xx response; a non-2xx status or any exception gives
     * null. The response is closed in the finally block on every path.
     */
    public String getExternalIp() {

        String ip = null;

        // Get response
        Response response = null;
        try {
            // Create new client and get
            OkHttpClientWrapper client = defaultMtpHttpClientProvider.get();
            response = client.get("https://whatismyip.example", null);

            if (response.isSuccessful()) {

                // A null body fails this check and ends up in the catch block, so the method
                // returns null.
                ip = Preconditions2.requireNonNull(response.body(), "response.body()").string();
                Log2.info("Got external ip: " + ip);

            } else {

                Log2.warning("whatismyip bad response: " + response.code());
            }

        } catch (Exception e) {

            Log2.warning("unable to get external ip. Exception: " + e.getMessage());

        } finally {

            // Close response
            IoUtils.closeQuietly(response);
        }

        return ip;
    }

    /**
     * Returns null when the setting is absent or the JSON cannot be parsed, so callers must handle
     * null as well as an empty list.
     */
    @Override
    public List<IExternalMitmSite> getExternalMitmSites() {

        try {

            String externalSites = persistenceManager.getString(ConfigPersistenceManager.StringConfigKey.EXTERNAL_MITM_SITES);

            if (externalSites != null) {

                Gson gson = new Gson();
                // Elements are built as ExternalMitmSite and returned through the interface-typed
                // list.
                Type type = new TypeToken<List<ExternalMitmSite>>() {
                }.getType();
                return gson.fromJson(externalSites, type);
            }

        } catch (Exception exp) {
            Log2.info(LogTag.NETWORK, "error parsing external sites", exp);
        }

        return null;
    }

    /**
     * An unset or empty setting gives a new empty LinkedHashSet; otherwise the stored JSON is
     * parsed, and Gson builds a LinkedHashSet for a Set target, so insertion order is kept.
     */
    public Set<WifiNetworkWrapper> getLastConnectedWifiNetworks() {

        String networks = persistenceManager.getString(ConfigPersistenceManager.StringConfigKey.LAST_CONNECTED_WIFI_NETWORKS);

        if (StringUtils.isNullOrEmpty(networks)) {

            return new LinkedHashSet<>();
        }

        final Gson gson = new Gson();
        final Type type = new TypeToken<Set<WifiNetworkWrapper>>() {
        }.getType();

        return gson.fromJson(networks, type);
    }

    /**
     * Joins the headers with ';' and no trailing separator; e.g. ["A: 1", "B: 2"] gives "A: 1;B:
     * 2", and a null or empty list gives "".
     */
    @Override
    public String headersListToString(List<String> headers) {
        final StringBuilder builder = new StringBuilder();
        if (headers != null && headers.size() > 0) {
            for (String header : headers) {
                builder.append(header).append(";");
            }
        }

        // remove last ';'
        if (builder.length() > 0) {
            // Drops the separator appended after the last header.
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    @Override
    public IHttpResponse httpGet(String url, String[] headers) throws IOException {
        // The client comes from the secured provider, and the response is handed to the wrapper
        // without being closed here.
        DefaultBaseHttpClient httpClient = getMtpHttpClient();
        Response response = httpClient.get(url, null);
        return new OkHttpResponseWrapper(response);
    }

    @Override
    public IHttpResponse httpGetNoPublicKey(String url, String[] headers) throws IOException {
        // Uses a client built fresh for each call by getMtpHttpClientNoPublicKey.
        DefaultBaseHttpClient httpClient = getMtpHttpClientNoPublicKey();
        Response response = httpClient.get(url, headers);
        return new OkHttpResponseWrapper(response);
    }

    // Return true if the device is currently connected to any network, else false
    public boolean isConnected() {
        // A null NetworkInfo, meaning no active network, counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * True only when the active network is connected and does not report the captive-portal
     * capability.
     */
    public boolean isConnectedAndNotCaptive() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isCaptive = isNetworkCaptivePortal();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return !isCaptive && isConnected;
    }

    /**
     * Returns the state of the {@link NetworkCapabilities#NET_CAPABILITY_CAPTIVE_PORTAL} capability
     * of the active network.
     *
     * @return true if the active network has the captive portal capability.
     */
    public boolean isNetworkCaptivePortal() {
        // Stays false when there is no active network, when no capabilities are available, or when
        // a query throws.
        boolean isPortal = false;

        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    isPortal = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                }
            }
        } catch (Exception exp) {
            Log2.error("Error checking captive", exp);
        }

        return isPortal;
    }

    /**
     * Returns the text "true" or "false", not a boolean; addBasicConnectionData stores it in the
     * JSON as a string.
     */
    public String isVpnConnected() {

        boolean vpnConnected = false;

        // Scans every network rather than only the active one, so a VPN on any network makes the
        // result "true".
        Network[] allNetworks = connectivityManager.getAllNetworks();
        Log2.info(String.format("Network count: %s", allNetworks.length));

        for (Network network : allNetworks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // Networks whose capabilities cannot be read are skipped and do not affect the result.
            if (networkCapabilities == null) {
                continue;
            }
            boolean isVpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            // The NOT_VPN capability is only logged and does not affect the result.
            boolean notVpn = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);

            vpnConnected = vpnConnected || isVpn;

            Log2.info(String.format("[ %s ]: uses vpn: %s;  not vpn: %s", network.toString(), isVpn, notVpn));
        }

        return vpnConnected ? "true" : "false";
    }

    @Override
    public boolean isWifiConnected() {
        // Relies on the older NetworkInfo type code instead of transports, so this can disagree
        // with getConnectivityType on API N and later.
        boolean isConnected = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null &&
                networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public boolean isWifiWhiteListPublicKey(String publicKey) {

        try {
            // The key is hashed with commonUtils.sha256 before the lookup; any failure in hashing
            // or lookup is logged and gives false.
            String hashPK = commonUtils.sha256(publicKey);
            return basicThreatDao.isWhiteListed(hashPK);

        } catch (Exception e) {
            Log2.error(String.format("Error parsing public key: %s", publicKey), e);
        }

        return false;
    }

    /**
     * Unlike the other queries here, this one throws through Preconditions2 when there is no
     * active network, no capabilities, no Wi-Fi transport, or transport info that is not a
     * WifiInfo.
     */
    public int requireWifiSecurityType() {

        Network activeNetwork = Preconditions2.requireNonNull(connectivityManager.getActiveNetwork(), "activeNetwork");
        NetworkCapabilities networkCapabilities = Preconditions2.requireNonNull(connectivityManager.getNetworkCapabilities(activeNetwork), "networkCapabilities");

        Preconditions2.checkState(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI), "Not connected to wifi, cannot get security type");

        WifiInfo wifiInfo = Preconditions2.requireType(networkCapabilities.getTransportInfo(), WifiInfo.class, "wifiInfo");
        return wifiInfo.getCurrentSecurityType();
    }

    /**
     * Overwrites the whole stored history with the JSON form of the given set.
     */
    public void setLastConnectedWifiNetworks(Set<WifiNetworkWrapper> networks) {

        final Gson gson = new Gson();
        persistenceManager.setString(ConfigPersistenceManager.StringConfigKey.LAST_CONNECTED_WIFI_NETWORKS, gson.toJson(networks));
    }

    @Override
    public boolean shouldCheckExternalSites() {
        return persistenceManager.getBoolean(ConfigPersistenceManager.BooleanConfigKey.MITM_CHECK_EXTERNAL_SITES);
    }

    /**
     * Does nothing unless the given network is Wi-Fi; a null argument is a no-op.
     */
    public void updateConnectivity(final NetworkInfo activeNetworkInfo) {

        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            long curTime = System.currentTimeMillis();
            String curBssid = wifiInfo.getBSSID();
            String curSsid = getConnectedWifiSsid(wifiInfo);

            // Networks with an empty BSSID or SSID are not recorded.
            if (StringUtils.isNotEmpty(curBssid) && StringUtils.isNotEmpty(curSsid)) {
                WifiNetworkWrapper curWifiNetwork = new WifiNetworkWrapper(curTime, curBssid, curSsid);

                Set<WifiNetworkWrapper> lastConnectedWifiNetworks = getLastConnectedWifiNetworks();

                // Membership is decided by WifiNetworkWrapper's equals; a network not yet in the
                // history increments the scanned-network counter by one.
                if (!lastConnectedWifiNetworks.contains(curWifiNetwork)) {

                    int curCount = persistenceManager.getInt(ConfigPersistenceManager.IntConfigKey.WIFI_NETWORK_SCANNED_COUNT);
                    persistenceManager.setInt(ConfigPersistenceManager.IntConfigKey.WIFI_NETWORK_SCANNED_COUNT, ++curCount);
                } else {

                    // A network already present is removed so that the add below stores the entry
                    // carrying the current time.
                    lastConnectedWifiNetworks.remove(curWifiNetwork);
                }

                lastConnectedWifiNetworks.add(curWifiNetwork);
                // The updated set is written back, so the history always ends with the network
                // just seen.
                setLastConnectedWifiNetworks(lastConnectedWifiNetworks);
            } else {
                Log2.info("wifi network bssid ans ssid are empty. Not saving it to history: " + wifiInfo);
            }
        }
    }


    /**
     * Builds the same fields as getWifiDetails, but without geolocation and without catching
     * exceptions; a null WifiInfo gives an empty object.
     */
    public JsonObject wifiInfoToJson(final WifiInfo wifiInfo) {
        JsonObject wifiDetails = new JsonObject();
        if (wifiInfo != null) {
            wifiDetails.addProperty("BSSID", wifiInfo.getBSSID());
            wifiDetails.addProperty("MacAddress", getMacAddress());
            wifiDetails.addProperty("SSID", getConnectedWifiSsid(wifiInfo));
            wifiDetails.addProperty("HiddenSSID", wifiInfo.getHiddenSSID());
            // The IP address is stored as the raw int WifiInfo returns, not as dotted text.
            wifiDetails.addProperty("IpAddress", wifiInfo.getIpAddress());
            wifiDetails.addProperty("LinkSpeed", wifiInfo.getLinkSpeed());
            wifiDetails.addProperty("NetworkId", wifiInfo.getNetworkId());
            wifiDetails.addProperty("Rssi", wifiInfo.getRssi());
            wifiDetails.addProperty("SupplicantState",
                    wifiInfo.getSupplicantState() != null ? wifiInfo.getSupplicantState().toString() : null);
        }
        return wifiDetails;
    }

    /**
     * A null nodeData is replaced by a new object, and an existing ConnectionData member is kept
     * rather than replaced, so earlier fields survive.
     */
    @Override
    public JsonObject addDefaultConnectionData(JsonObject nodeData, ICaptiveResult captiveResult) {
        if (nodeData == null) {
            nodeData = new JsonObject();
        }

        if (!nodeData.has(CONNECTION_DATA)) {
            nodeData.add(CONNECTION_DATA, new JsonObject());

        }

        // Only the tampered flag is written; other captive fields are left to addConnectionData.
        if (captiveResult != null) {
            nodeData.getAsJsonObject(CONNECTION_DATA).addProperty(TAMPERED, captiveResult.isTampered());
        }

        return nodeData;
    }

    //endregion

    public String getConnectedWifiSsid(final WifiInfo wifiInfo) {
        // Returns null for a null WifiInfo; an empty SSID is returned as it is.
        String connectedWifiSsid = null;
        if (wifiInfo != null) {
            connectedWifiSsid = wifiInfo.getSSID();
            if (StringUtils.isNotEmpty(connectedWifiSsid)) {
                // Remove the quotes from the SSID
                connectedWifiSsid = connectedWifiSsid.replaceAll("\"", "");
            }
        }
        return connectedWifiSsid;
    }

    @Override
    public DefaultBaseHttpClient getMtpHttpClient() {
        return securedHttpClientProvider.get();
    }

    /**
     * Builds a new client on each call from a fresh builder and the shared interceptor; if
     * construction throws, the error is logged and null is returned.
     */
    @Override
    public DefaultBaseHttpClient getMtpHttpClientNoPublicKey() {

        DefaultBaseHttpClient client = null;

        try {
            client = new DefaultBaseHttpClient(builderProvider.get(), "GallaRixMobileSDK", null, this, interceptor);
        } catch (Exception e) {
            Log2.error("Error occurred while creating wookie client", e);
        }

        return client;
    }

    /**
     * Geolocation is added even when WifiInfo is null. Any exception stops collection and returns
     * whatever fields were added up to that point.
     */
    @Override
    public JsonObject getWifiDetails() {

        JsonObject wifiDetails = new JsonObject();
        WifiInfo wifiInfo;

        try {

            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {

                wifiDetails.addProperty("BSSID", wifiInfo.getBSSID());
                wifiDetails.addProperty("MacAddress", getMacAddress());
                wifiDetails.addProperty("SSID", getConnectedWifiSsid(wifiInfo));
                wifiDetails.addProperty("HiddenSSID", wifiInfo.getHiddenSSID());
                wifiDetails.addProperty("IpAddress", wifiInfo.getIpAddress());
                wifiDetails.addProperty("LinkSpeed", wifiInfo.getLinkSpeed());
                wifiDetails.addProperty("NetworkId", wifiInfo.getNetworkId());
                wifiDetails.addProperty("Rssi", wifiInfo.getRssi());
                wifiDetails.addProperty("SupplicantState",
                        wifiInfo.getSupplicantState() != null ? wifiInfo.getSupplicantState().toString() : null);
            }

            addGeoLocationData(wifiDetails);

        } catch (Exception e) {
            Log2.info(LogTag.NETWORK, "Could not collect wifi network data.", e);
        }

        return wifiDetails;
    }

    /**
     * Each certificate is logged, then summarized as one JSON object, in chain order. The SHA-256
     * thumbprint goes only to the log, not into the JSON.
     */
    @Override
    public JsonArray printCert(X509Certificate[] certChain) {

        JsonArray certArr = new JsonArray();
        for (X509Certificate cert : certChain) {
            Log2.info("");
            Log2.info("\tCertificate for: " + cert.getSubjectDN());
            Log2.info("\tCertificate issued by: " + cert.getIssuerDN());
            Log2.info("\tThe certificate is valid from " + cert.getNotBefore()
                    + " to " + cert.getNotAfter());
            Log2.info("\tCertificate SN# " + cert.getSerialNumber());
            Log2.info("\tGenerated with " + cert.getSigAlgName());

            try {
                // A new digest is made per certificate; if encoding or hashing fails, only that
                // thumbprint log line is skipped and the JSON entry is still added.
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                byte[] der = cert.getEncoded();
                sha256.update(der);
                byte[] digest = sha256.digest();
                Log2.info("\tSHA256 Thumbprint " + encodeHex(digest));
            } catch (Exception e) {
                Log2.warning("Could not calculate SHA-256 thumbprint of certificate. " + e.getMessage());
            }

            JsonObject certInfo = new JsonObject();
            certInfo.addProperty("SigAlgName", cert.getSigAlgName());
            certInfo.addProperty("SigAlgOID", cert.getSigAlgOID());
            certInfo.addProperty("Type", cert.getType());
            // The serial number is added as a number property.
            certInfo.addProperty("SerialNumber", cert.getSerialNumber());
            certInfo.addProperty("Version", cert.getVersion());
            certInfo.addProperty("IssuerDN", cert.getIssuerDN().toString());
            certInfo.addProperty("NotAfter", cert.getNotAfter().toString());
            certInfo.addProperty("NotBefore", cert.getNotBefore().toString());
            certInfo.addProperty("SubjectDN", cert.getSubjectDN().toString());
            certArr.add(certInfo);
        }
        return certArr;
    }

    /**
     * Picks the first interface whose name starts with "wlan" or "eth". That interface having no
     * hardware address gives "", no matching interface gives "", and an exception gives the
     * fallback literal below.
     */
    public String getMacAddress() {
        String macAddress;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().toLowerCase().startsWith("wlan") || intf.getName().toLowerCase().startsWith("eth")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two uppercase hex digits plus ':', and the last ':' is
                        // then removed; e.g. {0x02, 0x1A} gives "02:1A".
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
            macAddress = "";
        } catch (Exception e) {

            Log2.warning("Failed to get device mac address");
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }

    /**
     * Checks if the user is using captive network.
     * Checks the http response code if it is a redirect (expects a location header).
     * If it isn't redirect it checks if the page content is the same. It's not a perfect solution - gets and compares page content, but it's better than nothing.
     *
     * @return captiveResult
     */
    @Override
    public CaptiveResult isCaptive(final String startURL) {
        // A fresh list is passed in; isCaptiveNetwork adds startURL to it as its first entry.
        CaptiveResult captiveResult = isCaptiveNetwork(startURL, new ArrayList<String>());

        if (captiveResult.getErrorMessage() != null) {
            Log2.info("Could not decide if user is using walled garden connection");
        }

        return captiveResult;
    }

    @Override
    public CaptiveResult isCaptive(IHttpResponse response, String startURL) {

        // A null result means the response was not a usable redirect, so the verdict falls back to
        // the content already in the response.
        CaptiveResult captiveResult = checkCaptiveRedirect(response, startURL);
        if (captiveResult == null) {

            //if it isn't redirect - check page content
            ArrayList<String> redirectUrls = new ArrayList<>();
            redirectUrls.add(startURL);
            captiveResult = new CaptiveResult();
            captiveResult.setRedirectUrls(redirectUrls);

            try {
                // The body is read as a string and checked against the known hash and markers.
                checkCaptiveContent(captiveResult, response.body());
            } catch (Exception e) {
                Log2.info(LogTag.NETWORK, "failed to get content from http response", e);
                // An unreadable body is treated as captive, and the message says why.
                captiveResult.setCaptive(true);
                captiveResult.setErrorMessage("Could not read response content. " + getMessage(e));
            }
        }

        return captiveResult;
    }

    //region Private Methods

    private String getMessage(Exception e) {
        // Prefers the exception message; when it is empty, falls back to toString. A null
        // exception gives null.
        return e != null ? (StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() : e.toString()) : null;
    }

    /**
     * Returns null for a non-3xx status, a missing or empty Location header, or any exception;
     * only a 3xx with a Location starts a new probe.
     */
    private CaptiveResult checkCaptiveRedirect(IHttpResponse response, String startURL) {
        try {
            int responseCode = response.code();
            if (300 <= responseCode && responseCode < 400) {
                //it's a redirect - expect location
                List<String> urls = response.headers().values("Location");
                if (CollectionUtils.isNullOrEmpty(urls)) {
                    //if it's null check with lower case, just in case
                    urls = response.headers().values("location");
                }

                if (CollectionUtils.isNotEmpty(urls)) {
                    String urlStr = urls.get(0);
                    if (StringUtils.isNotEmpty(urlStr)) {
                        // The chain is seeded with startURL, so the redirect list reads original
                        // URL first, then every URL fetched from the Location target onward.
                        ArrayList<String> redirectUrls = new ArrayList<>();
                        redirectUrls.add(startURL);

                        return isCaptiveNetwork(urlStr, redirectUrls);
                    }
                }

            }
        } catch (Exception e) {
            Log2.info(LogTag.NETWORK, "failed to get location from header", e);
        }

        return null;
    }

    /**
     * The content is stored before any check, so even an empty body is recorded on the result.
     */
    private void checkCaptiveContent(CaptiveResult captiveResult, String content) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        captiveResult.setPageContent(content);

        // An empty body counts as a network error, not as a captive portal.
        if (StringUtils.isNullOrEmpty(content)) {
            Log2.info("The content is empty");
            captiveResult.setErrorMessage("The content is empty");
            captiveResult.setCaptive(false);
            captiveResult.setNetworkError(true);

            return;
        }

        // A page matching the known hash is the expected test page; otherwise look for its tokens
        boolean eq = CAPTIVE_TEST_RESPONSE_HASH.equals(commonUtils.sha256(content));
        if (!eq) {
            // A differing page that holds none of the markers is judged captive; one holding any
            // marker is judged tampered but not captive.
            boolean contains = content.contains(CAPTIVE_SCRIPT) || content.contains(CAPTIVE_DIV) || content.contains(CAPTIVE_COMMENT);
            if (!contains) {
                Log2.info("The content is completely different, this is a captive site");
                captiveResult.setCaptive(true);
            } else {
                Log2.info("Captive check tampered. At least one of the tokens exists - this is not a captive site");
                captiveResult.setTampered(true);
            }
        }
    }

    /**
     * Follows the redirects starting at the url and checks the content of the final page.
     *
     * @param startURL     - url to start from.
     * @param redirectUrls - list that collects the visited urls.
     * @return captiveResult.
     */

    private CaptiveResult isCaptiveNetwork(final String startURL, ArrayList<String> redirectUrls) {

        // The given list is both filled here and referenced by the result, so the caller's list
        // and getRedirectUrls are the same object.
        final CaptiveResult captiveResult = new CaptiveResult();
        captiveResult.setRedirectUrls(redirectUrls);
        Response response = null;

        try {

            InsecureHttpClient mtpHttpClient;
            String redirectUrl = startURL;
            //prevent infinite redirects
            int count = 0;

            // Example: start answers 302 with Location X, and X answers 200 with no Location. Pass
            // 1 records start and follows X; pass 2 records X, checks the body, and ends with
            // redirectUrls [start, X].
            while (!StringUtils.isNullOrEmpty(redirectUrl) && count < MAX_REDIRECTS_COUNT) {

                count++;
                redirectUrls.add(redirectUrl);
                mtpHttpClient = insecureMtpHttpClientProvider.get();
                // A new client is requested for every hop.
                response = mtpHttpClient.sendRequest(redirectUrl, null);
                // Location is read before the status is checked, so a 2xx that still carries
                // Location keeps the loop going, and the stored page content is that of the last
                // page checked.
                redirectUrl = getLocationURLFromHeader(response);
                int statusCode = response.code();
                Log2.info("Response code: " + statusCode);

                // A 3xx is not successful, so it skips the content check and is only closed before
                // the next hop.
                if (200 <= statusCode && statusCode < 400) {

                    if (response.isSuccessful()) {
                        try {
                            String pageContent = response.body().string();
                            checkCaptiveContent(captiveResult, pageContent);
                        } catch (Exception e) {
                            captiveResult.setCaptive(true);
                            final String msg = "Could not read response content. Response code: " + statusCode;
                            Log2.warning(msg);
                            captiveResult.setErrorMessage(msg);
                            break;
                        }
                    }
                    response.close();
                } else {
                    //network error
                    final String msg = "Failed to check captive, got error response code: " + statusCode;
                    Log2.warning(msg);
                    captiveResult.setErrorMessage(msg);
                    captiveResult.setNetworkError(true);
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception from a request ends the probe as a network error that is not captive.
            Log2.info(LogTag.NETWORK, "Failed to check captive. ", e);
            captiveResult.setErrorMessage(getMessage(e));
            captiveResult.setCaptive(false);
            captiveResult.setNetworkError(true);
        } finally {
            // Closes the last response on every exit path, including break and exception.
            if (response != null) {
                response.close();
            }
        }

        return captiveResult;
    }

    private String getLocationURLFromHeader(Response response) {
        // A null or empty "Location" value is retried with the lowercase name; a null result ends
        // the loop in isCaptiveNetwork.
        String locationURL = response.header("Location");
        if (StringUtils.isNullOrEmpty(locationURL)) {
            locationURL = response.header("location");
        }
        return locationURL;
    }

    /**
     * Called by getWifiDetails after the Wi-Fi fields are filled in, inside its try block, so an
     * exception thrown here is logged there.
     */
    protected abstract void addGeoLocationData(JsonObject wifiDetails);

    /**
     * Compares the gateway last stored for Wi-Fi with the gateway from current DHCP info; e.g.
     * stored A and current B write isArpPoisoning true, while equal values write false.
     */
    private void addBasicConnectionData(JsonObject connectionData) {

        //save wifi default gateway
        String lastWifiDefaultGatewayIp = persistenceManager.getString(ConfigPersistenceManager.StringConfigKey.LAST_WIFI_DEFAULT_GATEWAY_IP);
        connectionData.addProperty(WIFI_DEFAULT_GATEWAY_IP, lastWifiDefaultGatewayIp);

        //Save current default gateway
        String currDefaultGateway = getDefaultGatewayIP();
        // The comparison on the next line calls equals on the stored value, so that value must be
        // set before this runs.
        connectionData.addProperty(MITM_DEFAULT_GATEWAY_IP, currDefaultGateway);

        //Save if it is MITM
        connectionData.addProperty(IS_ARP_POISONING, !lastWifiDefaultGatewayIp.equals(currDefaultGateway));

        //is vpn
        connectionData.addProperty(IS_VPN, isVpnConnected());

    }

    /**
     * Any type other than the four mapped here, or a network that is not connected, gives
     * NETWORK_OFF.
     */
    private ConnectivityType getConnectivityTypeLegacy(final NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityType.CELLULAR;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityType.WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                return ConnectivityType.BLUETOOTH;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return ConnectivityType.ETHERNET;
            }
        }

        return ConnectivityType.NETWORK_OFF;
    }

    //endregion

    public ConnectivityType getNetworkType(Network network) {

        // No active network, or a network without readable capabilities, gives NETWORK_OFF.
        if (network == null) {
            return ConnectivityType.NETWORK_OFF;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return ConnectivityType.NETWORK_OFF;
        }

        // Transports are tested in a fixed order, so a network reporting both Wi-Fi and cellular
        // is classed as WIFI; VPN-only or other transports fall through to NETWORK_OFF.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityType.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityType.CELLULAR;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return ConnectivityType.BLUETOOTH;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ConnectivityType.ETHERNET;
        } else {
            return ConnectivityType.NETWORK_OFF;
        }
    }

    @Override
    public String getMitmSiteDomain() {

        // Always returns the same fixed literal.
        return "bosko";
    }

    /**
     * Mutable holder for one captive probe; the booleans start false and the strings and list
     * start null until the probe sets them.
     */
    public static class CaptiveResult implements ICaptiveResult {

        private boolean mCaptive;
        private boolean mNetworkError;
        private boolean mTampered;
        private String mErrorMessage;
        private String mPageContent;
        /**
         * Holds the caller's list by reference, not a copy, so later changes to that list show
         * here.
         */
        private ArrayList<String> mRedirectUrls;

        public String getErrorMessage() {
            return mErrorMessage;
        }

        @Override
        public String getPageContent() {
            return mPageContent;
        }

        @Override
        public ArrayList<String> getRedirectUrls() {
            return mRedirectUrls;
        }

        @Override
        public boolean isCaptive() {
            return mCaptive;
        }

        @Override
        public boolean isNetworkError() {
            return mNetworkError;
        }

        @Override
        public boolean isTampered() {
            return mTampered;
        }

        public void setCaptive(boolean captive) {
            mCaptive = captive;
        }

        public void setErrorMessage(String errorMessage) {
            this.mErrorMessage = errorMessage;
        }

        public void setNetworkError(boolean networkError) {
            mNetworkError = networkError;
        }

        @Override
        public void setPageContent(String content) {
            mPageContent = content;
        }

        @Override
        public void setRedirectUrls(ArrayList<String> redirectUrls) {
            this.mRedirectUrls = redirectUrls;
        }

        public void setTampered(boolean tampered) {
            this.mTampered = tampered;
        }

        @Override
        public String toString() {
            // Includes the full page content, so the text can be long.
            return "Captive: " + mCaptive
                    + ", networkError: " + mNetworkError
                    + ", errorMessage: " + mErrorMessage
                    + " redirectUrls: " + mRedirectUrls
                    + " , content: " + mPageContent;
        }
    }






}
