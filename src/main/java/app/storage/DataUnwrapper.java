package app.storage;

/**
 * Checks and extracts a payload stored as a 16-byte header followed by two equal halves, where the
 * second half repeats the first XOR-ed with the header bytes. The header must match exactly and
 * both halves must agree byte for byte; otherwise UnwrapException is thrown.
 */
public abstract class DataUnwrapper {

    // Header bytes, also used as the XOR mask of the second payload half.
    private static final byte[] header = new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10};
    private static final int headerLength = header.length;

    public static byte[] unwrap(byte[] wrapped) throws UnwrapException {
        if (wrapped == null) {
            throw new NullPointerException("wrapped == null");
        }
        if (wrapped.length < headerLength) {
            throw new UnwrapException("wrapped.length < VT_LEN");
        }
        // After the header, the remaining bytes must split into two equal halves; 21 bytes leave
        // 5, which is odd and rejected.
        if ((wrapped.length - headerLength) % 2 != 0) {
            throw new UnwrapException("Bad length. ");
        }
        for (int i = 0; i < headerLength; i++) {
            if (wrapped[i] != header[i]) {
                throw new UnwrapException("Bad VT header. ");
            }
        }

        // Set up the buffer which unscrambled data will be stored in
        int unwrappedLength = (wrapped.length - headerLength) / 2;
        byte[] unwrapped = new byte[unwrappedLength];

        for (int i = 0; i < unwrappedLength; ++i) {
            // With a 20-byte input, unwrappedLength is 2, so output byte 0 is byte 18 XOR
            // header[0] and must equal byte 16. The mask index wraps after 16 bytes.
            unwrapped[i] = (byte) (wrapped[headerLength + i + unwrappedLength] ^ header[i % headerLength]);

            // bad data
            if (unwrapped[i] != wrapped[headerLength + i]) {
                throw new UnwrapException("Bad data at: " + i + ". ");
            }
        }
        return unwrapped;
    }

    public static class UnwrapException extends Exception {
        public UnwrapException(String msg) {
            super(msg);
        }
    }
}
