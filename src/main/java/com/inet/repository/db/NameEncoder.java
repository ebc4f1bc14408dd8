package com.inet.repository.db;

import java.nio.charset.StandardCharsets;

/**
 * Converts the names and texts of the database repository to and from the bytes stored in the
 * binary columns. The bytes are the plain UTF-8 form of the text.
 */
public class NameEncoder
{

  private NameEncoder()
  {
  }

  /**
   * @param name the text to store, may be null
   * @return its UTF-8 bytes, null for null
   */
  public static byte[] encode( String name )
  {
    return name == null ? null : name.getBytes( StandardCharsets.UTF_8 );
  }

  /**
   * @param bytes stored UTF-8 bytes, may be null
   * @return the text, null for null
   */
  public static String decode( byte[] bytes )
  {
    return bytes == null ? null : new String( bytes, StandardCharsets.UTF_8 );
  }
}
