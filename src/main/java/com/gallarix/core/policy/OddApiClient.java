/*
 * Wraps the on-device detection engine and the gateway calls that list and download its files. The
 * constructor builds one set of persistence callbacks that route the engine's storage needs (its
 * version, file existence, file bytes and encryption key) to config storage, and every engine call
 * is given that same object. Gateway requests carry a bucket environment and a fixed version
 * header. The list reply is S3-style XML, turned into a map from file name, with the prefix
 * removed, to last-modified epoch milliseconds. The nested enum maps configured bucket names to
 * those environment strings.
 */
package com.gallarix.core.policy;

import com.velrino.odd.OnDeviceDetection;
import com.velrino.odd.PersistenceCallbacks;
import com.velrino.odd.YaraRuleType;
import com.gallarix.api.GatewayApi;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.daily_tasks.DailyTasksScheduler;
import com.gallarix.log.Log2;
import com.gallarix.preferences.ConfigPersistenceManager;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import okhttp3.Headers;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OddApiClient {

    /**
     * Strict UTC parser for timestamps with three-digit fractional seconds and a literal Z; with
     * leniency off, out-of-range fields such as month 13 fail instead of rolling over.
     */
    private static final SimpleDateFormat isoMillisFormat;

    static {
        TimeZone utc = TimeZone.getTimeZone("GMT");
        isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoMillisFormat.setLenient(false);
        isoMillisFormat.setTimeZone(utc);
    }

    /**
     * Same format without fractional seconds, used only as the fallback in parseS3Date.
     */
    private static final SimpleDateFormat isoSecondsFormat;

    static {
        TimeZone utc = TimeZone.getTimeZone("GMT");
        isoSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        isoSecondsFormat.setLenient(false);
        isoSecondsFormat.setTimeZone(utc);
    }

    private final DailyTasksScheduler dailyTasksScheduler;
    private final ConfigPersistenceManager fileStorage;
    private final Provider<GatewayApi> clientApiMethodUtilProvider;
    private final ITrackerUtils trackerUtils;

    private final OnDeviceDetection onDeviceDetection;
    private final PersistenceCallbacks persistenceCallbacks;
    @Inject
    public OddApiClient(DailyTasksScheduler dailyTasksScheduler, final ConfigPersistenceManager fileStorage,
            OnDeviceDetection onDeviceDetection, ITrackerUtils tracker, Provider<GatewayApi> clientApiMethodUtilProvider) {
        this.dailyTasksScheduler = dailyTasksScheduler;
        this.fileStorage = fileStorage;
        this.trackerUtils = tracker;
        this.onDeviceDetection = onDeviceDetection;
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        // Anonymous callbacks capture the injected storage, so the engine never touches storage
        // directly.
        this.persistenceCallbacks = new PersistenceCallbacks() {
            @Override
            public void saveOddVersion(String version) {
                fileStorage.setString(ConfigPersistenceManager.StringConfigKey.ODD_VERSION_KEY, version);
            }

            @Override
            public boolean isFileExists(String fileName) {
                return fileStorage.isFileExists(fileName);
            }

            @Override
            public byte[] loadFile(String fileName) throws IOException {
                return fileStorage.readFileBytes(fileName);
            }

            @Override
            public String loadEncryptionKey() {
                return fileStorage.getString(ConfigPersistenceManager.StringConfigKey.YARA_RULES_ENCRYPTION_KEY);
            }
        };
    }

    private void initYaraRules() {
        onDeviceDetection.initYaraRulesIfRequired(persistenceCallbacks);
    }

    /**
     * Starts a new thread on every call and returns at once; the caller gets no result and no
     * error from the initialization.
     */
    public void initYaraRulesAsync() {
        new Thread(() -> initYaraRules()).start();
    }

    public boolean updateYaraRule(YaraRuleType yaraRuleType) {
        return onDeviceDetection.updateYaraRule(yaraRuleType, this.persistenceCallbacks);
    }

    /**
     * Any exception from the gateway request propagates to the caller; the returned bytes are the
     * raw file content.
     */
    public byte[] fetchOddFile(final OddBucket bucketEnv, String selectedFile) throws Exception {
        Headers okHttpHeaders = buildHeaders(bucketEnv, selectedFile);

        Log2.info("Sending get-odd request for bucket " + bucketEnv + " with headers: " + okHttpHeaders);

        byte[] response = clientApiMethodUtilProvider.get().request("v2/get-odd", okHttpHeaders);

        Log2.info("Result from get-odd: " + response.length + " bytes");

        return response;
    }

    /**
     * indicators and outputString are filled by the engine. The elapsed time from startTime is
     * reported whether or not analysis succeeded.
     */
    boolean analyzeApk(String apkPathname, String appHash, Set<String> indicators, StringBuilder outputString) {
        long startTime = System.nanoTime();
        boolean result = onDeviceDetection.analyzeApk(apkPathname, appHash, indicators, outputString, this.persistenceCallbacks);
        trackerUtils.reportTimeEvent(ITrackerUtils.CoreFirebaseAnalyticsKeys.ODD_Analyze_Apk_Event.getKey(), startTime);


        return result;
    }


    /**
     * Any failure, whether bad XML, a missing field or an unparsable date, is logged and returns
     * the entries gathered so far, possibly none, rather than throwing.
     */
    private Map<String, Long> parseListResponse(String responseString) {
        Map<String, Long> files = new HashMap<>();

        try {
            InputSource xmlInputSource = new InputSource(new StringReader(responseString));
            DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
            // Together with the DOCTYPE ban below, this keeps entity references from being
            // expanded while parsing the server reply.
            xmlFactory.setExpandEntityReferences(false);
            try {
                // Reject DOCTYPE declarations so no external entities get resolved
                xmlFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support this feature
            }
            // XPath positions are 1-based, which is why the loop below runs from 1 to the node
            // count. replace removes every occurrence of the prefix: prefix "rules/" and key
            // "rules/a.yar" give "a.yar". Keys that end up equal overwrite earlier entries.
            Document xmlDoc = xmlFactory.newDocumentBuilder().parse(xmlInputSource);
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Get prefix
            String prefix = (String) xPath.evaluate("ListBucketResult/Prefix", xmlDoc, XPathConstants.STRING);

            // Count how many contents there are
            int amount = ((NodeList) xPath.evaluate("ListBucketResult/Contents", xmlDoc, XPathConstants.NODESET)).getLength();

            // Get each file
            for (int i = 1; i <= amount; i++)
                files.put(
                        ((String) xPath.evaluate("ListBucketResult/Contents[" + i + "]/Key", xmlDoc, XPathConstants.STRING))
                                .replace(prefix, ""),    //Filename
                        parseS3Date((String) xPath.evaluate("ListBucketResult/Contents[" + i + "]/LastModified", xmlDoc, XPathConstants.STRING))
                                .getTime()          //Last Modified time (UNIX)
                );

        } catch (Exception e) {
            Log2.error("Failed to parse list-odd response: " + responseString + "\n", e);
        }

        return files;
    }

    public Map<String, Long> listOddFiles(final OddBucket bucketEnv) throws Exception {
        Headers okHttpHeaders = buildHeaders(bucketEnv, null);

        Log2.info("Sending list-odd request for bucket " + bucketEnv + " with headers: " + okHttpHeaders);

        // Decodes the bytes with the platform default charset.
        String response = new String(clientApiMethodUtilProvider.get().request("v2/list-odd", okHttpHeaders));
        Map<String, Long> files = parseListResponse(response);

        Log2.info("Result from list-odd: " + files);

        return files;
    }

    /**
     * The version header is always "3". The file header is added only for non-null names, so list
     * requests go without it and get requests carry it.
     */
    private Headers buildHeaders(OddBucket bucketEnv, String selectedFile) {
        Headers.Builder okHttpHeaderBuilder = new Headers.Builder()
                .add("bucket-env", bucketEnv.env)
                .add("odd-version", String.valueOf(3));

        if (selectedFile != null)
            okHttpHeaderBuilder.add("file", selectedFile);

        return okHttpHeaderBuilder.build();
    }

    public enum OddBucket {
        DEV("dev"),
        QA("qa"),
        PROD("prod");

        private final String env;

        OddBucket(String env) {
            this.env = env;
        }

        /**
         * Only the exact names "odd-dev", "odd-qa" and "odd-prod" are recognized. Null or any
         * other name, for example "qa", falls back to PROD with a warning.
         */
        public static OddBucket parseDeviceConfiguration(String bucketName) {
            OddBucket bucketEnv = OddBucket.PROD;

            if (bucketName == null) {
                Log2.warning("No bucket name given, using default");

            } else {
                try {
                    switch (bucketName) {
                        case "odd-dev":
                            bucketEnv = OddBucket.DEV;
                            break;
                        case "odd-qa":
                            bucketEnv = OddBucket.QA;
                            break;
                        case "odd-prod":
                            bucketEnv = OddBucket.PROD;
                            break;
                        default:
                            Log2.warning("Couldn't recognize bucket name [bucketName=" + bucketName + "]");
                    }

                } catch (Exception e) {
                    Log2.info("Failed to parse bucket name " + bucketName + ", returning default param", e);
                }
            }
            return bucketEnv;
        }
    }


    /**
     * The millisecond format is tried first; on a ParseException the seconds-only format is tried,
     * so "…T12:00:00Z" fails the first and matches the second. A failure of the fallback
     * propagates to the caller.
     */
    private Date parseS3Date(String isoTimestamp) throws ParseException {
        Date date;
        try {
            date = isoMillisFormat.parse(isoTimestamp);
            if (date == null)
                throw new ParseException("Failed to parse time " + isoTimestamp + " using format " + isoMillisFormat.toPattern(), 0);
        } catch (ParseException e) { // Fall back to the format without milliseconds
            date = isoSecondsFormat.parse(isoTimestamp);
            if (date == null)
                throw new ParseException("Failed to parse time " + isoTimestamp + " using format " + isoSecondsFormat.toPattern(), 0);
        }

        return date;
    }
}
