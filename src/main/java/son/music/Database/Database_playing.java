/*
 * Persists player state in the SQLite table PLAYING of DB_PLAYING. Each row holds the track code,
 * a replay flag, a play state pl and an integer currentime. Rows are added by createData and
 * changed in place by the update methods. There is no delete, so the getters read by 0-based
 * cursor position while the update methods match on the id column's value. getidmax returns 0 for
 * an empty table, unlike the other Database_* helpers.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_playing {
    private static final String DATABASE_NAME="DB_PLAYING";
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_PLAYING="PLAYING";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_CODE="code";
    //0: no replay, 1: replay
    public static final String COLUMN_REPLAY="replay";
    //0: none, 1: playing, 2: paused
    public static final String COLUMN_PL="pl";
    public static final String COLUMN_CURRENTIME="currentime";
    private OpenHelper openHelper;
    /**
     * Static, so every instance shares the handle from the latest open().
     */
    static SQLiteDatabase db;
    private static Context context;

    public Database_playing(Context c){
        context=c;

    }

    public Database_playing open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }


    /**
     * All four columns are NOT NULL, so a null code makes the insert fail and return -1. replay
     * and pl should follow the codes noted on their columns.
     */
    public long createData(String code, int replay, int pl, int currentime){
        ContentValues value=new ContentValues();
        value.put(COLUMN_CODE,code);
        value.put(COLUMN_REPLAY, replay);
        value.put(COLUMN_PL, pl);
        value.put(COLUMN_CURRENTIME, currentime);
        return db.insert(TABLE_PLAYING,null, value);
    }
    /**
     * An empty string means no player state has been saved.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int icode =cursor.getColumnIndex(COLUMN_CODE);
        int ireplay =cursor.getColumnIndex(COLUMN_REPLAY);
        int ipl=cursor.getColumnIndex(COLUMN_PL);
        int itime=cursor.getColumnIndex(COLUMN_CURRENTIME);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - code:" + cursor.getString(icode) + " - replay:" + cursor.getString(ireplay)+ " - pl:" + cursor.getString(ipl)+ " - currentime:" + cursor.getString(itime)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Counts rows up to the one whose id matches the last row's id, giving the row count: ids 1,
     * 2, 5 give 3.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);


        // An empty table returns 0 here, so callers must check for 0 before using getidmax() - 1
        // as a position.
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
     * Reads by 0-based position. Pass getidmax() - 1 for the last row.
     */
    public String getcode(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_CODE);
        cursor.moveToPosition(pos);
        String idd=cursor.getString(iRow);
        cursor.close();
        return idd;
    }
    /**
     * Returns the replay flag at position pos, 0 or 1 by the column's codes.
     */
    public int getreplay(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_REPLAY);
        cursor.moveToPosition(pos);
        int idd=cursor.getInt(iRow);
        cursor.close();
        return idd;
    }
    /**
     * Returns the play state at position pos: 0, 1 or 2 as coded on COLUMN_PL.
     */
    public int getpl(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_PL);
        cursor.moveToPosition(pos);
        int idd=cursor.getInt(iRow);
        cursor.close();
        return idd;
    }
    /**
     * Returns the integer stored at position pos. No unit is implied by this class.
     */
    public int getcurrentime(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_CODE,COLUMN_REPLAY,COLUMN_PL,COLUMN_CURRENTIME};
        Cursor cursor=db.query(TABLE_PLAYING,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_CURRENTIME);
        cursor.moveToPosition(pos);
        int idd=cursor.getInt(iRow);
        cursor.close();
        return idd;
    }
    /**
     * Matches the id column's value, not a cursor position. An id that matches no row changes
     * nothing.
     */
    public void updatecode(String id, String new_code){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_CODE,new_code);
        db.update(TABLE_PLAYING,cv,COLUMN_ID+ "=?", new String[]{id});
    }
    /**
     * new_pl is stored as given, so keep it to the 0/1/2 codes the readers expect.
     */
    public void updatepl(String id, int new_pl){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_PL,new_pl);
        db.update(TABLE_PLAYING,cv,COLUMN_ID+ "=?", new String[]{id});
    }
    /**
     * Like the other updates, it targets the row by its id value.
     */
    public void updatecurrentime(String id, int new_currentime){
        ContentValues cv= new ContentValues();
        cv.put(COLUMN_CURRENTIME,new_currentime);
        db.update(TABLE_PLAYING,cv,COLUMN_ID+ "=?", new String[]{id});
    }
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_PLAYING + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_CODE + " TEXT NOT NULL, "
                    + COLUMN_REPLAY + " INTEGER NOT NULL, "
                    + COLUMN_PL + " INTEGER NOT NULL, "
                    + COLUMN_CURRENTIME + " INTEGER NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            // A version change drops the table, so the saved player state is lost.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_PLAYING);
            onCreate(db);
        }
    }
}
