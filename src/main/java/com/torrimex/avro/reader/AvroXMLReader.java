/*
 * Lets Avro data be consumed through the SAX XMLReader API. parse builds an
 * AvroToHierarchyEventReader over the input, turns it into an XML event reader with
 * AvroXMLConverter.INSTANCE, and replays those events into the registered ContentHandler through
 * the engine's XML utilities. Only the content handler is stored. DTD, entity and error handlers,
 * features and properties are accepted but ignored, and their getters return null or false.
 */
package com.torrimex.avro.reader;

import com.indy.engine.core.UtilsService;
import com.torrimex.avro.reader.visitor.AvroXMLConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.stream.XMLStreamException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class AvroXMLReader implements XMLReader{
  private final Logger logger = LogManager.getLogger(this.getClass());
  boolean bsonStyle;
  ContentHandler handler;
  @Override
  public ContentHandler getContentHandler() {
    return handler;
  }

  @Override
  public DTDHandler getDTDHandler() {
    return null;
  }

  @Override
  public EntityResolver getEntityResolver() {
    return null;
  }

  @Override
  public ErrorHandler getErrorHandler() {
    return null;
  }

  @Override
  public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    return false;
  }

  @Override
  public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    return null;
  }

  @Override
  public void parse(InputSource inputSource) throws IOException, SAXException {
    AvroToHierarchyEventReader eventReader = null;
    try {
      InputStream is = inputSource.getByteStream();
      // A byte stream on the InputSource takes precedence. Otherwise the system id is opened as a
      // URL.
      if (is!=null)
        eventReader = new AvroToHierarchyEventReader(is);
      else
        eventReader = new AvroToHierarchyEventReader(new URL(inputSource.getSystemId()).openStream());
      // Checked only after the reader has been built, so the finally block still closes the opened
      // stream. This IOException, like any other failure in the try, reaches the caller wrapped in
      // a SAXException.
      if (handler==null) throw new IOException(Messages.getString("AvroXMLReader.0")); //$NON-NLS-1$
      UtilsService.getXmlUtils().xmlReaderToContentHandler(eventReader.creatXMLEventReader(AvroXMLConverter.INSTANCE), handler);
    } catch (Exception ex) {
      throw new SAXException(Messages.getString("AvroXMLReader.1"),ex); //$NON-NLS-1$
    } finally {
      // A failure to close is logged and not thrown, so it cannot replace an exception already on
      // its way out of parse.
      try {
        if (eventReader != null) eventReader.close();
      } catch (XMLStreamException e) {
        logger.warn(Messages.getString("AvroXMLReader.2"), e); //$NON-NLS-1$
      }
    }
  }

  @Override
  public void parse(String systemId) throws IOException, SAXException {
    // Goes through the URL branch of parse(InputSource), because a new InputSource built from a
    // system id has no byte stream.
    parse(new InputSource(systemId));
  }

  @Override
  public void setContentHandler(ContentHandler contentHandler) {
    handler = contentHandler;
  }

  @Override
  public void setDTDHandler(DTDHandler dtdHandler) {

  }

  @Override
  public void setEntityResolver(EntityResolver entityResolver) {

  }

  @Override
  public void setErrorHandler(ErrorHandler errorHandler) {

  }

  @Override
  public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {

  }

  public void setBsonStyle(boolean bsonStyle) {
    this.bsonStyle = bsonStyle;
  }


  @Override
  public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException{
  }
}
