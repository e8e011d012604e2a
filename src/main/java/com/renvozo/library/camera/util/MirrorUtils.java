/*
 * Works out how a captured JPEG should be rotated, and which EXIF orientation value matches a
 * rotation. readExifOrientation walks the JPEG segments to the EXIF block, parses the TIFF header
 * and first directory, and turns the orientation entry into degrees. getJpegOrientation adds the
 * per-facing correction stored by CameraUtil, while toExifOrientation goes the other way and picks
 * mirrored values for front cameras.
 */
package com.renvozo.library.camera.util;

import android.content.Context;
import android.media.ExifInterface;

import com.renvozo.library.camera.MTCamera;

public class MirrorUtils {

    /**
     * Smallest accepted IFD offset plus 2, which means the first directory cannot begin inside the
     * 8-byte TIFF header.
     */
    private final static int TIFF_HEADER_LENGTH = 10;
    private final static int BYTE_ORDER_LITTLE_ENDIAN = 0x49492A00;
    private final static int BYTE_ORDER_BIG_ENDIAN = 0x4D4D002A;
    private final static String TAG_EXIF = "ExifUtils";

    public static int toExifOrientation(int orientation, boolean isFront) {
        int exifOrientation;
        // Front cameras get the mirrored counterpart of each rotation, and any angle outside 0,
        // 90, 180 and 270 is handled like 0.
        switch (orientation) {
            case 90:
                exifOrientation = isFront ? ExifInterface.ORIENTATION_TRANSPOSE
                        : ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifOrientation = isFront ? ExifInterface.ORIENTATION_FLIP_VERTICAL
                        : ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifOrientation = isFront ? ExifInterface.ORIENTATION_TRANSVERSE
                        : ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case 0:
                exifOrientation = isFront ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                        : ExifInterface.ORIENTATION_NORMAL;
                break;
            default:
                exifOrientation = isFront ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                        : ExifInterface.ORIENTATION_NORMAL;
                break;
        }

        return exifOrientation;
    }

    public static int getJpegOrientation(Context context, byte[] jpegData, boolean isFrontCamera,
                                         int deviceOrientation) {
        int exifOrientation = readExifOrientation(jpegData);
        if (isFrontCamera) {
            int frontOrientation = CameraUtil.getImageOrientation(context, MTCamera.Facing.FRONT);
            // Stored values 1, 2 and 3 become 90, 180 and 270, and any other stored value, such as
            // 0, is added as is. Example: EXIF 90 plus stored 3 gives (90 + 270) % 360 = 0.
            if (frontOrientation == 1
                    || frontOrientation == 2) {
                frontOrientation = frontOrientation * 90;
            } else if (frontOrientation == 3) {
                frontOrientation = frontOrientation * 90;
            }
            exifOrientation = (exifOrientation + frontOrientation) % 360;
        } else {
            int backOrientation = CameraUtil.getImageOrientation(context, MTCamera.Facing.BACK);
            if (backOrientation == 1
                    || backOrientation == 2) {
                backOrientation = backOrientation * 90;
            } else if (backOrientation == 3) {
                backOrientation = backOrientation * 90;
            }
            exifOrientation = (exifOrientation + backOrientation) % 360;
        }
        return exifOrientation;
    }

    public static int readExifOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        int length = 0;
        int offset = 0;
        // Each pass consumes the 0xFF prefix, and the bounds test keeps at least four bytes from
        // the prefix onward, enough for a marker and a length.
        while ((offset + 3) < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // Offset was not advanced past this 0xFF, so the next pass reads it as the prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }
            // Get the length and check if it is reasonable.
            length = readExifInt(jpeg, offset, 2, false);
            if (length < 2 || offset + length > jpeg.length) {
                CameraLog.error(TAG_EXIF, "Invalid length");
                return 0;
            }
            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8
                    && readExifInt(jpeg, offset + 2, 4, false) == 0x45786966
                    && readExifInt(jpeg, offset + 6, 2, false) == 0) {
                // Skips the two length bytes and six identifier bytes, leaving offset at the TIFF
                // header and length as the TIFF data size.
                offset += 8;
                length -= 8;
                break;
            }
            // Skip other markers.
            offset += length;
            length = 0;
        }

        // Parse the TIFF header inside the EXIF segment.
        if (length > 8) {
            // Identify the byte order.
            int tag = readExifInt(jpeg, offset, 4, false);
            if (tag != BYTE_ORDER_LITTLE_ENDIAN && tag != BYTE_ORDER_BIG_ENDIAN) {
                CameraLog.error(TAG_EXIF, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == BYTE_ORDER_LITTLE_ENDIAN);

            // Get the offset and check if it is reasonable.
            int count = readExifInt(jpeg, offset + 4, 4, littleEndian) + 2;
            if (count < TIFF_HEADER_LENGTH || count > length) {
                CameraLog.error(TAG_EXIF, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = readExifInt(jpeg, offset - 2, 2, littleEndian);
            // Each directory entry is 12 bytes, and the orientation value sits 8 bytes in.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = readExifInt(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = readExifInt(jpeg, offset + 8, 2, littleEndian);
                    // Only the four unmirrored EXIF values map to degrees. The others are logged
                    // and treated as 0.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    CameraLog.debug(TAG_EXIF, "Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        // Reached when there is no EXIF segment, its data is 8 bytes or less, or the first
        // directory has no orientation entry.
        CameraLog.warn(TAG_EXIF, "Orientation not found");
        return 0;
    }

    private static int readExifInt(byte[] jpeg, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            // Little-endian reads start at the last byte and walk back. Bytes 0x12 0x34 give
            // 0x1234 big-endian and 0x3412 little-endian.
            offset += length - 1;
            step = -1;
        }
        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (jpeg[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    public static boolean isAutoMirrorEnabled(Context context, boolean orientationLock) {
        // The stored mirror setting is only consulted when orientation is locked.
        return orientationLock ? CameraUtil.isAutoMirror(context) : false;
    }
}
