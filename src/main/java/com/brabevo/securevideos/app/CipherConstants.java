package com.brabevo.securevideos.app;

/**
 * Holds the salt that KeyDerivationTask passes to CipherKey.create with the password.
 */
public final class CipherConstants {

  // Placeholder salt
  public final static byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};

}
