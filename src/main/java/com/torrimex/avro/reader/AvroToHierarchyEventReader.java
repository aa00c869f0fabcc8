/*
 * Reads records from an Avro container stream one at a time and hands them out as a flat sequence
 * of hierarchy events. nextHierarchyEvent serves events from a buffered list, and when the list is
 * used up it pulls the next record through nextRecord. visitRecord clears that list and refills it
 * by walking the record with AvroVisitorHandler. The visitor writes into the same list, so one
 * record's events replace the last ones. eventIndex marks the last event handed out, and
 * readingFinished latches the end of input.
 */
package com.torrimex.avro.reader;

import com.indy.runtime.hierarchy.HierarchyEvent;
import com.indy.runtime.hierarchy.HierarchyEventReader;
import com.torrimex.avro.reader.visitor.AvroVisitorHandler;
import com.torrimex.avro.reader.visitor.AvroVisitorImplementation;
import com.torrimex.avro.reader.visitor.AvroVisitorInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;

public final class AvroToHierarchyEventReader extends HierarchyEventReader {
  private DataFileStream<GenericRecord> dataFileStream;
  private final List<HierarchyEvent> avroEventList = new ArrayList<HierarchyEvent>();
  /**
   * The visitor appends to avroEventList itself, so clearing the list in visitRecord also resets
   * what the visitor builds.
   */
  private final AvroVisitorInterface avroVisitor = new AvroVisitorImplementation(avroEventList);
  private int eventIndex = -1;
  private boolean readingFinished;
  Schema rootSchema;

  public AvroToHierarchyEventReader(InputStream inputStream) throws IOException {
    GenericDatumReader<GenericRecord> datumReader = new GenericDatumReader<GenericRecord>();
    dataFileStream = new DataFileStream<GenericRecord>(new BufferedInputStream(inputStream), datumReader);
  }

  /**
   * Leaves dataFileStream null, so nextRecord reports no records. Events come only from records
   * passed to visitRecord directly.
   */
  public AvroToHierarchyEventReader() throws Exception {

  }

  public final HierarchyEvent nextHierarchyEvent() throws Exception{
    if (readingFinished) return null;
    // The buffer is used up when the last event has been served. For example, with 4 events and
    // eventIndex 3, the sum 3+1 equals 4, so the next record is read. Records that yield no events
    // are skipped by the loop.
    if (eventIndex + 1 == avroEventList.size()) {
      boolean hasNextRecord;
      do {
        hasNextRecord = nextRecord();
      } while (hasNextRecord && avroEventList.size() == 0);
      if (!hasNextRecord) {
        // Once set, later calls return null at once, without touching the stream again.
        readingFinished = true;
        return null;
      }
    }
    eventIndex++;
    return avroEventList.get(eventIndex);
  }

  private final boolean nextRecord() throws Exception {
    if (dataFileStream != null) {
      if (dataFileStream.hasNext()) {
        // Reset before refilling, so the increment in nextHierarchyEvent lands on 0, the new
        // record's first event.
        eventIndex = -1;
        GenericRecord rootRecord = dataFileStream.next();
        visitRecord(rootRecord);
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }


  }

    /**
     * Also sets rootSchema to the schema of the record most recently visited.
     */
    public void visitRecord(GenericRecord rootRecord) throws Exception {
    avroEventList.clear();
    rootSchema = rootRecord.getSchema();
    AvroVisitorHandler.visit(rootRecord, rootSchema, avroVisitor);
  }
  /**
   * @return the rootSchema
   */
  public Schema getRootSchema() {
    return rootSchema;
  }

  /**
   * IOException from the Avro stream is rethrown wrapped in an XMLStreamException. With no stream
   * open, close does nothing.
   */
  public final void close() throws XMLStreamException {
    try {
      if (dataFileStream != null) dataFileStream.close();
    } catch (IOException e) {
      throw new XMLStreamException(e);
    }

  }

}
