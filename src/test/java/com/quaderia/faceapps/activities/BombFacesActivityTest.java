package com.quaderia.faceapps.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BombFacesActivityTest {

    private BombFacesActivity open(String photo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo);
        try (InputStream in = getClass().getResourceAsStream("/photos/" + photo)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BombFacesActivity.class);
        intent.putExtra("storagepath", Uri.fromFile(file).toString());
        intent.putExtra("filepath", file.getPath());
        ActivityController<BombFacesActivity> c = Robolectric.buildActivity(BombFacesActivity.class, intent).setup();
        BombFacesActivity a = c.get();
        long end = System.currentTimeMillis() + 30000;
        while (a.faceViews == null && !a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    @Test
    public void explore() throws Exception {
        BombFacesActivity a = open("two_faces.jpg");
        System.out.println("finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast() + " photo=" + a.photo
            + " faces=" + (a.faceViews == null ? null : a.faceViews.size()) + " scale=" + a.scale + " rects=" + a.faceRects);
        if (a.faceRects != null) for (int i = 0; i < a.faceRects.size(); i++) System.out.println(a.faceRects.get(i).matrix + " view " + a.faceViews.get(i).getX() + "," + a.faceViews.get(i).getY() + " " + a.faceViews.get(i).getWidth() + "x" + a.faceViews.get(i).getHeight());
        System.out.println("help=" + a.helpView.getVisibility() + " bounds=" + a.faceTracker.getImageBounds() + " facesView=" + a.facesView.getWidth() + "x" + a.facesView.getHeight() + " top=" + a.facesView.getTop());
    }
}
