/*
 * Reads the first two bytes of a file and turns them into a type name. It appends each byte's
 * unsigned decimal value to a string, parses that string as an int and matches it against fixed
 * codes.
 */
package com.galvatix.pp.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageTypeHelp {
 
	/**
	 * 判断文件的前2个字节来判断文件类型
	 * 
	 * 采用读取文件头信息来取得实际类型
	 */
	public static String getType(String fileName) {
		// Stays "" when the file is missing, empty or fails to read.
		String fileType = "";
		byte[] buffer = new byte[2];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			// For a one-byte file the second slot stays 0, so "0" is appended.
			if ((fis.read(buffer)) != -1) {
				String filecode = "";
				for (int i = 0; i < buffer.length; i++) {
					// Masking with 0xFF gives 0–255: bytes 0x12 and 0x05 give "18" + "5" = "185",
					// which matches no case and returns "unknown type: 185".
					filecode += Integer.toString(buffer[i] & 0xFF);
				}
				int code = Integer.parseInt(filecode);
				switch (code) {
				case 255216:
					fileType = "jpg";
					break;
				case 7790:
					fileType = "exe";
					break;
				case 7784:
					fileType = "midi";
					break;
				case 8075:
					fileType = "zip";
					break;
				case 8297:
					fileType = "rar";
					break;
				case 6677:
					fileType = "bmp";
					break;
				case 13780:
					fileType = "png";
					break;
				case 7173:
					fileType = "gif";
					break;
				default:
					fileType = "unknown type: "
						+ filecode;
					break;
				}
			}
			System.out.println(fileType);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileType;
	}
}
