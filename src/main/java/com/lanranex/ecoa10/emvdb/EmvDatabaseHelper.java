/*
 * Builds an in-memory SQLite store of terminal, application and public-key parameters from string
 * fields, then turns it into one quote-delimited text stream. Before an application row is stored
 * in table01 or table08, each of its shared parameter groups is resolved to a row id in its own
 * FTS3 table, reusing an exact match or inserting a new row. The value 99 is stored in place of an
 * id when a group's fields are empty. The export methods read each table back and wrap every row
 * as a record of table id, length and fields. All methods share the one database handle opened in
 * the constructor.
 */
package com.lanranex.ecoa10.emvdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.EcoA10Client;

public class EmvDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Opened in the constructor and reassigned in onCreate; every query and insert in this class
     * goes through it.
     */
    private SQLiteDatabase database;

    EmvDatabaseHelper() {
        // A null name makes SQLiteOpenHelper keep the database in memory, so each helper starts
        // empty and its data lasts only as long as that database. getWritableDatabase runs
        // onCreate on this first open.
        super(EcoA10Client.getContext(), null, null, 1);
        this.database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Set here because onCreate runs inside getWritableDatabase, before the constructor's own
        // assignment is made.
        this.database = db;
        // FTS3 virtual tables give every row an implicit rowid and keep their columns as untyped
        // text. The *_rowid columns hold ids returned by the lookup helpers below, and the
        // database does not enforce them as keys.
        this.database.execSQL("CREATE VIRTUAL TABLE table01 USING fts3 (table02_rowid, table03_rowid, table05_rowid, table07_rowid, application_version_1, application_version_2, flag, label, aid)");
        this.database.execSQL("CREATE VIRTUAL TABLE table02 USING fts3 (tdol)");
        this.database.execSQL("CREATE VIRTUAL TABLE table03 USING fts3 (ddol)");
        this.database.execSQL("CREATE VIRTUAL TABLE table04 USING fts3 (country_code, currency_code, terminal_type, terminal_capabilities, additional_capabilities, commerce_category_code, transaction_category, bin_length)");
        this.database.execSQL("CREATE VIRTUAL TABLE table05 USING fts3 (tac_denied, tac_online, tac_default)");
        this.database.execSQL("CREATE VIRTUAL TABLE table06 USING fts3 (bin)");
        this.database.execSQL("CREATE VIRTUAL TABLE table07 USING fts3 (terminal_limit, random_limit, random_percentage, random_maximum)");
        this.database.execSQL("CREATE VIRTUAL TABLE table08 USING fts3 (table02_rowid, table03_rowid, table05_rowid, table07_rowid, table09_rowid_1, table09_rowid_2, table10_rowid, table11_rowid, application_version_1, application_version_2, flag, label, aid)");
        this.database.execSQL("CREATE VIRTUAL TABLE table09 USING fts3 (terminal_limit, online_limit, cardholder_verification_limit, device_format)");
        this.database.execSQL("CREATE VIRTUAL TABLE table10 USING fts3 (terminal_type, terminal_capabilities, additional_capabilities, commerce_category_code, terminal_qualifiers)");
        this.database.execSQL("CREATE VIRTUAL TABLE table11 USING fts3 (udol_default)");
        this.database.execSQL("CREATE VIRTUAL TABLE table12 USING fts3 (terminal_limit, online_limit, cardholder_verification_limit, program_rowidentifier)");
        this.database.execSQL("CREATE VIRTUAL TABLE tablePK USING fts3 (rid, key_index, key, exponent)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void insertTerminalConfig(String countryCode, String currencyCode, String terminalType, String terminalCapabilities, String additionalCapabilities, String commerceCategoryCode, String transactionCategory, String binLength) {
        insertTerminalConfigRow(countryCode, currencyCode, terminalType, terminalCapabilities, additionalCapabilities, commerceCategoryCode, transactionCategory, binLength);
    }

    public void insertApplication(String tdol, String ddol, String tacDenial, String tacOnline, String tacDefault, String terminalLimit, String randomLimit, String randomPercentage, String randomMaximum, String applicationVersion1, String applicationVersion2, String flag, String label, String aid) {
        // Identical tdol, ddol, TAC or limit strings across applications resolve to one shared
        // row. Unlike insertApplicationDetails, an empty tdol here is looked up and stored as its
        // own row rather than mapped to 99.
        int t2RowId = getTdolId(tdol);
        int t3RowId = getDdolId(ddol);
        int t5RowId = getTacId(tacDenial, tacOnline, tacDefault);
        int t7RowId = getTerminalLimitId(terminalLimit, randomLimit, randomPercentage, randomMaximum);
        insertApplicationRow(String.valueOf(t2RowId), String.valueOf(t3RowId), String.valueOf(t5RowId), String.valueOf(t7RowId), applicationVersion1, applicationVersion2, flag, label, aid);
    }

    public void insertApplicationDetails(String tdol, String ddol, String tacDenial, String tacOnline, String tacDefault, String terminalLimit, String randomLimit, String randomPercentage, String randomMaximum, String terminalLimitSet1, String onlineLimitSet1, String cardholderVerificationLimitSet1, String deviceFormatSet1, String terminalLimitSet2, String onlineLimitSet2, String cardholderVerificationLimitSet2, String deviceFormatSet2, String terminalType, String terminalCapabilities, String additionalCapabilities, String commerceCategoryCode, String terminalQualifiers, String udolDefault, String applicationVersion1, String applicationVersion2, String flag, String label, String aid) {
        // tdol is checked here because getTdolId has no empty test of its own. The two limit sets
        // are resolved separately, so two equal sets share one table09 row.
        int t2RowId = tdol.length() > 0 ? getTdolId(tdol) : 99;
        int t3RowId = getDdolId(ddol);
        int t5RowId = getTacId(tacDenial, tacOnline, tacDefault);
        int t7RowId = getTerminalLimitId(terminalLimit, randomLimit, randomPercentage, randomMaximum);
        int t9RowId1 = getLimitSetId(terminalLimitSet1, onlineLimitSet1, cardholderVerificationLimitSet1, deviceFormatSet1);
        int t9RowId2 = getLimitSetId(terminalLimitSet2, onlineLimitSet2, cardholderVerificationLimitSet2, deviceFormatSet2);
        int t10RowId = getTerminalTypeId(terminalType, terminalCapabilities, additionalCapabilities, commerceCategoryCode, terminalQualifiers);
        int t11RowId = getUdolId(udolDefault);
        insertExtendedApplicationRow(String.valueOf(t2RowId), String.valueOf(t3RowId), String.valueOf(t5RowId), String.valueOf(t7RowId), String.valueOf(t9RowId1), String.valueOf(t9RowId2), String.valueOf(t10RowId), String.valueOf(t11RowId), applicationVersion1, applicationVersion2, flag, label, aid);
    }

    public void insertProgram(String terminalLimit, String onlineLimit, String cardholderVerificationLimit, String programRowidentifier) {
        insertProgramRow(terminalLimit, onlineLimit, cardholderVerificationLimit, programRowidentifier);
    }

    private void insertApplicationRow(String t02rowid, String t03rowid, String t05rowid, String t07rowid, String appVers1, String appVers2, String flag, String label,
                                      String aid) {
        ContentValues cv = new ContentValues();
        cv.put("table02_rowid", t02rowid);
        cv.put("table03_rowid", t03rowid);
        cv.put("table05_rowid", t05rowid);
        cv.put("table07_rowid", t07rowid);
        cv.put("application_version_1", appVers1);
        cv.put("application_version_2", appVers2);
        cv.put("flag", flag);
        cv.put("label", label);
        cv.put("aid", aid);
        this.database.insert("table01", null, cv);
    }

    private int getTdolId(String tdol) {
        int rowId;
        Cursor cursor = this.database.rawQuery("SELECT rowid FROM table02 WHERE tdol=?", new String[]{String.valueOf(tdol)});
        // A count of 0 means no row holds this exact tdol, so one is inserted and its new rowid is
        // used; otherwise the first match's rowid is reused. If insert fails it returns -1, and
        // that value is passed on as the id.
        if (cursor == null || cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("tdol", tdol);
            rowId = (int) this.database.insert("table02", null, cv);
        } else {
            cursor.moveToFirst();
            rowId = (int) cursor.getLong(0);
        }
        return rowId;
    }

    private int getDdolId(String ddol) {
        int rowId;
        // An empty ddol skips the table and yields 99, so no blank row is stored.
        if (ddol.length() > 0) {
            Cursor cursor = this.database.rawQuery("SELECT rowid FROM table03 WHERE ddol=?", new String[]{ddol});
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("ddol", ddol);
                rowId = (int) this.database.insert("table03", null, cv);
            } else {
                cursor.moveToFirst();
                rowId = (int) cursor.getLong(0);
            }
        } else {
            rowId = 99;
        }
        return rowId;
    }

    private void insertTerminalConfigRow(String countryCode, String currencyCode, String terminalType, String terminalCapabilites, String additionalCapabilities, String commerceCategoryCode, String transactionCategory, String binLength) {
        ContentValues cv = new ContentValues();
        cv.put("country_code", countryCode);
        cv.put("currency_code", currencyCode);
        cv.put("terminal_type", terminalType);
        cv.put("terminal_capabilities", terminalCapabilites);
        cv.put("additional_capabilities", additionalCapabilities);
        cv.put("commerce_category_code", commerceCategoryCode);
        cv.put("transaction_category", transactionCategory);
        cv.put("bin_length", binLength);
        this.database.insert("table04", null, cv);
    }

    private int getTacId(String tacDenied, String tacOnline, String tacDefault) {
        int rowId;
        // All three TAC strings must be non-empty for the group to be stored. If any one is empty,
        // the group is recorded as 99 and none of the three values is kept.
        if (tacDenied.length() <= 0 || tacOnline.length() <= 0 || tacDefault.length() <= 0) {
            rowId = 99;
        } else {
            Cursor cursor = this.database.rawQuery("SELECT rowid FROM table05 WHERE tac_denied=? AND tac_online=? AND tac_default=?", new String[]{tacDenied, tacOnline, tacDefault});
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("tac_denied", tacDenied);
                cv.put("tac_online", tacOnline);
                cv.put("tac_default", tacDefault);
                rowId = (int) this.database.insert("table05", null, cv);
            } else {
                cursor.moveToFirst();
                rowId = (int) cursor.getLong(0);
            }
        }
        return rowId;
    }

    private int getTerminalLimitId(String terminalLimit, String randomLimit, String randomPercentage, String randomMaximum) {
        int rowId;
        // As with the TACs, one empty field sends the whole group to 99.
        if (terminalLimit.length() <= 0 || randomLimit.length() <= 0 || randomPercentage.length() <= 0 || randomMaximum.length() <= 0) {
            rowId = 99;
        } else {
            Cursor cursor = this.database.rawQuery("SELECT rowid FROM table07 WHERE terminal_limit=? AND random_limit=? AND random_percentage=? AND random_maximum=?", new String[]{terminalLimit, randomLimit, randomPercentage, randomMaximum});
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("terminal_limit", terminalLimit);
                cv.put("random_limit", randomLimit);
                cv.put("random_percentage", randomPercentage);
                cv.put("random_maximum", randomMaximum);
                rowId = (int) this.database.insert("table07", null, cv);
            } else {
                cursor.moveToFirst();
                rowId = (int) cursor.getLong(0);
            }
        }
        return rowId;
    }

    private void insertExtendedApplicationRow(String t02rowid, String t03rowid, String t05rowid, String t07rowid, String t09rowid1, String t09rowid2, String t10rowid, String t11rowid, String appVers1, String appVers2, String flag, String label, String aid) {
        ContentValues cv = new ContentValues();
        cv.put("table02_rowid", t02rowid);
        cv.put("table03_rowid", t03rowid);
        cv.put("table05_rowid", t05rowid);
        cv.put("table07_rowid", t07rowid);
        cv.put("table09_rowid_1", t09rowid1);
        cv.put("table09_rowid_2", t09rowid2);
        cv.put("table10_rowid", t10rowid);
        cv.put("table11_rowid", t11rowid);
        cv.put("application_version_1", appVers1);
        cv.put("application_version_2", appVers2);
        cv.put("flag", flag);
        cv.put("label", label);
        cv.put("aid", aid);
        this.database.insert("table08", null, cv);
    }

    private int getLimitSetId(String terminalLimit, String onlineLimit, String cardholderVerificationLimit, String deviceFormat) {
        int rowId;
        if (terminalLimit.length() <= 0 || onlineLimit.length() <= 0 || cardholderVerificationLimit.length() <= 0 || deviceFormat.length() <= 0) {
            rowId = 99;
        } else {
            Cursor cursor = this.database.rawQuery("SELECT rowid FROM table09 WHERE terminal_limit=? AND online_limit=? AND cardholder_verification_limit=? AND device_format=?", new String[]{terminalLimit, onlineLimit, cardholderVerificationLimit, deviceFormat});
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("terminal_limit", terminalLimit);
                cv.put("online_limit", onlineLimit);
                cv.put("cardholder_verification_limit", cardholderVerificationLimit);
                cv.put("device_format", deviceFormat);
                rowId = (int) this.database.insert("table09", null, cv);
            } else {
                cursor.moveToFirst();
                rowId = (int) cursor.getLong(0);
            }
        }
        return rowId;
    }

    private int getTerminalTypeId(String terminalType, String terminalCapabilities, String additionalCapabilities, String commerceCategoryCode, String terminalQualifiers) {
        int rowId;
        // There is no empty check here, so blank fields are looked up and stored like any other
        // values and always yield a real rowid rather than 99.
        Cursor cursor = this.database.rawQuery("SELECT rowid FROM table10 WHERE terminal_type=? AND terminal_capabilities=? AND additional_capabilities=? AND commerce_category_code=? AND terminal_qualifiers=?",
                new String[]{String.valueOf(terminalType), String.valueOf(terminalCapabilities), String.valueOf(additionalCapabilities), String.valueOf(commerceCategoryCode), String.valueOf(terminalQualifiers)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            rowId = (int) cursor.getLong(0);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("terminal_type", terminalType);
            cv.put("terminal_capabilities", terminalCapabilities);
            cv.put("additional_capabilities", additionalCapabilities);
            cv.put("commerce_category_code", commerceCategoryCode);
            cv.put("terminal_qualifiers", terminalQualifiers);
            rowId = (int) this.database.insert("table10", null, cv);
        }
        return rowId;
    }

    private int getUdolId(String udolDefault) {
        int rowId;
        if (udolDefault.length() > 0) {
            Cursor cursor = this.database.rawQuery("SELECT rowid FROM table11 WHERE udol_default=?", new String[]{udolDefault});
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("udol_default", udolDefault);
                rowId = (int) this.database.insert("table11", null, cv);
            } else {
                cursor.moveToFirst();
                rowId = (int) cursor.getLong(0);
            }
        } else {
            rowId = 99;
        }
        return rowId;
    }

    private void insertProgramRow(String terminalLimit, String onlineLimit, String cardholderVerification, String programRowidentifier) {
        ContentValues cv = new ContentValues();
        cv.put("terminal_limit", terminalLimit);
        cv.put("online_limit", onlineLimit);
        cv.put("cardholder_verification_limit", cardholderVerification);
        cv.put("program_rowidentifier", programRowidentifier);
        this.database.insert("table12", null, cv);
    }

    public String exportAll() {
        // Fixed order: table01 with its header, then table02 to table07 (table06 adds nothing),
        // table08 with its header, then table09 to table12.
        String out = exportApplicationRecords(true) + exportTdol();
        return (((((((((out + exportDdol()) + exportTable04()) + exportTable05()) + exportTable06()) + exportTable07()) + exportExtendedApplicationRecords(true)) + exportTable09()) + exportTable10()) + exportTable11()) + exportTable12();
    }

    private String exportApplicationRecords(boolean withFileHeader) {
        String out = "";
        if (withFileHeader) {
            // The header record is the table id, a length of 00 and the closing quote, with no
            // fields.
            out = out + "01" + "00\"";
        }
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table01", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns after rowid follow the table01 order. The four id references (1 to 4)
                // are zero-padded to at least two digits, so 7 becomes 07 and 123 stays 123. The
                // versions (5, 6) and flag (7) are then appended as stored.
                String rtn = String.format("%02d", cursor.getInt(0)) + String.format("%02d", cursor.getInt(1));
                String rs2 = (rtn + String.format("%02d", cursor.getInt(2))) + String.format("%02d", cursor.getInt(3));
                String rs = ((rs2 + String.format("%02d", cursor.getInt(4))) + cursor.getString(5)) + cursor.getString(6);
                // The label and aid are each preceded by an @ sign, and formatRecord adds a
                // two-digit length of the whole line.
                out = out + formatRecord("01", ((((rs + cursor.getString(7)) + "@") + cursor.getString(8)) + "@") + cursor.getString(9));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTdol() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table02", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Table02 rows use a three-digit length. Example: rowid 1 with a 10-character tdol
                // gives "02", then "012", then "01", then the tdol and a quote.
                out = out + formatField("02", String.format("%02d", cursor.getInt(0)) + cursor.getString(1), 3);
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportDdol() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table03", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                out = out + formatRecord("03", String.format("%02d", cursor.getInt(0)) + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable04() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table04", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first table04 row is exported, even when several insertTerminalConfig calls
            // added more. bin_length is read as an integer and padded to two digits.
            String rs = cursor.getString(1);
            String rs2 = ((((((rs + cursor.getString(2)) + cursor.getString(3)) + cursor.getString(4)) + cursor.getString(5)) + cursor.getString(6)) + cursor.getString(7)) + String.format("%02d", cursor.getInt(8));
            out = formatRecord("04", rs2);
        }
        return out;
    }

    private String exportTable05() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table05", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rs = String.format("%02d", cursor.getInt(0)) + cursor.getString(1);
                out = out + formatRecord("05", (rs + cursor.getString(2)) + cursor.getString(3));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable06() {
        // Nothing in this class inserts into table06, and no records are written for it.
        return "";
    }

    private String exportTable07() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table07", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rs = String.format("%02d", cursor.getInt(0)) + cursor.getString(1);
                // The length field is the constant 31, not the real length of the joined fields.
                out = out + formatLengthPrefixedField("07", (((rs + cursor.getString(2)) + cursor.getString(3)) + cursor.getString(4)), 31);
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportExtendedApplicationRecords(boolean withFileHeader) {
        String out = "";
        if (withFileHeader) {
            out = out + "08" + "00\"";
        }
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table08", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The layout matches table01 but has eight id references (columns 1 to 8), each
                // padded to two digits. They are followed by the versions and flag (9 to 11), then
                // @label and @aid (12, 13).
                String rtn = String.format("%02d", cursor.getInt(0)) + String.format("%02d", cursor.getInt(1));
                String rs = (rtn + String.format("%02d", cursor.getInt(2))) + String.format("%02d", cursor.getInt(3));
                String rs2 = ((((rs + String.format("%02d", cursor.getInt(4))) + String.format("%02d", cursor.getInt(5))) + String.format("%02d", cursor.getInt(6))) + String.format("%02d", cursor.getInt(7))) + String.format("%02d", cursor.getInt(8));
                String rs3 = ((rs2 + cursor.getString(9)) + cursor.getString(10)) + cursor.getString(11);
                out = out + formatRecord("08", (((((rs3 + "@") + cursor.getString(12)) + "@") + cursor.getString(13))));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable09() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table09", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rs = String.format("%02d", cursor.getInt(0)) + cursor.getString(1);
                // The length is written as 38 whatever the content.
                out = out + formatLengthPrefixedField("09", (((rs + cursor.getString(2)) + cursor.getString(3)) + cursor.getString(4)), 38);
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable10() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table10", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rs = String.format("%02d", cursor.getInt(0)) + cursor.getString(1);
                // The length is written as 37 whatever the content.
                out = out + formatLengthPrefixedField("10", ((((rs + cursor.getString(2)) + cursor.getString(3)) + cursor.getString(4)) + cursor.getString(5)), 37);
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable11() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table11", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                out = out + formatRecord("11", String.format("%02d", cursor.getInt(0)) + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String exportTable12() {
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM table12", null);
        String out = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rs = String.format("%02d", cursor.getInt(0)) + cursor.getString(1);
                // The fields run together, with an @ only before program_rowidentifier.
                out = out + formatRecord("12", (((rs + cursor.getString(2)) + cursor.getString(3)) + "@") + cursor.getString(4));
            } while (cursor.moveToNext());
        }
        return out;
    }

    private String formatRecord(String rid, String fields) {
        return formatField(rid, fields, 2);
    }

    private String formatField(String rid, String fields, int lengthDigits) {
        // Example: rid "03", fields "01AB" and lengthDigits 2 give "03", "04", "01AB" and a quote.
        // A length with more digits than lengthDigits is printed in full, so the record grows
        // rather than being cut.
        return ((rid + String.format("%0" + lengthDigits + "d", fields.length())) + fields) + "\"";
    }

    // Writes the given fixed length instead of the actual length of the fields.
    private String formatLengthPrefixedField(String rid, String fields, int fakeLength) {
        return ((rid + String.format("%02d", fakeLength)) + fields) + "\"";
    }

    public void insertPublicKey(String rid, String keyIndex, String key, String exponent) {
        insertPublicKeyRow(rid, keyIndex, key, exponent);
    }

    private void insertPublicKeyRow(String rid, String keyIndex, String key, String exponent) {
        ContentValues cv = new ContentValues();
        cv.put("rid", rid);
        cv.put("key_index", keyIndex);
        cv.put("key", key);
        cv.put("exponent", exponent);
        this.database.insert("tablePK", null, cv);
    }

    public String exportPublicKeys() {
        return exportPublicKeyRecords();
    }

    private String exportPublicKeyRecords() {
        // LIMIT 22 caps the export at 22 key rows; any further rows stay in the table but are not
        // written.
        Cursor cursor = this.database.rawQuery("SELECT rowid, * FROM tablePK LIMIT 22", null);
        String ret = "";
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String rtn = cursor.getString(1) + cursor.getString(2);
                // rid and key_index run together, then comes the key's character count as text
                // from index 4 of ByteUtils.intToHexString's result, then the key itself.
                String rs = ((rtn + ByteUtils.intToHexString(cursor.getString(3).length()).substring(4)) + cursor.getString(3));
                // The exponent's length is appended in plain decimal, unlike the key length, and
                // is followed by the exponent.
                String rs2 = rs + cursor.getString(4).length();
                String rs3 = rs2 + cursor.getString(4);
                // Each key becomes "A", "00", a four-digit count of the body length plus one, "#"
                // and the body. A 40-character body gives "A000041#" followed by the body.
                ret = ret + "A" + "00" + String.format("%04d", rs3.length() + 1) + "#" + rs3;
            } while (cursor.moveToNext());
        }
        return ret;
    }

    // True when both application tables, or the public key table, hold rows.
    public boolean isIncomplete() {
        // Example: rows in table01 but none in table08 or tablePK give false, while any tablePK
        // row on its own gives true.
        if ((isTableEmpty("table01") || isTableEmpty("table08")) && isTableEmpty("tablePK")) {
            return false;
        }
        return true;
    }

    // Returns true when the table has no rows.
    private boolean isTableEmpty(String tableName) {
        // The table name is joined into the SQL, and the only callers pass literal table names.
        // Every rowid is fetched just to count the rows.
        Cursor cursor = this.database.rawQuery("SELECT rowid FROM " + tableName, null);
        if (cursor == null || cursor.getCount() <= 0) {
            return true;
        }
        return false;
    }
}
