package com.lordatia.blemodel;

public class CRC16CheckUtil {

	static final char[] TABLE = {};

	public static int getCRC16(byte[] value, int length) {

		int crc = 0xffff;

		for (int i = 0; i < length; i++) {
			crc = (crc >> 8) ^ TABLE[(crc ^ value[i]) & 0xff];
		}

		return crc;
	}

}
