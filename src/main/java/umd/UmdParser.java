/*
 * Turns a UMD file into a UmdBook in one pass over its bytes. The whole file is read into memory;
 * '#' sections set the title and author and record which function the next '$' block belongs to,
 * and '$' blocks are decoded as chapter offsets or titles, skipped, or unpacked into one growing
 * text buffer. After the scan the buffer becomes the book text, and each offset becomes a chapter
 * that ends where the next one starts.
 */
package umd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a UMD text book. The file is the magic 0xDE9A9B89 followed by sections: '#' sections
 * (function id, flag, length, data) carry the header fields, and '$' blocks (check value, length,
 * data) carry the data of the section before them, or a zlib-packed piece of the UTF-16LE text.
 * Chapter offsets count bytes of the unpacked text.
 */
public class UmdParser {

    private static final Charset UTF16LE = Charset.forName("UTF-16LE");

    public UmdParser() {
    }

    public UmdBook parse(File file) throws IOException {
        byte[] data = readAll(file);
        // Fewer than four bytes or a wrong leading value fails at once, before any section is
        // read.
        if (data.length < 4 || readInt(data, 0) != 0xDE9A9B89) {
            throw new IOException("not a umd file: " + file);
        }
        UmdBook book = new UmdBook();
        // Offsets and titles come in different blocks, so they are gathered apart and paired by
        // position only after the scan.
        List<Integer> offsets = new ArrayList<Integer>();
        List<String> titles = new ArrayList<String>();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Function id of the latest '#' section. The next '$' block is read according to it and
        // then clears it, so a '$' block with no '#' before it is treated as packed text.
        int pending = 0;
        int pos = 4;
        while (pos < data.length) {
            int mark = data[pos] & 0xff;
            if (mark == '#') {
                int function = readShort(data, pos + 1);
                // The length byte counts the five-byte section head too, so a length of 5 or less
                // means no data.
                int length = data[pos + 4] & 0xff;
                int dataStart = pos + 5;
                int dataLength = Math.max(0, length - 5);
                if (function == 0x02) {
                    book.title = new String(data, dataStart, dataLength, UTF16LE);
                } else if (function == 0x03) {
                    book.author = new String(data, dataStart, dataLength, UTF16LE);
                } else if (function == 0x0C) {
                    // Function 0x0C ends the scan; nothing after it is read.
                    break;
                }
                pending = function;
                pos = dataStart + dataLength;
            } else if (mark == '$') {
                int length = readInt(data, pos + 5);
                int dataStart = pos + 9;
                // The length counts the nine-byte block head and is clamped to the bytes left, so
                // a short last block is read as far as it goes.
                int dataLength = Math.max(0, Math.min(length - 9, data.length - dataStart));
                if (pending == 0x83) {
                    // Four little-endian bytes per offset; a remainder under four bytes is
                    // dropped.
                    for (int i = 0; i + 4 <= dataLength; i += 4) {
                        offsets.add(readInt(data, dataStart + i));
                    }
                } else if (pending == 0x84) {
                    int p = dataStart;
                    while (p < dataStart + dataLength) {
                        // Each title is a length byte followed by that many bytes of UTF-16LE.
                        int len = data[p] & 0xff;
                        titles.add(new String(data, p + 1, len, UTF16LE));
                        p += 1 + len;
                    }
                } else if (pending == 0x81 || pending == 0x82 || pending == 0x87) {
                    // Block index, cover image and page offsets are not needed for reading.
                } else {
                    inflate(data, dataStart, dataLength, text);
                }
                pending = 0;
                pos = dataStart + dataLength;
            } else {
                throw new IOException("bad umd section at " + pos);
            }
        }
        byte[] raw = text.toByteArray();
        // Each U+2029 char is swapped for one newline char, so char positions do not move.
        book.content = new String(raw, UTF16LE).replace('\u2029', '\n');
        for (int i = 0; i < offsets.size(); i++) {
            // Byte offsets are halved to char positions because each UTF-16LE char here is two
            // bytes. For example, offsets 0, 200 and 500 over 1000 text bytes give chapters at
            // chars 0, 100 and 250, with lengths 100, 150 and 250.
            int start = offsets.get(i) / 2;
            int end = i + 1 < offsets.size() ? offsets.get(i + 1) / 2 : raw.length / 2;
            UmdChapter chapter = new UmdChapter();
            // A chapter without a title is named by its one-based number.
            chapter.title = i < titles.size() ? titles.get(i) : String.valueOf(i + 1);
            chapter.offset = start;
            chapter.length = Math.max(0, end - start);
            book.chapterIndex.chapters.add(chapter);
        }
        return book;
    }

    private static void inflate(byte[] data, int start, int length, ByteArrayOutputStream out) throws IOException {
        // Each block is its own zlib stream, so it gets a fresh Inflater, and end() in finally
        // frees it even on failure.
        Inflater inflater = new Inflater();
        inflater.setInput(data, start, length);
        byte[] buf = new byte[32 * 1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops when nothing came out and the stream wants input or a dictionary, so a
                // truncated block cannot loop forever; what it produced stays in the text.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("bad umd text block", e);
        } finally {
            inflater.end();
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int readShort(byte[] b, int p) {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }
}
