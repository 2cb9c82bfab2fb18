/*
 * Declares how algorithm names are registered under a cipher name, either by object id or by plain
 * string, with optional property or attribute maps, and how key-info converters are stored and
 * looked up per object id.
 */
package unnamed;

import java.util.Map;

public interface AlgorithmRegistry {
    void addAlgorithm(String cipherAlgorithm, ObjectId oid, String oidAlgorithm, Map properties);
    void addAlgorithm(String cipherAlgorithm, ObjectId oid, String oidAlgorithm);
    void addAlgorithm(String cipherAlgorithm, String strAlgorithm, Map properties);
    void addAlgorithm(String cipherAlgorithm, String algorithm);
    void addAttributes(String cipherAlgorithm, Map attributes);
    void addKeyInfoConverter(ObjectId oid, KeyInfoConverter converter);
    KeyInfoConverter getKeyInfoConverter(ObjectId oid);

    boolean hasAlgorithm(String cipherAlgorithm, String strAlgorithm);
}
