/*
 * Reads and rewrites the orientation entry inside a JPEG's APP1 metadata segment by walking the
 * raw bytes. getOrientation and setOrientation both scan JPEG markers to that segment, check the
 * TIFF byte order, then step through the 12-byte entries of the first IFD. pack decodes every
 * multi-byte field in the chosen order. setOrientation copies bytes into a new buffer as it reads
 * them, either patching the existing entry in place or appending a new one and shifting the
 * lengths and offsets that follow.
 */
package com.peldevia.editor;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Exif {
	
	private static final String TAG = "CameraExif";
	
	private static final int STATUS_OK = 0;
	private static final int STATUS_ERROR_NO_EXIF = 1;
	private static final int STATUS_INVALID_LENGTH = 3;

	/**
	 * Returns 0, 90, 180 or 270. Every failed check, a missing tag and an unsupported value all
	 * give 0.
	 */
	public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        // Each pass consumes one 0xFF prefix. The loop stops at the first byte that is not 0xFF,
        // or when fewer than four bytes remain from offset.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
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
            length = pack(jpeg, offset, 2, false);
            if (length < 2 || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                    pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
                    pack(jpeg, offset + 6, 2, false) == 0) {
                // Skips the length field and the 6-byte identifier, so offset now points at the
                // TIFF header and length is what remains of the segment.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            length = 0;
        }

        // length is only nonzero here when the APP1 segment was found, because every skipped
        // segment resets it to 0; 8 bytes or less cannot hold a header and entry count.
        if (length > 8) {
            // Identify the byte order.
            int tag = pack(jpeg, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Each entry is 12 bytes of tag, type, count and value, and the orientation sits in
            // the first 2 bytes of the value field, hence offset + 8.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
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
                    Log.i(TAG, "Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }
        Log.i(TAG, "Orientation not found");
        return 0;
    }
	
	/**
	 * Returns a new JPEG whose orientation is the old one plus orientationDegree, or null if no
	 * APP1 segment is found or a check fails. Bytes are copied to newJpegBuffer in the order they
	 * are read, so the output mirrors the input up to the point of change. The result is the whole
	 * backing array, 20 bytes longer than the input.
	 */
	public static byte[] setOrientation(byte[] jpegData, int orientationDegree) {
		if( jpegData == null ) {
			return null;
		}
		
        // Extra room for the orientation entry that may have to be inserted
        ByteBuffer newJpegBuffer = ByteBuffer.allocate(jpegData.length + 20);

		int offset = 0;
        int length = 0;

        int retValue = -1;
        int app1LengthPos = 0;

        while (offset + 3 < jpegData.length && (jpegData[offset++] & 0xFF) == 0xFF) {

        	newJpegBuffer.put((byte) 0xFF);

        	int marker = jpegData[offset] & 0xFF;
        	newJpegBuffer.put(jpegData[offset]);
            // Check if the marker is a padding.
            if (marker == 0xFF) {
                continue;
            }
            offset++;
            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                retValue = STATUS_ERROR_NO_EXIF;
                break;
            }
            // Get the length and check if it is reasonable.
            length = pack(jpegData, offset, 2, false);
            if (length < 2 || offset + length > jpegData.length) {
                Log.e(TAG, "Invalid length");
                return null;
            }
            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                    pack(jpegData, offset + 2, 4, false) == 0x45786966 &&
                    pack(jpegData, offset + 6, 2, false) == 0) {

                // Remembers where the APP1 length field lands in the output, so it can be raised
                // by 12 if an entry is inserted.
                app1LengthPos = newJpegBuffer.position();
                newJpegBuffer.put(jpegData, offset, 8);
                offset += 8;
                length -= 8;

                break;
            }
            newJpegBuffer.put(jpegData, offset, length);
            offset += length;
            length = 0;
        }

        if (retValue == STATUS_ERROR_NO_EXIF ) {
            return null;
    	}
        
        if( length > 8 ) {
            // Identify the byte order.

        	ArrayList<OffsetInfo> offsetInfoList = new ArrayList<OffsetInfo>();

        	int tag = pack(jpegData, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return null;
            }

            newJpegBuffer.put(jpegData, offset, 4);
            boolean littleEndian = (tag == 0x49492A00);

            // From here putShort and putInt write in the TIFF byte order, matching what pack
            // reads.
            newJpegBuffer.order(littleEndian? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);

            // Get the offset and check if it is reasonable.
            int count = pack(jpegData, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return null;
            }

            newJpegBuffer.put(jpegData, offset + 4, 4);
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            int exifStart = newJpegBuffer.position();
            newJpegBuffer.put(jpegData, offset -2, 2);
            
            count = pack(jpegData, offset - 2, 2, littleEndian);
            int nInc = count;
            boolean bIsSetOK = false;
            while (count-- > 0 && length >= 12) {

            	tag = pack(jpegData, offset, 2, littleEndian);
            	newJpegBuffer.put(jpegData, offset, 2);

                if (tag == 0x0112) {
                	int oldOrientation = 0;
                    int orientation = pack(jpegData, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case 1:
                        	oldOrientation = 0;
                        	break;
                        case 3:
                        	oldOrientation = 180;
                        	break;
                        case 6:
                        	oldOrientation = 90;
                        	break;
                        case 8:
                        	oldOrientation = 270;
                        	break;
                    }
                    
                    // The stored angle and the requested one are added modulo 360: stored 6 (90)
                    // plus 180 gives 270, written as 8. An unknown stored value counts as 0, and a
                    // sum matching no case writes the original value back unchanged.
                    oldOrientation += orientationDegree;
                    int newOrientation = oldOrientation%360;
                    
                    switch(newOrientation) {
                    case 0:
                        orientation = 1;
                    	break;
                    case 90:
                    	orientation = 6;
                    	break;
                    case 180:
                    	orientation = 3;
                    	break;
                    case 270:
                    	orientation = 8;
                    	break;
                    }
                    
                    // Type and count are copied, the new value replaces the first 2 bytes of the
                    // value field, and the last 2 bytes are copied as they were.
                    newJpegBuffer.put(jpegData, offset + 2, 6);
                    newJpegBuffer.putShort((short)orientation);
                    newJpegBuffer.put(jpegData, offset + 10, 2);
                    offset += 12;
                    bIsSetOK = true;
                } else {
                	// These entries hold 4-byte offsets from the TIFF header to data after the
                	// IFD. Their output positions are kept so the offsets can be moved if an entry
                	// is inserted; the position is just past the tag, so + 6 reaches the value
                	// field.
                	if( tag == 0x8769
                			|| tag == 0x010F
                			|| tag == 0x0110 ) {
                		//Exif SubIFD offset, Make or Model
                		OffsetInfo offsetInfo = new OffsetInfo();
                		offsetInfo.offset = newJpegBuffer.position() + 6;
                		offsetInfo.offsetValue = pack(jpegData, offset+8, 4, littleEndian);
                		offsetInfoList.add(offsetInfo);
                	}
                	newJpegBuffer.put(jpegData, offset+2, 10);
                    offset += 12;
                }
                length -= 12;

                if( bIsSetOK ) {
                	break;
                }
            }
            
            // Patching keeps every entry the same size, so the rest of the file is copied
            // unchanged.
            if( bIsSetOK ) {
            	//find orientation tag
            	newJpegBuffer.put( jpegData, offset, (jpegData.length -offset) );
            	
            	return newJpegBuffer.array();
            } else {//Can not find orientation tag
            	// No orientation entry exists, so a 12-byte one is appended after the last copied
            	// entry: tag, type, count 1, value and 2 padding bytes. An orientationDegree other
            	// than 0, 90, 180 or 270 writes value 0.
            	newJpegBuffer.putShort( (short) 0x0112);//Tag
            	newJpegBuffer.putShort( (short) 0x0003);//Type short
            	newJpegBuffer.putInt(1);//Count
            	
            	int orientation = 0;
            	switch(orientationDegree) {
                case 0:
                    orientation = 1;
                	break;
                case 90:
                	orientation = 6;
                	break;
                case 180:
                	orientation = 3;
                	break;
                case 270:
                	orientation = 8;
                	break;
                }
            	
            	newJpegBuffer.putShort((short)orientation);//Orientation
            	newJpegBuffer.putShort((short)0);//Padding
            	
            	int nPos = newJpegBuffer.position();

            	//shift the stored offsets by the inserted entry size
            	for(OffsetInfo info : offsetInfoList) {
            		newJpegBuffer.position( info.offset );
            		newJpegBuffer.putInt( info.offsetValue +12);
            		newJpegBuffer.position( nPos );
            	}
            	
            	//set new tag count
            	newJpegBuffer.position( exifStart );
            	newJpegBuffer.putShort( (short) (nInc+1) );
            	// The JPEG segment length is big-endian whatever the TIFF order, so it is read and
            	// written byte by byte instead of with the buffer's ordered methods.
            	int app1Length = pack(newJpegBuffer.array(), app1LengthPos, 2, false) + 12;
            	newJpegBuffer.put(app1LengthPos, (byte) (app1Length >> 8));
            	newJpegBuffer.put(app1LengthPos + 1, (byte) app1Length);
            	newJpegBuffer.position( nPos );
            	
            	// The 4-byte next-IFD offset follows the entries. Zero means none and stays zero;
            	// any other value moves by 12 like the saved offsets.
            	int nextIFD = pack(jpegData, offset, 4, littleEndian);
            	newJpegBuffer.putInt( nextIFD == 0 ? 0 : nextIFD +12);
            	offset += 4;
            	
            	newJpegBuffer.put(jpegData, offset, jpegData.length -offset);
            	return newJpegBuffer.array();
            }
        }
		return null;
	}
	
	public static void setOri(String path, int ori) {

		 ExifInterface exif = null;
		 try {
		 exif = new ExifInterface(path);
		 } catch (IOException e) {
		 e.printStackTrace();
		 return;
		 }
		
		 String ISOSpeed = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
		 Log.v(TAG, String.valueOf(ISOSpeed));
		 
		 String exAlti = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
		 Log.v(TAG, String.valueOf(exAlti));
		 
		 String exAltitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
		 Log.v(TAG, String.valueOf(exAltitudeRef));
	}
	
	/**
	 * Maps 0, 90, 180 and 270 degrees to the matching ExifInterface orientation constant as a
	 * string; any other value throws AssertionError.
	 */
	public static String getExifOrientation(int orientation) {
        switch (orientation) {
            case 0: 
            	return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            case 90: 
            	return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            case 180: 
            	return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
            case 270: 
            	return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
            default: 
            	throw new AssertionError("invalid: " + orientation);
        }
    }
	
	/**
	 * offset is the absolute output position of an entry's 4-byte value field; offsetValue is the
	 * value read from the input.
	 */
	static class OffsetInfo {
		int offset;
		int offsetValue;
	}

    /**
     * Reads length bytes as one number, big-endian from offset upward or little-endian from the
     * last byte backward. Bytes 0x12 0x34 give 0x1234 big-endian and 0x3412 little-endian. Four
     * bytes with the top bit set come out negative.
     */
    private static int pack(byte[] bytes, int offset, int length,
            boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
    
    public static byte[] writeFilter(byte[] jpegData, String filter) {
    	return jpegData;
    }

}
