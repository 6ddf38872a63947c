/*
 * Gives access to a SQLite calendar database and turns its event rows into EventBean objects. The
 * nested helper creates the events and city tables on first creation, then fills them through
 * PreferencesDAO; any version change drops both tables and builds them again. Each query method
 * formats its Date argument as yyyy-MM-dd text, filters the events table, and maps every row
 * through getEventFromCursor. The EventBean setters then reformat the raw column text. open() must
 * run before any query because it sets the database field; close() also sets the stored context to
 * null.
 */
package com.beldera.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldera.calendar.dao.PreferencesDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarDataSource {

    private static final String TAG = "CAL_DS";
    public static final String DATABASE_NAME = "calendar";
    public static final String TABLE_EVENTS = "events";
    public static final String TABLE_CITY = "city";
    /**
     * Changing this value makes onUpgrade run on the next open, which discards every stored row
     * and reloads the data.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String COL_ID = "_id";
    public static final String COL_DATE = "caldate";
    public static final String COL_MASA = "masa";
    public static final String COL_PAKSHA = "paksha";
    public static final String COL_TITHI = "tithi";
    public static final String COL_FESTIVAL = "festival";
    public static final String COL_RAHU = "rahu";
    public static final String COL_AMRITA = "amrita";
    public static final String COL_GULIKA = "gulika";
    public static final String COL_YAMA = "yama";
    public static final String COL_ABIJITH = "abijith";
    public static final String COL_DURU = "duru";
    public static final String COL_VARJYAM = "varjyam";
    public static final String COL_NAKSHATRA = "nakshatra";
    public static final String COL_YOGA = "yoga";
    public static final String COL_KARANA = "karana";
    public static final String COL_SUNRASHI = "sunrashi";
    public static final String COL_MOONRASHI = "moonrashi";
    public static final String COL_CITY = "city";
    public static final String COL_COUNTRY = "country";
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;
    /**
     * The cursor is read by column name in getEventFromCursor, so this order need not match the
     * table's column order.
     */
    private static final String[] ALL_COLUMNS = new String[]{COL_ID,
            COL_DATE, COL_MASA, COL_PAKSHA, COL_RAHU, COL_AMRITA, COL_GULIKA,
            COL_YAMA, COL_TITHI, COL_ABIJITH, COL_DURU, COL_VARJYAM,
            COL_NAKSHATRA, COL_YOGA, COL_KARANA, COL_SUNRASHI, COL_MOONRASHI,
            COL_FESTIVAL};
    private Context context;

    /**
     * getWritableDatabase in open() calls onCreate or onUpgrade as needed before it returns the
     * database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private interface CsvCallback {
            void handle(String... columns);
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Both tables must exist before loadData runs, because it receives this same database
         * handle to write into.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_EVENTS);
            db.execSQL(SQL_CREATE_CITY);
            PreferencesDAO preferenceDAO = new PreferencesDAO(db);
            preferenceDAO.loadData();
        }

        /**
         * Ignores both version numbers: the same drop-and-recreate runs for every version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
            onCreate(db);
        }
    }

    /**
     * The date column is compared with yyyy-MM-dd strings by =, >= and BETWEEN, so rows must hold
     * the date in that exact form. The tithi and festival columns hold pipe-separated lists that
     * are split when read.
     */
    private static final String SQL_CREATE_EVENTS = "create table " + TABLE_EVENTS + " ("
            + COL_ID + " integer primary key autoincrement,"
            + COL_DATE + " date not null,"
            + COL_MASA + " text not null,"
            + COL_PAKSHA + " text not null,"
            + COL_TITHI + " text not null,"
            + COL_RAHU + " text,"
            + COL_AMRITA + " text,"
            + COL_GULIKA + " text,"
            + COL_YAMA + " text,"
            + COL_ABIJITH + " text,"
            + COL_DURU + " text,"
            + COL_VARJYAM + " text,"
            + COL_NAKSHATRA + " text,"
            + COL_YOGA + " text,"
            + COL_KARANA + " text,"
            + COL_SUNRASHI + " text,"
            + COL_MOONRASHI + " text,"
            + COL_FESTIVAL + " text"
            + ");";

    /**
     * No query in this class reads the city table; it is created here and dropped on upgrade.
     */
    private static final String SQL_CREATE_CITY = "create table " + TABLE_CITY + " ("
            + COL_ID + " integer primary key autoincrement,"
            + COL_CITY + " text not null,"
            + COL_COUNTRY + " text not null"
            + ");";


    public CalendarDataSource(Context context) {
        this.context = context;
    }

    /**
     * Returns this so a caller can chain open() with a query.
     */
    public CalendarDataSource open() {
        databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Maps only the first matching row. The finally block closes the cursor even when mapping
     * throws.
     */
    public EventBean getEvent(Date date) {
        Cursor c = database.query(TABLE_EVENTS, ALL_COLUMNS, COL_DATE + "=" + "'" + (getFormattedDate(date)) + "'", null, null, null, null);
        EventBean e;
        try {
            c.moveToFirst();
            e = getEventFromCursor(c);
        } finally {
            c.close();
        }
        return e;
    }

    /**
     * Columns are read by name. Tithi and festival are split on '|': "A|B" becomes ["A","B"], and
     * a null column leaves that field unset. Every other value goes through an EventBean setter,
     * which reformats time ranges and multi-entry text.
     */
    private EventBean getEventFromCursor(Cursor c) {
        EventBean e = new EventBean();
        String date = c.getString(c.getColumnIndexOrThrow(COL_DATE));
        String id = c.getString(c.getColumnIndexOrThrow(COL_ID));
        String masa = c.getString(c.getColumnIndexOrThrow(COL_MASA));
        String paksha = c.getString(c.getColumnIndexOrThrow(COL_PAKSHA));
        String tithi = c.getString(c.getColumnIndexOrThrow(COL_TITHI));
        String festival = c.getString(c.getColumnIndexOrThrow(COL_FESTIVAL));
        String rahu = c.getString(c.getColumnIndexOrThrow(COL_RAHU));
        String amrita = c.getString(c.getColumnIndex(COL_AMRITA));
        String gulika = c.getString(c.getColumnIndexOrThrow(COL_GULIKA));
        String yama = c.getString(c.getColumnIndexOrThrow(COL_YAMA));
        String abijith = c.getString(c.getColumnIndexOrThrow(COL_ABIJITH));
        String duru = c.getString(c.getColumnIndexOrThrow(COL_DURU));
        String varjyam = c.getString(c.getColumnIndexOrThrow(COL_VARJYAM));
        String nakshatra = c.getString(c.getColumnIndexOrThrow(COL_NAKSHATRA));
        String yoga = c.getString(c.getColumnIndexOrThrow(COL_YOGA));
        String karana = c.getString(c.getColumnIndexOrThrow(COL_KARANA));
        String sunrashi = c.getString(c.getColumnIndexOrThrow(COL_SUNRASHI));
        String moonrashi = c.getString(c.getColumnIndexOrThrow(COL_MOONRASHI));


        e.setId(id);
        e.setDate(formatToDate(date));
        e.setMasa(masa);
        e.setPaksha(paksha);
        if (tithi != null) {
            e.setTithi(tithi.split("\\|"));
        }
        if (festival != null) {
            e.setFestivals(festival.split("\\|"));
        }
        e.setRahu(rahu);
        e.setAmrita(amrita);
        e.setGulika(gulika);
        e.setYama(yama);
        e.setAbijithMuhurtha(abijith);
        e.setDurmuhurtha(duru);
        e.setVarjyam(varjyam);
        e.setNakshatra(nakshatra);
        e.setYoga(yoga);
        e.setKarana(karana);
        e.setSunRashi(sunrashi);
        e.setMoonRashi(moonrashi);
        return e;
    }


    /**
     * Parses in the default time zone, giving midnight of that day; text that cannot be parsed
     * gives the current time instead.
     */
    private Date formatToDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }

    /**
     * A zero-padded year-month-day string sorts in date order, which lets the >= and BETWEEN
     * filters compare dates as plain text.
     */
    private String getFormattedDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = format.format(date);

        return formattedDate;
    }

    /**
     * Returns at most 10 rows whose festival column is not null, dated on or after the given day,
     * in ascending date order. The loop runs getCount() times, advancing the cursor once per
     * mapped row.
     */
    public List<EventBean> getUpcomingEvents(Date date) {
        Cursor c = database.query(TABLE_EVENTS, ALL_COLUMNS, COL_FESTIVAL + " NOTNULL AND " + COL_DATE + ">=" + "'" + (getFormattedDate(date)) + "'", null, null, null, COL_DATE, "10");
        int rows = c.getCount();
        c.moveToFirst();
        List<EventBean> events = new LinkedList<EventBean>();
        for (int i = 0; i < rows; i++) {
            EventBean e = getEventFromCursor(c);
            events.add(e);
            c.moveToNext();
        }
        c.close();
        return events;
    }

    /**
     * BETWEEN includes both ends, so rows on the first and the last day of the month are both
     * returned, ordered by date.
     */
    public List<EventBean> getEventsForMonth(Date date) {
        String query = COL_DATE + " BETWEEN " + "'" + (getFormattedDate(Utils.getFirstDayOfMonth(date))) + "'" + " AND " + "'" + (getFormattedDate(Utils.getLastDayofMonth(date))) + "'";
        Cursor c = database.query(TABLE_EVENTS, ALL_COLUMNS, query, null, null, null, COL_DATE);
        int rows = c.getCount();
        c.moveToFirst();
        List<EventBean> events = new LinkedList<EventBean>();
        for (int i = 0; i < rows; i++) {
            EventBean e = getEventFromCursor(c);
            events.add(e);
            c.moveToNext();
        }
        c.close();
        return events;
    }


    /**
     * The count comes from the cursor over every row's date, so it equals the number of rows in
     * the events table.
     */
    public int getRecordsInDatabase() {
        String query = "Select " + COL_DATE + " from " + TABLE_EVENTS;
        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * After this call the context is null, so a later open() would pass null to the helper.
     */
    public void close() {
        database.close();
        databaseHelper.close();
        context = null;
    }
}
