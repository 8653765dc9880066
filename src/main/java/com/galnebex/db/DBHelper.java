/*
 * Creates the app's SQLite database file and its four tables the first time it is opened: book
 * titles, cart entries, browse records keyed by a text id, and saved search text. Table and column
 * names are public constants so other code can build queries against the same schema. The schema
 * is fixed at version 1, and onUpgrade leaves existing tables as they are.
 */
package com.galnebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /** DATABASE NAME **/
    private static final String NAME = "aidu.db";

    /** DATABASE VERSION **/
    private static final int VERSION = 1;

    /**
     * SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public DBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /** TABLE **/
    public static final String TABLE_BOOK_NAME = "book";

    /** TABLE **/
    public static final String TABLE_CART_NAME = "productlist";

    /** TABLE: HISTO **/
    public static final String TABLE_RECORD_NAME = "browserecord";

    /** COLUMN **/
    public static final String TABLE_BOOK_TITLE = "title";

    /** COLUMN **/
    public static final String TABLE_ID = "_id";

    /** COLUMN **/
    public static final String TABLE_RECORD_PRICE = "price";

    /** COLUMN **/
    public static final String TABLE_RECORD_PIC = "pic";

    /** COLUMN **/
    public static final String TABLE_RECORD_MARKETPRICE = "marketprice";

    /** COLUMN **/
    public static final String TABLE_RECORD_NAMETO = "name";

    /** TABLE: SEARCH **/
    public static final String TABLE_SEARCH_NAME = "searchlist";

    /**
     * Runs once, only when the database file does not exist yet; each execSQL builds one table,
     * and an exception in any of them aborts creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // BOOK
        db.execSQL("CREATE TABLE "
                + TABLE_BOOK_NAME
                + " ("+TABLE_ID+" integer primary key autoincrement, "
                + TABLE_BOOK_TITLE + " VARCHAR(50))");

        // CART
        String sql1 = "create table " + TABLE_CART_NAME
                + " (_id integer primary key autoincrement,prodId varchar(20),prodNum varchar(100),"
                + "product_property varchar(20))";
        // Cart columns, including product id and quantity, are all stored as text.
        db.execSQL(sql1);

        // BROWSE HISTORY
        String creatRecord = "CREATE TABLE " + TABLE_RECORD_NAME
                + "( " + TABLE_ID+" varchar(50)" + " primary key,"
                + TABLE_RECORD_NAMETO + " varchar(50)," + TABLE_RECORD_PIC
                + " varchar(200)," + TABLE_RECORD_MARKETPRICE + " varchar(20),"
                + TABLE_RECORD_PRICE + " varchar(20)" + ")";
        // The browse record id is a text primary key, so inserting a second row with the same id
        // fails with a constraint error instead of adding a duplicate.
        db.execSQL(creatRecord);
        System.out.println("创建数据库了吗!!!!!!!!!!!!!!!!");
        // The search table keeps each entered query in the column named context, with an
        // autoincrement id giving insertion order.
        String searchtable = "create table " + TABLE_SEARCH_NAME
                + "(" + TABLE_ID+" integer primary key autoincrement,context varchar(50)" + ")";
        db.execSQL(searchtable);

    }

    /**
     * Called when VERSION is higher than the version stored in the file; no tables are altered or
     * recreated here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
