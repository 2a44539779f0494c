package com.pelverix.model;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An EBK2 book. The file starts with "EBK2" and the length of a zlib-packed header; the header
 * holds the book name, the chapter table (name, offset and length of each chapter in the text)
 * and the number of text blocks; zlib-packed blocks of UTF-16LE text follow, each after its
 * packed length. Numbers are little-endian, names a length in characters and UTF-16LE. The text
 * is unpacked once into a cache file, which the chapter offsets point into.
 */
public class Ebk2Book implements Serializable {

    private static final Charset CHARSET = Charset.forName("UTF-16LE");

    /** A chapter: its name and where its text lies in the unpacked text. */
    public static class Ebk2Chapter implements Serializable {
        private final String chapterName;
        private final int offset;
        private final int length;

        public Ebk2Chapter(String chapterName, int offset, int length) {
            this.chapterName = chapterName;
            this.offset = offset;
            this.length = length;
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }
    }

    private String bookName;
    private final List<Ebk2Chapter> chapterList = new ArrayList<Ebk2Chapter>();

    public String getBookName() {
        return bookName;
    }

    public List<Ebk2Chapter> getChapterList() {
        return chapterList;
    }

    public static Charset getEbk2Charset() {
        return CHARSET;
    }

    /** Reads the book and writes its unpacked text to cachePath, unless that file is there already. */
    public static Ebk2Book loadFile(File source, String cachePath) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(source));
        try {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (magic[0] != 'E' || magic[1] != 'B' || magic[2] != 'K' || magic[3] != '2') {
                throw new IOException("not an EBK2 file: " + source);
            }
            byte[] header = inflate(readBlock(in));
            Ebk2Book book = new Ebk2Book();
            int[] pos = {0};
            book.bookName = readName(header, pos);
            int chapters = readInt(header, pos);
            for (int i = 0; i < chapters; i++) {
                String name = readName(header, pos);
                int offset = readInt(header, pos);
                int length = readInt(header, pos);
                book.chapterList.add(new Ebk2Chapter(name, offset, length));
            }
            int blocks = readInt(header, pos);
            File cache = new File(cachePath);
            if (!cache.exists() || cache.length() == 0) {
                File parent = cache.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(cache);
                boolean done = false;
                try {
                    for (int i = 0; i < blocks; i++) {
                        out.write(inflate(readBlock(in)));
                    }
                    done = true;
                } finally {
                    out.close();
                    if (!done) {
                        cache.delete();
                    }
                }
            }
            return book;
        } finally {
            in.close();
        }
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        int size = Integer.reverseBytes(in.readInt());
        if (size < 0) {
            throw new IOException("bad EBK2 block size " + size);
        }
        byte[] b = new byte[size];
        in.readFully(b);
        return b;
    }

    private static String readName(byte[] b, int[] pos) {
        int chars = b[pos[0]] & 0xff;
        String s = new String(b, pos[0] + 1, chars * 2, CHARSET);
        pos[0] += 1 + chars * 2;
        return s;
    }

    private static int readInt(byte[] b, int[] pos) {
        int p = pos[0];
        pos[0] += 4;
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }

    private static byte[] inflate(byte[] packed) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 4);
        byte[] buf = new byte[64 * 1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated EBK2 block");
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("bad EBK2 block", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
