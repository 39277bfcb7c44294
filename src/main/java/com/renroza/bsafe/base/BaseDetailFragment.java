package com.renroza.bsafe.base;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * Base for screens that show or edit one record. Subclasses give the database and the title.
 */
public abstract class BaseDetailFragment extends BaseFragment {

    public BaseDetailFragment() {
        super();
    }

    /**
     * File-system path of a picked image: the path of a file URI, otherwise the media DATA column.
     */
    public static String getPath(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column);
        cursor.close();
        return path;
    }

    /**
     * Decodes the picture at path sampled down towards the 640x480 it is scaled to, not at its
     * full size: bounds first, then the picture.
     */
    public static Bitmap decodeSampled(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 480);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Detail screens add no drawer entries.
     */
    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }
}
