/*
 * Reads the name table of a TrueType-style font file into a map from name ID to decoded string,
 * then answers name lookups with fallbacks. load must run before any getter. It clears the map
 * first and swallows any exception, so a missing, truncated or unsupported file just leaves the
 * map empty or partly filled, and the getters then return "".
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameParser {

    /**
     * Name IDs as used in the font name table; the getters look up 4, 1 and 6.
     */
    public static int NAME_ID_COPYRIGHT = 0;
    public static int NAME_ID_FAMILY = 1;
    public static int NAME_ID_SUBFAMILY = 2;
    public static int NAME_ID_UNIQUE_ID = 3;
    public static int NAME_ID_FULL_NAME = 4;
    public static int NAME_ID_VERSION = 5;
    public static int NAME_ID_POSTSCRIPT_NAME = 6;
    public static int NAME_ID_TRADEMARK = 7;
    public static int NAME_ID_MANUFACTURER = 8;
    public static int NAME_ID_DESIGNER = 9;
    public static int NAME_ID_DESCRIPTION = 10;
    public static int NAME_ID_VENDOR_URL = 11;
    public static int NAME_ID_DESIGNER_URL = 12;
    public static int NAME_ID_LICENSE = 13;
    public static int NAME_ID_LICENSE_URL = 14;

    private Map<Integer, String> nameTable = new HashMap<Integer, String>();

    /**
     * Expects the file pointer at 0. It reads the version as two shorts and accepts only 1.0;
     * otherwise it returns with the map empty.
     */
    private void parseNameTable(RandomAccessFile file) throws IOException {
        boolean foundNameTable = false;

        short majorVersion = file.readShort();
        short minorVersion = file.readShort();
        short numTables = file.readShort();

        if (majorVersion != 1 || minorVersion != 0) {
            //unsupported version
            return;
        }

        // The table directory starts at byte 12, after the 12-byte offset table. Each entry is 16
        // bytes (tag, checksum, offset, length), and the scan stops at the "name" tag or at an
        // empty one.
        file.seek(12);
        byte[] tagBytes = new byte[4];
        TableDirectoryEntry tDirectoryEntryDir = new TableDirectoryEntry();
        for (int i = 0; i < numTables; i++) {
            file.read(tagBytes);
            tDirectoryEntryDir.tag = new String(tagBytes);
            tDirectoryEntryDir.checksum = file.readInt();
            tDirectoryEntryDir.offset = file.readInt();
            tDirectoryEntryDir.length = file.readInt();

            if ("name".equalsIgnoreCase(tDirectoryEntryDir.tag)) {
                foundNameTable = true;
                break;
            } else if (tDirectoryEntryDir.tag == null || tDirectoryEntryDir.tag.length() == 0) {
                foundNameTable = false;
                break;
            }
        }

        // Name records are 12 bytes each and follow the 6-byte header. A record's text lies at
        // table offset + stringOffset + record offset, e.g. 400 + 150 + 20 = 570. The position
        // after each record is saved so the loop can seek back after reading the text.
        if (foundNameTable) {
            file.seek(tDirectoryEntryDir.offset);
            NameTableHeader nHeader = new NameTableHeader();
            nHeader.format = file.readShort();
            nHeader.count = file.readShort();
            nHeader.stringOffset = file.readShort();

            NameRecord nRecord = new NameRecord();
            long stringPos = 0;
            byte[] stringBuffer = null;

            for (int p = 0; p < nHeader.count; p++) {
                nRecord.platformId = file.readShort();
                nRecord.encodingId = file.readShort();
                nRecord.languageId = file.readShort();
                nRecord.nameId = file.readShort();
                nRecord.length = file.readShort();
                nRecord.offset = file.readShort();
                stringPos = file.getFilePointer();
                stringBuffer = new byte[nRecord.length];

                file.seek(tDirectoryEntryDir.offset + nRecord.offset + nHeader.stringOffset);
                file.read(stringBuffer);

                // Text is decoded as UTF-16, and a later record with the same name ID replaces an
                // earlier one, so the last platform or language listed wins.
                String nText = new String(stringBuffer, Charset.forName("utf-16"));
                nameTable.put(nRecord.nameId, nText);
                file.seek(stringPos);
            }
        }
    }

    /**
     * Falls back from full name (4) to family (1), then to "".
     */
    public String getFullName() {
        if (nameTable.containsKey(NAME_ID_FULL_NAME)) {
            return nameTable.get(NAME_ID_FULL_NAME);
        }
        if (nameTable.containsKey(NAME_ID_FAMILY)) {
            return nameTable.get(NAME_ID_FAMILY);
        }
        return "";
    }

    /**
     * If the file cannot be opened, file stays null and close throws; that exception is caught
     * too.
     */
    public void load(String path) {
        nameTable.clear();
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(path, "r");
            parseNameTable(file);
        } catch (Exception e) {

        } finally {
            try {
                file.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prefers the PostScript name (6), then getFullName; FontDownloadManager stores this result as
     * the font's display name.
     */
    public String getPostscriptName() {
        if (nameTable.containsKey(NAME_ID_POSTSCRIPT_NAME)) {
            return nameTable.get(NAME_ID_POSTSCRIPT_NAME);
        }
        return getFullName();
    }

    @Override
    public String toString() {
        return nameTable.toString();
    }

    private static class NameTableHeader {
        int format;
        int count;
        int stringOffset;
    }

    private static class NameRecord {
        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int length;
        int offset;
    }

    private static class TableDirectoryEntry {
        String tag;
        int checksum;
        int offset;
        int length;
    }
}
