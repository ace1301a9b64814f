package maa.rallador_vaporwave_wallpapers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for tests: each inserted image is a file in a temporary folder, found
 * again by id, display name and path.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Index i holds id i + 1; entries are never removed, so ids stay stable.
     */
    public final List<File> files = new ArrayList<>();
    private File dir;
    /** A full store takes no new images, as when storage is full or the write is refused. */
    public boolean full;

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        try {
            // A temporary file is made only to reserve a unique name, then replaced by a folder;
            // creation fails if either the delete or mkdirs fails.
            dir = File.createTempFile("media", "");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return dir.delete() && dir.mkdirs();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (full) {
            return null;
        }
        // Only the path is recorded; the file appears once it is opened for writing with a create
        // mode.
        files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        // Ids count from one, so the second insert returns .../media/2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    private File file(Uri uri) {
        // Id 1 maps to index 0; an id past the list size throws IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            // A numeric last segment means a single-item URI, which returns at most its own row;
            // any other URI lists every file. Projection, selection and sort order are ignored.
            boolean item = uri.getLastPathSegment().matches("\\d+");
            if (!item || ContentUris.parseId(uri) == i + 1) {
                cursor.addRow(new Object[]{i + 1, files.get(i).getName(), files.get(i).getAbsolutePath()});
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
