/*
 * Gathers static helpers that check external storage state, read a whole file into a byte array,
 * read a text stream into one string, take the name part of a path, and pack a file together with
 * its same-named .data companion into a zip archive. The path-based byte reader hands off to the
 * File-based one and turns any failure into null. The public zip method passes each input to a
 * private recursive writer, which adds directories entry by entry. No state is kept between calls.
 */
package com.fenvatia.cc.idcard.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写工具类
 *
 *
 */
public class FileUtil {
    /**
     * 判断SDCard是否mount, 即sdcard是否可用 1. mounted 手机装有 SDCard，并且可以进行读写 2.
     * mounted_ro 手机装有 SDCard，但是 SDCard 是只读的 3. shared 手机装有 SDCard，但 SDCard并上没有挂 载起来
     */
    public static boolean isAvailable() {
        // True for both writable and read-only mounts, so a true result does not mean writing will
        // work. hasSdcard below accepts only the writable state.
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);

    }

    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any failure, including a missing file or one over Integer.MAX_VALUE bytes, is caught here
     * and gives null instead of an exception.
     */
    public static byte[] getBytesFromFile(String imagePath) {
        byte[] bytes = null;
        try {
            File f = new File(imagePath);
            bytes = getBytesFromFile(f);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getBytesFromFile错误");
        }
        return bytes;
    }

    public static byte[] getBytesFromFile(File f) throws IOException {
        // The stream is opened first, so a missing file fails with an exception before the size
        // check runs.
        InputStream is = new FileInputStream(f);

        long length = f.length();

        // A Java array is indexed by int, so a longer file cannot be held. The stream is closed by
        // hand because this throw happens before the try block.
        if (length > Integer.MAX_VALUE) {
            is.close();
            throw new IOException("File is to large " + f.getName());
        }

        byte[] bytes = new byte[(int) length];
        try {
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked for, so the loop keeps filling from offset
            // until the array is full or read returns -1 at end of stream.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            // A file that shrank during reading leaves offset short. The exception thrown here is
            // caught just below, so the caller gets null rather than this message.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "
                        + f.getName());
            }
        } catch (Exception e) {
            bytes = null;
        } finally {
            is.close();
        }
        return bytes;
    }

    /**
     * 解析对应的html文件
     **/
    public static String readHtmlFile(InputStream inStream, String sEncode) {
        // Lines are appended with their line breaks dropped, so the input "a\nb" comes back as
        // "ab". On an unsupported encoding or a read error, the text collected so far is returned,
        // or "" if nothing was read.
        StringBuffer sbStr = new StringBuffer();
        try {

            InputStreamReader read = new InputStreamReader(inStream, sEncode);// 考虑到编码格式
            BufferedReader ins = new BufferedReader(read);
            while (true) {
                String dataLine = ins.readLine();
                if (dataLine == null) {
                    ins.close();
                    break;
                } else
                    sbStr.append(dataLine);
            }
        } catch (Exception e) {
            Log.e("read Text File Error", e.toString());
        }

        return sbStr.toString();
    }

    /**
     * 获取path 文件的文件名
     *
     * @param path 文件所在路径名称
     */
    public static String getFileName(String path) {
        // The slash index must be above 0. "dir/a.jpg" gives "a.jpg", while "/a.jpg" (slash at
        // index 0) and "a.jpg" (no slash) both give null.
        if (path != null && path.lastIndexOf("/") > 0) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * 功能:将文件及其同名.data文件压缩成一个zip文件
     *
     * @param filename 待压缩文件全名
     * @param zipFile  生成的压缩文件全名
     * @return boolean 压缩是否成功
     */
    public static boolean zip(String filename, String zipFile) {
        boolean isZip = false;
        // A null or empty archive name returns false before any file is touched.
        if (zipFile == null || zipFile.length() == 0) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            // The check ignores case, so "out.ZIP" is kept as it is while "out" becomes "out.zip".
            if (!zipFile.toLowerCase().endsWith(".zip")) {
                zipFile += ".zip";
            }

            // 创建待压缩文件输出流
            File outFile = new File(zipFile);
            // getParent is null for a bare file name, which makes this File constructor throw, and
            // the catch below turns that into a false result. mkdir creates only one missing
            // directory level.
            File parentDir = new File(outFile.getParent());
            if (!parentDir.exists()) {
                parentDir.mkdir();
            }
            out = new ZipOutputStream(new FileOutputStream(
                    zipFile));
            // 添加
            File inputFile = new File(filename);
            // An empty base makes each input's own name its entry name at the root of the archive.
            zip(out, inputFile, "");

            Log.e("", "//" + filename.substring(0, filename.lastIndexOf("."))
                    + ".data");
            // The companion is the input path with its last extension replaced, so "/sd/a.jpg"
            // also adds "/sd/a.data". A name with no dot throws here and the method returns false.
            // A missing .data file also fails the whole call, even though the first entry was
            // already written.
            File inputFiledata = new File(filename.substring(0,
                    filename.lastIndexOf("."))
                    + ".data");

            zip(out, inputFiledata, "");
            out.close();

            isZip = true;
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return isZip;

    }

    /**
     * Writes a plain file as one entry. A directory becomes a "name/" entry followed by each child
     * under "name/childName", recursing to any depth.
     */
    private static void zip(ZipOutputStream out, File f, String base)
            throws Exception {
        // 方法重载
        if (f.isDirectory()) {
            // This compares references, not contents. It matches the "" literal passed by the
            // public zip method because equal string literals share one instance.
            if (base == "")
                base = f.getName();
            File[] fl = f.listFiles();
            out.putNextEntry(new ZipEntry(base + "/"));
            base = base.length() == 0 ? "" : base + "/";
            for (int i = 0; i < fl.length; i++) {
                zip(out, fl[i], base + fl[i].getName());
            }
        } else {
            if (base == "")
                base = f.getName();
            out.putNextEntry(new ZipEntry(base));
            FileInputStream in = new FileInputStream(f);
            try {
                int b;
                while (true) {
                    // Copies one byte per read call, reading the stream to its end without a
                    // buffer.
                    b = in.read();
                    if (b == -1) {
                        break;
                    }
                    out.write(b);
                }
            } finally {
                in.close();
            }

        }

    }
}
