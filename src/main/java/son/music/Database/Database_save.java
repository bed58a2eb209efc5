/*
 * Stores saved tracks in a local SQLite table and reads them back by row position. Each row holds
 * a title, an icon, a music link and a user string. A caller constructs the class with a Context,
 * calls open() before any data method, and calls close() afterwards. open() builds the nested
 * OpenHelper, which creates the table on first use, and stores the writable handle in the static
 * db field. Because db and context are static, every instance shares whichever handle was opened
 * last, and each positional getter reruns the same unsorted full-table query.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_save {
    private static final String DATABASE_NAME="DB_USER5";
    /**
     * Raising this makes OpenHelper.onUpgrade drop the table and recreate it empty.
     */
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_ACCOUNT1="ACCOUNT1";
    public static final String COLUMN_ID="_id";
    public static final String COLUMN_TD="tieude";
    public static final String COLUMN_ICON="icon";
    public static final String COLUMN_MUSICLINK="musiclink";
    public static final String COLUMN_USER="usefor";
    private OpenHelper openHelper;
    /**
     * Static, so the handle opened by one instance is used by all instances until another open()
     * replaces it.
     */
    static SQLiteDatabase db;
    private static Context context;

    public Database_save(Context c){
        context=c;

    }

    public Database_save open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }
    /**
     * Removes the row whose _id equals d; a value matching no row deletes nothing.
     */
    public void DeleteDb(String d){
        db.delete(TABLE_ACCOUNT1,COLUMN_ID+ "=?", new String[]{String.valueOf(d)});

    }
    public void DeleteAll(){
        db.delete(TABLE_ACCOUNT1,null,null);

    }


    /**
     * _id is left to AUTOINCREMENT, and the return is the new row id, or -1 when SQLite rejects
     * the insert, as it does for any null argument since all four columns are NOT NULL.
     */
    public long createData(String tieude,String icon, String musiclink, String user){
        ContentValues value=new ContentValues();
        value.put(COLUMN_TD,tieude);
        value.put(COLUMN_ICON, icon);
        value.put(COLUMN_MUSICLINK, musiclink);
        value.put(COLUMN_USER, user);
        return db.insert(TABLE_ACCOUNT1,null, value);
    }
    /**
     * Returns one line per row, such as " 3 - td:A - icon:B - musiclink:C - user:D" plus a
     * newline, or an empty string when the table has no rows.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int icd =cursor.getColumnIndex(COLUMN_TD);
        int ite =cursor.getColumnIndex(COLUMN_ICON);
        int iat=cursor.getColumnIndex(COLUMN_MUSICLINK);
        int iuser=cursor.getColumnIndex(COLUMN_USER);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - td:" + cursor.getString(icd) + " - icon:" + cursor.getString(ite)+ " - musiclink:" + cursor.getString(iat)+ " - user:" + cursor.getString(iuser)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Returns the row count, or 0 for an empty table, by reading the last row's _id and then
     * counting rows from the top until that _id appears.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);


        if (!cursor.moveToLast()) {
            cursor.close();
            return 0;
        }
        // _id is the primary key, so the last row's value occurs once and the loop stops on the
        // last row; with ids 4, 7 and 9, i goes 1, 2, 3 and the method returns 3.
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
     * new_id must not belong to another row, because _id is the primary key.
     */
    public void updateid(String id, String new_id){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_ID,new_id);
        db.update(TABLE_ACCOUNT1,cv,COLUMN_ID+ "=?", new String[]{id});
    }



    /**
     * pos is a zero-based index into the unsorted full-table query that every getter runs; it must
     * lie between 0 and the row count minus one, or moveToPosition fails and reading the column
     * throws.
     */
    public String getid(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getTd(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_TD);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getIcon(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ICON);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getMusiclink(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_MUSICLINK);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getUser(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_ICON,COLUMN_MUSICLINK,COLUMN_USER};
        Cursor cursor=db.query(TABLE_ACCOUNT1,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_USER);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }


    /**
     * Creates the table when the database file is first opened and replaces it whenever
     * DATABASE_VERSION rises.
     */
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_ACCOUNT1 + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TD + " TEXT NOT NULL, "
                    + COLUMN_ICON + " TEXT NOT NULL, "
                    + COLUMN_MUSICLINK + " TEXT NOT NULL, "
                    + COLUMN_USER + " TEXT NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            // Dropping discards every saved row before onCreate builds an empty table with the
            // current schema.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ACCOUNT1);
            onCreate(db);
        }
    }
}
