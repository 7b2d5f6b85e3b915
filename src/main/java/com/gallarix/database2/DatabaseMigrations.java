/*
 * Steps the database schema one version at a time from 1 to 33, each step being a BaseMigration
 * subclass that only supplies applyMigration. BaseMigration's final migrate wraps every step in
 * start and finish logging and routes any SQLiteException, with the database path, to
 * AppDatabaseManager.handleMigrationCrash instead of letting it escape. Most steps add columns or
 * create tables. Step 26 to 27 issues CREATE TABLE IF NOT EXISTS for twenty-one tables, and step
 * 29 to 30 uses hasColumnOfOtherType to decide whether to rebuild two tables through a temporary
 * copy. Several steps have empty bodies, and later steps drop tables that earlier steps created or
 * rebuilt.
 */
package com.gallarix.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.gallarix.log.Log2;

/**
 * The migrations are package-visible constants, and each covers exactly one version step. A
 * database several versions behind therefore reaches 33 only by running consecutive steps in
 * order, and each step relies on the schema its predecessors left.
 */
class DatabaseMigrations {
    /**
     * Adds two columns to device_property. Neither column declares a default, so rows already
     * present read NULL in both.
     */
    static final Migration MIGRATION_1_2 = new BaseMigration(1, 2) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device_property ADD COLUMN threat_id TEXT");
            database.execSQL("ALTER TABLE device_property ADD COLUMN last_sig_time INTEGER");
        }
    };

    /**
     * Empty body: the step only moves the stored version from 2 to 3 without touching the schema,
     * while BaseMigration still logs it.
     */
    static final Migration MIGRATION_2_3 = new BaseMigration(2, 3) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_3_4 = new BaseMigration(3, 4) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // DEFAULT 0 makes SQLite report 0 for server_failure_support in every row that existed
            // before the ALTER, rather than NULL.
            database.execSQL("ALTER TABLE retry_msg ADD COLUMN server_failure_support INTEGER default 0");
        }
    };

    static final Migration MIGRATION_4_5 = new BaseMigration(4, 5) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing device_property rows read NULL for extra. This ALTER affects only
            // device_property; malware_list gets its own extra column in step 18 to 19.
            database.execSQL("ALTER TABLE device_property ADD COLUMN extra TEXT");
        }
    };

    static final Migration MIGRATION_5_6 = new BaseMigration(5, 6) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // As with server_failure_support, existing retry_msg rows read priority as 0 instead
            // of NULL.
            database.execSQL("ALTER TABLE retry_msg ADD COLUMN priority INTEGER default 0");
        }
    };

    static final Migration MIGRATION_6_7 = new BaseMigration(6, 7) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Creates basic_threats with its first eleven columns. Steps 7 to 8 and 8 to 9 append
            // six more, giving the seventeen-column layout that step 26 to 27 and the rebuild in
            // step 29 to 30 spell out in full. If the table already exists, this statement does
            // nothing.
            database.execSQL("CREATE TABLE IF NOT EXISTS basic_threats (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`threat_id` TEXT, " +
                    "`threat_type` TEXT, " +
                    "`threat_on` TEXT, " +
                    "`threat_off` TEXT, " +
                    "`timestamp` INTEGER, " +
                    "`active` INTEGER, " +
                    "`removed` INTEGER, " +
                    "`description` TEXT, " +
                    "`detected_on_server` INTEGER, " +
                    "`actions_parameters` TEXT)");
        }
    };

    static final Migration MIGRATION_7_8 = new BaseMigration(7, 8) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN package_name TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN app_name TEXT");
            // key is bracket-quoted because KEY is an SQLite keyword. The CREATE statements quote
            // the same name with backticks instead.
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN [key] TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN value TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN title TEXT");
        }
    };

    static final Migration MIGRATION_8_9 = new BaseMigration(8, 9) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing device_property rows read event_timestamp as 0 rather than NULL.
            database.execSQL("ALTER TABLE device_property ADD COLUMN event_timestamp INTEGER default 0");
            // Declared INTEGER with no default. Step 29 to 30 reads back this declared type and
            // rebuilds basic_threats when it finds anything else.
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN detectedByFastAnalysis INTEGER");
        }
    };

    static final Migration MIGRATION_9_10 = new BaseMigration(9, 10) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Starts with name and description. Step 11 to 12 adds title, and step 26 to 27 lists
            // all four columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS threat_factors_description (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT, " +
                    "`description` TEXT)");
        }
    };

    static final Migration MIGRATION_10_11 = new BaseMigration(10, 11) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // policy_group is added to this table later, in step 26 to 27.
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_mitigations (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT, " +
                    "`risk_level` TEXT, " +
                    "`actions_on` TEXT, " +
                    "`actions_off` TEXT)");
        }
    };

    static final Migration MIGRATION_11_12 = new BaseMigration(11, 12) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE threat_factors_description ADD COLUMN title TEXT");
        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_12_13 = new BaseMigration(12, 13) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_13_14 = new BaseMigration(13, 14) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // app_threat_factors gains valid_until in step 14 to 15 and state in step 16 to 17.
            database.execSQL("CREATE TABLE IF NOT EXISTS app_threat_factors (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`app_id` TEXT, " +
                    "`package_name` TEXT, " +
                    "`threat_factors` TEXT, " +
                    "`last_update` INTEGER)");
        }
    };

    static final Migration MIGRATION_14_15 = new BaseMigration(14, 15) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing rows read valid_until as 0.
            database.execSQL("ALTER TABLE app_threat_factors ADD COLUMN valid_until INTEGER default 0");
        }
    };
    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_15_16 = new BaseMigration(15, 16) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_16_17 = new BaseMigration(16, 17) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing app_threat_factors rows read NULL for state.
            database.execSQL("ALTER TABLE app_threat_factors ADD COLUMN state TEXT");
            // Creates malware_list with nineteen columns. Steps 18 to 19, 22 to 23, 24 to 25 and
            // 26 to 27 add nine more, reaching the twenty-eight listed in step 26 to 27. A table
            // built this way keeps this column order even though the later CREATE lists the
            // columns differently.
            database.execSQL("CREATE TABLE IF NOT EXISTS malware_list (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`actions_parameters` TEXT, " +
                    "`active` INTEGER, " +
                    "`app_name` TEXT, " +
                    "`description` TEXT, " +
                    "`detectedByFastAnalysis` INTEGER, " +
                    "`detected_on_server` INTEGER, " +
                    "`key` TEXT, " +
                    "`package_name` TEXT, " +
                    "`removed` INTEGER, " +
                    "`risk_level` TEXT, " +
                    "`threat_factors` TEXT, " +
                    "`threat_id` TEXT, " +
                    "`threat_off` TEXT, " +
                    "`threat_on` TEXT, " +
                    "`threat_type` TEXT, " +
                    "`timestamp` INTEGER, " +
                    "`title` TEXT, " +
                    "`value` TEXT" +
                    ")");
        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_17_18 = new BaseMigration(17, 18) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_18_19 = new BaseMigration(18, 19) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing malware_list rows read NULL for extra.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN extra TEXT");
        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_19_20 = new BaseMigration(19, 20) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_20_21 = new BaseMigration(20, 21) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_21_22 = new BaseMigration(21, 22) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_22_23 = new BaseMigration(22, 23) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Four nullable columns with no default; rows already present read NULL in each.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN alert_id TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN subtitle TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN discard_button_desc TEXT");
        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_23_24 = new BaseMigration(23, 24) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_24_25 = new BaseMigration(24, 25) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // The column names are used exactly as the entity layer expects them; the CREATE in
            // step 26 to 27 repeats them verbatim.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN is_was_me_button_desc TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN it_was_not_me_button_desc TEXT");
        }
    };

    /**
     * Empty step: only the version number advances.
     */
    static final Migration MIGRATION_25_26 = new BaseMigration(25, 26) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

        }
    };

    /**
     * First extends two existing tables, then issues CREATE TABLE IF NOT EXISTS for twenty-one
     * tables with their full column sets at version 27. A table missing at this point is created
     * complete, while one that already exists is left exactly as it is.
     */
    static final Migration MIGRATION_26_27 = new BaseMigration(26, 27) {

        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // These ALTERs must run before the CREATEs below. If the CREATE ran first on a missing
            // table, it would build it already holding groups, details or policy_group, and the
            // later ALTER would fail on a duplicate column. As ordered, a missing table makes the
            // ALTER throw SQLiteException, which migrate catches, and the statements after it do
            // not run.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN groups TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN details TEXT");

            database.execSQL("ALTER TABLE policy_mitigations ADD COLUMN policy_group TEXT");

            // event_msg appears in no earlier step, so databases that lack it get it here. Step 30
            // to 31 drops it again.
            database.execSQL("CREATE TABLE IF NOT EXISTS event_msg (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`type` TEXT, " +
                    "`data` TEXT, " +
                    "`retry_count` INTEGER, " +
                    "`ttl` INTEGER, " +
                    "`priority` INTEGER)");

            // Step 3 to 4 already altered retry_msg, so on databases that ran it this statement is
            // a no-op and the existing defaults are kept.
            database.execSQL("CREATE TABLE IF NOT EXISTS retry_msg (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`target_url` TEXT, " +
                    "`retry_type` TEXT, " +
                    "`request_type` TEXT, " +
                    "`payload` TEXT, " +
                    "`headers` TEXT, " +
                    "`retry_count` INTEGER, " +
                    "`ttl` INTEGER, " +
                    "`server_failure_support` INTEGER, " +
                    "`priority` INTEGER)");

            // app_change is dropped again in step 32 to 33.
            database.execSQL("CREATE TABLE IF NOT EXISTS app_change (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`package_name` TEXT, " +
                    "`version` TEXT, " +
                    "`count` INTEGER, " +
                    "`timestamp` INTEGER)");

            // Same seventeen columns that steps 6 to 7, 7 to 8 and 8 to 9 build up one by one, so
            // both paths end with matching column sets.
            database.execSQL("CREATE TABLE IF NOT EXISTS basic_threats (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`threat_id` TEXT, " +
                    "`threat_type` TEXT, " +
                    "`threat_on` TEXT, " +
                    "`threat_off` TEXT, " +
                    "`timestamp` INTEGER, " +
                    "`active` INTEGER, " +
                    "`removed` INTEGER, " +
                    "`description` TEXT, " +
                    "`detected_on_server` INTEGER, " +
                    "`actions_parameters` TEXT, " +
                    "`package_name` TEXT, " +
                    "`app_name` TEXT, " +
                    "`key` TEXT, " +
                    "`value` TEXT, " +
                    "`title` TEXT, " +
                    "`detectedByFastAnalysis` INTEGER)");

            database.execSQL("CREATE TABLE IF NOT EXISTS app_threat_factors (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`app_id` TEXT, " +
                    "`package_name` TEXT, " +
                    "`threat_factors` TEXT, " +
                    "`last_update` INTEGER, " +
                    "`valid_until` INTEGER, " +
                    "`state` TEXT)");

            // Lists all twenty-eight malware_list columns, so a table created here needs none of
            // the earlier ALTERs.
            database.execSQL("CREATE TABLE IF NOT EXISTS malware_list (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`threat_id` TEXT, " +
                    "`threat_type` TEXT, " +
                    "`threat_on` TEXT, " +
                    "`threat_off` TEXT, " +
                    "`timestamp` INTEGER, " +
                    "`active` INTEGER, " +
                    "`removed` INTEGER, " +
                    "`description` TEXT, " +
                    "`detected_on_server` INTEGER, " +
                    "`actions_parameters` TEXT, " +
                    "`risk_level` TEXT, " +
                    "`threat_factors` TEXT, " +
                    "`package_name` TEXT, " +
                    "`app_name` TEXT, " +
                    "`key` TEXT, " +
                    "`value` TEXT, " +
                    "`title` TEXT, " +
                    "`detectedByFastAnalysis` INTEGER, " +
                    "`extra` TEXT, " +
                    "`groups` TEXT, " +
                    "`details` TEXT, " +
                    "`alert_id` TEXT, " +
                    "`subtitle` TEXT, " +
                    "`type` TEXT, " +
                    "`is_was_me_button_desc` TEXT, " +
                    "`it_was_not_me_button_desc` TEXT, " +
                    "`discard_button_desc` TEXT" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS policy_action_params (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`action` TEXT, " +
                    "`action_params` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS application_policy (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`policy` TEXT, " +
                    "`package_name` TEXT, " +
                    "`certificates` TEXT, " +
                    "`sha` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS policy_mitigations (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT, " +
                    "`risk_level` TEXT, " +
                    "`actions_on` TEXT, " +
                    "`actions_off` TEXT, " +
                    "`policy_group` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS policy_groups (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT, " +
                    "`summary` TEXT)");

            // scanned_apps, and feature_flag further down, are dropped again in step 31 to 32.
            database.execSQL("CREATE TABLE IF NOT EXISTS scanned_apps (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`app_id` TEXT)");

            // device_property existed before version 2, since step 1 to 2 altered it. This list
            // includes the columns that steps 1 to 2, 4 to 5 and 8 to 9 added.
            database.execSQL("CREATE TABLE IF NOT EXISTS device_property (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`threat_id` TEXT, " +
                    "`key` TEXT, " +
                    "`value` TEXT, " +
                    "`extra` TEXT, " +
                    "`last_sig_time` INTEGER, " +
                    "`event_timestamp` INTEGER)");

            // client_identifier is not listed here; step 27 to 28 adds it.
            database.execSQL("CREATE TABLE IF NOT EXISTS device_detected_attribute (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`attribute_id` TEXT, " +
                    "`type` TEXT, " +
                    "`value` TEXT, " +
                    "`state` TEXT, " +
                    "`threat_factors` TEXT, " +
                    "`event_timestamp` INTEGER, " +
                    "`threat_id` TEXT, " +
                    "`msg_thread_id` TEXT, " +
                    "`msg_address` TEXT, " +
                    "`msg_date` TEXT, " +
                    "`msg_urls` TEXT, " +
                    "`msg_type` TEXT)");

            // sms_messages, and url_threat_factors below, are dropped again in step 29 to 30.
            database.execSQL("CREATE TABLE IF NOT EXISTS sms_messages (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`msg_id` TEXT, " +
                    "`msg_thread_id` TEXT, " +
                    "`msg_date` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS url_threat_factors (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`url` TEXT, " +
                    "`threat_factors` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS feature_flag (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`key` TEXT, " +
                    "`value` INTEGER)");

            // policy_descriptions and apk_upload_status are dropped again in step 32 to 33.
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_descriptions (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`type` TEXT, " +
                    "`blackList` TEXT, " +
                    "`whiteList` TEXT, " +
                    "`userApproval` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS threat_factors_description (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT, " +
                    "`title` TEXT, " +
                    "`description` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS apk_upload_status (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`app_id` TEXT, " +
                    "`status` TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS urlf_vpn_mitigation (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`rule_id` INTEGER, " +
                    "`domain` TEXT, " +
                    "`risk_level` TEXT, " +
                    "`has_domain` INTEGER)");

            database.execSQL("CREATE TABLE IF NOT EXISTS arp_records (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`ssid` TEXT, " +
                    "`bssid` TEXT, " +
                    "`gw_ip` TEXT, " +
                    "`gw_mac` TEXT, " +
                    "`last_update` INTEGER)");
        }
    };

    static final Migration MIGRATION_27_28 = new BaseMigration(27, 28) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing device_detected_attribute rows read NULL for client_identifier.
            database.execSQL("ALTER TABLE device_detected_attribute ADD COLUMN client_identifier TEXT");
        }
    };

    static final Migration MIGRATION_28_29 = new BaseMigration(28, 29) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Keyed by an autoincrement Id like the other tables here, so duplicate app_key or
            // app_id values are not rejected.
            database.execSQL("CREATE TABLE IF NOT EXISTS scanned_files (" +
                    "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`app_key` TEXT, " +
                    "`app_id` TEXT)");
        }
    };

    /**
     * Rebuilds basic_threats and retry_msg only when a key column's declared type differs from
     * INTEGER. It then drops two tables and deletes one kind of malware_list row.
     */
    static final Migration MIGRATION_29_30 = new BaseMigration(29, 30) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {

            if (hasColumnOfOtherType(database, "basic_threats", "detectedByFastAnalysis", "INTEGER")) {
                Log2.info("recreating basic_threats");
                // The temp schema is the seventeen-column layout from step 26 to 27. Any other
                // column of the old table is not copied and disappears when the old table is
                // dropped.
                database.execSQL("CREATE TABLE IF NOT EXISTS basic_threats_temp (" +
                        "`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`threat_id` TEXT, " +
                        "`threat_type` TEXT, " +
                        "`threat_on` TEXT, " +
                        "`threat_off` TEXT, " +
                        "`timestamp` INTEGER, " +
                        "`active` INTEGER, " +
                        "`removed` INTEGER, " +
                        "`description` TEXT, " +
                        "`detected_on_server` INTEGER, " +
                        "`actions_parameters` TEXT, " +
                        "`package_name` TEXT, " +
                        "`app_name` TEXT, " +
                        "`key` TEXT, " +
                        "`value` TEXT, " +
                        "`title` TEXT, " +
                        "`detectedByFastAnalysis` INTEGER)");
                // All columns except Id are carried over, and Id values are assigned afresh by
                // AUTOINCREMENT.
                database.execSQL("INSERT INTO basic_threats_temp(threat_id, threat_type, threat_on, threat_off, timestamp, active, removed, description, detected_on_server, actions_parameters, package_name, app_name, [key], value, title, detectedByFastAnalysis) " +
                        "SELECT threat_id, threat_type, threat_on, threat_off, timestamp, active, removed, description, detected_on_server, actions_parameters, package_name, app_name, [key], value, title, detectedByFastAnalysis FROM basic_threats");
                // The drop must follow the copy, and the rename must follow the drop, because the
                // name basic_threats is only free once the old table is gone.
                database.execSQL("DROP TABLE IF EXISTS basic_threats");
                database.execSQL("ALTER TABLE basic_threats_temp RENAME TO basic_threats");
            }

            // Same rebuild pattern, applied to retry_msg and keyed on the declared type of
            // server_failure_support.
            if (hasColumnOfOtherType(database, "retry_msg", "server_failure_support", "INTEGER")) {
                Log2.info("recreating retry_msg");
                database.execSQL("CREATE TABLE IF NOT EXISTS retry_msg_temp (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`target_url` TEXT, " +
                        "`retry_type` TEXT, " +
                        "`request_type` TEXT, " +
                        "`payload` TEXT, " +
                        "`headers` TEXT, " +
                        "`retry_count` INTEGER, " +
                        "`ttl` INTEGER, " +
                        "`server_failure_support` INTEGER, " +
                        "`priority` INTEGER)");
                // The rebuilt server_failure_support and priority columns have no DEFAULT 0,
                // unlike those added in steps 3 to 4 and 5 to 6. Rows inserted afterwards without
                // these values therefore get NULL.
                database.execSQL("INSERT INTO retry_msg_temp(target_url, retry_type, request_type, payload, headers, retry_count, ttl, server_failure_support, priority) " +
                        "SELECT target_url, retry_type, request_type, payload, headers, retry_count, ttl, server_failure_support, priority FROM retry_msg");
                database.execSQL("DROP TABLE IF EXISTS retry_msg");
                database.execSQL("ALTER TABLE retry_msg_temp RENAME TO retry_msg");
            }

            // IF EXISTS keeps these drops from failing on databases where the table is absent.
            database.execSQL("DROP TABLE IF EXISTS sms_messages");
            database.execSQL("DROP TABLE IF EXISTS url_threat_factors");

            // Deletes only rows matching both conditions. Rows of another threat type with this
            // key, or of this type with another key, stay.
            database.execSQL("DELETE FROM malware_list WHERE threat_type = 'DEVICE_DETECTED_ATTRIBUTE' AND [key] = 'SMS_PHISHING'");

        }
    };

    static final Migration MIGRATION_30_31 = new BaseMigration(30, 31) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Existing application_policy rows read NULL for policy_type.
            database.execSQL("ALTER TABLE application_policy ADD COLUMN policy_type TEXT");

            // Both tables were ensured in step 26 to 27. On an upgrade from version 29 or earlier,
            // retry_msg is rebuilt in step 29 to 30 just before this drop removes it.
            database.execSQL("DROP TABLE IF EXISTS event_msg");
            database.execSQL("DROP TABLE IF EXISTS retry_msg");
        }
    };

    static final Migration MIGRATION_31_32 = new BaseMigration(31, 32) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // IF EXISTS lets these drops pass where step 26 to 27 never ran or the table is
            // already gone.
            database.execSQL("DROP TABLE IF EXISTS scanned_apps");
            database.execSQL("DROP TABLE IF EXISTS feature_flag");
        }
    };

    static final Migration MIGRATION_32_33 = new BaseMigration(32, 33) {
        @Override
        void applyMigration(SupportSQLiteDatabase database) {
            // Unlike the earlier tables, app_metadata is keyed by a NOT NULL text app_id rather
            // than an autoincrement Id, so a second insert with the same app_id violates the
            // primary key. Rows inserted without report_time get 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS `app_metadata` " +
                    "(`app_id` TEXT NOT NULL, " +
                    "`package_name` TEXT, " +
                    "`name` TEXT, " +
                    "`version` TEXT, " +
                    "`fingerprints` TEXT, " +
                    "`path` TEXT, " +
                    "`report_time` INTEGER NOT NULL DEFAULT 0, " +
                    "`upload_status` TEXT, " +
                    "PRIMARY KEY(`app_id`))");
            // Keyed by split_id the same way. Rows inserted without size get 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS `app_split` " +
                    "(`split_id` TEXT NOT NULL, " +
                    "`base_id` TEXT, " +
                    "`path` TEXT, " +
                    "`size` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`split_id`))");
            // Drops three tables last created in step 26 to 27; IF EXISTS keeps each drop from
            // failing where the table is absent.
            database.execSQL("DROP TABLE IF EXISTS policy_descriptions");
            database.execSQL("DROP TABLE IF EXISTS app_change");
            database.execSQL("DROP TABLE IF EXISTS apk_upload_status");
        }
    };

    /**
     * Template for every step: subclasses provide only applyMigration, and the final migrate
     * supplies logging and failure handling around it, so no step can bypass either.
     */
    abstract static class BaseMigration extends Migration {

        /**
         * Migration stores both versions in its startVersion and endVersion fields, which
         * versionRange reads back for log messages.
         */
        BaseMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        /**
         * Declared final so every step goes through the same logging and catch block.
         */
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            String migrationName = versionRange();
            // Only SQLiteException is caught. Any other exception from a step propagates to the
            // caller unchanged, and in both cases the finished log line is skipped.
            try {
                Log2.info("db migration started: " + migrationName);
                applyMigration(database);
                Log2.info("db migration finished " + migrationName);
            } catch (SQLiteException e) {
                Log2.error("error in migration: " + migrationName, e);
                // Hands the database file path and the exception to the manager. migrate itself
                // neither rethrows nor retries, so what follows depends on that method.
                AppDatabaseManager.handleMigrationCrash(database.getPath(), e);
            }
        }

        private String versionRange() {
            // For step 29 to 30 this yields "29-30", used in the start and finish log lines and in
            // the error message.
            return startVersion + "-" + endVersion;
        }

        /**
         * Receives the same database object passed to migrate; a SQLiteException thrown here is
         * caught there.
         */
        abstract void applyMigration(SupportSQLiteDatabase database);

        // Returns true only when the column exists and its declared type differs from the expected one.
        boolean hasColumnOfOtherType(SupportSQLiteDatabase database, String table, String column, String type) {
            boolean result = false;
            Cursor cursor = database.query("PRAGMA table_info(" + table + ")");
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the
            // column; migrate does not catch that type.
            int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
            int typeColumnIndex = cursor.getColumnIndexOrThrow("type");
            while (cursor.moveToNext()) {
                // The name comparison is exact and case-sensitive, while the type comparison below
                // ignores case. A column reported as DetectedByFastAnalysis would not match.
                if (column.equals(cursor.getString(nameColumnIndex))) {
                    String colType = cursor.getString(typeColumnIndex);
                    // Declared types are compared as whole strings: INTEGER matches integer, but
                    // INT or INTEGER(8) counts as different and returns true.
                    if (!type.equalsIgnoreCase(colType)) {
                        Log2.info(String.format("column [%s] expected type: %s, actual %s", column, type, colType));
                        result = true;
                        // Either branch stops the scan at the first row with the matching name.
                        break;
                    } else {
                        Log2.info(String.format("column [%s] is match type %s", column, colType));
                        break;
                    }
                }
            }
            // Closed once the scan ends, before returning the result.
            cursor.close();
            return result;
        }
    }
}
