/*
 * Static helpers for filesystem chores: emptying a directory, checking whether a path exists,
 * deleting one file, creating a file along with its directory, and packing a file or folder tree
 * into a zip archive. zipFolder opens the output stream and passes the source's parent directory
 * and its name to addToZip. addToZip walks the tree recursively and names each entry by its path
 * relative to that parent, so the archive's top level is the source folder itself.
 */
package app.io.file;

import app.support.text.builder.LogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    static {
        Charset.forName("US-ASCII");
        Charset.forName("UTF-8");
    }

    // Recursively deletes everything inside dir; dir itself is kept.
    public static void deleteDirectory(File dir) throws IOException {
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        // Children are emptied before they are deleted because File.delete fails on a non-empty
        // directory. The first failed delete stops the walk with an IOException, and deletions
        // already made stay in place.
        for (File file : listFiles) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    public static boolean fileExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static void zipFolder(String srcPath, String zipPath) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
        File file = new File(srcPath);
        // Example: srcPath "a/logs" gives baseDir "a" plus the separator and relativePath "logs",
        // so every entry name starts with "logs".
        addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when the path is missing and when the delete fails, so callers cannot
        // tell the two cases apart.
        return file.exists() ? file.delete() : false;
    }

    public static File getOrCreateFile(String dirPath, String fileName) {
        File file = new File(dirPath);
        File target = new File(dirPath + "/" + fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A file that already exists is returned as it is, before any attempt to create it.
        if (target.exists()) {
            return target;
        }
        try {
            target.createNewFile();
        } catch (IOException e) {
        }
        // The file is returned whenever its parent is, or can be made, a directory; otherwise the
        // result is null.
        if (target.getParentFile().isDirectory() || target.getParentFile().mkdirs()) {
            return target;
        }
        return null;
    }

    public static void addToZip(String baseDir, String relativePath, ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) {
            return;
        }
        File file = new File(LogBuilder.buildPath(baseDir, relativePath));
        int i;
        // A regular file becomes one entry named by its relative path, and its bytes are copied in
        // chunks of up to the buffer size.
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(relativePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            zipOutputStream.putNextEntry(zipEntry);
            byte[] buffer = new byte[100000];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            zipOutputStream.closeEntry();
            return;
        }
        String[] list = file.list();
        if (list == null) list = new String[0]; // 目录不存在时按空目录打包
        // An empty directory still gets its own entry ending in the separator, so it appears in
        // the archive.
        if (list.length <= 0) {
            zipOutputStream.putNextEntry(new ZipEntry(LogBuilder.newBuilder(relativePath).append(File.separator).toString()));
            zipOutputStream.closeEntry();
        }
        // Each child's path is built by appending the separator and the child's name, so entry
        // names stay relative to baseDir at every depth.
        for (i = 0; i < list.length; i++) {
            addToZip(baseDir, LogBuilder.newBuilder(relativePath).append(File.separator).append(list[i]).toString(), zipOutputStream);
        }
    }
}
