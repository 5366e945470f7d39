/*
 * Keeps the app's locally cached shop data in one SQLite file, reached through paths that
 * CommonUtil resolves: home-page banners, deals, maintenance items and brand modules, car brands,
 * search categories, search history and four kinds of order notice. The constructor creates every
 * table up front with CREATE TABLE IF NOT EXISTS. After that, each insert, query and delete method
 * opens the file on its own, does one piece of work and closes it in a finally block, so no
 * connection is held between calls. Most tables follow the same cycle: clear the table with a del
 * method, insert rows one bean at a time, then read them all back as a list. Failures are caught
 * and printed rather than thrown, so callers see false, an empty list or a partial list instead of
 * an exception.
 */
package com.bridevio.imall.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.bean.HomeBanner;
import com.bridevio.imall.bean.HomeBrand;
import com.bridevio.imall.bean.HomeMaintain;
import com.bridevio.imall.bean.HomeSale;
import com.bridevio.imall.bean.InstallNotice;
import com.bridevio.imall.bean.LogisticsNotice;
import com.bridevio.imall.bean.OrderNotice;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.SaleNotice;
import com.bridevio.imall.bean.SearchType;
import com.bridevio.imall.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * These annotations tell lint that the class relies on calls from the Gingerbread API level, such
 * as the File permission setters used in initDataBase, so it does not flag them as newer than the
 * minimum SDK.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("NewApi")
public class DBUtil extends SQLiteOpenHelper {
    /**
     * One file name serves three uses: the helper's constructor, the existence check under the SD
     * card path, and the path that every method opens through getDataBaseFile.
     */
    private final static String DBNAME = "Bridevio_iMall.db";
    private Context mContext;
    private CommonUtil commonUtil;
    /**
     * Passed to the helper only; because onUpgrade is empty and each table is made with IF NOT
     * EXISTS, raising this number alone changes no tables in a file that already exists.
     */
    private final static int VERSION = 1;

    /**
     * Builds the path helper and then creates every table at once. Running the CREATE statements
     * again on later constructions is harmless because each uses IF NOT EXISTS, so an existing
     * table and its rows are left as they are.
     */
    public DBUtil(Context context) {
        super(context, DBNAME, null, VERSION);
        this.mContext = context;
        // Must be assigned before initDataBase runs, since every path used there and in the other
        // methods comes from this object.
        commonUtil = new CommonUtil(context);
        initDataBase();
    }

