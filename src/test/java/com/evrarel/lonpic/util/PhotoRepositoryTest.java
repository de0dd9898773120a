/*
 * Writes small image files into a temporary folder and checks what PhotoRepository makes of them.
 * queryAllPhotos keeps only JPEG and PNG files and orders them newest first. groupPhotosByBucket
 * splits that list into buckets by full folder path. A last test covers
 * PhotoBucketBean.buildPathFromSubFile, which cuts a file path back to its folder.
 */
package com.evrarel.lonpic.util;

import com.evrarel.lonpic.TestSupport;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.PhotoBucketBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoRepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String names(ArrayList<PhotoBean> photos) {
        StringBuilder names = new StringBuilder();
        for (PhotoBean photo : photos) {
            names.append(new File(photo.data).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void queryKeepsJpegAndPngNewestFirstAndGroupsByFolderPath() throws Exception {
        File root = tmp.newFolder("photos");
        // Both folders are named Camera, so only the full path keeps their photos apart.
        File a = new File(root, "a/Camera");
        File b = new File(root, "b/Camera");
        TestSupport.writePhoto(a, "1.jpg", 0xFF0000FF, 8, 8, 100);
        TestSupport.writePhoto(b, "2.png", 0xFF00FF00, 8, 8, 300);
        TestSupport.writePhoto(a, "3.jpg", 0xFFFF0000, 8, 8, 200);
        TestSupport.writePhoto(b, "4.gif", 0xFFFF0000, 8, 8, 400);
        TestSupport.useMediaFolder(root);

        ArrayList<PhotoBean> photos = PhotoRepository.getInstance().queryAllPhotos(RuntimeEnvironment.getApplication());
        // Photos come in falling order of writePhoto's last argument, 300, 200, 100, and the .gif
        // written at 400 is left out.
        assertEquals("2.png 3.jpg 1.jpg", names(photos));
        assertEquals(b.getAbsolutePath(), photos.get(0).bucketPath);

        ArrayList<PhotoBucketBean> buckets = PhotoRepository.getInstance().groupPhotosByBucket(photos);
        assertEquals(2, buckets.size());
        // Buckets come in the order their first photo appears in the list, so 2.png puts folder b
        // first.
        assertEquals(b.getAbsolutePath(), buckets.get(0).path);
        assertEquals("2.png", names(buckets.get(0).photo_list));
        assertEquals(a.getAbsolutePath(), buckets.get(1).path);
        assertEquals("3.jpg 1.jpg", names(buckets.get(1).photo_list));
        // The icon of folder a is 3.jpg, its first photo in that order.
        assertEquals(photos.get(1), buckets.get(1).iconPhoto);
    }

    @Test
    public void equalModifiedTimesAreOrderedByDateAdded() {
        ArrayList<PhotoBean> photos = new ArrayList<>(Arrays.asList(
                new PhotoBean("/sd/x/1.jpg", 10, 50, "/sd/x", "x"),
                new PhotoBean("/sd/y/2.jpg", 30, 50, "/sd/y", "y"),
                new PhotoBean("/sd/x/3.jpg", 20, 50, "/sd/x", "x")));
        // The third argument is 50 for all three, so the order rests on the second: 30 puts y
        // first, and within x 20 puts 3.jpg ahead of 1.jpg at 10.
        ArrayList<PhotoBucketBean> buckets = PhotoRepository.getInstance().groupPhotosByBucket(photos);
        assertEquals("/sd/y", buckets.get(0).path);
        assertEquals("3.jpg 1.jpg", names(buckets.get(1).photo_list));
    }

    @Test
    public void bucketPathEndsAtTheFolderName() {
        assertEquals("/sd/DCIM/Camera", PhotoBucketBean.buildPathFromSubFile("Camera", "/sd/DCIM/Camera/IMG_1.jpg"));
        // A null folder name or an empty file path gives an empty string, not null.
        assertEquals("", PhotoBucketBean.buildPathFromSubFile(null, "/sd/DCIM/Camera/IMG_1.jpg"));
        assertEquals("", PhotoBucketBean.buildPathFromSubFile("Camera", ""));
        // A folder name that is not in the path (other case) leaves the photo in its own folder.
        assertEquals("/sd/DCIM/Camera", PhotoBucketBean.buildPathFromSubFile("camera", "/sd/DCIM/Camera/IMG_1.jpg"));
    }
}
