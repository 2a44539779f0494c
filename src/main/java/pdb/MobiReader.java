/*
 * Works in two passes. open reads the 78-byte PDB header, the record table and record 0's headers,
 * setting offsets, compression, the text record count, the trailing-entry flags, the charset and
 * metaInfo. readText then walks the text records, cuts their trailing entries, unpacks them and
 * streams stripped text to the listener. open must run before readText and getMetaInfo, which use
 * what it sets.
 */
package pdb;

import com.pelverix.task.EventPage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import mobi.TextParseListener;

/**
 * Reads a MOBI (PalmDOC) book: the PDB record table, the title and author from the MOBI and EXTH
 * headers, and the text records (plain or PalmDOC-compressed), handed on as plain text with the
 * markup removed. HUFF/CDIC-compressed books are refused.
 */
public class MobiReader extends EventPage {

    private final File file;
    /**
     * Start of each record, plus one final slot holding the file length, so record i always ends
     * at offsets[i + 1].
     */
    private long[] offsets;
    private PdbMetaInfo metaInfo;
    private int compression;
    private int textRecords;
    private int extraFlags;
    /**
     * Stays UTF-8 unless the MOBI header gives encoding 1252.
     */
    private Charset charset = Charset.forName("UTF-8");

    public MobiReader(File file) {
        this.file = file;
    }

