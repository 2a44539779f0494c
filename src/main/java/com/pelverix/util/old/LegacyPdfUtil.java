package com.pelverix.util.old;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;

/** A downloaded PDF book comes as a zip of its pages: unpacked into the book's folder. */
public class LegacyPdfUtil {

    public static void save(String zipPath, String unzipDir) throws Exception {
        File dir = new File(unzipDir);
        if (!dir.exists() && !dir.mkdirs()) throw new Exception("解压目录创建失败: " + unzipDir);
        ZipUtil.unpack(new File(zipPath), dir);
    }
}
