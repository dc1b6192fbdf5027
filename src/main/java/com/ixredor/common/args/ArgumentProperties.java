package com.ixredor.common.args;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties loaded from a classpath resource that can be turned into command-line style args, so they can be handled
 * by the central argument parser class.
 *
 * <p>The flag map gives, for each property key, the flag name to use for it; toArgs() returns the properties in the
 * format [-flag1, value1, -flag2, value2, etc].</p>
 *
 * <p>If a mapped value is not present, its key is omitted.</p>
 *
 */
public class ArgumentProperties extends Properties {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger(ArgumentProperties.class);

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String resourceName;
    private HashMap<String, String> flagMap;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ArgumentProperties(String resourceName, HashMap<String, String> flagMap) throws IOException {
        this.resourceName = resourceName;
        this.flagMap = flagMap;
        // The leading slash resolves the name from the classpath root. A missing resource gives a
        // null stream, and Properties.load then throws NullPointerException.
        InputStream in = this.getClass().getResourceAsStream("/" + resourceName);
        try {
            this.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * To args.
     */
    public String[] toArgs() {
        ArrayList<String> args = new ArrayList<String>();
        // Follows HashMap order, so flag order in the result is not fixed. If two keys share a
        // flag, the parser keeps whichever comes last.
        for (Map.Entry<String, String> entry : flagMap.entrySet()) {
            String key = entry.getKey();
            String value;
            if ((value = this.getProperty(key)) != null) {
                // Flag names in the map carry no dash. Example: {db.host=h} with db.host=x gives
                // [-h, x].
                args.add("-" + entry.getValue());
                args.add(value);
            }
        }

        log.debug("{} translated to args: {}", resourceName, args.toString());

        return args.toArray(new String[args.size()]);
    }
}
