/*
 * Marker interface: it declares no methods, so implementing it only tags a type.
 */
package com.jalmedex.xml.schema.types;


public interface Enum 
{
}
