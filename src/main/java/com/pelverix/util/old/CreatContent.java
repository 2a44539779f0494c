package com.pelverix.util.old;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/** The UTF-8 copy of a downloaded text book that the reader reads in parts. */
public class CreatContent {

    /** Decodes the file (BOM, else UTF-8, else GB18030) and writes it as UTF-8 into the book's folder; gives its path. */
    public static String createTxt(String srcPath, Book book) throws IOException {
        String text = decode(Files.readAllBytes(new File(srcPath).toPath()));
        File out = new File(PathUtil.getUnzipPath(book), "content.txt");
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        Files.write(out.toPath(), text.getBytes("UTF-8"));
        return out.getAbsolutePath();
    }

    public static String decode(byte[] b) throws IOException {
        if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
            return new String(b, 3, b.length - 3, "UTF-8");
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            return new String(b, 2, b.length - 2, "UTF-16LE");
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
            return new String(b, 2, b.length - 2, "UTF-16BE");
        }
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, "GB18030");
        }
    }
}
