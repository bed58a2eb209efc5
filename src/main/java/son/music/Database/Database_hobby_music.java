/*
 * Keeps a list of entries in the SQLite table HOBBY of DB_HOBBY_MUSIC, each with an auto-increment
 * id, a title (tieude) and a code. Call open() before anything else, since it sets the static
 * handle the other methods use. Entries are added by createData and listed by getData. They are
 * removed by id, by code one row per call, or all at once. getid and getcode read by 0-based
 * position, so a list position can be turned into the id DeleteDb expects.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_hobby_music {
    private static final String DATABASE_NAME="DB_HOBBY_MUSIC";
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_HOBBY="HOBBY";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_TD="tieude";
    public static final String COLUMN_CODE="code";
    private OpenHelper openHelper;
    /**
     * Static, so all instances share the handle set by the most recent open().
     */
    static SQLiteDatabase db;
    private static Context context;

    public Database_hobby_music(Context c){
        context=c;

    }

    public Database_hobby_music open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }
    /**
     * Deletes the row whose id equals d, and deletes nothing when no row matches.
     */
    public void DeleteDb(String d){
        db.delete(TABLE_HOBBY,COLUMN_ID+ "=?", new String[]{String.valueOf(d)});

    }
    public void DeleteCode(String code){
        // Removes only one row per call: the one with the smallest id among rows with this code.
        // With code "x" on ids 2 and 5, id 2 goes and id 5 stays. If no row has the code, the
        // subquery yields NULL, which matches no id.
        db.delete(TABLE_HOBBY,COLUMN_ID+ "=(SELECT MIN("+COLUMN_ID+") FROM "+TABLE_HOBBY+" WHERE "+COLUMN_CODE+"=?)", new String[]{code});
    }
    public void DeleteAll(){
        // Because of AUTOINCREMENT, ids handed out after this keep rising past the highest id ever
        // used instead of restarting at 1.
        db.delete(TABLE_HOBBY,null,null);

    }


    /**
     * Both columns are NOT NULL, so a null argument makes the insert fail and return -1.
     */
    public long createData(String tieude, String code){
        ContentValues value=new ContentValues();
        value.put(COLUMN_TD,tieude);
        value.put(COLUMN_CODE, code);
        return db.insert(TABLE_HOBBY,null, value);
    }
    /**
     * An empty string means the table has no rows.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_CODE};
        Cursor cursor=db.query(TABLE_HOBBY,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int itd =cursor.getColumnIndex(COLUMN_TD);
        int icode =cursor.getColumnIndex(COLUMN_CODE);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - td:" + cursor.getString(itd) + " - code:" + cursor.getString(icode)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Returns the last row's 1-based position, equal to the row count since ids are unique: ids 2,
     * 5, 9 give 3.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_CODE};
        Cursor cursor=db.query(TABLE_HOBBY,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);


        cursor.moveToLast();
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
     * Returns the id at 0-based position pos, as text in the form DeleteDb takes.
     */
    public String getid(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_CODE};
        Cursor cursor=db.query(TABLE_HOBBY,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    public String getcode(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_TD,COLUMN_CODE};
        Cursor cursor=db.query(TABLE_HOBBY,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_CODE);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_HOBBY + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TD + " TEXT NOT NULL, "
                    + COLUMN_CODE + " TEXT NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            // A version change drops the table and all entries before recreating it.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_HOBBY);
            onCreate(db);
        }
    }
}
