/*
 * Checks whether a configured service package is installed and, when needed, copies that service's
 * APK from class resources into the app cache so it can be installed after a user prompt. Package
 * name, resource path and prompt texts are read once from PropertyLoader when the class loads.
 * get() makes up to three copy attempts and then hands the file path to a MessagePoster on a new
 * thread; showInstallConfirmDialog wires ApkInstallListener to the OK button and
 * InstallDialogClickListener to Cancel.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class ServiceFinder {
    private static String servicePackageName;
    private static String servicePath;
    static String promptMessage;
    static String promptTitle;

    Context context;
    Specification specification;
    Handler handler = new MessageHandler(this);

    static {
        BillingLog.log("calling ServiceFinder.init()");
        // Any key absent from the bundle leaves its field null.
        servicePackageName = PropertyLoader.getValue("service_pkg_name");
        servicePath = PropertyLoader.getValue("service_file_path");
        promptMessage = PropertyLoader.getValue("service_prompt_msg");
        promptTitle = PropertyLoader.getValue("service_prompt_title");
        BillingLog.log("called ServiceFinder.init()");
    }

    ServiceFinder(Context context, Specification specification) {
        BillingLog.log("calling ServiceFinder()");
        this.context = context;
        this.specification = specification;
        BillingLog.log("called ServiceFinder()");
    }

    static String getServicePackageName() {
        return servicePackageName;
    }

    static void showInstallConfirmDialog(ServiceFinder finder, Context context, String cachePath) {
        if (BillingLog.isDebugMode()) {
            BillingLog.log("calling ServiceFinder.showInstallConfirmDialog()");
            BillingLog.log("cachePath=" + cachePath);
        }
        // OK goes to ApkInstallListener with the cached APK path; Cancel closes the dialog and
        // releases the specification's receiver.
        new SelectPresenter(context).confirm(promptTitle, promptMessage,
                new ApkInstallListener(finder, cachePath, context), new InstallDialogClickListener(finder));
        BillingLog.log("called ServiceFinder.showInstallConfirmDialog()");
    }

    static void chmod(String permission, String path) {
        if (BillingLog.isDebugMode()) {
            BillingLog.log("calling ServiceFinder.chmod()");
            BillingLog.log("calling chmod() for path=" + path + ",permission=" + permission);
        }
        try {
            String command = "chmod " + permission + " " + path;
            // The command is started but not waited for, so the mode may not be applied yet when
            // this returns; only a failure to start it is logged.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            BillingLog.logException(e);
        }
        BillingLog.log("called ServiceFinder.chmod()");
    }

    /**
     * Copies the resource at servicePath, looked up through cls, into apkPath; any exception is
     * logged and turns the result into false.
     */
    private static boolean retrieveApkFromAssets(Class cls, String apkPath) {
        if (BillingLog.isDebugMode()) {
            BillingLog.log("calling ServiceFinder.retrieveApkFromAssets()");
            BillingLog.log("path=" + apkPath);
        }
        boolean success = true;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            int temp;
            if (BillingLog.isDebugMode()) {
                BillingLog.log("service_file_path=" + servicePath);
                BillingLog.log("classForRead=" + cls);
            }
            is = cls.getResourceAsStream(servicePath);
            File apkF = new File(apkPath);
            // An existing file is kept and then truncated by the stream, so a retry overwrites an
            // earlier partial copy.
            apkF.createNewFile();
            fos = new FileOutputStream(apkF);
            byte[] arrayOfByte = new byte[1024 * 5];
            // A missing resource gives a null stream, and the exception from reading it marks the
            // copy as failed.
            while ((temp = is.read(arrayOfByte)) > 0) {
                fos.write(arrayOfByte, 0, temp);
            }
        } catch (Exception e) {
            BillingLog.logException(e);
            success = false;
        } finally {
            ConnectionUtils.closeStream(fos);
            ConnectionUtils.closeStream(is);
        }
        BillingLog.log("called ServiceFinder.retrieveApkFromAssets()");
        return success;
    }

    final boolean exists() {
        BillingLog.log("calling ServiceFinder.exists()");
        PackageManager mPm = context.getPackageManager();
        List<PackageInfo> packages = mPm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            // Installed names are lowercased before comparing, so the configured name matches only
            // if it is itself lowercase.
            if (packages.get(i).packageName.toLowerCase().equals(servicePackageName)) {
                BillingLog.log("called ServiceFinder.exist()");
                return true;
            }
        }
        BillingLog.log("called ServiceFinder.exists()");
        return false;
    }

    final void get() throws BillingException {
        BillingLog.log("calling ServiceFinder.get()");
        File cacheDir = context.getCacheDir();
        // A fixed name in the cache directory, so each call overwrites the previous temp.apk.
        String apkPath = cacheDir.getAbsolutePath() + "/temp.apk";

        int getServiceCount = 0;
        boolean getServiceResult = false;
        // getServiceCount++ < 3 allows counts 0, 1 and 2, so at most three copies are tried,
        // stopping at the first success.
        while (!getServiceResult && getServiceCount++ < 3) {
            getServiceResult = retrieveApkFromAssets(Specification.class, apkPath);
        }
        if (!getServiceResult) {
            // Code 470 when all three attempts fail; no thread is started then.
            throw new BillingException(470);
        }
        // The remaining steps run on a new thread, given this finder and the APK path.
        new Thread(new MessagePoster(this, apkPath)).start();
        BillingLog.log("called ServiceFinder.get()");
    }

}
