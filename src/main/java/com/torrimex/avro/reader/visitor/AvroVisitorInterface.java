/*
 * Callbacks AvroVisitorHandler issues while walking an Avro value. Start and end pairs bracket
 * nested content, while enum, fixed and primitive are single calls for leaf values. Only
 * visitPrimitive may throw a checked exception.
 */
package com.torrimex.avro.reader.visitor;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;

public interface AvroVisitorInterface {
  public void clearEventList();
  public void visitStartArray();
  public void visitEndArray();
  public void visitStartMap();
  public void visitEndMap();
  public void visitStartRecord(String name);
  public void visitEndRecord(String name);
  public void visitStartField(String name);
  public void visitEndField(String name);
  public void visitStartKey(String name);
  public void visitEndKey();
  public void visitEnum(GenericData.EnumSymbol enumSymbol);
  public void visitFixed(GenericData.Fixed fixed);
  public void visitPrimitive(Object primitiveValue, Schema schema)  throws Exception;
  public void visitStartIndex(int index);
  public void visitEndIndex();
}
