/*
 * Rebuilds one Avro GenericRecord from the hierarchy events of a single top-level element.
 * createRecord walks the events and keeps the innermost open ContainerWrapper as current, linked
 * to its ancestors through parent. Each start element is classified by its name or event type and
 * gets its schema from the parent's, with a union branch picked by name or by type. It then opens
 * a nested container, selects a record field, or adds a parsed value to its parent; each end
 * element steps back to the parent. At the end current is the root, and setDefaultValues fills
 * fields left null.
 */
package com.torrimex.avro.writer;

import com.indy.runtime.hierarchy.HierarchyEvent;
import com.indy.runtime.hierarchy.event.StartElementEvent;
import com.torrimex.avro.reader.visitor.AvroVisitorHandler;
import com.torrimex.avro.reader.visitor.AvroXMLConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>AvroHierarchyEventsToGenericRecord</code>
 *
 */
public class AvroHierarchyEventsToGenericRecord {
    private final Logger logger = LogManager.getLogger(this.getClass());

    /**
     * Either a record schema, or a union from which the root record's branch is picked by element
     * name.
     */
    Schema rootSchema;


    /**
     * <code>ContainerWrapper</code> represent the parent.
     */
    class ContainerWrapper {

        /**
         * Role of this level: record, field, array, map, key, index or a value type. Which of the
         * members below is set follows from it and drives getSchema and add.
         */
        AvroXMLConverter.InternalType type;
        ContainerWrapper parent;
        GenericData.Record record;
        Schema.Field field;
        GenericData.Array<Object> array;
        Map<String, Object> map;
        /**
         * Schema of the wrapped map.
         */
        Schema mapSchema;
        /**
         * Pending map key, set by a key element and consumed by the next value added to the parent
         * map.
         */
        String key;

        /**
         * save the containing schema namespace.
         */
        String namespace;

        /**
         * @param xmlType , wrapped type
         * @param parent
         */
        public ContainerWrapper(AvroXMLConverter.InternalType xmlType, ContainerWrapper parent) {
            this.type = xmlType;
            this.parent = parent;
        }

        /**
         * @param rawSchema
         */
        void setNamespace(Schema rawSchema) {
            String schemaNamespace = null;
            try {
                schemaNamespace = rawSchema.getNamespace();
            } catch (Exception e) {
                logger.debug("Cannot get namespace from schema", e);
            }
            // A schema that yields no namespace, or throws, takes the parent's namespace, so
            // unqualified names further down still resolve; a root without one keeps null.
            if (schemaNamespace != null) {
                this.namespace = schemaNamespace;
            } else if (this.parent != null) {
                this.namespace = this.parent.namespace;
            }
        }

        /**
         * @return
         * @throws IOException
         */
        Schema getSchema() throws IOException {
            // A map wrapper answers with the map schema itself and a key wrapper with the map's
            // value type, so a value under a key element is parsed against the map values. An
            // array or index wrapper answers with the element type.
            if (this.field != null) {
                return this.field.schema();
            } else if (this.record != null) {
                return this.record.getSchema();
            } else if (this.array != null) {
                return this.array.getSchema().getElementType();
            } else if (this.map != null) {
                return this.mapSchema;
            } else if (this.key != null) {
                return this.parent.mapSchema.getValueType();
            }
            throw new IOException(Messages.getString("AvroHierarchyEventsToGenericRecord.0"));
        }

        /**
         * @param data
         * @throws IOException
         */
        public void add(Object data) throws IOException {
            if (this.field != null) {
                // A field wrapper writes into the enclosing record, and only while the field is
                // still null, so the first value for a field is kept and later ones are ignored.
                if (this.parent.record.get(field.name()) == null) {
                    this.parent.record.put(field.name(), data);
                }
            } else if (this.array != null) {
                this.array.add(data);
            } else if (this.key != null) {
                this.parent.map.put(this.key, data);
                // Clearing the key means each map value needs its own key element before it.
                this.key = null;
            } else {
                // A wrapper with no field, array or key, such as a record or map, cannot take a
                // value directly.
                throw new IOException(Messages.getString("AvroHierarchyEventsToGenericRecord.1"));
            }
        }

    }

    /**
     * @param rootSchema
     */
    public AvroHierarchyEventsToGenericRecord(Schema rootSchema) {
        this.rootSchema = rootSchema;
    }

