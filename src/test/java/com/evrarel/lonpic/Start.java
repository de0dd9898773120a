package com.evrarel.lonpic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone does, under Robolectric: the application from the manifest, then the
 * activity that answers MAIN/LAUNCHER, laid out at a phone size. Photos for the picker come from
 * the folder given with -Dphotos=DIR. Saves a screenshot of the window to target/start.png.
 * Run: mvn -q test -Dtest=Start [-Dphotos=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String photos = System.getProperty("photos");
        if (photos != null && !photos.isEmpty()) {
            // Set before the activity starts, so its first query already sees these photos.
            MediaStoreProvider.setFolder(new File(photos));
            // "media" is the MediaStore authority, so the app's media queries reach this provider.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; with no launcher activity get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start and resume, then makes the window visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs work posted to the main looper during startup, so the screenshot shows its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // 360 x 640 dp at xhdpi is 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project root under Maven.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
