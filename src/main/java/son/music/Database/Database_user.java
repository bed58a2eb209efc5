/*
 * Keeps user records in a local SQLite table, with a name, a password string and a date string per
 * row. It uses the same open, use, close sequence as the saved-track store. The constructor only
 * records the Context; open() builds OpenHelper, which creates the table on first use, and puts
 * the writable handle in the static db field that every instance shares. Reads go by zero-based
 * position in an unsorted full-table query run again on each call, while updates and deletes match
 * the id column.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_user {
    /**
     * Database_save uses a different file name, so the two tables called ACCOUNT1 live in separate
     * database files.
     */
    private static final String DATABASE_NAME="DB_USER7";
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_ACCOUNT1="ACCOUNT1";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_NAME="username";
    public static final String COLUMN_PASS="password";
    public static final String COLUMN_DATE="date";
    private OpenHelper openHelper;
    static SQLiteDatabase db;
    private static Context context;

    public Database_user(Context c){
        context=c;

    }

    public Database_user open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }
    /**
     * Deletes the row whose id column equals d; nothing happens when no row matches.
     */
    public void DeleteDb(String d){
        db.delete(TABLE_ACCOUNT1,COLUMN_ID+ "=?", new String[]{String.valueOf(d)});

    }
    public void DeleteAll(){
        db.delete(TABLE_ACCOUNT1,null,null);

    }


    /**
     * cd fills the password column. The id comes from AUTOINCREMENT, and the return is the new row
     * id, or -1 when the insert fails, as it does for any null argument under the NOT NULL
     * columns.
     */
    public long createData(String username,String cd, String date){
        ContentValues value=new ContentValues();
        value.put(COLUMN_NAME,username);
        value.put(COLUMN_PASS, cd);
        value.put(COLUMN_DATE, date);
        return db.insert(TABLE_ACCOUNT1,null, value);
    }
    /**
     * Dumps every row as " id - td:name - cd:password - date:date" plus a newline, or returns an
     * empty string for an empty table.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int icd =cursor.getColumnIndex(COLUMN_NAME);
        int ite =cursor.getColumnIndex(COLUMN_PASS);
        int iat=cursor.getColumnIndex(COLUMN_DATE);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - td:" + cursor.getString(icd) + " - cd:" + cursor.getString(ite)+ " - date:" + cursor.getString(iat)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Counts rows by finding the position of the last row's id from the top; with ids 2 and 5 it
     * reads 5, steps past 2 to reach 5 and returns 2. An empty table returns 0.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);


        if (!cursor.moveToLast()) {
            cursor.close();
            return 0;
        }
        int id=cursor.getInt(iRow);
        cursor.moveToFirst();
        int i=1;
        do{
            if(cursor.getInt(iRow)!=id){
                cursor.moveToNext();
                i++;
            }else break;
        }
        while(true);

        cursor.close();
        return i;
    }

    /**
     * new_id must be unused, because id is the primary key.
     */
    public void updateid(String id, String new_id){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_ID,new_id);
        db.update(TABLE_ACCOUNT1,cv,COLUMN_ID+ "=?", new String[]{id});
    }



    /**
     * pos must be between 0 and the row count minus one; outside that range moveToPosition fails
     * and getString throws.
     */
    public String getid(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String gettd(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_NAME);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getcd(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_PASS);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    /**
     * Replaces only the password column of the row matching id, leaving name and date unchanged.
     */
    public void updatecd(String id, String new_cd){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_PASS,new_cd);
        db.update(TABLE_ACCOUNT1,cv,COLUMN_ID+ "=?", new String[]{id});
    }
    public String getdate(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_PASS,COLUMN_DATE};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_DATE);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    /**
     * onCreate runs once, when DB_USER7 is first created; onUpgrade replaces the table, dropping
     * every user row, when DATABASE_VERSION rises.
     */
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_ACCOUNT1 + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NAME + " TEXT NOT NULL, "
                    + COLUMN_PASS + " TEXT NOT NULL, "
                    + COLUMN_DATE + " TEXT NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ACCOUNT1);
            onCreate(db);
        }
    }
}
