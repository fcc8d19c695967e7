/*
 * Reads and writes the current account's local SQLite database through a DatabaseManager bound to
 * TApplication.db_name. getInstance hands out one shared helper and replaces it when the manager's
 * database name no longer matches db_name. The methods open the database, run a raw query, read
 * columns by position or by name, and close the database before returning. Read methods return an
 * empty string or a blank entity when the table has no row. The update methods query first to
 * choose between the manager's add and update calls.
 */
package cn.bradalio.ppjy.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.entity.SchoolInfo;
import cn.bradalio.ppjy.entity.UserGradeInfo;

import java.util.Vector;

/**
 * database帮助类
 */
public class DatabaseHelper {
    /**
     * Single shared instance, created by getInstance and again when the account (db_name) changes.
     */
    private static DatabaseHelper instance;
    /**
     * Built when the helper is constructed, with whatever db_name holds at that moment;
     * getInstance later compares its database name against the current db_name.
     */
    DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),
            TApplication.db_name);
    public static synchronized DatabaseHelper getInstance() {
        // Example: after db_name switches from one account's name to another's, the cached manager
        // still reports the old name, so a new helper and manager are created; while the names
        // match, the cached instance is reused.
        if (instance == null || !TextUtils.equals(instance.manager.getDatabaseName(), TApplication.db_name))
            instance = new DatabaseHelper();
        return instance;
    }

    /**
     * 获取看宝宝轮播图图片URL
     */
    public String getKanBaoBaoBanner() {
        String imageUrl = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = manager.getReadableDatabase();
            cursor = db.rawQuery("select * from kanBaoBaoBanner", null);
            // moveToLast takes the last row the query returns, so with several banner rows only
            // that one is used.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToLast()) {
                // Column 1 is read by position, so this depends on the table's column order.
                imageUrl = cursor.getString(1);
            }
        } catch (Exception e) {
            // Any failure is only printed, and the empty string is returned.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor and database even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return imageUrl;
    }

    /**
     * 获取年级信息
     */
    public Vector<UserGradeInfo> getUserGradeInfo() {
        Vector<UserGradeInfo> userGradeInfos = new Vector<>();
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from 'userGradeInfo'", null);
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name here, so column order does not matter; an empty
                // table gives an empty Vector.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                UserGradeInfo userGradeInfo = new UserGradeInfo();
                userGradeInfo.setId(id);
                userGradeInfo.setName(name);
                userGradeInfos.add(userGradeInfo);
            }
        }
        cursor.close();
        db.close();
        return userGradeInfos;
    }

    /**
     * 更新数据库中登陆账户的信息
     */
    public void updateLoginAccount(String phoneNum, String newPassword, String newRole) {
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from users", null);
        String sqlUser = "";
        String sqlRole = "";
        // With no stored row, the account is added with the current TApplication.role.
        if (cursor.getCount() == 0) {
            manager.addUser(phoneNum, newPassword, TApplication.role);
        } else {
            // Only the first row is read; columns 1 and 3 are compared with phoneNum and
            // TApplication.role.
            if (cursor.moveToFirst()) {
                sqlUser = cursor.getString(1);
                sqlRole = cursor.getString(3);
            }
            // Same phone and same role keeps the row and changes only the password; any
            // difference, such as the same phone under a switched role, overwrites the whole
            // account.
            if (phoneNum.equals(sqlUser) && TApplication.role.equals(sqlRole)) {
                manager.updatePassword(newPassword);
            } else {
                manager.updateUserAccount(phoneNum, newPassword, TApplication.role);
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * 获取学校轮播图
     */
    public String getSchoolBanner() {
        String schoolBanner = "";
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from schoolBanner", null);
        // moveToFirst is false on an empty table, so the empty string is returned.
        if (cursor.moveToFirst()) {
            schoolBanner = cursor.getString(1);
        }
        cursor.close();
        db.close();
        return schoolBanner;
    }

    /**
     * 获取父母端轮播图
     */
    public String getFamilyBanner() {
        String familyBanner = "";
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from familyBanner", null);
        if (cursor.moveToFirst()) {
            familyBanner = cursor.getString(1);
        }
        cursor.close();
        db.close();
        return familyBanner;
    }

    /**
     * 更新打卡数据
     */
    public void updateSignData(String response, int mYear, int mMonth) {
        SQLiteDatabase db = manager.getReadableDatabase();
        // The int year and month are quoted as text in the query, so they match rows stored with
        // those same values.
        Cursor cursor = db.rawQuery("select * from sign where year = '" + mYear + "' and " +
                "month = '" + mMonth + "'", null);
        // An existing row for that year and month is updated in place; otherwise a new row is
        // added.
        if (cursor.getCount() != 0) {
            manager.updateSign(response, mYear, mMonth);
        } else {
            manager.addSign(response, mYear, mMonth);
        }
        cursor.close();
        db.close();
    }

    /**
     * 更新保健管理信息
     */
    public void updateHealthManagerData(String response, int mYear, int mMonth) {
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health where year = '" + mYear + "' and " +
                "month = '" + mMonth + "'", null);
        // Same add-or-update choice as the sign data, against the health table.
        if (cursor.getCount() != 0) {
            manager.updateHealth(response, mYear, mMonth);
        } else {
            manager.addHealth(response, mYear, mMonth);
        }
        db.close();
    }

    /**
     * 获取学校信息
     */
    public SchoolInfo getSchoolInfoFromDB() {
        SchoolInfo schoolInfo = new SchoolInfo();
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from schoolInfo", null);
        if (cursor.getCount() != 0) {
            // Columns 1 to 3 are read by position, skipping column 0; with no row the SchoolInfo
            // keeps its default fields.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(1);
                String logo = cursor.getString(2);
                String summary = cursor.getString(3);
                schoolInfo.setName(name);
                schoolInfo.setLogo(logo);
                schoolInfo.setSummary(summary);
            }
        }
        cursor.close();
        db.close();
        return schoolInfo;
    }

    /**
     * 获取baby信息
     */
    public BabyInfo getBabyInfoFromDB() {
        BabyInfo babyInfo = new BabyInfo();
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from babyInfo", null);
        if (cursor.getCount() != 0) {
            // Columns 1 to 8 are read by position, with birthday taken as a long; with no row the
            // BabyInfo keeps its default fields.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(1);
                int sex = cursor.getInt(2);
                long birthday = cursor.getLong(3);
                int relationship = cursor.getInt(4);
                String className = cursor.getString(5);
                String gradeName = cursor.getString(6);
                String schoolName = cursor.getString(7);
                String avatar = cursor.getString(8);
                babyInfo.setName(name);
                babyInfo.setSex(sex);
                babyInfo.setBirthday(birthday);
                babyInfo.setRelationship(relationship);
                babyInfo.setClassName(className);
                babyInfo.setGradeName(gradeName);
                babyInfo.setSchoolName(schoolName);
                babyInfo.setAvatar(avatar);
            }
        }
        cursor.close();
        db.close();
        return babyInfo;
    }
}
