/*
 * Tests ZXC's launch paths. A first launch shows a non-cancelable spinner, unpacks files into the
 * external data folder, writes a Success marker in the cache dir and starts
 * UnityPlayerProxyActivity. A failed unpack writes no marker and starts nothing. A launch with the
 * marker present starts the game at once. The last test calls unZip directly. Tests share the
 * external folder, so clearTarget resets it, and Launch.started waits for the start.
 */
package hhh.xiaoge.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZXCTest {

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    private static File clearTarget() throws Exception {
        File target = new File("/mnt/sdcard/Android/data/hhh.xiaoge.com");
        // rm -rf removes the folder with all its contents. waitFor makes the deletion finish
        // before the activity is set up.
        Runtime.getRuntime().exec(new String[] {"rm", "-rf", target.getPath()}).waitFor();
        return target;
    }

    @Test
    public void firstLaunchUnpacksAssetsAndStartsGame() throws Exception {
        File target = clearTarget();
        ZXC activity = Robolectric.setupActivity(ZXC.class);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertFalse(shadowOf(spinner).isCancelable());

        // started() returns once the game activity has been started, and by then the unpacking and
        // the marker write have happened.
        assertEquals(UnityPlayerProxyActivity.class.getName(), Launch.started().getComponent().getClassName());
        assertFalse(spinner.isShowing());
        assertTrue(new File(activity.getCacheDir(), "Success").exists());
        assertEquals("level 1\n", read(new File(target, "level.txt")));
        assertEquals("hero\n", read(new File(target, "data/hero.txt")));
    }

    @Test
    public void failedUnpackLeavesNoMarkerAndStartsNoGame() throws Exception {
        // A directory named level.txt blocks writing that file, which forces the unpack to fail.
        new File(clearTarget(), "level.txt").mkdirs();
        ZXC activity = Robolectric.setupActivity(ZXC.class);
        // Null means no activity started within the polling window of about ten seconds.
        assertNull(Launch.started());
        assertFalse(new File(activity.getCacheDir(), "Success").exists());
        // Removes the blocking directory so it cannot break tests that run later.
        clearTarget();
    }

    @Test
    public void laterLaunchStartsGameAtOnce() {
        // A directory makes the marker path exist, which is all the exists() check needs.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "Success").mkdirs();
        Robolectric.setupActivity(ZXC.class);
        assertNull(ShadowDialog.getLatestDialog());
        // No looper pumping is needed here, because the start happens during setup.
        assertEquals(UnityPlayerProxyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unZipWritesEveryEntryBelowFolderAndClosesStream() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("new".getBytes());
            // "d/e/" has no entry of its own, so unZip must create missing parent folders.
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/e/b.txt"));
            zip.write("deep".getBytes());
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        // A longer existing file shows that unZip truncates on overwrite. Otherwise the tail of
        // "old and longer" would remain.
        Files.writeString(new File(dir, "a.txt").toPath(), "old and longer");
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        // get() without create() skips onCreate, so no launch logic runs alongside unZip.
        Robolectric.buildActivity(ZXC.class).get().unZip(zin, dir.getPath());

        assertEquals("new", read(new File(dir, "a.txt")));
        assertEquals("deep", read(new File(dir, "d/e/b.txt")));
        // available() throws on a closed ZipInputStream, which proves that unZip closed the
        // stream.
        assertThrows(IOException.class, zin::available);
    }
}
