/*
 * Implements ThreatRepository on top of MalwareDao, converting between BasicThreatModel subclasses
 * and the flat MalwareModel row. toMalwareModel writes the common fields and then packs
 * subtype-specific data into the shared key, value, title and extra columns. toBasicThreatModel
 * reads the stored threatType name to choose which subclass to rebuild and how to read those
 * columns back. Action lists are stored as semicolon-joined strings and action parameters as a
 * JSON object of string maps, each with a helper for both directions.
 */
package com.gallarix.root;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.MalwareModel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.DeviceDetectedAttributeInfo;
import com.gallarix.core.shared.model.LocalFileThreatInfo;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.core.shared.model.SMSPhishingExtraData;
import com.gallarix.database.BasicThreatDao;
import com.gallarix.database.MalwareDao;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.json.JsonConverter;
import com.gallarix.log.Log2;
import com.gallarix.text.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreatRepositoryImpl implements ThreatRepository {

    protected final BasicThreatDao threatStorage;
    protected final MalwareDao threatDao;
    /**
     * The TypeToken keeps the nested generic map type, which erasure would otherwise lose for
     * Gson; parseParams and serializeParams both use it so the stored JSON round-trips.
     */
    private final Type paramsMapType = new TypeToken<Map<String, Map<String, String>>>() {
    }.getType();
    private final JsonConverter jsonConverter;

    public ThreatRepositoryImpl(final AppDatabaseManager databaseHandler,
                                final JsonConverter gsonUtils) {
        this.threatStorage = databaseHandler.getBasicThreatDao();
        this.threatDao = databaseHandler.getMalwareDao();
        this.jsonConverter = gsonUtils;
    }

    @Override
    public List<BasicThreatModel> getAllThreats() {
        return toBasicThreatModels(threatDao.getAll());
    }

    @Override
    public List<BasicThreatModel> getThreatsByType(final String ddaType) {
        // The threat type is fixed to DEVICE_DETECTED_ATTRIBUTE; ddaType goes to the DAO as the
        // second argument, not as the threat type.
        return toBasicThreatModels(
                threatDao.getByTypeAndId(ThreatType.DEVICE_DETECTED_ATTRIBUTE.name(), ddaType));
    }

    @Override
    public String removeThreatById(final String threatId) {
        // Query for the item to make sure it exists
        MalwareModel byId = threatDao.getByThreatId(threatId);
        String removedType = null;
        if (byId != null) {
            // The delete uses the id read from the stored row, and the row's type is returned;
            // null means nothing matched and nothing was deleted.
            threatDao.deleteByThreatId(byId.threatId);
            removedType = byId.threatType;
        }
        return removedType;
    }

    @Override
    public BasicThreatModel getThreatById(final String threatId) {
        // A missing row yields null, since toBasicThreatModel returns null for a null model.
        return toBasicThreatModel(threatDao.getByThreatId(threatId));
    }

    public Map<String, Map<String, String>> parseParams(final String strParams) {
        Map<String, Map<String, String>> paramsMap;
        try {
            // Null, empty or "{}" input skips Gson and yields an empty map. Input such as
            // {"x":{"level":"2"}} parses to x → {level → 2}.
            if (TextUtils.isEmpty(strParams) || "{}".equals(strParams)) {
                paramsMap = new HashMap<>();
            } else {
                paramsMap = new Gson().fromJson(strParams, paramsMapType);
            }
        } catch (Exception e) {
            // Malformed JSON, or JSON of the wrong shape, is swallowed and also yields an empty
            // map.
            paramsMap = new HashMap<>();
        }

        return paramsMap;
    }

    public List<ThreatAction> parseThreatActions(final String listString) {
        ThreatAction threatAction;
        List<ThreatAction> actionList = new ArrayList<>();

        if (StringUtils.isNotEmpty(listString)) {
            // For "A;;B", the empty middle token is skipped. A token that is not an exact
            // ThreatAction constant name is logged and dropped, while valid tokens keep their
            // order; input made only of semicolons splits to an empty array.
            String[] tokens = listString.split(";");
            if (tokens.length > 0) {
                for (String token : tokens) {
                    try {
                        if (!TextUtils.isEmpty(token)) {
                            threatAction = ThreatAction.valueOf(token);
                            actionList.add(threatAction);
                        }
                    } catch (IllegalArgumentException e) {
                        Log2.error(String.format("Wrong ThreatAction: %s", token));
                    }
                }
            }
        }

        return actionList;
    }

    @Override
    public List<BasicThreatModel> getThreatsByTypeAndServerFlag(final String type,
                                                                final boolean isDetectedOnServer) {
        // Every row with the given type and detected-on-server flag is converted; the list order
        // is whatever the DAO returns.
        return
                toBasicThreatModels(threatDao.getByTypeAndFlag(type, isDetectedOnServer));
    }

    @Override
    public boolean updateThreat(BasicThreatModel threat) {
        // The model is converted in full and the DAO's success flag is passed back unchanged.
        return threatDao.update(toMalwareModel(threat));
    }

    @Override
    public List<BasicThreatModel> getThreatsByTypeAndIds(String type,
                                                         Collection<String> threatIds,
                                                         boolean isDetectedOnServer) {

        return toBasicThreatModels(threatDao.getByTypeAndIdsFiltered(type, threatIds,
                isDetectedOnServer));
    }

    /**
     * A null list gives an empty string, and null entries are skipped.
     */
    protected String serializeThreatActions(final List<ThreatAction> threatActionList) {
        StringBuilder actionsBuilder = new StringBuilder();

        if (threatActionList != null) {
            for (ThreatAction ta : threatActionList) {
                if (ta != null) {
                    actionsBuilder.append(ta.toString()).append(";");
                }
            }
        }

        // Remove last delimiter
        if (actionsBuilder.length() > 0) {
            // Drops the trailing semicolon, so two actions become "A;B" rather than "A;B;".
            actionsBuilder.setLength(actionsBuilder.length() - 1);
        }

        return actionsBuilder.toString();
    }

    @Override
    public List<BasicThreatModel> getThreatsByTypeAndPackages(final String type,
                                                              final Collection<String> packageNames) {
        return toBasicThreatModels(threatDao.getByTypeAndPackages(type, packageNames));
    }

    @Override
    public boolean insertThreat(BasicThreatModel threat) {
        // Passes the DAO's result back; addIfAbsent decides what happens when the threat is
        // already stored.
        return threatDao.addIfAbsent(toMalwareModel(threat));
    }

    @Override
    public void clearThreatsByType(final String threatType) {
        threatDao.deleteByType(threatType);
    }

    /**
     * A null model yields null. Otherwise the common fields are copied first and the subtype
     * branches below fill the shared columns.
     */
    public MalwareModel toMalwareModel(final BasicThreatModel basicThreatModel) {
        MalwareModel malwareModel = null;

        if (basicThreatModel != null) {
            malwareModel = new MalwareModel();

            malwareModel.threatId = basicThreatModel.getThreatId();
            // The enum's text is stored here and read back with ThreatType.valueOf; a null threat
            // type throws NullPointerException at this point.
            malwareModel.threatType = basicThreatModel.getThreatType().toString();
            malwareModel.threatOn = serializeThreatActions(basicThreatModel.getThreatOn());
            malwareModel.threatOff = serializeThreatActions(basicThreatModel.getThreatOff());
            malwareModel.setTimestamp(basicThreatModel.getTimestamp());
            malwareModel.setActive(basicThreatModel.isActive());
            malwareModel.setRemoved(basicThreatModel.isRemoved());
            malwareModel.description = basicThreatModel.getDescription();
            malwareModel.setDetectedOnServer(basicThreatModel.isDetectedOnServer());
            // A null parameter map is stored as "{}" by serializeParams.
            malwareModel.actionsParameters =
                    serializeParams(basicThreatModel.getActionsParameters());
            malwareModel.riskLevel = basicThreatModel.getRiskLevel();
            malwareModel.threatFactors = basicThreatModel.getThreatFactors();
            malwareModel.groups = basicThreatModel.getGroups();
            malwareModel.details = basicThreatModel.getDetails();

            // Each subtype reuses key, value, title and extra differently, so toBasicThreatModel
            // must read them back with the same meaning for each type.
            if (basicThreatModel instanceof MalwareInfo) {
                MalwareInfo info = (MalwareInfo) basicThreatModel;
                malwareModel.packageName = info.getPackageName();
                malwareModel.appName = info.getAppName();
                malwareModel.setDetectedByFastAnalysis(info.isDetectedByFastAnalysis());
                // Only APK threats store their path list, as JSON, in extra; APPLICATION threats
                // leave extra unset.
                if (basicThreatModel.getThreatType() == ThreatType.APK) {
                    malwareModel.extra = jsonConverter.stringifyList(info.getPaths());
                }
            } else if (basicThreatModel instanceof PropertyInfo) {
                PropertyInfo info = (PropertyInfo) basicThreatModel;
                malwareModel.key = info.getKey();
                malwareModel.value = info.getValue();
                malwareModel.title = info.getTitle();
                malwareModel.extra = info.getExtra();
            } else if (basicThreatModel instanceof DeviceDetectedAttributeInfo) {
                DeviceDetectedAttributeInfo info = (DeviceDetectedAttributeInfo) basicThreatModel;
                malwareModel.key = info.getKey();
                malwareModel.value = info.getValue();
                malwareModel.title = info.getTitle();

                // The three message fields are packed into JSON in extra and unpacked in the
                // DEVICE_DETECTED_ATTRIBUTE case of toBasicThreatModel.
                SMSPhishingExtraData smsPhishingExtraData = new SMSPhishingExtraData(
                        info.getMsgThreadId(), info.getMsgId(), info.getMsgAddress());
                malwareModel.extra = new Gson().toJson(smsPhishingExtraData,
                        SMSPhishingExtraData.class);
            } else if (basicThreatModel instanceof LocalFileThreatInfo) {
                LocalFileThreatInfo info = (LocalFileThreatInfo) basicThreatModel;
                // For local files the hash goes into key and the path into value.
                malwareModel.key = info.getHash();
                malwareModel.value = info.getPath();
                malwareModel.extra = info.getExtra();
            }
        }

        return malwareModel;
    }

    /**
     * A null model, or one with a null threatType, yields null. A type name that is not a
     * ThreatType constant makes valueOf throw IllegalArgumentException.
     */
    public BasicThreatModel toBasicThreatModel(final MalwareModel eventModel) {
        BasicThreatModel basicThreatModel = null;
        MalwareInfo malwareInfo;
        PropertyInfo propertyInfo;

        if (eventModel != null) {
            String itemModelType = eventModel.threatType;
            if (itemModelType != null) {
                ThreatType type = ThreatType.valueOf(itemModelType);
                switch (type) {
                    // APK and APPLICATION share MalwareInfo; only APK also restores the path list
                    // from extra.
                    case APK:
                    case APPLICATION:
                        malwareInfo = new MalwareInfo();
                        basicThreatModel = malwareInfo;
                        malwareInfo.setPackageName(eventModel.packageName);
                        malwareInfo.setAppName(eventModel.appName);
                        malwareInfo.setDetectedByFastAnalysis(
                                eventModel.isDetectedByFastAnalysis());

                        if (type == ThreatType.APK) {
                            malwareInfo.setPaths(jsonConverter.parseStringList(eventModel.extra));
                        }
                        break;

                    case PROPERTY:
                        propertyInfo = new PropertyInfo();
                        basicThreatModel = propertyInfo;
                        propertyInfo.setKey(eventModel.key);
                        propertyInfo.setValue(eventModel.value);
                        propertyInfo.setTitle(eventModel.title);
                        propertyInfo.setExtra(eventModel.extra);
                        break;

                    case DEVICE_DETECTED_ATTRIBUTE:
                        DeviceDetectedAttributeInfo deviceDetectedAttributeInfo =
                                new DeviceDetectedAttributeInfo();
                        basicThreatModel = deviceDetectedAttributeInfo;
                        deviceDetectedAttributeInfo.setKey(eventModel.key);
                        deviceDetectedAttributeInfo.setValue(eventModel.value);
                        deviceDetectedAttributeInfo.setTitle(eventModel.title);
                        // An empty extra leaves the message fields unset instead of parsing.
                        if (StringUtils.isNotEmpty(eventModel.extra)) {
                            try {
                                SMSPhishingExtraData smsPhishingExtraData = new Gson().fromJson(
                                        eventModel.extra,
                                        SMSPhishingExtraData.class);
                                deviceDetectedAttributeInfo
                                        .setMsgThreadId(smsPhishingExtraData.getMsgThreadId());
                                deviceDetectedAttributeInfo
                                        .setMsgId(smsPhishingExtraData.getMsgId());
                                deviceDetectedAttributeInfo
                                        .setMsgAddress(smsPhishingExtraData.getMsgAddress());
                            } catch (Exception e) {
                                Log2.warning("Probably an old event without the new extra data, " +
                                        "setting to an empty string");
                                deviceDetectedAttributeInfo.setMsgThreadId("");
                                deviceDetectedAttributeInfo.setMsgId("");
                                // Keep the raw extra value as the message address
                                deviceDetectedAttributeInfo.setMsgAddress(eventModel.extra);
                            }
                        }
                        break;

                    case LOCAL_FILE:
                        LocalFileThreatInfo lfThreat = new LocalFileThreatInfo();

                        basicThreatModel = lfThreat;
                        lfThreat.setHash(eventModel.key);
                        lfThreat.setPath(eventModel.value);
                        lfThreat.setExtra(eventModel.extra);
                        break;

                    // Any other type rebuilds a plain BasicThreatModel with only the common
                    // fields; the key, value, title and extra columns are ignored.
                    default:
                        basicThreatModel = new BasicThreatModel();
                        break;
                }

                // The common fields are applied after the switch, whatever subclass was chosen
                // above.
                basicThreatModel.setThreatId(eventModel.threatId);
                basicThreatModel.setThreatType(type);
                basicThreatModel.setThreatOn(parseThreatActions(eventModel.threatOn));
                basicThreatModel.setThreatOff(parseThreatActions(eventModel.threatOff));
                basicThreatModel.setTimestamp(eventModel.getTimestamp());
                basicThreatModel.setActive(eventModel.isActive());
                basicThreatModel.setRemoved(eventModel.isRemoved());
                basicThreatModel.setDescription(eventModel.description);
                basicThreatModel.setDetectedOnServer(eventModel.isDetectedOnServer());
                // Stored action parameters go through parseParams, so unreadable JSON comes back
                // as an empty map.
                basicThreatModel.setActionsParameters(parseParams(eventModel.actionsParameters));
                basicThreatModel.setRiskLevel(eventModel.riskLevel);
                basicThreatModel.setThreatFactors(eventModel.threatFactors);
                basicThreatModel.setGroups(eventModel.groups);
                basicThreatModel.setDetails(eventModel.details);
            }
        }

        return basicThreatModel;
    }

    @Override
    public void deleteThreatsExceptKeys(final String threatType, final List<String> excludeKeys) {
        // The list is converted to an array for the DAO; a null list throws NullPointerException
        // in toStringArray.
        String[] threatIds = toStringArray(excludeKeys);
        threatDao.deleteByTypeExceptIds(threatType, threatIds);
    }

    private List<BasicThreatModel> toBasicThreatModels(List<MalwareModel> models) {
        List<BasicThreatModel> threats = new ArrayList<>();
        // Row order is preserved; a row with a null threatType adds a null entry.
        for (MalwareModel model : models) {
            threats.add(toBasicThreatModel(model));
        }
        return threats;
    }

    protected String serializeParams(Map<String, Map<String, String>> paramsMap) {
        // A null map is stored as an empty JSON object, which parseParams reads back as an empty
        // map.
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        return new Gson().toJson(paramsMap, paramsMapType);
    }

    @Override
    public void deleteThreatKeys(final String type, final List<String> keys) {
        // Deletes only the rows of this type whose ids are listed.
        final String[] threatIds = toStringArray(keys);
        threatDao.deleteByTypeAndIds(type, threatIds);
    }

    @Override
    public void deleteThreatsByIds(List<String> ids) {
        String[] threatIds = toStringArray(ids);
        threatDao.deleteByIds(threatIds);
    }

    private String[] toStringArray(List<String> keys) {
        // A zero-length array argument lets toArray allocate an array of exactly the list's size.
        return keys.toArray(new String[0]);
    }
}
