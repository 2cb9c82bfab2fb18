/*
 * Holds six ObjectId constants that share one arc. Three end in 1.1.1.x and three end in 1.1.3.x.
 */
package unnamed;

public interface OidRegistry2 {

   ObjectId keyAgreementOid = new ObjectId("1.2.392.200011.61.1.1.1.2");
   ObjectId signatureOid = new ObjectId("1.2.392.200011.61.1.1.1.3");
   ObjectId encryptionOid = new ObjectId("1.2.392.200011.61.1.1.1.4");
   ObjectId digestOid = new ObjectId("1.2.392.200011.61.1.1.3.2");
   ObjectId curveOid = new ObjectId("1.2.392.200011.61.1.1.3.3");
   ObjectId randomOid = new ObjectId("1.2.392.200011.61.1.1.3.4");
}
