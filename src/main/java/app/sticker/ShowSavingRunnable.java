package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import maa.rallador_vaporwave_wallpapers.ImageViewer;

/**
 * The save step of the text-art editor, run on the main thread: draws the composition (the
 * background and its three texts) into a bitmap, writes it as a PNG to
 * Pictures/rallador_wallpapers, records the path and has the media scanner index it.
 */
public class ShowSavingRunnable implements Runnable {
    public final ImageViewer.SaveImageTask task;

    public ShowSavingRunnable(ImageViewer.SaveImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ImageViewer activity = task.activity;
        View composition = (View) activity.backgroundImage.getParent();
        Bitmap bitmap = Bitmap.createBitmap(composition.getWidth(), composition.getHeight(), Bitmap.Config.ARGB_8888);
        composition.draw(new Canvas(bitmap));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");
        folder.mkdirs();
        File file = new File(folder, "retro" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        activity.savedPath = file.getAbsolutePath();
        ImageViewer.cachedBitmap = bitmap;
        ImageViewer.cachedPath = activity.savedPath;
        activity.galleryAddPic(activity.savedPath);
    }
}
