/*
 * On first launch, shows a spinner dialog that cannot be cancelled and, on a background thread,
 * unpacks the bundled TaoLu.zip asset into the app's folder under /mnt/sdcard/Android/data. It
 * then creates a "Success" directory in the cache directory, dismisses the dialog and starts
 * UnityPlayerProxyActivity. On later launches that marker exists, so onCreate starts the Unity
 * activity at once, and the task sees the marker and does nothing. Any exception in the task ends
 * it before the marker is made, so the next launch unpacks again.
 */
package hhh.xiaoge.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import hhh.xiaoge.HuluxiaSdkInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.lenovo.BannerInit;

public class ZXC extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BannerInit.lenovo(this);
        HuluxiaSdkInit.huluxia(this);
        HuluxiaSdkInit.huluxia(this);
        super.onCreate(savedInstanceState);

        // The dialog is built on every launch because the task always takes it, but it is shown
        // only when the marker is missing.
        ProgressDialog pDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        // The "Success" entry in the cache directory marks that the assets were already unpacked
        String Filename = getCacheDir() + File.separator + "Success";
        File file = new File(Filename);
        if (file.exists() == false) {
            pDialog.setTitle("葫芦侠示例作者出品。欢迎加入示例团队考核群，群号码：100000000——破解不易且行且珍惜～");
            pDialog.setMessage("游戏第一次打开需要初始化～");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.show();

        } else {
            // The marker already exists, so Unity starts here; the task below still runs, sees the
            // same marker and returns.
            Intent intent = new Intent(this, com.unity3d.player.UnityPlayerProxyActivity.class);
            startActivity(intent);

        }
        AssetUnzipTask mAssetUnzipTask = new AssetUnzipTask(pDialog, this);
        new Thread(mAssetUnzipTask).start();

    }

    /**
     * Runs on the thread started in onCreate, and reads the marker again there instead of taking
     * the flag from onCreate.
     */
    class AssetUnzipTask implements Runnable {
        /**
         * The outer activity and the context passed in are the same object when built from
         * onCreate.
         */
        private final ZXC activity = ZXC.this;
        private final ProgressDialog progressDialog;
        private final Context context;

        AssetUnzipTask(ProgressDialog dialog, Context context) {
            this.progressDialog = dialog;
            this.context = context;
        }

        public void run() {

            String Filename = activity.getCacheDir() + File.separator + "Success";

            File file = new File(Filename);

            boolean Charge = file.exists();

            try {

                if (Charge == false) {
                    PackageManager pm = activity.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                    String packageName = packageInfo.packageName;
                    InputStream zip = activity.getResources().getAssets().open("TaoLu.zip");
                    ZipInputStream zin = new ZipInputStream(zip);
                    // For package "a.b" this gives "/mnt/sdcard/Android/data/a.b/"; unZip adds
                    // another separator, so entry "x/y.png" becomes
                    // "/mnt/sdcard/Android/data/a.b//x/y.png".
                    String Target_Path = "/mnt/sdcard/Android/data/" + packageName + File.separator;
                    unZip(zin, Target_Path);
                    // This creates the "Success" marker as a directory once every entry is written,
                    // and exists() then reports it as unpacked.
                    file.mkdirs();
                    Log.i("ok", "解压完成");
                    // The dialog is dismissed only after the marker exists, just before Unity is
                    // started.
                    progressDialog.dismiss();
                    Intent intent = new Intent(context, com.unity3d.player.UnityPlayerProxyActivity.class);
                    activity.startActivity(intent);

                }


            } catch (Exception e) {
            }
        }

    }

    /**
     * Writes every entry of the stream below Target_Path, then closes the stream. Any exception
     * ends the loop and is thrown on, so only part of the output may be written.
     */
    public void unZip(ZipInputStream zin, String Target_Path) throws IOException {
        // One variable is reused for every entry; the finally block closes the last stream if an
        // exception left it open.
        OutputStream os = null;
        try {
            ZipEntry zentry = null;
            while (true) {
                zentry = zin.getNextEntry();
                if (zentry == null) {
                    break;
                }
                // The entry name is joined to the path as it stands, directory entries are made as
                // directories, and nested names get their parent directories created.
                File temp = new File(Target_Path + File.separator + zentry.getName());
                if (zentry.isDirectory()) {
                    temp.mkdirs();
                    continue;
                }
                if (!temp.getParentFile().exists())
                    temp.getParentFile().mkdirs();
                if (!temp.exists())
                    temp.createNewFile();

                os = new FileOutputStream(temp);
                // A new 1 MiB buffer is allocated for each file entry.
                byte[] buffer = new byte[1024 * 1024];
                int readCount = 0;
                // read stops at the end of the current entry, returning -1, and getNextEntry then
                // moves on to the next entry.
                while ((readCount = zin.read(buffer)) > 0) {
                    os.write(buffer, 0, readCount);
                }
                os.close();
            }
        } finally {
            zin.close();
            if (os != null)
                os.close();
        }
    }
}
