/*
 * Exposes a Capacitor plugin named Core that lets web code read host-supplied state, open and
 * close a WebContainerActivity, and reach a few device features. The static fields member,
 * deeplink, ENVIRONMENT_PRODUCTION and DEBUG are shared by every instance. Host code fills them
 * through the static setters, openBrowser overwrites the environment and debug flags from its
 * call, and the getters return them to JavaScript. getFinishData parks a kept-alive call that a
 * later finish or dismiss with closedData resolves. addCalendar goes through a permission callback
 * before presentCalendar hands off to its activity-result callback.
 */
package com.elvovia.sdk.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.core.app.NotificationManagerCompat;

import com.elvovia.sdk.WebContainerActivity;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the plugin as Core and groups calendar read and write under one alias, so a single
 * permission-state check in addCalendar and calendarPermsCallback covers both.
 */
@CapacitorPlugin(
        name = "Core",
        permissions = {
                @Permission(
                        strings = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                        alias = CorePlugin.CALENDAR_PERMISSION
                )
        }
)
public class CorePlugin extends Plugin {
    // Request code openBrowser passes when starting WebContainerActivity on the host activity, so
    // that activity can match the result of this launch.
    public final static int REQUEST_CODE_OPEN_URL = 100001;

    // Calendar Plugin
    static final String CALENDAR_PERMISSION = "calendarPermission";

    // Set by getFinishData and resolved by finish or dismiss; being static, a newer getFinishData
    // call replaces the stored one for every plugin instance.
    private static PluginCall dismissCall;

    // Gates debug() output; openBrowser resets it from its own call, defaulting to false.
    public static boolean DEBUG = false;
    // Starts as true and changes only through setENVIRONMENT_PRODUCTION, which openBrowser also
    // calls.
    private static boolean ENVIRONMENT_PRODUCTION = true;

    private void debug(Object log) {
        if (DEBUG) System.out.println(log);
    }

