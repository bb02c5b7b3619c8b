/*
 * Robolectric test of the "videoCompress" endpoint registered by WKVideoApplication. It queues a
 * small file and a larger unreadable one, and checks that each request is accepted at once. Each
 * clip must then be answered later, in order, with its own path and no compression.
 */
package com.chat.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.VideoCompressMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumVideoCompressorTest {

    /** As the moment composer invokes it: accepted, and each queued clip answered in turn. */
    @Test
    public void smallAndUnreadableClipsAreAcceptedAndKeptAsTheyAreInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session must be started before init so the module registers its endpoints into it.
        TestSession.start();
        WKVideoApplication.getInstance().init(app);
        File small = new File(app.getCacheDir(), "small.mp4");
        Files.write(small.toPath(), new byte[1024]);
        File unreadable = new File(app.getCacheDir(), "big.mp4");
        // Two MiB of zeros is no valid video, so it cannot be read and must be returned unchanged.
        Files.write(unreadable.toPath(), new byte[2 * 1024 * 1024]);
        List<String> answers = new ArrayList<>();
        for (File file : new File[]{small, unreadable}) {
            Object accepted = EndpointManager.getInstance().invoke("videoCompress",
                    new VideoCompressMenu(file.getAbsolutePath(), (path, compressed) -> answers.add(path + ":" + compressed)));
            // TRUE is the synchronous acceptance; the compression answer comes later through the
            // callback.
            assertEquals(Boolean.TRUE, accepted);
        }
        // Answers arrive asynchronously; both must be in before their order is checked.
        TestSession.waitFor(() -> answers.size() == 2);
        assertEquals(small.getAbsolutePath() + ":false", answers.get(0));
        assertEquals(unreadable.getAbsolutePath() + ":false", answers.get(1));
    }
}
