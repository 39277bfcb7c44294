/*
 * Stand-in for the device's media store provider (authority "media"): "scan_file" registers a file
 * and answers its content Uri (as the system does when a camera intent carries a file Uri), query
 * answers a registered item's _data path (what a gallery pick is read by), openFile opens the file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Registers path (once) and answers its content Uri. */
	public synchronized Uri scan(String path) {
		if (!paths.contains(path))
			paths.add(path);
		return Uri.parse("content://media/external/images/media/" + (paths.indexOf(path) + 1));
	}

	private synchronized String path(Uri uri) {
		int id = Integer.parseInt(uri.getLastPathSegment());
		return id >= 1 && id <= paths.size() ? paths.get(id - 1) : null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (method.equals("scan_file"))
			out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg).getAbsolutePath()));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
		if (path(uri) != null)
			cursor.addRow(new Object[]{path(uri)});
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (path(uri) == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