    /**
     * @param list
     * @return
     * @throws IOException
     */
    public GenericRecord createRecord(List<HierarchyEvent> list) throws IOException {
        AvroXMLConverter converter = AvroXMLConverter.INSTANCE;
        ContainerWrapper current = null;
        for (HierarchyEvent hierarchyEvent : list) {

            if (hierarchyEvent.isStartElementEvent()) {
                if (current == null) {
                    // The first start element is the root record. Its name carries a
                    // four-character prefix, which is stripped before the branch is looked up in a
                    // union root schema.
                    current = new ContainerWrapper(converter.getInternalType(AvroXMLConverter.AvroType.RECORD), null);
                    final Schema recordSchema;
                    if (this.rootSchema.getType() == Schema.Type.UNION) {
                        List<Schema> types = rootSchema.getTypes();
                        recordSchema = AvroVisitorHandler.findSchemaByName(types,
                                ((StartElementEvent) hierarchyEvent).name.substring(4));
                    } else {
                        recordSchema = this.rootSchema;
                    }

                    current.record = new GenericData.Record(recordSchema);
                    current.setNamespace(recordSchema);
                } else {
                    StartElementEvent startEvent = (StartElementEvent) hierarchyEvent;

                    AvroXMLConverter.InternalType type = null;
                    String fullName = null;

                    // Every child of a record is one of its fields, whatever its name. Other
                    // children are classified by fixed names (array, map, key, index), by the
                    // prefixes enu_, fix_ and rec_ followed by a full name, or else by the event's
                    // own type code.
                    if (current.type.avroType == AvroXMLConverter.AvroType.RECORD) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.FIELD);
                    } else if (startEvent.name.equals("array")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.ARRAY);
                    } else if (startEvent.name.equals("map")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.MAP);
                    } else if (startEvent.name.equals("key")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.KEY);
                    } else if (startEvent.name.startsWith("enu_")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.ENUM);
                        fullName = startEvent.name.substring(4);
                    } else if (startEvent.name.startsWith("fix_")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.FIXED);
                        fullName = startEvent.name.substring(4);
                    } else if (startEvent.name.startsWith("rec_")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.RECORD);
                        fullName = startEvent.name.substring(4);
                    } else if (startEvent.name.startsWith("index")) {
                        type = converter.getInternalType(AvroXMLConverter.AvroType.INDEX);
                    } else {
                        // An event whose type is Integer.MIN_VALUE is rejected, with the element
                        // name in the message.
                        if (startEvent.getType() == Integer.MIN_VALUE) {
                            throw new IOException(
                                    String.format(Messages.getString("AvroHierarchyEventsToGenericRecord.2"), //$NON-NLS-1$
                                            startEvent.name));
                        }
                        type = converter.getInternalType(startEvent.getType());
                    }

                    ContainerWrapper parentContainerWrapper = current;
                    // Only container types may hold children, so a start element nested inside a
                    // plain value ends here.
                    if (!parentContainerWrapper.type.isContainer()) {
                        throw new IOException(String.format(Messages.getString("AvroHierarchyEventsToGenericRecord.3"), //$NON-NLS-1$
                                parentContainerWrapper.type));
                    }

                    current = new ContainerWrapper(type, parentContainerWrapper);
                    Schema parentSchema = parentContainerWrapper.getSchema();

                    // An index element adds no Avro level of its own. It shares the parent's array
                    // and skips schema resolution, so values inside it are appended to that same
                    // array.
                    if (type.avroType == AvroXMLConverter.AvroType.INDEX) {
                        current.setNamespace(parentSchema);
                        current.array = parentContainerWrapper.array;
                        continue;
                    }

                    // Short names are qualified with the parent's namespace, so rec_Item under
                    // namespace a.b is looked up as a.b.Item.
                    if (fullName != null && fullName.indexOf('.') < 0
                            && parentContainerWrapper.namespace != null) {
                        // fullName sans namespace
                        fullName = parentContainerWrapper.namespace + '.' + fullName;
                    }

                    Schema rawSchema = null;
                    // Inside a union, record, enum and fixed branches are found by full name and
                    // other types by their real type. A null element falls to the else branch and
                    // keeps the union schema itself.
                    if (!AvroXMLConverter.AvroType.NULL.equals(type.avroType) && parentSchema.getType() == Schema.Type.UNION) {
                        List<Schema> types = parentSchema.getTypes();
                        if (type.avroType == AvroXMLConverter.AvroType.RECORD || type.avroType == AvroXMLConverter.AvroType.ENUM
                                || type.avroType == AvroXMLConverter.AvroType.FIXED) {
                            rawSchema = AvroVisitorHandler.findSchemaByName(types, fullName);
                        } else if (type != null) {
                            rawSchema = AvroVisitorHandler.findSchemaByType(types, type.getRealType());
                        } else {
                            throw new IOException(String
                                    .format(Messages.getString("AvroHierarchyEventsToGenericRecord.4"), type)); //$NON-NLS-1$

                        }
                    } else {
                        // Outside a union the parent's schema is used as is, and a named type must
                        // name exactly that schema.
                        rawSchema = parentSchema; // ... c'est pour question de fullNAme
                        String schemaFullName = rawSchema.getFullName();
                        if ((type.avroType == AvroXMLConverter.AvroType.RECORD || type.avroType == AvroXMLConverter.AvroType.ENUM
                                || type.avroType == AvroXMLConverter.AvroType.FIXED) && !schemaFullName.equals(fullName)) {
                            throw new IOException(
                                    String.format(Messages.getString("AvroHierarchyEventsToGenericRecord.5"), //$NON-NLS-1$
                                            fullName, schemaFullName));

                        }
                    }

                    // Children of this level inherit the chosen schema's namespace, or the
                    // parent's if it has none.
                    current.setNamespace(rawSchema);

                    // New containers are attached to their parent at once, so they are in place
                    // before their contents arrive; later values go into the container object
                    // itself.
                    if (type.avroType == AvroXMLConverter.AvroType.ARRAY) {
                        current.array = new GenericData.Array<>(0, rawSchema);
                        parentContainerWrapper.add(current.array);
                    } else if (type.avroType == AvroXMLConverter.AvroType.MAP) {
                        current.map = new HashMap<>();
                        current.mapSchema = rawSchema;
                        parentContainerWrapper.add(current.map);
                    } else if (type.avroType == AvroXMLConverter.AvroType.RECORD) {
                        current.record = new GenericData.Record(rawSchema);
                        parentContainerWrapper.add(current.record);
                    } else if (type.avroType == AvroXMLConverter.AvroType.KEY) {
                        // The map key is the key element's own text data.
                        current.key = startEvent.getStringData();
                    } else if (type.avroType == AvroXMLConverter.AvroType.FIELD) {
                        // The field is found by element name in the enclosing record's schema, and
                        // an unknown name aborts the conversion.
                        current.field = rawSchema.getField(startEvent.name);
                        if (current.field == null) {
                            // TODO ajouter des informations liées au schema serait pas mal
                            throw new IOException(Messages.getString("AvroHierarchyEventsToGenericRecord.6")); //$NON-NLS-1$
                        }
                    } else if (hierarchyEvent.isStartDataElementEvent()) {
                        // An explicit null is stored as null. Otherwise already typed data is used
                        // directly, and text is parsed by the converter against the resolved
                        // schema.
                        if (startEvent.isNull()) {
                            parentContainerWrapper.add(null);
                        } else {
                            Object data = null;

                            if (startEvent.getData() != null) {
                                data = startEvent.getData();
                            } else {
                                data = AvroXMLConverter.INSTANCE.parseData(type, startEvent.getStringData(), rawSchema);
                            }
                            parentContainerWrapper.add(data);
                        }
                    } else {
                        // Reached by a start element of a plain type that is not a data element.
                        throw new IOException(Messages.getString("AvroHierarchyEventsToGenericRecord.7")); //$NON-NLS-1$
                    }
                }
            }
            // TODO : faire EndDataElementEvent en fonction de l'eficacité

            else if (hierarchyEvent.isEndElementEvent()) {
                // Never moves above the root, so after the last event current is the root wrapper.
                if (current.parent != null) {
                    current = current.parent;
                }
            }
        }

        // Sets missing default values in resulting record
        current.record = this.setDefaultValues(current.record);

        return current.record;
    }

    /**
     * Add default value to fields marked as optional but not present in data.
     *
     * @param record Avro generic record to update
     * @return The same record if the default value is used for each optional missing fields.
     */
    private GenericData.Record setDefaultValues(GenericData.Record record) {
        if (record != null) {
            Schema schema = record.getSchema();

            if (schema != null) {
                List<Schema.Field> schemaFields = schema.getFields();

                if (schemaFields != null) {
                    int fieldsNumber = schemaFields.size();

                    for (int fieldIndex = 0; fieldIndex < fieldsNumber; fieldIndex++) {

                        Schema.Field field = schemaFields.get(fieldIndex);

                        if (field != null) {
                            // A field with a declared default gets it only when its value is still
                            // null, which includes an explicit null, and a default that resolves
                            // to null leaves the field alone. For example, an int field with
                            // default 0 that never appeared ends up as 0.
                            Object defaultValue = field.hasDefaultValue() ? GenericData.get().getDefaultValue(field) : null;
                            Object currentValue = record.get(fieldIndex);

                            if (defaultValue != null && currentValue == null) {
                                record.put(fieldIndex, defaultValue);
                            }
                        }
                    }
                    return record;
                }
            }
        }
        return record;
    }
}
