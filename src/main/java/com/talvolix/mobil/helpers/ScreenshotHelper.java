package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.R;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotHelper {

    private Activity activity;
    private File CACHEDIR;
    private String TAG="SCREENSHOTHELPER";


    public ScreenshotHelper(Activity activity)
    {
        this.activity=activity;
        initalize();
    }

    public ScreenshotHelper(AppCompatActivity activity)
    {
        this.activity=activity;
        initalize();
    }
    /**
     * Uses the app's share path on external storage when it is mounted, otherwise the activity's
     * internal cache directory, then creates the folder if it is missing. A failed mkdirs is not
     * reported here; later writes then fail and are logged by writeBitmap.
     */
    private void initalize()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File root = Environment.getExternalStorageDirectory();
            CACHEDIR = new File(root,"Android/data/com.talvolix.mobil/cache/share");
        }
        else
        {
            CACHEDIR = activity.getCacheDir();
        }

        if (!CACHEDIR.exists())
        {
            if (CACHEDIR.mkdirs())
            {
                Log.i(TAG, "Cache KlasIrI OluIturuldu");
            }
        }
    }


    /**
     * Takes the drawing cache of the view with id surface under the content view. That bitmap
     * belongs to the view, so it is written to disk before the cache is disabled and destroyed.
     */
    public String GetScreenShot()
    {
            View rootView  = activity.findViewById(android.R.id.content).findViewById(R.id.surface); // get the surface view
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap screenshot = rootView.getDrawingCache(); // get the screenshot
            deleteCachedFiles();
            writeBitmap(screenshot, "share.png");
            File file = new File(CACHEDIR, "share.png");

            rootView.setDrawingCacheEnabled(false);
            rootView.destroyDrawingCache();
            return "file://" + file.getAbsolutePath();

    }


    /**
     * Draws the whole decor view into a new ARGB_8888 bitmap of its current size. The view must
     * already be laid out, because createBitmap rejects a zero width or height.
     */
    public String GetScreenShot2()
    {
        Bitmap  abcd=Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(abcd);
        activity.getWindow().getDecorView().draw(canvas);
        deleteCachedFiles();
        writeBitmap(abcd, "share.png");
        File file = new File(CACHEDIR, "share.png");
        return "file://" + file.getAbsolutePath();

    }

    public String GetScreenShot3()
    {
        View rootView  = activity.findViewById(android.R.id.content).findViewById(R.id.surface); // get the surface view
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas );
        deleteCachedFiles();
        writeBitmap(bitmap, "share.png");
        File file = new File(CACHEDIR, "share.png");

        rootView.setDrawingCacheEnabled(false);
        rootView.destroyDrawingCache();

        return "file://" + file.getAbsolutePath();

    }

    /**
     * Writes the bitmap as PNG under the given name, replacing any file with that name. Exceptions
     * are logged, not rethrown, and the stream is closed in every case.
     */
    public void writeBitmap(Bitmap bitmap, String string) {

        File file = new File(CACHEDIR, string);
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(file);
            // Writing the bitmap to the output stream
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fo);
        } catch (Exception e) {
            Log.e("LEFTMENUSAMPLE cache write:", e.toString());
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                }
            }
        }

    }


    /**
     * Reads the file named by the key's decimal hashCode (for example "a" has hashCode 97, so it
     * reads file 97). It decodes at full size with a 16 KB scratch buffer. decodeFile returns null
     * when the file is absent or cannot be decoded.
     */
    public Bitmap getBitmap(String string) {

        String imgNameToBeCached = String.valueOf(string.hashCode());
        // image file to be decoded
        File file = new File(CACHEDIR, imgNameToBeCached);

        BitmapFactory.Options bfOption = new BitmapFactory.Options();
        bfOption.inTempStorage = new byte[16 * 1024];
        bfOption.inSampleSize = 1;
        return BitmapFactory.decodeFile(file.getPath(), bfOption);
    }

    /**
     * Resolves CACHEDIR again by the same rule as initalize, then deletes every entry in it.
     * Subdirectories are emptied one level deep before they are deleted, and delete results are
     * ignored.
     */
    public void deleteCachedFiles()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File root = Environment.getExternalStorageDirectory();
            CACHEDIR = new File(root,"Android/data/com.talvolix.mobil/cache/share");
        }
        else
        {
            CACHEDIR = activity.getCacheDir();
        }


        if (CACHEDIR.exists())
        {
            File[] files= CACHEDIR.listFiles();
            for (File file: files)
            {
                if (file.isDirectory())
                {
                    for (File after : file.listFiles())
                    {
                        after.delete();
                    }
                }
                file.delete();
            }
        }
    }
}
