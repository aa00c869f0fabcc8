/*
 * Walks a generic Avro value depth-first alongside its schema, calling visitor callbacks in
 * matched start and end pairs. For a record it emits the start, then the start, value and end of
 * each field in schema order, then the end. Maps and arrays bracket each entry with a key or
 * index. Their shared value or element schema decides once whether entries recurse or go straight
 * to visitPrimitive. A union is resolved to a concrete branch from the value itself before
 * recursing. A null schema always ends in visitPrimitive with a null schema.
 */
package com.torrimex.avro.reader.visitor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.util.Utf8;

public final class AvroVisitorHandler {


  /**
   * Schema types that visit handles itself. Values of any other type in a map or array are passed
   * straight to visitPrimitive.
   */
  private static final Set<Schema.Type> complexTypes;
  static {
    complexTypes = new HashSet<Schema.Type>();
    complexTypes.add(Schema.Type.RECORD);
    complexTypes.add(Schema.Type.MAP);
    complexTypes.add(Schema.Type.ARRAY);
    complexTypes.add(Schema.Type.UNION);
    complexTypes.add(Schema.Type.ENUM);
    complexTypes.add(Schema.Type.FIXED);
  }

  public static final void visit(Object node, Schema schema, AvroVisitorInterface avroVisitor) throws Exception {
    if (schema != null) {
      final Schema.Type schemaType = schema.getType();
      // The node must be a GenericRecord laid out by this schema, because field values are read by
      // position, not by name.
      if (schemaType == Schema.Type.RECORD) {
        String recordName = schema.getFullName();
        avroVisitor.visitStartRecord(recordName);
        final GenericRecord record = (GenericRecord) node;
        final List<Schema.Field> fields = schema.getFields();
        int fieldsSize = fields.size();
        for (int fieldIndex = 0; fieldIndex < fieldsSize; fieldIndex++) {
          Schema.Field field = fields.get(fieldIndex);
          String fieldName = field.name();
          avroVisitor.visitStartField(fieldName);
          Object fieldObject = record.get(fieldIndex);
          Schema fieldSchema = field.schema();
          visit(fieldObject, fieldSchema, avroVisitor);
          avroVisitor.visitEndField(fieldName);
        }
        avroVisitor.visitEndRecord(recordName);
      } else if (schemaType == Schema.Type.MAP) {
        avroVisitor.visitStartMap();
        final Schema valueSchema = schema.getValueType();
        final Schema.Type valueType = valueSchema.getType();
        // Decided once per map, since Avro gives every value the same schema. A union value schema
        // counts as complex, so each value is resolved on its own.
        boolean isComplexType = complexTypes.contains(valueType);
        Map<Utf8, ? extends Object> map = (Map<Utf8, ? extends Object>) node;
        for (Map.Entry<Utf8, ? extends Object> entry : map.entrySet()) {
          String key = entry.getKey().toString();
          avroVisitor.visitStartKey(key);
          final Object value = entry.getValue();
          if (isComplexType) {
            visit(value, valueSchema, avroVisitor);
          } else {
            avroVisitor.visitPrimitive(value, valueSchema);
          }
          avroVisitor.visitEndKey();
        }
        avroVisitor.visitEndMap();
      } else if (schemaType == Schema.Type.ARRAY) {
        avroVisitor.visitStartArray();
        final Schema elementSchema = schema.getElementType();
        final Schema.Type elementType = elementSchema.getType();
        boolean isComplexType = complexTypes.contains(elementType);
        final GenericArray<? extends Object> array = (GenericArray<? extends Object>) node;
        // Passed before incrementing, so the first element is reported as index 0.
        int index = 0;
        for (Object element : array) {
          avroVisitor.visitStartIndex(index++);
          if (isComplexType) {
            visit(element, elementSchema, avroVisitor);
          } else {
            avroVisitor.visitPrimitive(element, elementSchema);
          }
          avroVisitor.visitEndIndex();
        }
        avroVisitor.visitEndArray();
      } else if (schemaType == Schema.Type.ENUM) {
        GenericData.EnumSymbol enumSymbol = (GenericData.EnumSymbol) node;
        avroVisitor.visitEnum(enumSymbol);
      } else if (schemaType == Schema.Type.FIXED) {
        GenericData.Fixed fixed = (GenericData.Fixed) node;
        avroVisitor.visitFixed(fixed);
      } else if (schemaType == Schema.Type.UNION) {
        // A null in a union recurses with a null schema, which falls through to the last branch
        // and emits a null primitive. A non-null value is visited under the branch schema found
        // for it.
        if (node != null) {
          Schema usedSchema = findUsedUnionSchema(schema, node);
          visit(node, usedSchema, avroVisitor);
        } else {
          visit(null, null, avroVisitor);
        }
      } else { // primitive types
      // The schema is passed along so the visitor can choose the data type from the schema type
      // and its properties.
      avroVisitor.visitPrimitive(node, schema);
      }
    } else {
      avroVisitor.visitPrimitive(node, null);
    }

  }

