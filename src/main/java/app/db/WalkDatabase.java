/*
 * Provides one shared SQLite helper that creates the steps, userinfo and health tables and reads
 * and writes a single userinfo row keyed by id 0. getInstance adds one to a reference count on
 * every call, and close takes one away. The underlying database is released only when that count
 * drops back to zero. The userinfo getters return 0 or null while that row is absent.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class WalkDatabase extends SQLiteOpenHelper {

	public static WalkDatabase instance;

	public final static AtomicInteger openCount = new AtomicInteger();

    public WalkDatabase(Context context) {
        super(context, "walkSarlaryDB", null, 1);
    }
    
    /**
     * The instance is built from the application context, and the count rises on every call, even
     * when the instance already exists.
     */
    public static synchronized WalkDatabase getInstance(Context context) {
    	if (instance == null) {
    		instance = new WalkDatabase(context.getApplicationContext());
    	}
    	openCount.incrementAndGet();
    	return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE steps (uid INTEGER,date INTEGER,steps INTEGER,distance FLOAT,walktime INTEGER,calorie FLOAT,updatetime INTEGER,todayoffset INTEGER)");
        db.execSQL("CREATE TABLE userinfo (id INTEGER,token TEXT,loginState INTEGER,info TEXT)");
        db.execSQL("CREATE TABLE health (uid INTEGER,date INTEGER,info TEXT)");
    }
    
    public void saveUserInfo(final String token, final int loginState, final String info) {
    	getWritableDatabase().beginTransaction();
    	try {
    		ContentValues contents = new ContentValues();
    		// A null or empty token or info is left out of the values, so an update keeps the
    		// stored column.
    		if (token != null && token.length() > 0) {
    			contents.put("token", token);
    		}
    		contents.put("loginState", loginState);
    		if (info != null && info.length() > 0) {
    			contents.put("info", info);
    		}
    		// The row with id 0 is updated first, and if nothing matched, the same values plus id
    		// 0 are inserted instead.
    		int count = getWritableDatabase().update("userinfo", contents, "id = 0", null); 
    		if (count == 0) {
    			contents.put("id", 0);
    			getWritableDatabase().insert("userinfo", null, contents);
    		}
    		// If the update or insert throws, this line is skipped, so endTransaction rolls the
    		// changes back.
    		getWritableDatabase().setTransactionSuccessful();
    	} finally {
    		getWritableDatabase().endTransaction();
    	}
    }
    
    public void clearUserInfo(final long userid) {
    	getWritableDatabase().delete("userinfo", "id = 0", null);
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public int getLoginState() {
		int loginState = 0;
		Cursor cursor = getReadableDatabase().query("userinfo", new String[] {"loginState"}, "id = 0", null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			loginState = cursor.getInt(0);
		}
		cursor.close();
		return loginState;
	}
	
	public String getToken() {
		String token = null;
		Cursor cursor = getReadableDatabase().query("userinfo", new String[] {"token"}, "id = 0", null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			token = cursor.getString(0);
		}
		cursor.close();
		return token;
	}
	
	public String getInfo() {
		String info = null;
		Cursor cursor = getReadableDatabase().query("userinfo", new String[] {"info"}, "id = 0", null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			info = cursor.getString(0);
		}
		cursor.close();
		return info;
	}
	
	// Closes the database only when the last caller of getInstance releases it
	@Override
	public void close() {
		// For example, two getInstance calls set the count to 2, and the first close drops it to
		// 1, leaving the database open.
		if (openCount.decrementAndGet() == 0) {
			super.close();
		}
	}
}
