/*
 * Signs a string with SHA1withRSA, using a private key given as Base64 PKCS#8 text, and returns
 * the signature as Base64 via Base64Codec.
 */
package com.belrefen.pay.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

  private static final String RSA_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
  private static final String CHARSET = "UTF-8";

  /**
   * Signs the UTF-8 bytes of content. Any failure, including a key that does not decode or parse,
   * is printed and yields null.
   */
  public static String sign(String content, String privateKey) {
    try {
      PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
          Base64Codec.decode(privateKey));
      KeyFactory keyf = KeyFactory.getInstance(RSA_ALGORITHM);
      PrivateKey priKey = keyf.generatePrivate(priPKCS8);

      Signature signature = Signature
          .getInstance(SIGNATURE_ALGORITHM);

      signature.initSign(priKey);
      signature.update(content.getBytes(CHARSET));

      byte[] signed = signature.sign();
      return Base64Codec.encode(signed);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
