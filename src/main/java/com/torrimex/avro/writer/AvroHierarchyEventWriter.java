/*
 * Groups a stream of hierarchy events into one Avro GenericRecord per top-level element and hands
 * each record on. handle buffers every event except document start and end, and tracks element
 * depth. When the depth returns to zero, AvroHierarchyEventsToGenericRecord turns the buffered
 * events into a record, which goes to handleRecord. With an output stream, records are appended to
 * an Avro data file that close finishes; without an appender, records reach only handleRecord
 * overrides.
 */
package com.torrimex.avro.writer;

import com.indy.runtime.hierarchy.HierarchyEvent;
import com.indy.runtime.hierarchy.HierarchyEventWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;

/**
 * <code>AvroHierarchyEventWriter</code>
 *
 */
public class AvroHierarchyEventWriter extends HierarchyEventWriter {
	/**
	 * Receives each finished record, and is told once at close that no more will come.
	 */
	private interface RecordAppender {
		void append(GenericRecord record) throws IOException;
		void end() throws IOException;
	}
	
	private AvroHierarchyEventsToGenericRecord recordWriter;
	RecordAppender appender;

	/**
	 * @param schema
	 * @param os
	 * @throws IOException
	 */
	public AvroHierarchyEventWriter(Schema schema, OutputStream os) throws IOException {
		this(schema);
		DataFileWriter<GenericRecord> fileWriter = new DataFileWriter<>(new GenericDatumWriter<GenericRecord>(schema));
		// Writes the container header, which embeds the schema, before any record is appended.
		fileWriter.create(schema, new BufferedOutputStream(os));
		this.appender = new RecordAppender() {

			@Override
			public void append(GenericRecord record) throws IOException {
				try {
					fileWriter.append(record);
				} catch (Exception e) {
					// Wraps any append failure as an IOException, with the record's text added to
					// the message.
					throw new IOException(Messages.getString("AvroHierarchyEventWriter.0") + record, e); //$NON-NLS-1$
				}
			}

			@Override
			public void end() throws IOException {
				fileWriter.close();
			}
			
		};

	}

	/**
	 * @param schema
	 * @throws IOException
	 */
	public AvroHierarchyEventWriter(Schema schema) throws IOException {
		super();
		this.recordWriter = new AvroHierarchyEventsToGenericRecord(schema);
		// With no appender, handleRecord drops records unless a subclass overrides it.
		appender = null;
	}

        /**
         * @param schema
         * @param handler
         * @throws IOException
         */
        public AvroHierarchyEventWriter(Schema schema, RecordAppender handler) throws IOException {
                this(schema);
                this.recordWriter = new AvroHierarchyEventsToGenericRecord(schema);
                this.appender = handler;
        }

        /**
         * Events of the top-level element still open; cleared once its record has been handed on.
         */
        List<HierarchyEvent> buffer = new ArrayList<>();
        /**
         * Number of open elements; it is zero between top-level elements.
         */
        int depth;

        public final void handle(HierarchyEvent event) throws Exception {
                if (!event.isStartDocumentEvent() && !event.isEndDocumentEvent()) {
                        buffer.add(event);
                        if (event.isStartElementEvent()){
                                depth++;
                        } else if (event.isEndElementEvent()){
                                depth--;
                                // Depth back at zero means a top-level element has closed. For
                                // <a><b/></a> the depth goes 1, 2, 1, 0, and the four events
                                // become one record.
                                if (depth == 0){
                                        writeBuffer();
                                }
                        }
                }
        }

        /**
         * @throws IOException
         */
        private void writeBuffer() throws IOException {
                if (buffer.size() > 0) {
                        GenericRecord record = this.recordWriter.createRecord(buffer);

                        try {
                                this.handleRecord(record);
                        } catch (Exception e) {
                                throw new IOException(Messages.getString("AvroHierarchyEventWriter.1") + record, e); //$NON-NLS-1$
                        }
                        // Clearing after hand-off lets the next top-level element start with an
                        // empty buffer.
                        buffer.clear();
                }
        }

	/**
	 * @param record appelé quand un GenericRecord est écrit complet
	 */
	public void handleRecord(GenericRecord record) throws IOException {
		if (appender != null) {
			appender.append(record);
		}
	}

	/**
	 * Finishes the appender, which for the stream constructor closes the data file; without an
	 * appender this does nothing.
	 */
	public final void close() throws Exception {
		if (appender != null) {
			appender.end();
		}
	}
}
