/*
 * Stores background choices in DB_NEN, one text column nen per auto-increment row. Callers open()
 * first, which sets the static handle used by every query. getcd(getidmax() - 1) turns the last
 * row's name into its number.
 */
package son.music.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_nen {
    private static final String DATABASE_NAME="DB_NEN";
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_NEN="NEN";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_NEN="nen";
    private OpenHelper openHelper;
    /**
     * Static, so all instances share the handle from the latest open().
     */
    static SQLiteDatabase db;
    private static Context context;

    public Database_nen(Context c){
        context=c;

    }

    public Database_nen open() throws SQLException{
        openHelper= new OpenHelper(context);
        db=openHelper.getWritableDatabase();
        return this;
    }
    public void close(){
        openHelper.close();
    }


    //nen is the name of the chosen background, such as "anhnen3"
    public long createData(String nen){
        ContentValues value=new ContentValues();
        value.put(COLUMN_NEN,nen);
        return db.insert(TABLE_NEN,null, value);
    }
    /**
     * An empty result means no background has been saved yet.
     */
    public String getData(){
        String[] column=new String[]{COLUMN_ID,COLUMN_NEN};
        Cursor cursor=db.query(TABLE_NEN,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_ID);
        int inen =cursor.getColumnIndex(COLUMN_NEN);

        String result="";

        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            result=result+ " "+ cursor.getString(iRow) + " - nen:" + cursor.getString(inen)+"\n";
        }
        cursor.close();
        return result;
    }
    /**
     * Returns the last row's 1-based position, which is the row count because ids are unique. With
     * no rows there is no last row to read, so check getData() first.
     */
    public int getidmax(){
        String[] column=new String[]{COLUMN_ID,COLUMN_NEN};
        Cursor cursor=db.query(TABLE_NEN,column,null,null,null,null,null);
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

    //number of the chosen background: "anhnen3" gives 3, read as drawable a3
    public int getcd(int pos){
        // pos is a 0-based cursor position, not the id.
        String[] column=new String[]{COLUMN_ID,COLUMN_NEN};
        Cursor cursor=db.query(TABLE_NEN,column,null,null,null,null,null);
        int iRow=cursor.getColumnIndex(COLUMN_NEN);
        cursor.moveToPosition(pos);
        String nen=cursor.getString(iRow);
        cursor.close();
        // Every non-digit is stripped before parsing, so "anhnen12" gives 12 and digits split by
        // letters join up: "a1b2" gives 12. A name with no digits leaves "", which
        // Integer.parseInt rejects with NumberFormatException.
        return Integer.parseInt(nen.replaceAll("[^0-9]", ""));
    }
    private static class OpenHelper extends SQLiteOpenHelper{



        public OpenHelper(Context context ) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlCode="CREATE TABLE "+ TABLE_NEN + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NEN + " TEXT NOT NULL);";

            db.execSQL(sqlCode);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            // A version change drops the table and every saved background.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NEN);
            onCreate(db);
        }
    }
}
