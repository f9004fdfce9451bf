/*
 * Contract for types that report a discriminator string through getDescriminator.
 */
package com.jalmedex.xml.schema.types;

public interface Choice
{
  public String getDescriminator();

}
