/*
 * Interface whose constant fields are filled by static factory methods when the interface is
 * initialized. createAltOid builds two base identifiers, each followed by five ObjectIds built
 * from it with suffixes 1 to 5, then two further identifiers, and returns the last one.
 * createRootOid builds three identifiers and returns OidConstants.rootOid. init builds ten
 * identifiers and returns true. The remaining constants are copied from OidConstants.
 */
package unnamed;

public interface OidRegistry {
    ObjectId altOid = createAltOid();

    static ObjectId createAltOid() {
        ObjectId first = new ObjectId("1.3.6.1.4.1.8301.3.1.3.5.3.2");
        new ObjectId("1", first);
        new ObjectId("2", first);
        new ObjectId("3", first);
        new ObjectId("4", first);
        new ObjectId("5", first);
        ObjectId second = new ObjectId("1.3.6.1.4.1.8301.3.1.3.3");
        new ObjectId("1", second);
        new ObjectId("2", second);
        new ObjectId("3", second);
        new ObjectId("4", second);
        new ObjectId("5", second);
        new ObjectId("1.3.6.1.4.1.8301.3.1.3.4.1");
        return new ObjectId("1.3.6.1.4.1.8301.3.1.3.4.2");
    }

    ObjectId rootOid = createRootOid();

    static ObjectId createRootOid() {
        new ObjectId("1.3.6.1.4.1.8301.3.1.3.4.2.1");
        new ObjectId("1.3.6.1.4.1.8301.3.1.3.4.2.2");
        new ObjectId("1.3.6.1.4.1.8301.3.1.3.4.2.3");
        return OidConstants.rootOid;
    }

    /**
     * Fields initialize in textual order, so createAltOid and createRootOid run before these
     * copies are taken, and init runs last.
     */
    ObjectId signatureOid = OidConstants.signatureOid;
    ObjectId keyOid = OidConstants.keyOid;
    ObjectId digestOid = OidConstants.digestOid;
    ObjectId cipherOid = OidConstants.cipherOid;
    ObjectId curveOid = OidConstants.curveOid;
    ObjectId hashOid = OidConstants.hashOid;
    /**
     * Always true once interface initialization completes; it only shows that init has run.
     */
    boolean initialized = init();

    static boolean init() {
        new ObjectId("2.16.840.1.114027.80.5.1.1");
        new ObjectId("2.16.840.1.114027.80.5.1.2");
        new ObjectId("2.16.840.1.114027.80.5.1.3");
        new ObjectId("2.16.840.1.114027.80.5.1.4");
        new ObjectId("2.16.840.1.114027.80.5.1.5");
        new ObjectId("2.16.840.1.114027.80.5.1.6");
        new ObjectId("2.16.840.1.114027.80.5.1.7");
        new ObjectId("2.16.840.1.114027.80.5.1.8");
        new ObjectId("2.16.840.1.114027.80.5.1.9");
        new ObjectId("2.16.840.1.114027.80.5.1.10");
        return true;
    }
}
