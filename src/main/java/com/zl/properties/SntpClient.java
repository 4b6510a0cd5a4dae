/*
 * Gets the current time from an SNTP server over UDP. requestTime sends one client packet stamped
 * with the device clock and waits up to timeout ms for the reply. It rejects malformed replies and
 * shifts the server's transmit time by half the network delay. On success it stores that time and
 * the monotonic millisecond reading taken at the reply, and the getters return them. Both values
 * stay 0 until a request succeeds, and a failed request leaves earlier values in place.
 */
package com.zl.properties;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int PACKET_SIZE = 48;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	// seconds from 1900-01-01 to 1970-01-01
	private static final long OFFSET_1900_TO_1970 = (365L * 70 + 17) * 24 * 60 * 60;
	private long ntpTime;
	private long ntpTimeReference;

	public boolean requestTime(String host, int timeout) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			socket.connect(InetAddress.getByName(host), NTP_PORT);
			byte[] buffer = new byte[PACKET_SIZE];
			buffer[0] = 0x1B; // version 3, client mode
			// The round trip is timed with nanoTime, so changes to the wall clock don't distort
			// it.
			long requestTicks = System.nanoTime() / 1000000;
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, System.currentTimeMillis());
			socket.send(new DatagramPacket(buffer, PACKET_SIZE));
			DatagramPacket response = new DatagramPacket(buffer, PACKET_SIZE);
			socket.receive(response);
			long responseTicks = System.nanoTime() / 1000000;
			int mode = buffer[0] & 7;
			int stratum = buffer[1] & 0xff;
			long transmitStamp = readStamp(buffer, TRANSMIT_TIME_OFFSET);
			if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5) || stratum < 1 || stratum > 15
					|| transmitStamp == 0) {
				return false;
			}
			long receiveTime = toMillis(readStamp(buffer, RECEIVE_TIME_OFFSET));
			long transmitTime = toMillis(transmitStamp);
			// Network delay is local elapsed time minus the server's hold time. For example, 100
			// ms elapsed with transmit 20 ms after receive gives 80, so 40 is added to the
			// transmit time.
			long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
			ntpTime = transmitTime + roundTrip / 2;
			ntpTimeReference = responseTicks;
			return true;
		} catch (Exception e) {
			// Any error, including a receive timeout, gives false.
			return false;
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	private static long readStamp(byte[] buffer, int offset) {
		long stamp = 0;
		for (int i = 0; i < 8; i++) {
			stamp = (stamp << 8) | (buffer[offset + i] & 0xff);
		}
		return stamp;
	}

	private static long toMillis(long stamp) {
		// The high 32 bits are seconds since 1900 and the low 32 a binary fraction; a fraction of
		// 0x80000000 adds 500 ms.
		return ((stamp >>> 32) - OFFSET_1900_TO_1970) * 1000 + (stamp & 0xffffffffL) * 1000 / 0x100000000L;
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		// The inverse of toMillis: 1500 ms after 1970 becomes 1 plus the offset in seconds, with a
		// fraction of 0x80000000.
		long stamp = ((time / 1000 + OFFSET_1900_TO_1970) << 32) | ((time % 1000) * 0x100000000L / 1000);
		for (int i = 0; i < 8; i++) {
			buffer[offset + i] = (byte) (stamp >>> (56 - 8 * i));
		}
	}
}