    public void open() throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] header = new byte[78];
            raf.readFully(header);
            // Big-endian record count at byte 76; each table entry is 8 bytes, and its first 4 are
            // the record's offset.
            int count = u16(header, 76);
            offsets = new long[count + 1];
            byte[] table = new byte[count * 8];
            raf.readFully(table);
            for (int i = 0; i < count; i++) {
                offsets[i] = u32(table, i * 8);
            }
            offsets[count] = raf.length();
            byte[] r0 = record(raf, 0);
            compression = u16(r0, 0);
            textRecords = u16(r0, 8);
            metaInfo = new PdbMetaInfo();
            // The PDB name, read up to its first zero byte within 32 bytes; the MOBI full name and
            // the EXTH title replace it when present.
            metaInfo.setTitle(new String(header, 0, Math.max(0, indexOf0(header, 32)), "ISO-8859-1"));
            // The MOBI header follows the 16-byte PalmDOC header, so its fields are read at 16
            // plus their own offset.
            if (r0.length > 0x20 && r0[16] == 'M' && r0[17] == 'O' && r0[18] == 'B' && r0[19] == 'I') {
                int mobiLen = (int) u32(r0, 20);
                if (u32(r0, 28) == 1252) {
                    charset = Charset.forName("windows-1252");
                }
                int nameOff = (int) u32(r0, 0x54);
                int nameLen = (int) u32(r0, 0x58);
                if (nameOff + nameLen <= r0.length) {
                    metaInfo.setTitle(new String(r0, nameOff, nameLen, charset));
                }
                if (mobiLen >= 0xE4 && 16 + 0xF2 + 2 <= r0.length) {
                    extraFlags = u16(r0, 16 + 0xF2);
                }
                // This flag bit announces an EXTH block right after the MOBI header, whose length
                // was read above.
                if ((u32(r0, 0x80) & 0x40) != 0) {
                    readExth(r0, 16 + mobiLen);
                }
            }
        } finally {
            raf.close();
        }
    }

    public PdbMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void readText(TextParseListener listener) throws Exception {
        if (compression != 1 && compression != 2) {
            throw new IOException("unsupported mobi compression " + compression);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            StringBuilder pending = new StringBuilder();
            // Also stops at the last record in the table, so a larger text count cannot read past
            // it.
            for (int i = 1; i <= textRecords && i < offsets.length - 1; i++) {
                byte[] rec = record(raf, i);
                int len = rec.length - trailingSize(rec);
                byte[] text = compression == 2 ? unpack(rec, len) : java.util.Arrays.copyOf(rec, len);
                pending.append(new String(text, charset));
                // A tag split between records is held back whole. With pending "ab<p", cut is -1
                // and open is 2, so "ab" is written and "<p" waits for the next record.
                int cut = pending.lastIndexOf(">");
                int open = pending.lastIndexOf("<");
                int end = open > cut ? open : pending.length();
                listener.writeText(toText(pending.substring(0, end)));
                pending.delete(0, end);
            }
            if (pending.length() > 0) {
                listener.writeText(toText(pending.toString()));
            }
        } finally {
            raf.close();
            // finish runs even when reading fails part way.
            listener.finish();
        }
    }

    /** Paragraph and line-break tags become line ends; other tags and entities are dropped. */
    static String toText(String html) {
        // For example, "<p class=x>Hi<b>!</b>" becomes "\nHi!".
        return html.replaceAll("(?i)<\\s*(p|br|div|h[1-6])[^>]*>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private void readExth(byte[] r0, int pos) {
        if (pos + 12 > r0.length || r0[pos] != 'E' || r0[pos + 1] != 'X') {
            return;
        }
        long count = u32(r0, pos + 8);
        int p = pos + 12;
        // Each entry has a type and a size that counts its own 8-byte head; type 100 sets the
        // author and type 503 the title.
        for (long i = 0; i < count && p + 8 <= r0.length; i++) {
            int type = (int) u32(r0, p);
            int size = (int) u32(r0, p + 4);
            if (type == 100 && p + size <= r0.length) {
                metaInfo.setAuthor(new String(r0, p + 8, size - 8, charset));
            } else if (type == 503 && p + size <= r0.length) {
                metaInfo.setTitle(new String(r0, p + 8, size - 8, charset));
            }
            // Moves on at least 8 bytes, so a smaller size still advances.
            p += Math.max(size, 8);
        }
    }

    /** Size of the extra entries at a record's end that the header's flags announce. */
    private int trailingSize(byte[] rec) {
        int size = 0;
        // Flag bits 15 down to 1 each add one entry. Its size is a 7-bit-per-byte integer read
        // backward from the end of what remains, stopping at a byte with its top bit set. For
        // example, an ending of 0x81 0x05 reads 5, then 1 shifted by 7, giving 133.
        for (int bit = 15; bit > 0; bit--) {
            if ((extraFlags & (1 << bit)) != 0) {
                int value = 0;
                int shift = 0;
                for (int i = rec.length - size - 1; i >= 0 && shift < 28; i--) {
                    int b = rec[i] & 0xff;
                    value |= (b & 0x7f) << shift;
                    shift += 7;
                    if ((b & 0x80) != 0) {
                        break;
                    }
                }
                size += value;
            }
        }
        // Bit 0 adds the low two bits of the byte before the other entries, plus one for that byte
        // itself.
        if ((extraFlags & 1) != 0 && rec.length - size - 1 >= 0) {
            size += (rec[rec.length - size - 1] & 0x3) + 1;
        }
        return Math.min(size, rec.length);
    }

    /** PalmDOC LZ77 decompression. */
    static byte[] unpack(byte[] in, int len) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(len * 2);
        // put doubles this buffer whenever o reaches its end.
        byte[] buf = new byte[8192];
        int o = 0;
        int i = 0;
        while (i < len) {
            int c = in[i++] & 0xff;
            // Codes 1 to 8 copy that many following bytes as they are; codes 0 and 9 to 0x7F stand
            // for themselves.
            if (c >= 1 && c <= 8) {
                for (int k = 0; k < c && i < len; k++) {
                    buf = put(buf, o++, in[i++]);
                }
            } else if (c < 0x80) {
                buf = put(buf, o++, (byte) c);
            } else if (c >= 0xC0) {
                buf = put(buf, o++, (byte) ' ');
                buf = put(buf, o++, (byte) (c ^ 0x80));
            } else if (i < len) {
                int pair = (c << 8) | (in[i++] & 0xff);
                int dist = (pair >> 3) & 0x7FF;
                int n = (pair & 7) + 3;
                // Copies byte by byte, so a length beyond the distance repeats bytes just written;
                // a zero distance, or one reaching before the start, copies nothing.
                for (int k = 0; k < n && dist > 0 && o - dist >= 0; k++) {
                    buf = put(buf, o, buf[o - dist]);
                    o++;
                }
            }
        }
        return java.util.Arrays.copyOf(buf, o);
    }

    private static byte[] put(byte[] buf, int at, byte b) {
        if (at >= buf.length) {
            buf = java.util.Arrays.copyOf(buf, buf.length * 2);
        }
        buf[at] = b;
        return buf;
    }

    private byte[] record(RandomAccessFile raf, int index) throws IOException {
        long start = offsets[index];
        // The final offset slot makes this hold for the last record too.
        byte[] b = new byte[(int) (offsets[index + 1] - start)];
        raf.seek(start);
        raf.readFully(b);
        return b;
    }

    private static int indexOf0(byte[] b, int max) {
        for (int i = 0; i < max; i++) {
            if (b[i] == 0) {
                return i;
            }
        }
        return max;
    }

    /**
     * Big-endian unsigned reads, the byte order of PDB and MOBI header numbers.
     */
    private static int u16(byte[] b, int p) {
        return (b[p] & 0xff) << 8 | (b[p + 1] & 0xff);
    }

    private static long u32(byte[] b, int p) {
        return ((long) (b[p] & 0xff) << 24) | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
    }
}
