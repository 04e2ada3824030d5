/*
 * Keeps the app's local SQLite cache in one database file. A contacts table stores the signed-in
 * profile as separate columns. Menu and dashboard store raw text rows, most other tables store
 * response text tagged with a Loginid (three also with a Class), and mCalendar stores events with
 * numeric year, month and day for lookup by Miti. Most write, count and delete methods fetch the
 * helper's database, run one statement and close it, while the Cursor readers leave it open so the
 * caller can iterate and must close the Cursor. Many failures are caught and turned into false, 0
 * or a null Cursor.
 */
package com.valviren.m_pathshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    private HashMap hp;
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates every table, so all cached rows and the stored profile are lost.
     */
    private static final int DATABASE_VERSION = 3;


    public static final String DATABASE_NAME = "mpathshala.db";
   public static final String CONTACTS_TABLE_NAME = "contacts";
    public static final String CONTACTS_COLUMN_ID = "id";
    public  static final String CONTACTS_COLUMN_USERTYPE = "usertype";
    public  static final String CONTACTS_COLUMN_USERID = "userid";
    public  static final String CONTACTS_COLUMN_REGNO = "regno";
    public  static final String CONTACTS_COLUMN_USERNAME = "username";
    public  static final String CONTACTS_COLUMN_LOGOFILENAME = "logofilename";
    public  static final String CONTACTS_COLUMN_COMPANYADDRESS = "companyaddress";
    public  static final String CONTACTS_COLUMN_EMAIL = "email";
    public  static final String CONTACTS_COLUMN_ANDUSERID = "anduserid";
    public  static final String CONTACTS_COLUMN_LOGINUSERID = "loginuserid";
    public  static final String CONTACTS_COLUMN_WEBSITEADDRESS = "websiteaddress";

    public DBHelper(Context context)



    {
        // Nothing is opened here; the file is created or upgraded on the first getReadableDatabase
        // or getWritableDatabase call.
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    /**
     * Runs once when the database file is first created, and again from onUpgrade. Each id column
     * is an integer primary key, so SQLite assigns it when an insert omits it, as every insert
     * here does. SQLite column names ignore case, so the LoginId in StudentStatement and the
     * Loginid elsewhere are matched by either spelling.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table contacts (id integer primary key, usertype text,userid text,regno text,username text,logofilename text,companyaddress text,email text,anduserid text,loginuserid text,websiteaddress text)");
        // Menu and dashboard have no Loginid column, so only the two-argument insertJsonText fits
        // them.
        db.execSQL("create table Menu(id integer primary key,MenuList text)");
        db.execSQL("create table dashboard(id integer primary key,responsetext text)");
        db.execSQL("create table Notice(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table Calendar(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table ExamRoutine(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table ClassRoutine(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table StudentBill(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table StudentReceipt(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table StudentStatement(id integer primary key,LoginId text,responsetext text)");
        db.execSQL("create table StudentHomeWork(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table StudentAttendance(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table Achievement(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table MessageToSchool(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table download(id integer primary key,Loginid text,responsetext text)");
        // mStudentInfo, mStudentDueList and mSingalSubLedger are the only tables with a Class
        // column, which the Class overloads of insertJsonText, getData, numberOfRows and
        // deleteJsonText need.
        db.execSQL("create table mStudentInfo(id integer primary key,Loginid text,Class text,responsetext text)");
        db.execSQL("create table mClassSummary(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mDueList(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mAbsenteesList(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mTodaysCollection(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mTrialBalance(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mReceiptPayment(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mFundPosition(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mVendor(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mSubLedger(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mMonthlyBill(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mMonthlyRecipt(id integer primary key,Loginid text,responsetext text)");
        db.execSQL("create table mStudentDueList(id integer primary key,Loginid text,Class text,responsetext text)");
        db.execSQL("create table mSingalSubLedger(id integer primary key,Loginid text,Class text,responsetext text)");
        db.execSQL("create table mCalendar(id integer primary key,Title text,EventDescription text,EventDate text,Miti text,color text,mYear int,mMonth int,mDay int,Month text)");
    }

    /**
     * Ignores both version numbers: every table is dropped with IF EXISTS, so a missing table is
     * no error, and onCreate then rebuilds the whole schema empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS Menu");
        db.execSQL("DROP TABLE IF EXISTS dashboard");
        db.execSQL("DROP TABLE IF EXISTS Notice");
        db.execSQL("DROP TABLE IF EXISTS Calendar");
        db.execSQL("DROP TABLE IF EXISTS ExamRoutine");
        db.execSQL("DROP TABLE IF EXISTS ClassRoutine");
        db.execSQL("DROP TABLE IF EXISTS StudentBill");
        db.execSQL("DROP TABLE IF EXISTS StudentReceipt");
        db.execSQL("DROP TABLE IF EXISTS StudentStatement");
        db.execSQL("DROP TABLE IF EXISTS StudentHomeWork");
        db.execSQL("DROP TABLE IF EXISTS StudentAttendance");
        db.execSQL("DROP TABLE IF EXISTS Achievement");
        db.execSQL("DROP TABLE IF EXISTS MessageToSchool");
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS mStudentInfo");
        db.execSQL("DROP TABLE IF EXISTS mClassSummary");
        db.execSQL("DROP TABLE IF EXISTS mDueList");
        db.execSQL("DROP TABLE IF EXISTS mAbsenteesList");
        db.execSQL("DROP TABLE IF EXISTS mTodaysCollection");
        db.execSQL("DROP TABLE IF EXISTS mTrialBalance");
        db.execSQL("DROP TABLE IF EXISTS mReceiptPayment");
        db.execSQL("DROP TABLE IF EXISTS mFundPosition");
        db.execSQL("DROP TABLE IF EXISTS mVendor");
        db.execSQL("DROP TABLE IF EXISTS mSubLedger");
        db.execSQL("DROP TABLE IF EXISTS mMonthlyBill");
        db.execSQL("DROP TABLE IF EXISTS mMonthlyRecipt");
        db.execSQL("DROP TABLE IF EXISTS mStudentDueList");
        db.execSQL("DROP TABLE IF EXISTS mSingalSubLedger");

        // Each table created in onCreate needs a matching drop here, or onCreate's create table
        // would fail on a table that is still there.
        db.execSQL("DROP TABLE IF EXISTS mCalendar");
        onCreate(db);
    }

    /**
     * Appends one row; calling it again without deleteMenu keeps the older rows, so getData()
     * returns all of them. Errors are swallowed and nothing is reported.
     */
    public void insertMenuval(String MenuItem)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("MenuList",MenuItem);
            db.insert("Menu", null, contentValues);
            // getWritableDatabase hands out the helper's shared instance, so closing it here
            // closes it for any other holder too; the next get call reopens it.
            if (db.isOpen()) {
                db.close();
            }
        }catch (Exception e)
        { }
    }

    /**
     * A null where clause deletes every row. Unlike the insert methods, this leaves the database
     * open.
     */
    public void deleteMenu()
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Menu", null, null);
        }catch (Exception e)
        {
        }
    }

    /**
     * EventDate goes through String.valueOf, so a null date is stored as the text "null" rather
     * than SQL NULL. mYear, mMonth and mDay are stored as integers beside the text forms. Always
     * returns true; an exception from opening or inserting is not caught here.
     */
    public boolean insertCalendarEvent(String Title,String EventDescription,String EventDate,String Miti,String color, int mYear,
                                       int mMonth, int mDay,String Month) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Title", Title);
        contentValues.put("EventDescription", EventDescription);
        contentValues.put("EventDate", String.valueOf(EventDate));
        contentValues.put("Miti", Miti);
        contentValues.put("color", color);
        contentValues.put("mYear", mYear);
        contentValues.put("mMonth", mMonth);
        contentValues.put("mDay", mDay);
        contentValues.put("Month", Month);
        db.insert("mCalendar", null, contentValues);
        if (db.isOpen()) {
            db.close();
        }
        return true;
    }



    /**
     * Adds a profile row and always returns true. Each row gets a fresh id, so calling this again
     * adds a second row instead of replacing the first; updateContact or deleteAllContact deal
     * with existing rows.
     */
    public boolean insertContact  (String usertype,String userid,String regno,String username,String logofilename,String companyaddress,String email,String anduserid,String loginuserid,String websiteaddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usertype", usertype);
        contentValues.put("userid", userid);
        contentValues.put("regno", regno);
        contentValues.put("username", username);
        contentValues.put("logofilename", logofilename);
        contentValues.put("companyaddress", companyaddress);
        contentValues.put("email", email);
        contentValues.put("anduserid", anduserid);
        // An empty login id is swapped for a fixed default before storing; a null value throws
        // NullPointerException here, which this method does not catch.
        if (loginuserid.equals(""))
            loginuserid="1122";
        contentValues.put("loginuserid", loginuserid);
        contentValues.put("websiteaddress", websiteaddress);
        db.insert("contacts", null, contentValues);
        if (db.isOpen()) {
            db.close();
        }
        return true;
    }

    /**
     * Inserts one row with only responsetext set, for tables such as dashboard. True means no
     * exception was thrown; the row id that insert returns is not checked, and insert reports most
     * SQL errors by returning -1 rather than throwing.
     */
    public boolean insertJsonText  (String responsetext,String tname)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("responsetext", responsetext);
                db.insert(tname, null, contentValues);
                if (db.isOpen()) {
                    db.close();
                }return true;}
            catch (Exception x){if (db.isOpen()) {
                db.close();
            }return false; }
    }

    /**
     * Same as the two-argument form but also tags the row with Loginid, so tname must be a table
     * that has that column.
     */
    public boolean insertJsonText  (String responsetext,String tname, String Loginid)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("responsetext", responsetext);
                contentValues.put("Loginid", Loginid);
                db.insert(tname, null, contentValues);
                if (db.isOpen()) {
                    db.close();
                }
                return true;
            }
            catch (Exception x){if (db.isOpen()) {
                db.close();
            }return false; }
    }

    /**
     * Adds Class as well, so only the three tables with a Class column accept this row.
     */
    public boolean insertJsonText  (String responsetext,String tname, String Loginid, String Class)
    {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("responsetext", responsetext);
                contentValues.put("Loginid", Loginid);
                contentValues.put("Class", Class);
                db.insert(tname, null, contentValues);
                if (db.isOpen()) {
                    db.close();
                }
                return true;

            }
            catch (Exception x) {if (db.isOpen()) {
                db.close();
            }return false;}
    }

    /**
     * Returns every contacts row as an open Cursor; the caller must close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contacts", null );
        return res;
    }
    /**
     * Reads every Menu row; unlike the other readers it declares throws Exception, so callers must
     * handle a failure to open or query.
     */
    public Cursor getData() throws Exception
    {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from Menu", null);
            return res;
    }

    /**
     * Returns only the responsetext column of every row in tName; the table name is spliced into
     * the SQL, so it must be one created in onCreate.
     */
    public Cursor getData(int id,String tName) {
       SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select responsetext from " + tName, null );
         return res;

    }
       /**
        * With no LoginId argument this reads every row of tName; with one, it filters on the
        * single placeholder. The varargs array is passed straight through as bind arguments, so
        * exactly one value is expected. Example: getData("Notice", "42") runs select responsetext
        * from Notice where LoginId = ? with "42" bound.
        */
       public Cursor getData(String tName,String ... LoginId) {
           Cursor res=null;
           SQLiteDatabase db = this.getReadableDatabase();
           if(LoginId.length == 0) {
               res = db.rawQuery("select responsetext from " + tName , null);}

           else {res = db.rawQuery("select responsetext from " + tName + " where LoginId = ?", LoginId);}


           return res;
       }
    /**
     * Both values go through String.valueOf, so a null LoginId or Class is bound as the text
     * "null" and matches only rows holding that text. If the query throws, for example on an
     * unknown table, null is returned, so callers must check before using the Cursor.
     */
    public Cursor getData(String tName,String LoginId,String Class) {
        Cursor res=null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String s= "select responsetext from " + tName + " where LoginId = '" + LoginId + "' and Class ='" + Class+"'";
            res = db.rawQuery("select responsetext from " + tName + " where LoginId = ? and Class = ?",
                    new String[]{String.valueOf(LoginId), String.valueOf(Class)});
        }catch (Exception e){

        }
        return res;
    }
    /**
     * Exact match on Miti, returning only the color column; on an exception it logs and returns
     * null.
     */
    public Cursor getEvent(String tName,String miti) {
        Cursor res=null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            res = db.rawQuery("select color from " + tName + " where  Miti = ?", new String[]{String.valueOf(miti)});
        }catch (Exception e){
            Log.i("TAG",e.getMessage());
        }
        return res;
    }

    /**
     * Wraps miti in % on both sides, so any Miti containing the text matches: "05" matches every
     * event whose Miti has "05" anywhere. A % or _ inside miti also acts as a wildcard.
     */
    public Cursor getEvent(String miti) {
        Cursor res=null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            res = db.rawQuery("select * from mCalendar where  Miti like ?", new String[]{"%" + miti + "%"});
        }catch (Exception e){
            Log.i("TAG",e.getMessage());
        }
        return res;
    }
    /**
     * Counts contacts rows; returns 0 if the count throws, so 0 can also mean the count failed.
     */
    public int numberOfRows(){
        int numRows=0;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
            if (db.isOpen()) {
                db.close();
            }}catch (Exception e){}
        return numRows;
    }



    /**
     * With no condition this counts the whole table, otherwise rows whose Loginid equals the
     * single value given. DatabaseUtils returns a long that is cast to int. Any exception, such as
     * a table that does not exist, yields 0, so callers cannot tell an empty table from a failed
     * count.
     */
    public int numberOfRows(String tname,String ... Condition){
        int numRows=0;
        SQLiteDatabase db = this.getReadableDatabase();
       try {
           if (Condition.length == 0)
               numRows = (int) DatabaseUtils.queryNumEntries(db, tname);
           else {
               String[] conditions=Condition;
               numRows = (int) DatabaseUtils.queryNumEntries(db,
                       tname, "Loginid = ?" ,conditions);
           }
           if (db.isOpen()) {
               db.close();
           }
       }catch(Exception e){
           if (db.isOpen()) {
               db.close();
           }return 0;
       }
        return numRows;
    }
    /**
     * Login and Class are column names spliced into the where clause, and Condition holds their
     * two values. Example: numberOfRows("mStudentInfo", "Loginid", "Class", new String[]{"7",
     * "5"}) counts rows where Loginid = ? AND Class = ? with "7" and "5" bound.
     */
    public int numberOfRows(String tname,String Login,String Class,String  Condition[]){
        int numRows=0;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
                numRows = (int) DatabaseUtils.queryNumEntries(db,
                        tname, Login + " = ?" + " AND " + Class + " = ?",Condition);
            if (db.isOpen()) {
                db.close();
            }
        } catch(Exception e){
            if (db.isOpen()) {
                db.close();
            }return 0;}
        return numRows;
    }
    /**
     * Overwrites every column of the contacts row with this id, using the same empty-login default
     * as insertContact. A null id fails when unboxed for Integer.toString, and nothing here
     * catches it. Returns true whether or not a row matched.
     */
    public boolean updateContact (Integer id, String usertype,String userid,String regno,String username,String logofilename,String companyaddress,String email,String anduserid,String loginuserid,String websiteaddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usertype", usertype);
        contentValues.put("userid", userid);
        contentValues.put("regno", regno);
        contentValues.put("username", username);
        contentValues.put("logofilename", logofilename);
        contentValues.put("companyaddress", companyaddress);
        contentValues.put("email", email);
        contentValues.put("anduserid", anduserid);
        if (loginuserid.equals(""))
            loginuserid="1122";
        contentValues.put("loginuserid", loginuserid);
        contentValues.put("websiteaddress", websiteaddress);
        db.update("contacts", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        if (db.isOpen()) {
            db.close();
        }
            return true;
    }

    /**
     * Replaces responsetext in the row with this id; false comes only from an exception, so an id
     * matching no row still gives true.
     */
    public boolean updateJsonText (Integer id,String responsetext,String tname)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("responsetext", responsetext);
            db.update(tname, contentValues, "id = ? ", new String[]{Integer.toString(id)});
            if (db.isOpen()) {db.close();}return true;
        }catch (Exception e){
            if (db.isOpen()) {
                db.close();
            }return false;

        }
    }
    /**
     * Replaces responsetext in every row of tname carrying this login id, not just one.
     */
    public boolean updateJsonText(String loginId, String responsetext, String tname) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("responsetext", responsetext);
            db.update(tname, contentValues, "LoginId = ? ", new String[]{loginId});
            if (db.isOpen()) {
                db.close();
            }
            return true;
        } catch (Exception e) {
            if (db.isOpen()) {
                db.close();
            }
            return false;

        }
    }
    /**
     * Returns 0 on both paths, so the result does not tell whether a row was deleted.
     */
    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(CONTACTS_TABLE_NAME,
                    "id = ? ",
                    new String[]{Integer.toString(id)});
            if (db.isOpen()) {
                db.close();
            }return 0;} catch (Exception e) {
            if (db.isOpen()) {
                db.close();
            }return 0;}
    }

    /**
     * Same pattern for any table by id; 0 on every path.
     */
    public Integer deleteJsonText (Integer id,String tName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(tName,
                    "id = ? ",
                    new String[]{Integer.toString(id)});
            if (db.isOpen()) {
                db.close();
            }return 0;} catch (Exception e) {
            if (db.isOpen()) {
                db.close();
            }return 0;}
    }

    /**
     * Returns the number of rows removed for loginId, or 0 when the table cannot be queried or
     * anything fails. Compiling the count statement throws for a table that does not exist, which
     * the outer catch logs and turns into 0.
     */
    public Integer deleteJsonText (String loginId,String tName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only delete when the table can be queried
            SQLiteStatement sql = db.compileStatement("Select count(*) FROM " + tName);
            boolean t_Check = false;
            try {
                // The count itself is unused; only the query's success sets t_Check.
                sql.simpleQueryForLong();
                t_Check = true;
            } catch (Throwable exdd) {

            }
            // Releases the compiled statement before the delete; this line is reached only when
            // compileStatement succeeded.
            sql.close();

            if(t_Check){
                // Loginid = ? also matches StudentStatement's LoginId column, since SQLite column
                // names ignore case.
                int deletedRows = db.delete(tName,
                        "Loginid = ? ",
                        new String[]{loginId});
                if (Integer.toString(deletedRows)==null){
                    if (db.isOpen()) {
                        db.close();
                    }return 0;
                }else{
                    if (db.isOpen()) {
                        db.close();
                    }
                    return deletedRows;
                }


            }
            else
            {
                if (db.isOpen()) {
                    db.close();
                }return 0;
            }
        }
        catch (Throwable ex) {
            if (db.isOpen()) {
                db.close();
            }
            ex.toString();
            // Throwable is caught, so even errors that are not SQL exceptions are logged and
            // reported as 0.
            Log.e("TAG", "deleteJsonText: ",ex);
            return 0;}
    }

    /**
     * Removes rows only where both Loginid and Class match; returns 0 whether or not rows were
     * deleted.
     */
    public Integer deleteJsonText (String loginId,String tName,String Class)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(tName,
                    "Loginid = ?  AND Class = ?",
                    new String[]{loginId,Class});
            if (db.isOpen()) {
                db.close();
            }return 0;
        } catch (Exception e) {
            if (db.isOpen()) {
                db.close();
            }return 0;}
    }

    /**
     * Empties contacts; leaves the database open and swallows errors.
     */
    public void deleteAllContact (){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(CONTACTS_TABLE_NAME, null, null);
        }catch(Exception e){}
    }
    /**
     * Empties the named table; a missing table throws inside and is silently ignored.
     */
    public void deleteAllJsonText(String Table){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(Table, null, null);
        }catch(Exception e){}
    }
}
