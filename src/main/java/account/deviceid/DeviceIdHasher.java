package account.deviceid;

/**
 * 对参数生成 md5 十六进制字符串
 */
public abstract class DeviceIdHasher {

    /**
     * @return 根据 byte 数组 返回一个根据 md5 算法的字符串
     */
    public static String getMd5Hex(byte[] bytes) {
        // 生成 Md5 十六进制输出
        String md5Hex = HexMd5Coder.md5Digest(bytes);
        // Null for null or empty input, as from md5Digest.
        return md5Hex;
    }

}
