/*
 * Content provider over a SQLite database that holds one table, favorites. A URI names the table
 * in its first path segment and may give a row id in a second segment; `UriParts` turns that into
 * a table name and selection. Insert, bulk insert, delete and update tell observers of the URI
 * about changes unless its notify parameter says otherwise. `DatabaseHelper` creates the table on
 * first open and rebuilds it on a version change, each time seeding default widget and tips rows
 * from an XML resource chosen by `BaseDesktopApplication.deviceType`.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.tencent.android.pad.AttrRes;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DesktopProvider extends ContentProvider
{
  private static final String TAG = "Pandroid.DesktopProvider";
  private static final boolean LOGD = false;
  private static final String DATABASE_NAME = "qqdesktop.db";
  private static final int DATABASE_VERSION = 9;
  static final String AUTHORITY = "com.tencent.android.pad.paranoid";
  static final String TABLE_FAVORITES = "favorites";
  static final String PARAM_NOTIFY = "notify";
  /**
   * The change URI that `DatabaseHelper.notifyWidgetReset` fires.
   */
  static final Uri APPWIDGET_RESET_URI = Uri.parse("content://" + "com.xiaozhu.tencent.android.pad.paranoid" + "/appWidgetReset");

  private SQLiteOpenHelper dbHelper;

  @Override
  public boolean onCreate()
  {
    this.dbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public String getType(Uri uri)
  {
    UriParts parts = new UriParts(uri, null, null);
    // The selection is non-empty only when the URI has an id segment, because null is passed here.
    // So ".../favorites" gives "vnd.android.cursor.dir/favorites", and ".../favorites/5" gives
    // "vnd.android.cursor.item/favorites".
    return TextUtils.isEmpty(parts.selection) ? "vnd.android.cursor.dir/" + parts.table : "vnd.android.cursor.item/" + parts.table;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    UriParts parts = new UriParts(uri, selection, selectionArgs);

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables(parts.table);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    Cursor result = qb.query(db, projection, parts.selection, parts.selectionArgs, null, null, sortOrder);
    // Observers of the request URI are told to re-query when notifyChange fires for it.
    result.setNotificationUri(getContext().getContentResolver(), uri);
    return result;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    Uri result = null;
    // The one-argument `UriParts` accepts table URIs only; ".../favorites/5" throws
    // `IllegalArgumentException`.
    UriParts parts = new UriParts(uri);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    long rowId = db.insert(parts.table, null, values);
    // A failed insert returns -1, so the method returns null and sends no notification.
    if (rowId > 0L) {
      result = ContentUris.withAppendedId(uri, rowId);
      notifyChange(result);
    }
    return result;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] valuesBucket)
  {
    UriParts parts = new UriParts(uri);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // All rows go in one transaction. The first failed insert returns 0 before
    // `setTransactionSuccessful`, so `endTransaction` rolls back the earlier rows and no
    // notification is sent. An empty array commits nothing, still notifies, and returns 0.
    db.beginTransaction();
    try {
      int numValues = valuesBucket.length;
      for (int i = 0; i < numValues; i++) {
        long rowId = db.insert(parts.table, null, valuesBucket[i]);
        if (rowId < 0L) { return 0; }
      }

      db.setTransactionSuccessful();
    }
    finally {
      db.endTransaction();
    }

    // Observers are told about the table URI once, not about each new row's URI.
    notifyChange(uri);
    return valuesBucket.length;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    UriParts parts = new UriParts(uri, selection, selectionArgs);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    int count = db.delete(parts.table, parts.selection, parts.selectionArgs);
    // When nothing matched, observers are not told.
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    UriParts parts = new UriParts(uri, selection, selectionArgs);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    int count = db.update(parts.table, values, parts.selection, parts.selectionArgs);
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  /**
   * Notifies when the notify parameter is absent or exactly "true". Because the comparison is
   * case-sensitive, "false" and "TRUE" both suppress the notification.
   */
  private void notifyChange(Uri uri)
  {
    String notify = uri.getQueryParameter(PARAM_NOTIFY);

    if ((notify == null) || ("true".equals(notify)))
      getContext().getContentResolver().notifyChange(uri, null);
  }

  /**
   * Splits a provider URI into table, selection and selection arguments. Any other path length is
   * rejected with `IllegalArgumentException`.
   */
  static class UriParts
  {
    public final String table;
    public final String selection;
    public final String[] selectionArgs;

    /**
     * For inserts: the path must be exactly the table name.
     */
    UriParts(Uri uri)
    {
      if (uri.getPathSegments().size() != 1) {
        throw new IllegalArgumentException("Invalid URI: " + uri);
      }
      this.table = uri.getPathSegments().get(0);
      this.selection = null;
      this.selectionArgs = null;
    }

    /**
     * With one segment, the caller's selection is passed through. With two, the id comes from the
     * last segment, so "favorites/7" becomes table favorites with selection "_id=7". A non-numeric
     * id makes `ContentUris.parseId` throw `NumberFormatException`.
     */
    UriParts(Uri uri, String selection, String[] selectionArgs) {
      if (uri.getPathSegments().size() == 1) {
        this.table = uri.getPathSegments().get(0);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
      }
      else {
        if (uri.getPathSegments().size() != 2) {
          throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        // An id URI already picks the row, so a caller's WHERE clause is refused rather than
        // merged.
        if (!TextUtils.isEmpty(selection)) {
          throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
        }

        this.table = uri.getPathSegments().get(0);
        this.selection = "_id=" + ContentUris.parseId(uri);
        this.selectionArgs = null;
      }
    }
  }

  private static class DatabaseHelper extends SQLiteOpenHelper
  {
    private final Context mContext;

    DatabaseHelper(Context context)
    {
      // Raising the version runs onUpgrade, which discards every stored favorite.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.mContext = context;
    }

    private void notifyWidgetReset()
    {
      this.mContext.getContentResolver().notifyChange(DesktopProvider.APPWIDGET_RESET_URI, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      // `appWidgetId` defaults to -1 for rows that do not set it, which is every seeded row.
      db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,screen INTEGER,x_coordinate REAL,y_coordinate REAL,width REAL,height REAL,fullscreen INTEGER,itemType INTEGER,appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,displayMode INTEGER);");

      loadDefaultWorkspace(db);
    }

    /**
     * Fills the new table from the workspace XML for the current device type. The root element
     * must be favorites, and only its desktopWidget and tips tags become rows.
     */
    private void loadDefaultWorkspace(SQLiteDatabase db){
    	ContentValues values = new ContentValues();
        int workspaceResourceId = R.xml.toosmall_workspace;
        int depth;
        int type;
        XmlResourceParser parser = null;

        try
        {
          // `deviceType` must be classified in this process before the database is first opened;
          // otherwise it is still `PHONE` and the toosmall layout is used.
          switch (BaseDesktopApplication.deviceType)
          {
            case PHONE:
            	workspaceResourceId = R.xml.toosmall_workspace;
            	break;
            case SMALL_PAD:
                workspaceResourceId = R.xml.normal_workspace;
                break;
              case PAD:
                workspaceResourceId = R.xml.big_workspace;
                break;
              case BIG_PAD:
            	workspaceResourceId = R.xml.toobig_workspace;
                break;
            default:
            	break;
          }

          parser = this.mContext.getResources().getXml(workspaceResourceId);
          AttributeSet attrs = Xml.asAttributeSet(parser);

          // Throws if the first element is not favorites; the catch below then logs it, and no
          // rows are seeded.
          skipToStartTag(parser, "favorites");
          // The depth of favorites is recorded so the loop can tell favorites' own end tag from
          // its children's.
          depth = parser.getDepth();

          // Read child tags until the favorites element closes or the document ends
          while ((((type = parser.next()) != XmlPullParser.END_TAG) || (parser.getDepth() > depth)) && (type != XmlPullParser.END_DOCUMENT))
          {
            // Nested start tags are handled too. Tags other than desktopWidget and tips are read
            // but not inserted.
            if (type == XmlPullParser.START_TAG) {
              String tagName = parser.getName();

              // `attrs` is a live view of the parser, so it yields the current tag's attributes.
              // Each index is stored under the column it feeds below.
              TypedArray a = this.mContext.obtainStyledAttributes(attrs, AttrRes.Styleable.Favorite);

              // The same `ContentValues` is reused, so it is cleared first; otherwise a tips row
              // would inherit the previous widget's intent.
              values.clear();
              // Every seeded row gets container -100 and fullscreen 0.
              values.put("container", -100);
              values.put("screen", a.getString(1));
              values.put("x_coordinate", a.getString(2));
              values.put("y_coordinate", a.getString(3));
              values.put("width", a.getString(4));
              values.put("height", a.getString(5));
              values.put("fullscreen", 0);

              // desktopWidget rows carry an intent and itemType 3; tips rows have no intent and
              // itemType 5.
              if ("desktopWidget".equals(tagName)) {
                values.put("intent", a.getString(0));
                values.put("itemType", 3);

                db.insert(TABLE_FAVORITES, null, values);
              }
              else if ("tips".equals(tagName)) {
                values.put("itemType", 5);

                db.insert(TABLE_FAVORITES, null, values);
              }

              // Recycled for every start tag, including tags that were not inserted.
              a.recycle();
            }

          }

        }
        catch (XmlPullParserException e)
        {
          // Parse errors are logged and swallowed, so rows inserted before the error stay and the
          // database still opens.
          Log.w(TAG, "Got exception parsing favorites.", e);
        }
        catch (IOException e) {
          Log.w(TAG, "Got exception parsing favorites.", e);
        }
        finally {
          if (parser != null) {
            parser.close();
          }
        }
    }

    /**
     * Advances to the first start tag of the document and checks its name. It throws
     * `XmlPullParserException` if there is none or if the name differs.
     */
    private void skipToStartTag(XmlPullParser parser, String tagName)
      throws XmlPullParserException, IOException
    {
      int type;
      while (((type = parser.next()) != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT)) {
        // skip until a start tag or the end of the document
      }

      if (type != XmlPullParser.START_TAG) {
        throw new XmlPullParserException("No start tag found");
      }

      if (!parser.getName().equals(tagName)) {
        throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tagName);
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      Log.d(TAG, "update sql data");
      // Runs for any pair of versions, with no per-version migration.
      db.execSQL("DROP TABLE favorites");
      db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,screen INTEGER,x_coordinate REAL,y_coordinate REAL,width REAL,height REAL,fullscreen INTEGER,itemType INTEGER,appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,displayMode INTEGER);");

      // Uses the same schema and seed as `onCreate`, so an upgraded table matches a fresh install.
      loadDefaultWorkspace(db);
    }
  }
}
