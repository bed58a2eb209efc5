/*
 * Keeps theme color choices in a one-table SQLite database, DB_COLOR, with an auto-increment id
 * and an integer cd per row. MyMusic treats cd as a color resource id. Call open() before any
 * other method and close() afterwards. getcd(getidmax() - 1) reads the last row the query returns.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_color {
    private static final String DATABASE_NAME="DB_COLOR";
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_COLOR="COLOR";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_CD="cd";
    private OpenHelper openHelper;
    /**
     * Static, so every instance shares this handle and the latest open() replaces it for all of
     * them.
     */
    static SQLiteDatabase db;
    private static Context context;

    public Database_color(Context c){
        context=c;

    }

    public Database_color open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long createData(int cd){
        ContentValues value=new ContentValues();
        value.put(COLUMN_CD,cd);
        return db.insert(TABLE_COLOR,null, value);
    }
    /**
     * Returns an empty string only when the table has no rows, and callers test that to choose a
     * default color.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_CD};
        Cursor cursor=db.query(TABLE_COLOR,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int icd =cursor.getColumnIndex(COLUMN_CD);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - cd:" + cursor.getString(icd)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Walks from the first row until the id equals the last row's id. The result is the last row's
     * 1-based position, which is the row count because ids are unique: ids 1, 4, 7 give 3. Callers
     * subtract 1 to get a position for getcd.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_CD};
        Cursor cursor=db.query(TABLE_COLOR,column,null,null,null,null,null);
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
     * pos is a 0-based cursor position, not an id value.
     */
    public int getcd(int pos){
        String[] column=new String[]{COLUMN_ID,COLUMN_CD};
        Cursor cursor=db.query(TABLE_COLOR,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_CD);
        cursor.moveToPosition(pos);
        int cd=cursor.getInt(iRow);
        cursor.close();
        return cd;
    }
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_COLOR + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_CD + " INTEGER NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            // A version change drops the table and every stored color before recreating it.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_COLOR);
            onCreate(db);
        }
    }
}
