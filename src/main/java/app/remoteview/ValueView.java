package app.remoteview;

/**
 * 一个远程View的数据可以被读取或设置值。
 */
public interface ValueView {
    /**
     * 获取值。
     */
    String getValue();

    /**
     * 设置值。
     */
    void setValue(String value);
}
