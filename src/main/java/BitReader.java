/*
 * Holds a growable byte buffer that is either filled from a stream or written in big-endian order,
 * then read back as bytes, 16- and 32-bit big-endian values, single bits, signed variable-length
 * numbers and tree-coded symbols. Reads and writes share one cursor, atByte with atBit inside it,
 * so after writing, seek(0) is needed before reading. length marks the end of valid data, and a
 * read past it throws EOFException.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BitReader {
	public BitReader() {
		buffer = new byte[16];
	}

	/**
	 * Starts over from an empty buffer and closes the stream even when reading fails.
	 */
	public final void load(InputStream in) throws IOException {
		reset();
		try {
			readAll(in);
		} finally {
			in.close();
		}
	}

	public final void loadResource(Class baseClass, String name) throws IOException {
		load(baseClass.getResourceAsStream(name));
	}

	public final void reset() {
		length = 0;
		atByte = 0;
		atBit = 0;
	}

	public final void seek(int pos) {
		atByte = pos;
		atBit = 0;
	}

	public final BitReader writeInt(int v) {
		growIfInsufficient(4);
		buffer[atByte++] = (byte) (0xff & (v >> 24));
		buffer[atByte++] = (byte) (0xff & (v >> 16));
		buffer[atByte++] = (byte) (0xff & (v >> 8));
		buffer[atByte++] = (byte) (0xff & v);
		return this;
	}

	public final void writeBytes(byte[] bytes) {
		growIfInsufficient(bytes.length);
		System.arraycopy(bytes, 0, buffer, atByte, bytes.length);
		atByte += bytes.length;
	}

	public final void alignToByte() {
		if (atBit > 0) {
			atBit = 0;
			atByte++;
		}
	}

	/**
	 * The byte-level reads use atByte only and leave atBit as is, so after bit reads alignToByte
	 * comes first, as readString does.
	 */
	public final byte readByte() throws EOFException {
		if (atByte >= length) throw new EOFException();
		return buffer[atByte++];
	}

	public final short readShort() throws EOFException {
		if (atByte + 2 > length) throw new EOFException();
		return (short) (((buffer[atByte++] & 0xff) << 8) | (buffer[atByte++] & 0xff));
	}

	public final int readInt() throws EOFException {
		if (atByte + 4 > length) throw new EOFException();
		return ((buffer[atByte++] & 0xff) << 24) | ((buffer[atByte++] & 0xff) << 16) |
			((buffer[atByte++] & 0xff) << 8) | (buffer[atByte++] & 0xff);
	}

	public final String readString(int[] treeData) throws EOFException {
		char[] chars = new char[readExpGolomb()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) readSymbol(treeData);
		alignToByte();
		return new String(chars);
	}

	private void readAll(InputStream in) throws IOException {
		// Setting length to the whole buffer makes growAll(buffer.length) double the buffer each
		// time it fills: for 20 bytes, 16 are read, the buffer grows to 32, 4 more follow and
		// length ends at 20.
		atByte = length;
		length = buffer.length;
		int bytesRead;
		while ((bytesRead = in.read(buffer, atByte, buffer.length - atByte)) != -1) {
			atByte += bytesRead;
			if (atByte == buffer.length) growAll(buffer.length);
		}
		length = atByte;
		atByte = 0;
	}

	private int readBit() throws EOFException {
		if (atByte >= length) throw new EOFException();
		int result = (buffer[atByte] >> (7 - atBit)) & 1;
		atBit++;
		if (atBit >= 8) {
			atBit = 0;
			atByte++;
		}
		return result;
	}

	private int readBits(int n) throws EOFException {
		// The first bit is negated, so the n bits form a signed two's complement number: bits 1,
		// 0, 1 give -1, then -2, then -3.
		int result = -readBit();
		while (--n > 0)
			result = (result << 1) | readBit();
		return result;
	}

	private int readExpGolomb() throws EOFException {
		int zeros = 0;
		while (readBit() == 1) zeros++;
		// Each leading 1 bit widens the value that follows: none gives 3 bits, one gives 6, two
		// give 13.
		return readBits((4 << zeros) - zeros - 1);
	}

	public final int readSymbol(int[] treeData) throws EOFException {
		int i = 0;
		// Non-negative entries index the next pair of children; negative entries are leaves
		// holding the complement of the symbol.
		while (i >= 0)
			i = treeData[i + readBit()];
		return ~i;
	}

	private void growIfInsufficient(int byteCount) {
		int delta = atByte + byteCount - length;
		if (delta >= 0) growAll(delta);
	}

	private void growAll(int byteCount) {
		length += byteCount;
		if (length <= buffer.length) return;
		int newBufferSize;
		for (newBufferSize = buffer.length; newBufferSize < length; newBufferSize *= 2);
		byte[] newBuffer = new byte[newBufferSize];
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		buffer = newBuffer;
	}

	public byte[] buffer;
	public int length;
	private int atByte;
	private int atBit;
}
