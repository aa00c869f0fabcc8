/*
 * Turns visitor callbacks into hierarchy events appended to a list that is usually shared with the
 * caller. Arrays, maps, records and fields open with a start element tagged by the converter's
 * type code for that kind. Keys, indexes, enums, fixed values and primitives each add a data event
 * followed immediately by an end element of the same name. The value events that come between a
 * key or index and its closing end element therefore nest inside it. Element names are fixed
 * words, field names as given, full schema names prefixed with rec_, enu_ or fix_, or primitive
 * type names from the converter.
 */
package com.torrimex.avro.reader.visitor;

import com.indy.runtime.hierarchy.HierarchyEvent;
import com.indy.runtime.hierarchy.HierarchyEventFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;

public final class AvroVisitorImplementation implements AvroVisitorInterface {

  private final List<HierarchyEvent> avroEventList;
  private final static HierarchyEventFactory hierarchyEventFactory = new HierarchyEventFactory();
  AvroXMLConverter converter = AvroXMLConverter.INSTANCE;
  public AvroVisitorImplementation(List<HierarchyEvent> avroEventList) {
    // With a null list the events go to a private list that the caller does not hold.
    if (avroEventList!=null)
      this.avroEventList = avroEventList;
    else this.avroEventList = new ArrayList<>();
  }
  @Override
  public void clearEventList() {
    avroEventList.clear();
  }

  @Override
  public final void visitStartArray() {
    avroEventList.add(hierarchyEventFactory.createStartElement("array", converter.getTypeCode(AvroXMLConverter.AvroType.ARRAY))); //$NON-NLS-1$
  }

  @Override
  public final void visitEndArray() {
    avroEventList.add(hierarchyEventFactory.createEndElement("array"));//$NON-NLS-1$
  }

  @Override
  public final void visitStartMap() {
    avroEventList.add(hierarchyEventFactory.createStartElement("map", converter.getTypeCode(AvroXMLConverter.AvroType.MAP))); //$NON-NLS-1$
  }

  @Override
  public final void visitEndMap() {
    avroEventList.add(hierarchyEventFactory.createEndElement("map"));//$NON-NLS-1$
  }

  @Override
  public final void visitStartRecord(String name) {
    // Start and end use the same rec_ name, built from the schema's full name. For example, record
    // example.User gives rec_example.User.
    avroEventList.add(hierarchyEventFactory.createStartElement("rec_"+name, converter.getTypeCode(AvroXMLConverter.AvroType.RECORD))); //$NON-NLS-1$
  }

  @Override
  public final void visitEndRecord(String name) {
    avroEventList.add(hierarchyEventFactory.createEndElement("rec_"+name)); //$NON-NLS-1$
  }

  @Override
  public final void visitStartField(String name) {
    avroEventList.add(hierarchyEventFactory.createStartElement(name, converter.getTypeCode(AvroXMLConverter.AvroType.FIELD))); //$NON-NLS-1$
  }

  @Override
  public final void visitEndField(String name) {
    avroEventList.add(hierarchyEventFactory.createEndElement(name));//$NON-NLS-1$
  }

  @Override
  public final void visitStartKey(String name) {
    // The key string travels as the data of a "key" event. For a map {"a": 1}, the events are
    // start map, key "a", the value's data and end events, end key, and end map.
    avroEventList.add(hierarchyEventFactory.createData("key", converter.getTypeCode(AvroXMLConverter.AvroType.KEY), name)); //$NON-NLS-1$
  }

  @Override
  public final void visitEndKey() {

    avroEventList.add(hierarchyEventFactory.createEndElement("key"));//$NON-NLS-1$
  }

  @Override
  public final void visitEnum(GenericData.EnumSymbol enumSymbol) {
    // A null enum symbol adds no events, unlike a null primitive, which adds a "null" pair.
    if (enumSymbol != null) {
      String name = enumSymbol.getSchema().getFullName();
      avroEventList.add(hierarchyEventFactory.createData("enu_"+name, converter.getTypeCode(AvroXMLConverter.AvroType.ENUM), enumSymbol)); //$NON-NLS-1$
      avroEventList.add(hierarchyEventFactory.createEndElement("enu_"+name)); //$NON-NLS-1$
    }
  }

  @Override
  public final void visitFixed(GenericData.Fixed fixed) {
    if (fixed != null) {
      String name = fixed.getSchema().getFullName();
      avroEventList.add(hierarchyEventFactory.createData("fix_"+name, converter.getTypeCode(AvroXMLConverter.AvroType.FIXED), fixed)); //$NON-NLS-1$
      avroEventList.add(hierarchyEventFactory.createEndElement("fix_"+name)); //$NON-NLS-1$
    }
  }
    @Override
    public final void visitPrimitive(Object avroPrimitive, Schema schema) throws Exception {
        if (avroPrimitive==null) {
          // A null value is emitted under the NULL type code whatever its schema, which is why the
          // null-schema case from a union reaches this branch safely.
          avroEventList.add(hierarchyEventFactory.createData("null", converter.getTypeCode(AvroXMLConverter.AvroType.NULL), null));
          avroEventList.add(hierarchyEventFactory.createEndElement("null"));
        } else {
          // A non-null value cannot be typed without a schema, so it is rejected here.
          if (schema==null) throw new IllegalArgumentException("Missing avro schema");
          AvroXMLConverter.InternalType type;
          // When the schema has custom properties, they are passed so the converter can pick a
          // more specific internal type than the bare schema type.
          if (schema.getObjectProps()!=null)
             type = AvroXMLConverter.INSTANCE.getInternalType(schema.getType(),schema.getObjectProps());
          else
            type = AvroXMLConverter.INSTANCE.getInternalType(schema.getType());
          int dataType = type.getTypeCode();
          // The element name comes from the resolved type code, so the data event and its end
          // element always share a name.
          String name = AvroXMLConverter.INSTANCE.getTypeName(dataType);
          avroEventList.add(hierarchyEventFactory.createData(name, dataType, avroPrimitive));
          avroEventList.add(hierarchyEventFactory.createEndElement(name));
        }
    }
  @Override
  public void visitStartIndex(int index) {
    // The position is carried as a decimal string, so index 0 becomes "0".
    avroEventList.add(hierarchyEventFactory.createData("index", converter.getTypeCode(AvroXMLConverter.AvroType.INDEX), String.valueOf(index))); //$NON-NLS-1$
  }
  @Override
  public void visitEndIndex() {
    avroEventList.add(hierarchyEventFactory.createEndElement("index")); //$NON-NLS-1$
  }

}
