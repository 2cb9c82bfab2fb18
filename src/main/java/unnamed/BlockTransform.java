package unnamed;

import java.security.SecureRandom;

/**
 * 块变换的统一接口。
 */
public interface BlockTransform {

    /**
     * 用 {@code outCapacity} 处理 {@code in}，返回结果长度。
     *
     * @param outCapacity 输出容量
     */
    int update(int outCapacity, byte[] in);

    /**
     * 解（逆变换）{@code in}，返回结果长度。
     */
    int decode(byte[] in) throws org.bouncycastle.crypto.InvalidCipherTextException;

    /** 注入随机源。 */
    void setRandom(SecureRandom random);
}