    /**
     * Left empty because the schema is built in initDataBase on a connection opened directly.
     * SQLiteOpenHelper calls onCreate only when its own getReadableDatabase or getWritableDatabase
     * opens the file, and no code in this class calls either of those.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * No migration runs here. Changing the columns of a table that already exists needs a new
     * table name or explicit ALTER statements, because CREATE TABLE IF NOT EXISTS skips any table
     * already present.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 初始化SQL文件
     */
    private void initDataBase() {
        // The existence check uses the SD card path plus the file name, while the tables below are
        // created at the path that getDataBaseFile returns.
        File dbName = new File(commonUtil.getSDCardPath() + DBNAME);
        // 判断是否存在指定资源的文件
        if (!dbName.exists()) {
            // These calls run only when no file exists at that path yet. Each permission setter
            // returns a boolean that is ignored. Passing false for ownerOnly applies the
            // permission to all users wherever the file system supports it.
            try {
                dbName.canExecute();
                dbName.setExecutable(true, false);
                dbName.setReadable(true, false);
                dbName.setWritable(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Kept outside the try so that the finally block can close whatever was opened, even when
        // a CREATE statement fails partway.
        SQLiteDatabase db = null;
        try {
            // openOrCreateDatabase makes the file if it is absent, so by this point the file
            // exists even on first run.
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // 首页推荐品牌表
            String sql = "CREATE TABLE IF NOT EXISTS HomeBrand150" +
                    "(MODULE_NAME varchar(50), " +
                    "MODULE_ID varchar(50), " +
                    "MODULE_SHARE_CONTENT varchar(100), " +

                    "TYPE varchar(50), " +
                    "ID1 varchar(50), " +
                    "IMAGE1 varchar(50), " +
                    "TYPE1 varchar(50)," +
                    "URL1 varchar(100)," +
                    "SHARE_CONTENT1 varchar(50)," +
                    "ID2 varchar(50), " +
                    "IMAGE2 varchar(50), " +
                    "TYPE2 varchar(50)," +
                    "URL2 varchar(100)," +
                    "SHARE_CONTENT2 varchar(50)," +
                    "ID3 varchar(50), " +
                    "IMAGE3 varchar(50), " +
                    "TYPE3 varchar(50)," +
                    "URL3 varchar(100)," +
                    "SHARE_CONTENT3 varchar(50)," +
                    "ID4 varchar(50), " +
                    "IMAGE4 varchar(50), " +
                    "TYPE4 varchar(50)," +
                    "URL4 varchar(100)," +
                    "SHARE_CONTENT4 varchar(50)," +
                    "ID5 varchar(50), " +
                    "IMAGE5 varchar(50), " +
                    "TYPE5 varchar(50)," +
                    "URL5 varchar(100)," +
                    "SHARE_CONTENT5 varchar(50)," +

                    "ID6 varchar(50), " +
                    "IMAGE6 varchar(50), " +
                    "TYPE6 varchar(50)," +
                    "URL6 varchar(100)," +
                    "SHARE_CONTENT6 varchar(50)," +
                    "ID7 varchar(50), " +
                    "IMAGE7 varchar(50), " +
                    "URL7 varchar(100)," +
                    "SHARE_CONTENT7 varchar(50)," +
                    "TYPE7 varchar(100))" +
                    "";
            // Holds one module per row: a name, id, share text and type for the module, then up to
            // seven entries, each with ID, IMAGE, TYPE, URL and SHARE_CONTENT columns numbered 1
            // to 7. No column is declared as a key, so every insert adds a new row.
            db.execSQL(sql);

            // 订单通知
            String order = "CREATE TABLE IF NOT EXISTS OrderNotice" +
                    "(content varchar(50)," +
                    "create_time varchar(50)," +
                    "order_id varchar(50)," +
                    "readed varchar(100))" +
                    "";
            // The four notice tables share the columns content, create_time, order_id and readed,
            // with readed stored as text. None has a key or a uniqueness rule, so the same notice
            // inserted twice is stored twice.
            db.execSQL(order);

            // 安装信息通知
            String install = "CREATE TABLE IF NOT EXISTS InstallNotice" +
                    "(content varchar(50)," +
                    "create_time varchar(50)," +
                    "order_id varchar(50)," +
                    "readed varchar(100))" +
                    "";
            // Same columns as OrderNotice. The install notice bean is stored and read here
            // separately.
            db.execSQL(install);

            // 销售信息通知
            String sale = "CREATE TABLE IF NOT EXISTS SaleNotice" +
                    "(content varchar(50)," +
                    "create_time varchar(50)," +
                    "order_id varchar(50)," +
                    "readed varchar(100))" +
                    "";
            // Same columns as OrderNotice, used for sale notices.
            db.execSQL(sale);

            // 物流信息通知
            String logistics = "CREATE TABLE IF NOT EXISTS LogisticsNotice" +
                    "(content varchar(50)," +
                    "create_time varchar(50)," +
                    "order_id varchar(50)," +
                    "readed varchar(50)," +
                    "express_code varchar(50)," +
                    "express_sn varchar(100))" +
                    "";
            // Adds express_code and express_sn to the columns shared by the other notice tables,
            // so the logistics bean carries two more fields through insert and query.
            db.execSQL(logistics);

            // 搜索页ONE列表
            String one = "CREATE TABLE IF NOT EXISTS SearchTypeOne" +
                    "(type_id varchar(50)," +
                    "icon varchar(50)," +
                    "type_name varchar(100))" +
                    "";
            // Each row holds one search category: its type_id, icon and display name.
            db.execSQL(one);

            // banner表
            String sBanner = "CREATE TABLE IF NOT EXISTS HomeBanner142"
                    + "(TITLE varchar(50)," + "IMAGE varchar(50),"
                    + "TYPE varchar(50)," + "URL varchar(50),"
                    + "SHARE_CONTENT varchar(50), " + "ID varchar(100)" + ")";
            // Each banner row has title, image, type, url, share content and id, all stored as
            // text.
            db.execSQL(sBanner);

            // 特惠
            String sHomeSale = "CREATE TABLE IF NOT EXISTS HomeSale150"
                    + "(TITLE varchar(50)," + "IMAGE varchar(50),"
                    + "TYPE varchar(50)," + "SHARE_CONTENT varchar(50), "
                    + "ID varchar(100),URL varchar(100))";
            // Same columns as the banner table. Insert and query map them to the HomeSale bean by
            // name, so the order of the columns here does not matter.
            db.execSQL(sHomeSale);

            // sale maintain
            String maintain = "CREATE TABLE IF NOT EXISTS HomeMaintain140"
                    + "(TITLE varchar(50)," + "CATE_ID varchar(50),"
                    + "IMAGE varchar(50)," + "TYPE varchar(100)" + ")";
            // CATE_ID exists in this table, but insertHomeMaintain writes only TITLE, IMAGE and
            // TYPE, so it holds null in rows added through that method.
            db.execSQL(maintain);

            // 车系品牌表
            String mCarBrand = "CREATE TABLE IF NOT EXISTS CarBrand137"
                    + "(BRAND_ID varchar(50)," + "BRAND varchar(50),"
                    + "SORTLETTERS varchar(50)," + "BRAND_IMG varchar(100)" + ")";
            // CarBrand137 and HotCarBrand137 have identical columns and are filled from the same
            // CarBrand bean. They are kept apart so the full brand list and the hot list can be
            // cleared and refilled independently.
            db.execSQL(mCarBrand);

            // 搜索热门品牌
            String Brand = "CREATE TABLE IF NOT EXISTS HotCarBrand137"
                    + "(BRAND_ID varchar(50)," + "BRAND varchar(50),"
                    + "SORTLETTERS varchar(50)," + "BRAND_IMG varchar(100)" + ")";
            db.execSQL(Brand);

            // 热门搜索
            String hotSearchList = "CREATE TABLE IF NOT EXISTS HotSearchList"
                    + "(ID varchar(50)," + "NAME varchar(50)," + "TYPE varchar(100)" + ")";
            // Filled from a list in insertHotSearch, which writes NAME and ID only, so TYPE stays
            // null for those rows.
            db.execSQL(hotSearchList);

            // 搜索历史
            String AllmHistory = "CREATE TABLE IF NOT EXISTS HotSearch"
                    + "(SEARCH_NAME varchar(50)," + "SEARCH_TIME varchar(10)" + ")";
            // SEARCH_TIME is declared varchar(10), giving it text affinity in SQLite, so the
            // history queries sort it by string comparison rather than by number.
            db.execSQL(AllmHistory);

            // 店铺搜索历史
            String AllmShopHistory = "CREATE TABLE IF NOT EXISTS ShopSearch"
                    + "(SEARCH_NAME varchar(50)," + "SEARCH_TIME varchar(10)" + ")";
            // Store search history, kept apart from product history in HotSearch, with the same
            // two columns.
            db.execSQL(AllmShopHistory);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here releases the connection. Every other method opens its own, so no handle
            // is shared between calls.
            if (db != null)
                db.close();
        }
    }

    // --插入操作
    // --插入一个特惠产品
    public boolean insertHomeSale(HomeSale home) {
        // Becomes true only once insert has run without throwing. SQLiteDatabase.insert signals a
        // failure by returning -1 rather than throwing, and that return value is not checked, so
        // true does not prove that a row was added.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            // Opening and closing the file in each call keeps methods independent of one another
            // but repeats the open cost for every single row inserted.
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // ContentValues keys must match the column names in HomeSale150 exactly. A key with no
            // matching column makes insert fail, and it returns -1 without throwing.
            ContentValues cv = new ContentValues();
            cv.put("TITLE", home.getTitle());
            cv.put("IMAGE", home.getImage());
            cv.put("TYPE", home.getType());
            cv.put("ID", home.getId());
            cv.put("URL", home.getUrl());
            cv.put("SHARE_CONTENT", home.getShare_content());
            // The null second argument is the null-column hack. It is only needed when the values
            // are empty, which cannot happen here because six keys are always put.
            db.insert("HomeSale150", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        // False here means an exception was caught, for example a null bean reaching
        // home.getTitle() or the file failing to open.
        return isSuccess;
    }

    // --查询表操作
    // --查询所有特惠产品
    public ArrayList<HomeSale> QueyAllHomeSale() {
        // Each query method opens the database, walks all rows into new beans and closes cursor
        // and database in finally. On failure it returns whatever was added to the list before the
        // exception.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the try, so callers always receive a non-null list, which is empty when
        // the table is empty or the open fails.
        ArrayList<HomeSale> lists = new ArrayList<HomeSale>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // Passing null for every argument selects all columns and all rows with no ordering,
            // so rows come back in the order SQLite stores them, which in practice is insertion
            // order for a table without a key.
            cursor = db.query("HomeSale150", null, null, null, null, null, null);
            // moveToNext returns false on an empty cursor, so an empty table gives an empty list
            // without ever entering the loop.
            while (cursor.moveToNext()) {
                HomeSale home = new HomeSale();
                // getColumnIndex returns -1 for a column name that is not in the result, and
                // getString(-1) then throws. The catch below would end the loop and return only
                // the rows read so far.
                home.setId(cursor.getString(cursor.getColumnIndex("ID")));
                home.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                home.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
                home.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                home.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                home.setShare_content(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT")));
                lists.add(home);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // Returned even after a caught failure, so a short list can mean a read error as well as a
        // short table.
        return lists;
    }

    /**
     * Deletes every row, since the where clause is null. Refreshing the deals therefore means
     * calling this before inserting, otherwise repeated inserts pile up duplicates.
     */
    public void delHomeSale() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // With a null where clause, delete removes the whole table's rows in one statement.
            // The table itself stays, so later inserts work without recreating it.
            db.delete("HomeSale150", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入车系品牌
    public boolean insertCarBrand(CarBrand carmodel) {
        // Same pattern as insertHomeSale: true only means no exception was thrown while building
        // and inserting the row.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            // The bean fields map one to one onto the four CarBrand137 columns, with SORTLETTERS
            // taken from getSortLetters.
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("BRAND", carmodel.getBrand());
            cv.put("BRAND_ID", carmodel.getBrand_id());
            cv.put("BRAND_IMG", carmodel.getBrand_img());
            cv.put("SORTLETTERS", carmodel.getSortLetters());
            // Each call adds one row. Loading a whole brand list means one call, and so one open
            // and close, per brand.
            db.insert("CarBrand137", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    public ArrayList<CarBrand> QueyAllCarBrand() {
        // Reads the whole CarBrand137 table. Without an ORDER BY, any grouping by SORTLETTERS has
        // to be done by the caller.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<CarBrand> lists = new ArrayList<CarBrand>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // Every column and every row are selected. Rows come back in storage order, so the
            // list keeps the order in which brands were inserted after the last delCarBrand.
            cursor = db.query("CarBrand137", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                CarBrand carmodel = new CarBrand();
                carmodel.setBrand(cursor.getString(cursor.getColumnIndex("BRAND")));
                carmodel.setBrand_id(cursor.getString(cursor.getColumnIndex("BRAND_ID")));
                carmodel.setBrand_img(cursor.getString(cursor.getColumnIndex("BRAND_IMG")));
                carmodel.setSortLetters(cursor.getString(cursor.getColumnIndex("SORTLETTERS")));
                // A fresh bean is created for each row, so the list holds distinct objects even
                // when two rows hold the same values.
                lists.add(carmodel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return lists;
    }

    /**
     * Clears the full brand list only. HotCarBrand137 is untouched and has its own delete method.
     */
    public void delCarBrand() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("CarBrand137", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入搜索热门品牌
    public boolean insertHotCarBrand(CarBrand carmodel) {
        // Writes into HotCarBrand137 with exactly the same mapping as insertCarBrand, so one
        // CarBrand bean can be stored in either list.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("BRAND", carmodel.getBrand());
            cv.put("BRAND_ID", carmodel.getBrand_id());
            cv.put("BRAND_IMG", carmodel.getBrand_img());
            cv.put("SORTLETTERS", carmodel.getSortLetters());
            // The table name is the only difference from insertCarBrand.
            db.insert("HotCarBrand137", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    public ArrayList<CarBrand> QueyAllHotCarBrand() {
        // Reads HotCarBrand137 with the same column mapping as QueyAllCarBrand, returning rows in
        // storage order.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<CarBrand> lists = new ArrayList<CarBrand>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // No filter or limit is applied, so the size of the returned list equals the number of
            // rows inserted since the last delHotCarBrand.
            cursor = db.query("HotCarBrand137", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                CarBrand carmodel = new CarBrand();
                carmodel.setBrand(cursor.getString(cursor.getColumnIndex("BRAND")));
                carmodel.setBrand_id(cursor.getString(cursor.getColumnIndex("BRAND_ID")));
                carmodel.setBrand_img(cursor.getString(cursor.getColumnIndex("BRAND_IMG")));
                carmodel.setSortLetters(cursor.getString(cursor
                        .getColumnIndex("SORTLETTERS")));
                lists.add(carmodel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return lists;
    }

    /**
     * Removes all hot-brand rows and leaves the full brand table as it is.
     */
    public void delHotCarBrand() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HotCarBrand137", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入操作
    // --插入一个保养项目
    public boolean insertHomeMaintain(HomeMaintain livHome) {
        // Only TITLE, IMAGE and TYPE are written, so CATE_ID in HomeMaintain140 remains null for
        // rows added here.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("TITLE", livHome.getTitle());
            cv.put("IMAGE", livHome.getImage());
            cv.put("TYPE", livHome.getType());
            // A duplicate item is stored as a second row, since the table has no key.
            db.insert("HomeMaintain140", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    // --查询所有保养项目
    public ArrayList<HomeMaintain> QueyAllHomeMaintain() {
        // Reads only IMAGE, TITLE and TYPE back into each bean. CATE_ID is selected by the query
        // but never copied.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<HomeMaintain> lists = new ArrayList<HomeMaintain>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME),
                    null);
            // Full-table select in storage order, matching the order the items were inserted since
            // the last clear.
            cursor = db.query("HomeMaintain140", null, null, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                HomeMaintain livHome = new HomeMaintain();
                livHome.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
                livHome.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                livHome.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                lists.add(livHome);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return lists;
    }

    /**
     * Empties HomeMaintain140 so that a fresh set of items can be inserted without leftover rows.
     */
    public void delHomeMaintain() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HomeMaintain140", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入推荐品牌
    public boolean insertHomeBrand(HomeBrand home) {
        // Flattens one module into a single wide row: four module-level fields plus five fields
        // for each of seven numbered entries, 39 values in all.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("MODULE_ID", home.getModule_id());
            cv.put("MODULE_NAME", home.getModule_name());
            cv.put("MODULE_SHARE_CONTENT", home.getModule_share_content());
            cv.put("TYPE", home.getType());

            // The bean's getImgN getters map onto the IMAGEn columns. Every column name here must
            // match the CREATE statement for HomeBrand150.
            cv.put("ID1", home.getId1());
            cv.put("IMAGE1", home.getImg1());
            cv.put("TYPE1", home.getType1());
            cv.put("URL1", home.getUrl1());
            cv.put("SHARE_CONTENT1", home.getShare_content1());

            cv.put("ID2", home.getId2());
            cv.put("IMAGE2", home.getImg2());
            cv.put("TYPE2", home.getType2());
            cv.put("URL2", home.getUrl2());
            cv.put("SHARE_CONTENT2", home.getShare_content2());

            cv.put("ID3", home.getId3());
            cv.put("IMAGE3", home.getImg3());
            cv.put("TYPE3", home.getType3());
            cv.put("URL3", home.getUrl3());
            cv.put("SHARE_CONTENT3", home.getShare_content3());

            cv.put("ID4", home.getId4());
            cv.put("IMAGE4", home.getImg4());
            cv.put("TYPE4", home.getType4());
            cv.put("URL4", home.getUrl4());
            cv.put("SHARE_CONTENT4", home.getShare_content4());

            cv.put("ID5", home.getId5());
            cv.put("IMAGE5", home.getImg5());
            cv.put("TYPE5", home.getType5());
            cv.put("URL5", home.getUrl5());
            cv.put("SHARE_CONTENT5", home.getShare_content5());

            cv.put("ID6", home.getId6());
            cv.put("IMAGE6", home.getImg6());
            cv.put("TYPE6", home.getType6());
            cv.put("URL6", home.getUrl6());
            cv.put("SHARE_CONTENT6", home.getShare_content6());

            // Entry 7 puts TYPE7 last to mirror the column order in the CREATE statement.
            // ContentValues matches by name, so the order of these puts has no effect.
            cv.put("ID7", home.getId7());
            cv.put("IMAGE7", home.getImg7());
            cv.put("URL7", home.getUrl7());
            cv.put("SHARE_CONTENT7", home.getShare_content7());
            cv.put("TYPE7", home.getType7());

            // A module with fewer than seven entries still occupies one row; whatever the bean's
            // getters return for unused slots, usually null, is stored in those columns.
            db.insert("HomeBrand150", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    // --查询推荐板块所有产品
    public ArrayList<HomeBrand> QueyAllHomeBrand() {
        // Rebuilds each HomeBrand bean from one wide row by reading the same 39 columns that
        // insertHomeBrand writes.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<HomeBrand> lists = new ArrayList<HomeBrand>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // Modules come back in storage order, so the order on screen follows the order of the
            // inserts since the last delHomeBrand.
            cursor = db.query("HomeBrand150", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HomeBrand home = new HomeBrand();
                home.setModule_name(cursor.getString(cursor
                        .getColumnIndex("MODULE_NAME")));
                home.setModule_id(cursor.getString(cursor
                        .getColumnIndex("MODULE_ID")));
                home.setModule_share_content(cursor.getString(cursor
                        .getColumnIndex("MODULE_SHARE_CONTENT")));
                home.setType(cursor.getString(cursor.getColumnIndex("TYPE")));

                // Each numbered block reads ID, TYPE, IMAGE, URL and SHARE_CONTENT for one entry.
                // A misspelled column name here gives index -1, which throws and ends the loop
                // early.
                home.setId1(cursor.getString(cursor.getColumnIndex("ID1")));
                home.setType1(cursor.getString(cursor.getColumnIndex("TYPE1")));
                home.setImg1(cursor.getString(cursor.getColumnIndex("IMAGE1")));
                home.setUrl1(cursor.getString(cursor.getColumnIndex("URL1")));
                home.setShare_content1(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT1")));

                home.setId2(cursor.getString(cursor.getColumnIndex("ID2")));
                home.setType2(cursor.getString(cursor.getColumnIndex("TYPE2")));
                home.setImg2(cursor.getString(cursor.getColumnIndex("IMAGE2")));
                home.setUrl2(cursor.getString(cursor.getColumnIndex("URL2")));
                home.setShare_content2(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT2")));

                home.setId3(cursor.getString(cursor.getColumnIndex("ID3")));
                home.setType3(cursor.getString(cursor.getColumnIndex("TYPE3")));
                home.setImg3(cursor.getString(cursor.getColumnIndex("IMAGE3")));
                home.setUrl3(cursor.getString(cursor.getColumnIndex("URL3")));
                home.setShare_content3(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT3")));

                home.setId4(cursor.getString(cursor.getColumnIndex("ID4")));
                home.setType4(cursor.getString(cursor.getColumnIndex("TYPE4")));
                home.setImg4(cursor.getString(cursor.getColumnIndex("IMAGE4")));
                home.setUrl4(cursor.getString(cursor.getColumnIndex("URL4")));
                home.setShare_content4(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT4")));

                home.setId5(cursor.getString(cursor.getColumnIndex("ID5")));
                home.setType5(cursor.getString(cursor.getColumnIndex("TYPE5")));
                home.setImg5(cursor.getString(cursor.getColumnIndex("IMAGE5")));
                home.setUrl5(cursor.getString(cursor.getColumnIndex("URL5")));
                home.setShare_content5(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT5")));

                home.setId6(cursor.getString(cursor.getColumnIndex("ID6")));
                home.setType6(cursor.getString(cursor.getColumnIndex("TYPE6")));
                home.setImg6(cursor.getString(cursor.getColumnIndex("IMAGE6")));
                home.setUrl6(cursor.getString(cursor.getColumnIndex("URL6")));
                home.setShare_content6(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT6")));

                home.setId7(cursor.getString(cursor.getColumnIndex("ID7")));
                home.setType7(cursor.getString(cursor.getColumnIndex("TYPE7")));
                home.setImg7(cursor.getString(cursor.getColumnIndex("IMAGE7")));
                home.setUrl7(cursor.getString(cursor.getColumnIndex("URL7")));
                home.setShare_content7(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT7")));

                // One bean is added per row, so the list size equals the number of modules stored.
                lists.add(home);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return lists;
    }

    /**
     * Clears every module row. Required before re-inserting, as the table has no key to replace
     * rows by.
     */
    public void delHomeBrand() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HomeBrand150", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入一个订单通知
    public boolean insertOrderNotice(OrderNotice orderNotice) {
        // Same pattern as the other inserts. readed is taken from the bean's getReaded and stored
        // as text in a varchar column.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("content", orderNotice.getContent());
            cv.put("create_time", orderNotice.getCreate_time());
            cv.put("order_id", orderNotice.getOrder_id());
            cv.put("readed", orderNotice.getReaded());

            // Notices are only appended. No method in this class updates or deletes a single
            // notice, so the stored readed value stays as it was at insert time.
            db.insert("OrderNotice", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询所有订单通知
    public ArrayList<OrderNotice> queryAllOrderNotice() {
        // Unlike the other queries, the catch here returns the list without printing the error.
        // The finally block still runs before that return, so the cursor and database are closed
        // in every case.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<OrderNotice> orders = new ArrayList<OrderNotice>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // Selects all notices in storage order. No order is applied on create_time.
            cursor = db.query("OrderNotice", null, null, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                OrderNotice home = new OrderNotice();
                home.setContent(cursor.getString(cursor.getColumnIndex("content")));
                home.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                home.setOrder_id(cursor.getString(cursor
                        .getColumnIndex("order_id")));
                home.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                orders.add(home);
            }
        } catch (Exception e) {
            // Returning from inside catch hands back whatever rows were read before the failure.
            // The method's final return is reached only when no exception occurs.
            return orders;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return orders;
    }

    // --插入一个安装通知
    public boolean insertInstallOrderNotice(InstallNotice installNotice) {
        // Writes one install notice with the same four fields as an order notice, into its own
        // table.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("content", installNotice.getContent());
            cv.put("create_time", installNotice.getCreate_time());
            cv.put("order_id", installNotice.getOrder_id());
            cv.put("readed", installNotice.getReaded());

            db.insert("InstallNotice", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询所有安装通知
    public ArrayList<InstallNotice> queryAllInstallOrderNotice() {
        // Same flow as queryAllOrderNotice: a full read of InstallNotice, with errors swallowed
        // and the partial list returned.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<InstallNotice> installs = new ArrayList<InstallNotice>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("InstallNotice", null, null, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                InstallNotice home = new InstallNotice();
                home.setContent(cursor.getString(cursor.getColumnIndex("content")));
                home.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                home.setOrder_id(cursor.getString(cursor
                        .getColumnIndex("order_id")));
                home.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                installs.add(home);
            }
        } catch (Exception e) {
            // Any exception is dropped silently here. After finally closes the resources, the rows
            // read up to the failing row are returned.
            return installs;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return installs;
    }

    // --插入一个销售通知
    public boolean insertSaleOrderNotice(SaleNotice saleNotice) {
        // Writes one sale notice. The four fields match the OrderNotice columns exactly.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("content", saleNotice.getContent());
            cv.put("create_time", saleNotice.getCreate_time());
            cv.put("order_id", saleNotice.getOrder_id());
            cv.put("readed", saleNotice.getReaded());

            db.insert("SaleNotice", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询所有销售通知
    public ArrayList<SaleNotice> queryAllSaleOrderNotice() {
        // Full read of SaleNotice in storage order. On an exception it returns the partial list
        // without logging.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<SaleNotice> sales = new ArrayList<SaleNotice>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("SaleNotice", null, null, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                SaleNotice home = new SaleNotice();
                home.setContent(cursor.getString(cursor.getColumnIndex("content")));
                home.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                home.setOrder_id(cursor.getString(cursor
                        .getColumnIndex("order_id")));
                home.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                sales.add(home);
            }
        } catch (Exception e) {
            // Errors are not printed here, so a shorter list than expected leaves no trace in the
            // log.
            return sales;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return sales;
    }

    // --插入一个物流通知
    public boolean insertLogisticsNotice(LogisticsNotice logisticsNotice) {
        // Stores the four shared notice fields plus express_code and express_sn, giving six
        // columns per row.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("content", logisticsNotice.getContent());
            cv.put("create_time", logisticsNotice.getCreate_time());
            cv.put("order_id", logisticsNotice.getOrder_id());
            cv.put("readed", logisticsNotice.getReaded());
            cv.put("express_code", logisticsNotice.getExpress_code());
            cv.put("express_sn", logisticsNotice.getExpress_sn());

            db.insert("LogisticsNotice", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询所有物流通知
    public ArrayList<LogisticsNotice> queryAllLogisticsNotice() {
        // Reads all six columns of each logistics notice back into a new bean. On failure it
        // returns the rows collected so far, without logging.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<LogisticsNotice> logistics = new ArrayList<LogisticsNotice>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("LogisticsNotice", null, null, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                LogisticsNotice home = new LogisticsNotice();
                home.setContent(cursor.getString(cursor.getColumnIndex("content")));
                home.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                home.setOrder_id(cursor.getString(cursor
                        .getColumnIndex("order_id")));
                home.setReaded(cursor.getString(cursor.getColumnIndex("readed")));
                home.setExpress_code(cursor.getString(cursor
                        .getColumnIndex("express_code")));
                home.setExpress_sn(cursor.getString(cursor
                        .getColumnIndex("express_sn")));
                logistics.add(home);
            }
        } catch (Exception e) {
            // finally still closes the cursor and the database before this list is returned.
            return logistics;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return logistics;
    }

    // --插入Search ONE
    // --插入一个
    public boolean insertSearchTypeOne(SearchType list) {
        // Maps one search category to a row. getIcon, getType_id and getType_name go to the icon,
        // type_id and type_name columns.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("icon", list.getIcon());
            cv.put("type_id", list.getType_id());
            cv.put("type_name", list.getType_name());

            // Categories are appended one at a time, and each call opens and closes the file.
            db.insert("SearchTypeOne", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询搜索ONE列表所有产品
    public ArrayList<SearchType> QueyAllSearchTypeOne() {
        // Returns every stored category in insertion order, with no sorting by type_id or name.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<SearchType> runnings = new ArrayList<SearchType>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("SearchTypeOne", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SearchType running = new SearchType();
                running.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                running.setType_id(cursor.getString(cursor
                        .getColumnIndex("type_id")));
                running.setType_name(cursor.getString(cursor
                        .getColumnIndex("type_name")));

                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Clears all categories, typically before a new list is stored one row at a time.
     */
    public void delSearchTypeOne() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("SearchTypeOne", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入搜索历史
    // --插入一个
    public boolean insertSearchHistory(PopOneList running) {
        // The bean's id is stored in SEARCH_TIME, so whatever the caller puts in the id field acts
        // as the time key that the history queries sort on.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("SEARCH_NAME", running.getName());
            cv.put("SEARCH_TIME", running.getId());
            // Searching the same term twice gives two rows, since nothing checks for an existing
            // SEARCH_NAME.
            db.insert("HotSearch", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    // --查询最近10条搜索历史
    public ArrayList<PopOneList> QueyAllSearchHistory() {
        // The orderBy argument is placed after ORDER BY in the generated SQL, so appending LIMIT
        // 10 to it caps the result at ten rows, taking the highest SEARCH_TIME values first.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<PopOneList> runnings = new ArrayList<PopOneList>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // The ordering compares strings: for example "9" comes before "10" in descending
            // order, because '9' is greater than '1'. Values of equal length order just as their
            // numbers would.
            cursor = db.query("HotSearch", null, null, null, null, null, "SEARCH_TIME desc LIMIT 10");
            while (cursor.moveToNext()) {
                PopOneList running = new PopOneList();
                running.setName(cursor.getString(cursor
                        .getColumnIndex("SEARCH_NAME")));
                running.setId(cursor.getString(cursor
                        .getColumnIndex("SEARCH_TIME")));

                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Unlike QueyAllSearchHistory, this applies no ORDER BY and no limit, so it returns every
     * history row in storage order.
     */
    public ArrayList<PopOneList> QueyAllSearchHistoryDesc() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<PopOneList> runnings = new ArrayList<PopOneList>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("HotSearch", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                PopOneList running = new PopOneList();
                running.setName(cursor.getString(cursor
                        .getColumnIndex("SEARCH_NAME")));
                running.setId(cursor.getString(cursor
                        .getColumnIndex("SEARCH_TIME")));
                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Deletes the whole search history. No method here removes a single entry.
     */
    public void delSearchHistory() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HotSearch", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入店铺搜索历史
    // --插入一个
    public boolean insertShopSearchHistory(PopOneList running) {
        // Same mapping as insertSearchHistory, but into ShopSearch, so store and product histories
        // stay separate.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("SEARCH_NAME", running.getName());
            cv.put("SEARCH_TIME", running.getId());
            db.insert("ShopSearch", null, cv);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    // --查询最近10条店铺搜索历史
    public ArrayList<PopOneList> QueyAllShopSearchHistory() {
        // Returns at most ten store searches, with the highest SEARCH_TIME strings first, using
        // the same LIMIT appended to the orderBy argument.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<PopOneList> runnings = new ArrayList<PopOneList>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // Like HotSearch, SEARCH_TIME has text affinity, so the descending order here is by
            // string comparison.
            cursor = db.query("ShopSearch", null, null, null, null, null, "SEARCH_TIME desc LIMIT 10");
            while (cursor.moveToNext()) {
                PopOneList running = new PopOneList();
                running.setName(cursor.getString(cursor
                        .getColumnIndex("SEARCH_NAME")));
                running.setId(cursor.getString(cursor
                        .getColumnIndex("SEARCH_TIME")));

                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Returns all store-search rows in storage order, with no sort and no limit.
     */
    public ArrayList<PopOneList> QueyAllShopSearchHistoryDesc() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<PopOneList> runnings = new ArrayList<PopOneList>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("ShopSearch", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                PopOneList running = new PopOneList();
                running.setName(cursor.getString(cursor
                        .getColumnIndex("SEARCH_NAME")));
                running.setId(cursor.getString(cursor
                        .getColumnIndex("SEARCH_TIME")));

                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Clears all store-search history in one statement.
     */
    public void delShopSearchHistory() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("ShopSearch", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --插入热门搜索列表
    public boolean insertHotSearch(List<PopOneList> result) {
        // Inserts the whole list over one open connection. With no transaction each insert commits
        // on its own, so an exception partway leaves the earlier rows stored and returns false.
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            // An empty list inserts nothing and still returns true. A null list throws inside the
            // try, which gives false.
            for (int i = 0; i < result.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("NAME", result.get(i).getName());
                cv.put("ID", result.get(i).getId());
                // Only NAME and ID are written. TYPE is left null in every row added here.
                db.insert("HotSearchList", null, cv);
            }

            // True once the loop finishes, whether or not each insert returned a valid row id.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }

    // --查询表操作
    // --查询所有热门搜索
    public ArrayList<PopOneList> QueyAllHotSearch() {
        // Reads NAME and ID from every HotSearchList row in storage order, which follows the order
        // of the list passed to insertHotSearch.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<PopOneList> runnings = new ArrayList<PopOneList>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("HotSearchList", null, null, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                PopOneList running = new PopOneList();
                running.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                running.setId(cursor.getString(cursor.getColumnIndex("ID")));

                runnings.add(running);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return runnings;
    }

    /**
     * Empties HotSearchList. Calling it before insertHotSearch keeps a refreshed list from being
     * appended to the old one.
     */
    public void delHotSearch() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HotSearchList", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Unlike the other inserts, this returns nothing, so a caller cannot tell whether the banner
     * was stored. Failures are only printed.
     */
    public void insertHomeBanner(HomeBanner livBan) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            ContentValues cv = new ContentValues();
            cv.put("TITLE", livBan.getTitle());
            cv.put("IMAGE", livBan.getImage());
            cv.put("URL", livBan.getUrl());
            cv.put("TYPE", livBan.getType());
            cv.put("ID", livBan.getId());
            cv.put("SHARE_CONTENT", livBan.getShare_content());
            // One row per banner. Storing the same banner again adds a duplicate row.
            db.insert("HomeBanner142", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    // --查询banner表所有数据
    public ArrayList<HomeBanner> QueyAllHomeBanner() {
        // Builds a HomeBanner for each stored row in insertion order. On an exception it returns
        // the banners read so far.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<HomeBanner> livBans = new ArrayList<HomeBanner>();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            cursor = db.query("HomeBanner142", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HomeBanner livBan = new HomeBanner();
                livBan.setId(cursor.getString(cursor.getColumnIndex("ID")));
                livBan.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
                livBan.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                livBan.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                livBan.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                livBan.setShare_content(cursor.getString(cursor
                        .getColumnIndex("SHARE_CONTENT")));

                livBans.add(livBan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return livBans;
    }

    /**
     * Clears every banner, leaving the table in place for the next round of insertHomeBanner
     * calls.
     */
    public void delHomeBanner() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(commonUtil.getDataBaseFile(DBNAME), null);
            db.delete("HomeBanner142", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
