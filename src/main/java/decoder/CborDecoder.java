package decoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads CBOR items (RFC 8949) one after another from a byte array: integers as Integer or Long,
 * byte strings as byte[], text as String, arrays as List, maps as Map, true/false/null, floats as
 * Double. Tags are skipped and their item is returned.
 */
public class CborDecoder {
    private final byte[] data;
    private int pos;

    public CborDecoder(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
    }

    /** Where the next item starts. */
    public int position() {
        return pos;
    }

    private int readByte() throws LoginFragmentFactory {
        if (pos >= data.length) {
            throw new LoginFragmentFactory("cbor data ends at " + pos);
        }
        return data[pos++] & 0xFF;
    }

    private long readArgument(int info) throws LoginFragmentFactory {
        if (info < 24) {
            return info;
        }
        int size;
        switch (info) {
            case 24: size = 1; break;
            case 25: size = 2; break;
            case 26: size = 4; break;
            case 27: size = 8; break;
            default: throw new LoginFragmentFactory("unsupported cbor length " + info);
        }
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    private byte[] readBytes(long length) throws LoginFragmentFactory {
        if (length < 0 || length > data.length - pos) {
            throw new LoginFragmentFactory("cbor string longer than the data");
        }
        byte[] result = new byte[(int) length];
        System.arraycopy(data, pos, result, 0, result.length);
        pos += result.length;
        return result;
    }

    private static Object number(long value) {
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Object) (int) value : (Object) value;
    }

    private static double halfToDouble(int half) {
        int exponent = (half >> 10) & 0x1F;
        int mantissa = half & 0x3FF;
        double value;
        if (exponent == 0) {
            value = mantissa * Math.pow(2, -24);
        } else if (exponent == 31) {
            value = mantissa == 0 ? Double.POSITIVE_INFINITY : Double.NaN;
        } else {
            value = (mantissa + 1024) * Math.pow(2, exponent - 25);
        }
        return (half & 0x8000) != 0 ? -value : value;
    }

    public Object next() throws LoginFragmentFactory {
        int initial = readByte();
        int major = initial >> 5;
        int info = initial & 0x1F;
        if (major == 7) {
            switch (info) {
                case 20: return Boolean.FALSE;
                case 21: return Boolean.TRUE;
                case 22:
                case 23: return null;
                case 25: return halfToDouble((int) readArgument(25));
                case 26: return (double) Float.intBitsToFloat((int) readArgument(26));
                case 27: return Double.longBitsToDouble(readArgument(27));
                default: throw new LoginFragmentFactory("unsupported cbor simple value " + info);
            }
        }
        long argument = readArgument(info);
        switch (major) {
            case 0:
                return number(argument);
            case 1:
                return number(-1 - argument);
            case 2:
                return readBytes(argument);
            case 3:
                return new String(readBytes(argument), StandardCharsets.UTF_8);
            case 4: {
                List<Object> list = new ArrayList<>();
                for (long i = 0; i < argument; i++) {
                    list.add(next());
                }
                return list;
            }
            case 5: {
                Map<Object, Object> map = new LinkedHashMap<>();
                for (long i = 0; i < argument; i++) {
                    Object key = next();
                    map.put(key, next());
                }
                return map;
            }
            default:
                return next();
        }
    }

    /** Decodes the item at the start of data, which must be a map. */
    public static Map<Object, Object> decodeMap(byte[] data) throws LoginFragmentFactory {
        if (data == null) {
            throw new LoginFragmentFactory("no cbor data");
        }
        Object item = new CborDecoder(data, 0).next();
        if (!(item instanceof Map)) {
            throw new LoginFragmentFactory("cbor item is not a map");
        }
        return (Map<Object, Object>) item;
    }
}
