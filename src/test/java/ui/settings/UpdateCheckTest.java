package ui.settings;

import static app.TestSupport.dialog;
import static app.TestSupport.find;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updates.UpdateServer;

/** The update check of the Settings tab against the update server stand-in (stubs/updates). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpdateServer server;

    private void serve(String versionName) throws Exception {
        File apk = folder.newFile("Torletra-" + versionName + ".apk");
        Files.write(apk.toPath(), ("APK " + versionName).getBytes());
        server = new UpdateServer(0, versionName.equals("none") ? null : versionName, "修复了一些问题", apk);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedAndHandedToTheInstaller() throws Exception {
        serve("9.2");
        MainActivity main = SettingsTabTest.openSettingsTab().get();
        TextView status = check(main, "发现新版本 9.2");

        assertNotNull(find(dialog(), "修复了一些问题"));
        dialog().findViewById(R.id.dlg_positive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Torletra-9.2.apk");
        assertArrayEquals("APK 9.2".getBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals("发现新版本 9.2", status.getText().toString());
    }

    @Test
    public void sameVersionIsUpToDateAndAFailureIsShownThenTheCheckCanRunAgain() throws Exception {
        serve("1.0");
        MainActivity main = SettingsTabTest.openSettingsTab().get();
        check(main, "已是最新版本（1.0）");
        assertNull(ShadowDialog.getLatestDialog());

        server.close();
        serve("none");
        check(main, "检查更新失败：HTTP 404");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the check button and waits for the answer in the version line. */
    private static TextView check(MainActivity main, String expected) throws Exception {
        TextView status = main.findViewById(R.id.about_validate_version);
        main.findViewById(R.id.about_validate_version_button).performClick();
        assertEquals("正在检查更新…", status.getText().toString());
        waitFor(() -> !status.getText().toString().equals("正在检查更新…"));
        assertEquals(expected, status.getText().toString());
        return status;
    }
}
