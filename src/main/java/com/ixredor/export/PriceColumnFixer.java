/*
 * Post-processes each record from the pipe-delimited reader. For every column whose name contains
 * "price" in any case, buildField supplies the typed field name. When that name matches INT and
 * not DOUBLE, ".0" is appended to the value in the record's values list.
 */
package com.ixredor.export;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Appends ".0" to the values of price columns whose field is typed as int, so that
 * the xml import reads them as floating point numbers.
 */
public final class PriceColumnFixer extends PipeDelimitedReader {

    @Override
    protected final ParsedRecord.Fields readRecord(Object ignore) throws ConverterException, IOException {

        ParsedRecord.Fields fields = super.readRecord(ignore);

        if (fields != null) {

            ArrayList<String> names = fields.getNames();
            ArrayList<String> values = fields.getValues();

            // The loop stops at the shorter of the two lists, so an unpaired name or value is left
            // as it is.
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                String name = names.get(i);
                if (name.toLowerCase().contains("price")) {
                    SolrXmlWriter.SolrField field = buildField((XmlWriter) null, name, values.get(i));
                    if (field != null) {
                        String fieldName = field.name;
                        // DOUBLE is tested first, so a name that matches both types is left
                        // unchanged.
                        if (FieldType.DOUBLE.matches(fieldName)) {
                            // nothing
                        } else if (FieldType.INT.matches(fieldName)) {
                            // For example, a value of 42 becomes 42.0.
                            values.set(i, values.get(i) + ".0");
                        }
                    }
                }
            }
        }

        return fields;
    }
}