  /**
   * Returns the first branch whose type matches. If none does, it throws a RuntimeException naming
   * the type and the branch list.
   */
  public static Schema findSchemaByType(List<Schema> schema, Schema.Type type) {
    for (Schema candidateSchema : schema) {
      Schema.Type candidateType = candidateSchema.getType();
      if (candidateType == type) { return candidateSchema; }
    }
    throw new RuntimeException(Messages.getString("AvroVisitorHandler.1") + type + Messages.getString("AvroVisitorHandler.2") + schema); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * Matches on the full name of each branch and returns the first hit. Branches without a full
   * name are skipped, and it throws if nothing matches.
   */
  public static Schema findSchemaByName(List<Schema> schema, String name) {
    for (Schema candidateSchema : schema) {
      String candidateType = candidateSchema.getFullName();
      if (candidateType!=null && candidateType.equals(name)) { return candidateSchema; }
    }
    throw new RuntimeException(Messages.getString("AvroVisitorHandler.3") + name + Messages.getString("AvroVisitorHandler.4") + schema); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Resolves a branch from the Java class of the value. Arrays, records, fixed values and enum
   * symbols supply their own schema, and a Map takes the first MAP branch or throws. Any other
   * value yields null.
   */
  final static Schema findUsedUnionSchemaBak(Schema unionSchema, Object node) {
    Schema usedSchema = null;
    if (node instanceof GenericData.Array) {
      usedSchema = ((GenericData.Array<? extends Object>) node).getSchema();
    } else if (node instanceof Map) {
      final List<Schema> unionSchemas = unionSchema.getTypes();
      for (Schema candidateSchema : unionSchemas) {
        Schema.Type candidateType = candidateSchema.getType();
        if (candidateType == Schema.Type.MAP) {
          usedSchema = candidateSchema;
          break;
        }
      }
      if (usedSchema == null) { throw new RuntimeException(Messages.getString("AvroVisitorHandler.5")); //$NON-NLS-1$
      }
    } else if (node instanceof GenericRecord) {
      usedSchema = ((GenericRecord) node).getSchema();
    } else if (node instanceof GenericData.Fixed) {
      usedSchema = ((GenericData.Fixed) node).getSchema();
    } else if (node instanceof GenericData.EnumSymbol) {
      usedSchema = ((GenericData.EnumSymbol) node).getSchema();
    }
    return usedSchema;
  }
  
  /**
   * Only GenericContainer values carry a schema. For plain values such as boxed numbers or strings
   * this returns null.
   */
  public static Schema getSchema(Object node) {
    if (node instanceof GenericContainer) {
      return ((GenericContainer) node).getSchema();
    } else {
      return null;
    }

  }

  /**
   * A container's own schema is returned as it is. Any other value is classified by the converter,
   * and the first union branch of the reported Avro type is used, which throws if the union has no
   * such branch.
   */
  public final static Schema findUsedUnionSchema(Schema unionSchema, Object node) {
    Schema schema = getSchema(node);
    if (schema==null) {
      // Has to fallback type
      AvroXMLConverter.InternalType type = AvroXMLConverter.INSTANCE.getInternalType(node);
      return findSchemaByType(unionSchema.getTypes(), type.getRealType());
    } else return schema;
  }

}
