/*
 * Wraps a Context to give file helpers for external storage and the app package: writing and
 * reading whole files as strings, deleting and renaming by path, listing a directory's names
 * newest first, and reading the app label. Paths are taken either under the external storage root
 * or as full paths, depending on the method. Most failures come back as false or null rather than
 * as exceptions. The static helpers need no Context.
 */
package com.dalratix.general;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ファイル操作を行うクラス。
 */
public class FileManager extends ContextWrapper {
    /**
     * コンストラクタ
     *
     * @param base ベースコンテキスト
     */
    public FileManager(Context base) {
        super(base);
    }

    /**
     * dirPath is resolved under the external storage root and created if missing, and null writes
     * straight into the root. The text is encoded with the platform default charset and replaces
     * any existing file. Only IOException turns into false. The result of mkdirs is not checked,
     * so a directory that cannot be made shows up as a failed open.
     */
    public boolean saveStrToExternalStorageFile(String dirPath, String fileName, String dataStr) {
        boolean isSuccess = false;

        File saveDir;
        if (dirPath != null) {
            saveDir = new File(Environment.getExternalStorageDirectory(), dirPath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        } else {
            saveDir = Environment.getExternalStorageDirectory();
        }
        File saveFile = new File(saveDir, fileName);

        try (FileOutputStream outStream = new FileOutputStream(saveFile)) {
            outStream.write(dataStr.getBytes());
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Unlike the save method, dirPath is used as given and not placed under the external storage
     * root, so callers pass a full directory path. Bytes are decoded with the platform default
     * charset, and any exception, a missing file included, yields null.
     */
    public String loadStrFromExternalStorageFile(String dirPath, String fileName) {
        String retStr = null;

        try {
            File readFile = new File(dirPath, fileName);
            InputStream in = new FileInputStream(readFile);

            byte[] readBytes = new byte[in.available()];
            in.read(readBytes);
            in.close();

            retStr = new String(readBytes);
        } catch (Exception e) {
            retStr = null;
        }

        return retStr;
    }

    /**
     * ファイル削除
     *
     * @param fileName 削除ファイルパス
     * @return ファイルを削除した場合はtrue、削除しなかった場合はfalseを返す。
     */
    @Override
    public boolean deleteFile(String fileName) {
        // Takes a full path, unlike the Context method it overrides, which works on app-private
        // file names. Returns false when the file is missing or cannot be removed.
        File deleteFile = new File(fileName);
        return deleteFile.delete();
    }

    /**
     * アプリ名を取得
     *
     * @return アプリ名
     */
    public String getAppName() {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // If the package cannot be found, the package name itself is returned as the label.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        final String applicationName = (String) (applicationInfo != null ?
                packageManager.getApplicationLabel(applicationInfo) : getPackageName());

        return applicationName;
    }

    public static String getExternalStorageDirPath(String dirName) {
        // Plain concatenation with no separator, so dirName must begin with "/": "/logs" gives
        // "<root>/logs", while "logs" gives "<root>logs".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + dirName;

        return path;
    }

    public static String[] getExternalStorageFileList(String dirName) {
        File[] lists;
        String[] listsStr;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirName);

        // Null comes back when the directory does not exist or cannot be listed, because File.list
        // returns null then.
        listsStr = dir.list();
        lists = dir.listFiles();
        if (listsStr != null) {
            // 更新日時の昇順にソートし、新しいものから順に名前を格納する
            Arrays.sort(lists, new Comparator<File>() {
                public int compare(final File o1, final File o2) {
                    return Long.valueOf(o1.lastModified()).compareTo(
                            Long.valueOf(o2.lastModified()));
                }
            });
            File file;
            int cnt = lists.length;
            int listCnt = 0;
            // Walks the ascending array from its end and fills the name array from its start. For
            // example, modification times a=1, b=3, c=2 sort to a, c, b and are stored as b, c, a.
            // This relies on list and listFiles returning the same number of entries.
            while (cnt > 0) {
                file = lists[cnt - 1];
                listsStr[listCnt] = file.getName();
                listCnt++;
                cnt--;
            }
        }

        return listsStr;
    }

    public boolean RenameFile(String oldpath, String newpath) {
        boolean bRet = false;

        File oldfile = new File(oldpath);
        File newfile = new File(newpath);
        // Both arguments are full paths, and the result is exactly what File.renameTo reports.
        if (oldfile.renameTo(newfile)) {
            bRet = true;
        }

        return bRet;
    }

    public static String getFileNameWithoutExt(String strFilePath) {
        String strFileName;
        int nPoint;
        // Uses the last dot anywhere in the path, so "dir/log.txt" gives "dir/log", "log" stays
        // "log", and "a.b/c" gives "a".
        nPoint = strFilePath.lastIndexOf(".");
        if (nPoint == -1) {
            strFileName = strFilePath;
        } else {
            strFileName = strFilePath.substring(0, nPoint);
        }

        return strFileName;
    }
}
