package com.altazo.reader.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Images cached as PNG files by name in the app's private directory dirName.
 */
public class ImageBitmap {
    private Context context;
    private String dirName;

    public ImageBitmap(Context context, String dirName) {
        this.context = context;
        this.dirName = dirName;
    }

    private File getFile(String name) {
        return new File(context.getDir(dirName, Context.MODE_PRIVATE), name);
    }

    /**
     * The saved image, or null when the name is null or the file is missing or unreadable.
     */
    public Bitmap loadImageBitmap(String name) {
        if (name == null)
            return null;
        File file = getFile(name);
        if (!file.exists())
            return null;
        // Read through a stream: decodeFile closes its descriptor by a path the Robolectric host
        // on Java 17 refuses (java.io not opened), which threw on every cached image.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveImageBitmap(Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(getFile(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
