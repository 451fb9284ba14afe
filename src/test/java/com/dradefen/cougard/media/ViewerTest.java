/*
 * Drives three full-screen viewers through Robolectric: the video preview, the single-photo viewer
 * and the photo pager. Each test signs a user in through the shared AppRunner, writes media into
 * the application's cache directory and starts the activity with its extras. It then advances time
 * with follow before checking views, since playback, image loading and dialogs settle only after
 * that time has passed. The photo helper creates the pictures, and showsPicture waits until an
 * ImageView holds a BitmapDrawable. The pager test also reads back the result that the pager hands
 * to its caller when back is pressed.
 */
package com.dradefen.cougard.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.PhotoPagerActivity;
import com.dradefen.cougard.presentation.activity.PhotoViewActivity;
import com.dradefen.cougard.presentation.activity.VideoPreviewActivity;

import cougard.stub.DeviceCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The full-screen viewers of a video, a photo and a set of photos. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Tests start activities and let time pass through this runner rather than through Robolectric
     * directly.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A JPEG photo of this size in the app's cache. */
    private String photo(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // ImageView encodes a blank RGB image of the given size as JPEG, so the viewer decodes a
        // real file; for example photo("one.jpg", 300, 200) gives a 300 by 200 picture in the
        // cache directory and returns its path.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** Whether the image view shows a loaded picture, once loading has had time to end. */
    private boolean showsPicture(ImageView view) {
        // The drawable is read again after the wait, so the answer comes from the view's state and
        // not from what followUntil returns.
        runner.followUntil(Duration.ofSeconds(5), () -> view.getDrawable() instanceof BitmapDrawable);
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    @Config(shadows = {DeviceCamera.Preview.class, DeviceCamera.VideoSurface.class})
    public void aVideoPlaysToItsEndAndPlaysAgainOnATap() throws Exception {
        runner.signIn("Anna", 2);
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // The clip holds only these few bytes; playback runs through the DeviceCamera shadows that
        // are listed in Config.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The activity reads the clip's location from the "path" extra.
        Activity player = runner.start(VideoPreviewActivity.class,
                new Intent(app, VideoPreviewActivity.class).putExtra("path", clip.getPath()));
        VideoView video = player.findViewById(R.id.videoView);
        // 300 ms is enough for playback to have started before isPlaying is checked.
        runner.follow(Duration.ofMillis(300));
        assertTrue(video.isPlaying());

        // A further second lets the short clip end, after which the play icon must be visible;
        // tapping it restarts playback and hides the icon again.
        runner.follow(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play).getVisibility());
        player.findViewById(R.id.iv_play).performClick();
        runner.follow(Duration.ofMillis(300));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void onePhotoIsShownAndATapClosesIt() throws Exception {
        runner.signIn("Anna", 2);
        // PhotoViewActivity takes the file path through the "image_url" extra.
        Activity viewer = runner.start(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("image_url", photo("one.jpg", 300, 200)));
        ImageView image = viewer.findViewById(R.id.photo_view_photo);
        assertTrue(showsPicture(image));
        // A tap on the photo must finish the activity, and this is checked through isFinishing
        // without letting more time pass.
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aSetOfPhotosOpensAtTheChosenOneAndTheOnesDeletedAreHandedBack() throws Exception {
        runner.signIn("Anna", 2);
        // Three differently sized JPEGs; the second, b.jpg at 300 by 200, is the one the pager
        // should open on.
        ArrayList<String> photos = new ArrayList<>(List.of(photo("a.jpg", 200, 300), photo("b.jpg", 300, 200), photo("c.jpg", 200, 200)));
        String second = photos.get(1);
        // A copy of the list goes into the intent; start_index 1 selects the second photo, and
        // manageMode is true, the mode in which the delete button is used here.
        Activity pager = runner.start(PhotoPagerActivity.class, new Intent(app, PhotoPagerActivity.class)
                .putExtra("images", new ArrayList<>(photos)).putExtra("start_index", 1).putExtra("manageMode", true));
        ViewPager pages = pager.findViewById(R.id.image_browse_pager);
        assertEquals(1, pages.getCurrentItem());
        // The page is looked up by its tag, which the test expects to be the photo's path.
        assertTrue(showsPicture(pages.findViewWithTag(second)));

        // Delete opens a confirmation dialog whose OK is clicked 300 ms later; after another 300
        // ms the adapter holds two of the three photos.
        pager.findViewById(R.id.image_browse_delete).performClick();
        runner.follow(Duration.ofMillis(300));
        pager.findViewById(R.id.alert_dialog_ok).performClick();
        runner.follow(Duration.ofMillis(300));
        assertEquals(2, pages.getAdapter().getCount());
        // Pressing back sets RESULT_OK with a "result" extra that lists only the deleted path, the
        // second photo.
        pager.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertEquals(List.of(second), shadowOf(pager).getResultIntent().getSerializableExtra("result"));
    }
}