    // Recursively turns org.json values into plain Java collections so they can be put in an
    // intent as Serializable extras: a JSONObject becomes a HashMap of converted values, a
    // JSONArray an ArrayList, and strings, numbers and booleans pass through. For example
    // {"a":[1,null]} becomes a map whose key a holds the list [1, null].
    private static Object toSerializable(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Map map = new HashMap();
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                map.put(key, toSerializable(obj.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            List list = new ArrayList();
            for (int i = 0; i < arr.length(); i++) list.add(toSerializable(arr.get(i)));
            return list;
        }
        // JSONObject.NULL is a sentinel object, so it is compared by identity and turned into Java
        // null rather than being stored in the collection.
        if (value == JSONObject.NULL) return null;
        return value;
    }

    // Callback contract for host code to say whether a URL, with its WebView and activity, should
    // be intercepted; an implementation is published through the static coreListener field.
    public interface CoreListener {
        boolean isInterceptedUrl(String url, WebView webView, Activity mActivity);
    }

    public static CoreListener coreListener;
    private static Map member;
    private static Map deeplink;

    // Keeps the caller's map by reference; getMember converts whatever it holds at the time of
    // each call.
    public static void setMember(Map member) {
        CorePlugin.member = member;
    }

    public static void setDebug(boolean debug) {
        CorePlugin.DEBUG = debug;
    }

    public static void setDeeplink(Map deeplink) {
        CorePlugin.deeplink = deeplink;
    }

    public static void setENVIRONMENT_PRODUCTION(boolean value) {
        CorePlugin.ENVIRONMENT_PRODUCTION = value;
    }

    @Override
    protected void handleOnStart() {

    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        debug("CorePlugin echo:" + value);

        JSObject ret = new JSObject();
        ret.put("value", value);
        call.resolve(ret);
    }

    @PluginMethod
    public void getMember(PluginCall call) {
        debug("CorePlugin getMember:" + CorePlugin.member);

        JSObject ret = new JSObject();
        // Null when nothing was set; otherwise the map is wrapped in a JSONObject here so
        // JavaScript receives an object.
        ret.put("member", CorePlugin.member != null ? new JSONObject(CorePlugin.member) : null);

        call.resolve(ret);
    }

    @PluginMethod
    public void getDeeplink(PluginCall call) {
        debug("CorePlugin getDeeplink:" + CorePlugin.deeplink);

        JSObject ret = new JSObject();
        ret.put("deeplink", CorePlugin.deeplink != null ? new JSONObject(CorePlugin.deeplink) : null);

        call.resolve(ret);
    }

    @PluginMethod
    public void getIsProductionEnvironment(PluginCall call) {
        debug("CorePlugin getIsProductionEnvironment:" + CorePlugin.ENVIRONMENT_PRODUCTION);

        JSObject ret = new JSObject();
        ret.put("isPrd", CorePlugin.ENVIRONMENT_PRODUCTION);

        call.resolve(ret);
    }

    // Closes the host activity. When closedData is given, it is first set as the activity result
    // as a JSON string extra, and any waiting getFinishData call is resolved with the same data as
    // an object; without closedData no result is set here.
    @PluginMethod
    public void finish(PluginCall call) {
        JSObject closedData = call.getObject("closedData");

        if (closedData != null) {
            Intent intent = new Intent();
            intent.putExtra("closedData", closedData.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);

            // do dismissCall
            try {
                // free dismiss callback
                if(CorePlugin.dismissCall != null) {
                    JSObject resultData = new JSObject();
                    resultData.put("closedData", closedData);

                    // The call was kept alive, so it can be resolved now; an exception here is
                    // only printed, so the activity still finishes below.
                    CorePlugin.dismissCall.resolve(resultData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // finish
        if (getActivity() != null) getActivity().finish();
    }

    // Follows the same steps as finish: sets closedData as the activity result, resolves the
    // stored getFinishData call, then closes the activity.
    @PluginMethod
    public void dismiss(PluginCall call) {
        JSObject closedData = call.getObject("closedData");

        if(closedData != null) {
            Intent intent = new Intent();
            intent.putExtra("closedData", closedData.toString());
            getActivity().setResult(Activity.RESULT_OK, intent);

            // do dismissCall
            try {
                // free dismiss callback
                if(CorePlugin.dismissCall != null) {
                    JSObject resultData = new JSObject();
                    resultData.put("closedData", closedData);

                    CorePlugin.dismissCall.resolve(resultData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // finish
        if (getActivity() != null) getActivity().finish();
    }

    @PluginMethod
    public void getFinishData(PluginCall call) {
        // Nothing is resolved now; the call is stored for finish or dismiss to resolve later, and
        // keeping it alive stops Capacitor from releasing it before then.
        CorePlugin.dismissCall = call;

        // set keep callback
        call.setKeepAlive(true);
    }

    /**
     * Notify JS listeners of an event.
     */
    private void emitEvents(String eventName, JSObject eventDetail) {
        // The true flag asks Capacitor to retain the event until a listener consumes it, so
        // listeners registered later still receive it.
        this.notifyListeners(eventName, eventDetail, true);
    }


    // Launches WebContainerActivity for url and resolves success as soon as the launch is
    // requested, not when that activity closes.
    @PluginMethod
    public void openBrowser(PluginCall call) {
        String url = call.getString("url");

        // A missing url rejects the call.
        if (url == null) {
            call.reject("missing the url");
            return;
        }

        JSObject options = call.getObject("options", null);
        JSObject member = call.getObject("member", null);
        JSObject deeplink = call.getObject("deeplink", null);

        boolean clearCache = call.getBoolean("clearCache", false);
        // This local shadows the static field: it updates the value getIsProductionEnvironment
        // reports and is also forwarded to the new activity, defaulting to true.
        boolean ENVIRONMENT_PRODUCTION = call.getBoolean("ENVIRONMENT_PRODUCTION", true);

        CorePlugin.setENVIRONMENT_PRODUCTION(ENVIRONMENT_PRODUCTION);

        // Overwritten on every call, so a call without debug turns logging off.
        DEBUG = call.getBoolean("debug", false);


        // Empty maps rather than null are sent when member or deeplink is absent, so the new
        // activity gets both extras in every case.
        Map memberMap = new HashMap();
        Map deeplinkMap = new HashMap();

        // convert JSObject to Map
        if (member != null) {
            Iterator<String> iter = member.keys();

            while (iter.hasNext()) {
                String key = iter.next();

                try {
                    Object value = member.get(key);

                    // A key whose value cannot be read or converted is skipped with a printed
                    // stack trace, and the other keys are still copied.
                    memberMap.put(key, toSerializable(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // convert JSObject to Map
        if (deeplink != null) {
            Iterator<String> iter = deeplink.keys();

            while (iter.hasNext()) {
                String key = iter.next();

                try {
                    Object value = deeplink.get(key);

                    deeplinkMap.put(key, toSerializable(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Activity activity = getActivity();

        Intent wvIntent = new Intent(activity, WebContainerActivity.class);

        JSArray externalProtocols = call.getArray("externalProtocols");

        if(externalProtocols != null) {
            try {
                // toList turns the array into a Java List cast to Serializable; if conversion
                // fails, the extra is left out and the launch goes on.
                wvIntent.putExtra("externalProtocols", (Serializable) externalProtocols.toList());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        wvIntent.putExtra("url", url);
        wvIntent.putExtra("clearCache", clearCache);
        wvIntent.putExtra("member", (Serializable) memberMap);
        wvIntent.putExtra("deeplink", (Serializable) deeplinkMap);
        wvIntent.putExtra("ENVIRONMENT_PRODUCTION", ENVIRONMENT_PRODUCTION);

        // Started on the host activity rather than through the plugin, so the result set by finish
        // or dismiss is delivered to that activity under REQUEST_CODE_OPEN_URL.
        activity.startActivityForResult(wvIntent, REQUEST_CODE_OPEN_URL);

        JSObject ret = new JSObject();
        ret.put("success", true);
        call.resolve(ret);
    }

    // Hands the url to whichever app handles ACTION_VIEW for it and resolves open true right after
    // starting it.
    @PluginMethod
    public void openExternalUrl(PluginCall call) {
        String url = call.getString("url");

        if(url == null) {
            call.reject("missing the url");

            return;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getActivity().startActivity(i);

        JSObject ret = new JSObject();
        ret.put("open", true);

        call.resolve(ret);
    }

    // Reports install true when key matches, ignoring case, the package name of any package from
    // getInstalledPackages, and false otherwise; a missing key or any exception rejects the call.
    @PluginMethod
    public void isInstalledApp(PluginCall call) {
        String key = call.getString("key");

        Activity activity = getActivity();


        if(key == null) {
            call.reject("key is missing or is invaild key");
        } else {
            try {
                JSObject ret = new JSObject();

                PackageManager pm = activity.getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                boolean result = false;

                ret.put("install", result);

                if(packages != null) {
                    if(key != null) {
                        // Locale.ENGLISH keeps lowercasing the same on every device locale, for
                        // example avoiding the Turkish dotless i.
                        key = key.toLowerCase(Locale.ENGLISH);

                        for (int i = 0; i < packages.size(); i++) {
                            PackageInfo packageInfo = packages.get(i);

                            if(packageInfo.packageName.toLowerCase(Locale.ENGLISH).equals(key)) {
                                result = true;

                                ret.put("install", result);
                            }
                        }
                    }
                }

                call.resolve(ret);
            } catch (Exception e) {
                e.printStackTrace();

                call.reject("key is missing or is invaild key");
            }
        }
    }

    // Maps areNotificationsEnabled to the string granted or denied under display; nothing is
    // requested from the user.
    @PluginMethod
    public void checkNotificationPermissions(PluginCall call) {
        Context context = getContext();
        boolean status = NotificationManagerCompat.from(context).areNotificationsEnabled();

        final JSObject ret = new JSObject();

        try {
            if(status) {
                ret.put("display", "granted");
            } else {
                ret.put("display", "denied");
            }
        } catch (Exception e) {
            ret.put("display", "denied");

            e.printStackTrace();
        }

        call.resolve(ret);
    }

    // Opens the system event editor prefilled from the call instead of writing to the calendar
    // itself. title is required and every other field is optional; HAS_ALARM is set to 1 on each
    // event. The outcome comes back through presentCalendarResult.
    private void presentCalendar(PluginCall call) {
        String calendarTitle = call.getString("title");

        Long calendarBeginTime = call.getLong("beginTime");
        Long calendarEndTime = call.getLong("endTime");
        String calendarLocation = call.getString("location");
        String calendarNotes = call.getString("notes");
        boolean calendarIsAllDay = call.getBoolean("isAllDay", false);

        if (calendarTitle == null) {
            call.reject("missing title");

            return;
        }

        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.Events.TITLE, calendarTitle)
                .putExtra(CalendarContract.Events.HAS_ALARM, 1) // default true
        ;

        // For all-day events, each time is shifted by the default zone's offset at that instant
        // and the event zone is set to UTC. For example, beginTime 1700000000000 in a zone at
        // UTC+9 gets 32400000 added, giving 1700032400000.
        if(calendarIsAllDay) {  // all day
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);

            if (calendarBeginTime != null) {
                // convert utc time to local time
                TimeZone tz = TimeZone.getDefault();
                long offset = tz.getOffset(calendarBeginTime);
                long time = calendarBeginTime + offset;

                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time);
            }

            if (calendarEndTime != null) {
                // convert utc time to local time
                TimeZone tz = TimeZone.getDefault();
                long offset = tz.getOffset(calendarEndTime);
                long time = calendarEndTime + offset;

                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, time);
            }

            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        } else {
            // Timed events pass the epoch milliseconds through unchanged.
            if (calendarBeginTime != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarBeginTime);

            if (calendarEndTime != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarEndTime);
        }

        if (calendarLocation != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarLocation);
        }
        if (calendarNotes != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, calendarNotes);
        }

        // The string names the @ActivityCallback method, which Capacitor calls with this saved
        // call and the editor's result.
        startActivityForResult(call, intent, "presentCalendarResult");
    }

    @ActivityCallback
    private void presentCalendarResult(PluginCall call, ActivityResult result) {
        // A null call is ignored and nothing is resolved.
        if (call == null) {
            return;
        }

        JSObject ret = new JSObject();
        ret.put("notPermission", false);
        // Resolves with the editor's raw result code; notPermission false marks that permission
        // was in place.
        ret.put("resultCode", result.getResultCode());

        call.resolve(ret);
    }

    @PluginMethod
    public void addCalendar(PluginCall call) {
        // check permission
        if (getPermissionState(CALENDAR_PERMISSION) != PermissionState.GRANTED) {
            // Shows the permission prompt only when the alias is not granted;
            // calendarPermsCallback then receives this same call.
            requestPermissionForAlias(CALENDAR_PERMISSION, call, "calendarPermsCallback");
        } else {
            presentCalendar(call);
        }
    }

    @PermissionCallback
    private void calendarPermsCallback(PluginCall call) {
        // A denial resolves rather than rejects, with notPermission true, so JavaScript tells a
        // refusal from an error by that flag.
        if (getPermissionState(CALENDAR_PERMISSION) == PermissionState.GRANTED) {
            presentCalendar(call);
        } else {
            JSObject ret = new JSObject();
            ret.put("notPermission", true);

            call.resolve(ret);
        }
    }

    /**
     * webview text zoom
     */
    @PluginMethod
    public void setTextZoom(PluginCall call) {
        // value is a ratio: 1.25 becomes Math.round(125.0) = 125 percent text zoom.
        Float ratio = call.getFloat("value");

        if (ratio == null) {
            call.reject("missing value");
            return;
        }

        if (getBridge() != null)
            try {
                // WebView settings are changed on the main thread, so the change is posted to the
                // main looper; the call resolves before the posted change runs.
                new Handler(getContext().getMainLooper()).post(() -> {
                    getBridge().getWebView().getSettings().setTextZoom(
                            Math.round(ratio * 100)
                    );
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        call.resolve();
    }

    // Reads the first item of the primary clip: plain text is taken as is, and other clips go
    // through coerceToText. value is empty when there is no clip. type stays text/plain unless the
    // text is a data URI, where it is the part between the first colon and the first semicolon;
    // data:image/png;base64,AAAA gives image/png. Any exception resolves with an empty value and
    // type.
    @PluginMethod
    public void readClipboard(PluginCall call) {
        JSObject ret = new JSObject();

        try {
            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence paste = null;

            if(clipboard.hasPrimaryClip()) {
                if(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    paste = clipboard.getPrimaryClip().getItemAt(0).getText();
                } else {    // attempt to convert to text
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    paste = item.coerceToText(getContext()).toString();
                }
            }

            if(paste != null) {
                ret.put("value", paste.toString());
            } else {
                ret.put("value", "");
            }

            String type = "text/plain";

            // check data:
            if(paste != null)
                if(paste.toString().startsWith("data:")) {
                    type = paste.toString().split(";")[0];

                    type = type.split(":")[1];
                }

            ret.put("type", type);
        } catch (Exception e) {
            ret.put("value", "");
            ret.put("type", "");

            e.printStackTrace();
        }

        call.resolve(ret);
    }
}
