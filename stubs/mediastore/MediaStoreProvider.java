/*
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric does not
 * have. It answers the image query of PhotoRepository from the image files found in one folder
 * and its subfolders: the files are put in an in-memory SQLite table, and the query's projection,
 * selection with its arguments and sort order run on that table. The start and the tests register
 * it for the "media" authority after setFolder.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static File folder;

    private SQLiteDatabase db;

    public static void setFolder(File photoFolder) {
        folder = photoFolder;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, " + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.DATE_ADDED + " INTEGER, " + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Images.Media.SIZE + " INTEGER, " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.MIME_TYPE + " TEXT)");
        return true;
    }

    /** The table is filled anew from the folder for each query, so it shows the files as they are now. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.delete("images", null, null);
        if (folder != null) {
            addFiles(folder);
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void addFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file);
                continue;
            }
            String name = file.getName().toLowerCase();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // The added time is the file's modified time, so both date columns are always equal
            // here; the real store records when the file was added.
            values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.Images.Media.SIZE, file.length());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : "image/" + name.substring(name.lastIndexOf('.') + 1));
            db.insert("images", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
