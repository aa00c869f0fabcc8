/*
 * Maps Avro type names and codes onto XML data types, so the engine's default XML parsing and
 * printing can be reused for Avro values. The unparser overrides each print method only to call
 * the default XML converter. The parser provider turns a name or code into an Avro internal type
 * and then into that type's XML data type before asking the default provider for a parser. Type
 * names the Avro converter rejects fall back to XML type names, and then to the string type.
 */
package com.torrimex.avro.reader.visitor;

import com.indy.engine.actionCodes.utils.XmlDataTypeProvider;
import com.indy.engine.core.actionCodes.convert.AbstractDataTypeConverter;
import com.indy.engine.core.actionCodes.convert.AbstractParser;
import com.indy.engine.core.actionCodes.convert.ParserProvider;
import com.indy.engine.core.actionCodes.convert.Unparser;
import com.semarchy.xdi.engine.common.exceptions.EngineExceptionI;

import java.math.BigDecimal;
import java.util.Calendar;

public class AvroDatatTypeConverter extends AbstractDataTypeConverter {

  private final XmlDataTypeProvider  xmlFallback = new XmlDataTypeProvider();
  XmlDataTypeProvider.DefaultXmlConverter unparser;
  XmlDataTypeProvider.DefaultXmlParserProvider parserProvider;

  public AvroDatatTypeConverter() throws EngineExceptionI {
    // Each override delegates to super unchanged, so values print exactly as the default XML
    // converter prints them.
    unparser = new XmlDataTypeProvider.DefaultXmlConverter(this) {
    
    @Override
    public String printBoolean(boolean b,  int targetType) {
      return super.printBoolean(b,   targetType);
    }

    @Override
    public String printDateTime(Calendar cal,  int targetType) {
      return super.printDateTime(cal, targetType);
    }

    @Override
    public String printDecimal(BigDecimal dec, int targetType) {
      return super.printDecimal(dec, targetType);
    }

    @Override
    public String printDouble(Double value, int targetType) {
      return super.printDouble(value, targetType);
    }

    @Override
    public String printFloat(Float value, int targetType) {
      return super.printFloat(value, targetType);
    }

    @Override
    public String printString(String text, int targetType) {
      return super.printString(text, targetType);
    }

    @Override
    public String printBytes(byte[] bytes, int targetType) {
      return super.printBytes(bytes, targetType);
    }
  };
    parserProvider = new XmlDataTypeProvider.DefaultXmlParserProvider(this) {
    // Lookup chain: name, then Avro type code, then internal type, then XML data type, then
    // parser. An IllegalArgumentException anywhere in the Avro lookup switches to the XML
    // fallback.
    public AbstractParser getParser(String typeName) {
      AbstractParser parser = null;
      try {
        int avroCode = AvroDatatTypeConverter.this.converter.getTypeCode(typeName);
        AvroXMLConverter.InternalType internalType = AvroDatatTypeConverter.this.converter.getInternalType(avroCode);
        int xmlDataType = internalType.getXmlDataType();
        parser = super.getParser(xmlDataType);
      } catch (IllegalArgumentException e) {
        // The XML provider returns -1 for a name it does not know, and that case is mapped to the
        // XML type used for Avro strings.
        int xmlTypeCode = AvroDatatTypeConverter.this.xmlFallback.getDataType(typeName);
        // unknown XML type: fall back to the string type
        if (xmlTypeCode == -1) xmlTypeCode = AvroXMLConverter.AvroType.STRING.XMLDataType;
        parser = super.getParser(xmlTypeCode);
      }
      return parser;
    }

    @Override
    public AbstractParser getParser(int type) {
      AvroXMLConverter.InternalType internalType = AvroDatatTypeConverter.this.converter.getInternalType(type);
      return super.getParser(internalType.getXmlDataType());
    }
  };
  }

  /**
   * Field initializers run before the constructor body, so this converter exists before the
   * anonymous providers that reach it through AvroDatatTypeConverter.this.
   */
  AvroXMLConverter converter = new AvroXMLConverter();

  /**
   * Any exception from the lookup, checked or not, reaches the caller wrapped in a
   * RuntimeException.
   */
  public int getDataType(String dataType){
    try {
      return converter.getTypeCode(dataType);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public ParserProvider getParserProvider() {
    return parserProvider;
  }

  public Unparser getUnparser() throws EngineExceptionI {
    return unparser;
  }
}
