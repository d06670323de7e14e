/*
 * Reads and writes whole text files as UTF-8 under a given directory; a missing file reads as
 * null.
 */
package net.alnelin.alice.common.network.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 다운로드 폴더의 텍스트 파일 (download.json) 읽기/쓰기.
 */
public class FileUtils {

    public static boolean hasDownloadData(String dir, String fileName) {
        return new File(dir, fileName).exists();
    }

    /**
     * 파일이 없으면 null.
     */
    public static String readFile(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }

        InputStream input = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends; if the file shrank to 10 of 12 bytes, only those 10 are decoded.
            while (offset < data.length && (count = input.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } finally {
            input.close();
        }
    }

    public static void writeFile(String dir, String fileName, String text) throws IOException {
        // Creates any missing parent directories first; the file itself is then replaced, not
        // appended to.
        new File(dir).mkdirs();

        OutputStream output = new FileOutputStream(new File(dir, fileName));
        try {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            output.close();
        }
    }
}
