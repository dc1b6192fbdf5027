package com.ixredor.common.sets;

import com.ixredor.common.filtertable.KeyProvider;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.models.Model;
import com.ixredor.common.export.render.PdfRenderer;
import com.ixredor.common.export.render.Renderer;
import com.ixredor.common.filenames.FieldType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store a set, or group of, data items. The Metrics Set serves as the default container for data. Each data point in
 * this set is represented as a container object.
 * 
 * Note that the methods of this set are not thread-safe.
 * 
 */
public class MetricsSet extends ArrayList<Item> {
    private static final Logger logger = LoggerFactory.getLogger(MetricsSet.class);

    public static SimpleDateFormat SYSTEM_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm z");

    /**
     * Maps a field name, stored without its type suffix, to its FieldType. It is filled by
     * putToItem, or lazily by getType.
     */
    private HashMap<String, FieldType> types;
    /**
     * Holds the tag list last built by getTags. getTags returns this same list object, so a list
     * obtained earlier changes on the next call.
     */
    private ArrayList<String> tags;
    private HashMap<String, Renderer> renderers;
    /**
     * Long.MIN_VALUE marks the count as unset; see clearNumberFound.
     */
    private long numberFound;

    /**
     * Number of items found. Negative sign indicates unset.
     * 
     */
    public long getNumberFound() {
        return numberFound;
    }

    /**
     * Number of items found. Negative sign indicates unset.
     */
    public void setNumberFound(long numberFound) {
        this.numberFound = numberFound;
    }

    public void clearNumberFound() {
        this.numberFound = Long.MIN_VALUE;
    }

    public MetricsSet() {
        types = new HashMap<String, FieldType>();
        tags = new ArrayList<String>();
        renderers = new HashMap<String, Renderer>();
        // Every new set starts with a "pdf" renderer registered, including those built internally
        // by filters and lookups.
        setRenderer("pdf", new PdfRenderer());
        clearNumberFound();
    }

    @Override
    public boolean add(Item row) {
        // Rows with no fields are rejected and false is returned. ArrayList.addAll copies the
        // collection directly without calling add, so addAll and replaceAll let empty rows
        // through.
        if (row.size() == 0) return false;
        return super.add(row);
    }
    
    @Override
    public void removeRange(int fromIndex, int toIndex) {
    	// Overridden to widen ArrayList's protected removeRange to public. fromIndex is inclusive
    	// and toIndex exclusive.
    	super.removeRange(fromIndex, toIndex);
    }

    /**
     * Removes all items from the set, then adds the replacements from the list.
     * 
     * @param newItems
     */
    public void replaceAll(List<Item> newItems) {
        this.clear();
        this.addAll(newItems);
    }

    /**
     * All unique tags used by items within the MetricsSet
     */
    public ArrayList<String> getTags() {
        // LinkedHashSet drops duplicate tags and keeps the order in which each tag is first met,
        // scanning rows in list order.
        LinkedHashSet<String> tags = new LinkedHashSet<String>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            for (String rowTag : row.getTags()) {

                tags.add(rowTag);
            }
        }
        // The field is cleared and refilled in place. getType reads it, so type inference only
        // sees tags collected by the latest getTags or inferTypes call.
        this.tags.clear();
        for (String tag : tags) {
            this.tags.add(tag);
        }
        return this.tags;
    }

    private HashMap<String, SubsetMap> subsets;

    public SubsetMap getSubsets(String tag) {
        // Each tag's SubsetMap is built on the first request, and the same instance is returned
        // afterwards. It is not rebuilt when rows are added or removed later.
        if (subsets == null) subsets = new HashMap<String, SubsetMap>();
        if (!subsets.containsKey(tag)) {
            SubsetMap subset = new SubsetMap(this, tag);
            subsets.put(tag, subset);
        }
        return subsets.get(tag);
    }

    public SubsetTree getSubsetTree(String... tags) throws ValidationException {

        return new SubsetTree(this, tags);
    }

    public SubsetTree getSubsetTree(SortDirection[] sortDirections, String... tags) throws ValidationException {
        return new SubsetTree(this, sortDirections, tags);
    }

    /**
     * Utility method to retrieve a sorted set of unique rows, based on some candidate key.
     * 
     * @param key
     * @return
     */
    public MetricsSet unique(String key) {
        // Rows come from getUniqueValuesMap, so only the last row holding each value is kept.
        // Their order follows HashMap iteration.
        MetricsSet ms = new MetricsSet();
        ms.addAll(getUniqueValuesMap(key).values());
        return ms;
    }

    /**
     * Utility method to provide a map of unique rows, based on some candidate key.
     * 
     * @param key
     * @return
     */
    public HashMap<Object, Item> getUniqueValuesMap(String key) {
        HashMap<Object, Item> values = new HashMap<Object, Item>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            if (row.containsKey(key)) {
                // A later row with the same value overwrites the earlier one. Rows lacking the key
                // are skipped.
                values.put(row.get(key), row);
            }
        }
        return values;
    }

    /**
     * Returns a sub-set of items matching a specific key-value lookup pair.
     * 
     * @param key
     *            - field name to match value
     * @param value
     *            - value to match in subset
     * @return
     */
    public MetricsSet lookup(String key, Object value) {
        // SubsetMap is assignable to HashMap<Object, MetricsSet> and is keyed by field value.
        HashMap<Object, MetricsSet> grpsets = getSubsets(key);
        // An unmatched value yields a fresh empty set, never null. A matched value returns the set
        // held in the cached SubsetMap.
        if (grpsets.get(value) == null) return new MetricsSet();
        return grpsets.get(value);
    }

    /**
     * Returns a sub-set of items matching a specific key-value lookup pair.
     * 
     * @param key
     *            - field name to match value. But retrieves an integer attribute
     * @param value
     *            - Integer value to match in subset
     * @return
     */
    public MetricsSet lookupInt(String key, Integer value) {
        MetricsSet grpset = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // Boxed equals also compares the class, so a stored Long 5L or Double 5.0 does not
            // match Integer 5.
            if (row.containsKey(key) && row.get(key).equals(value)) grpset.add(row);
        }
        return grpset;
    }

    /**
     * Returns a sub-set of items matching a specific key-value lookup pair.
     * 
     * @param key
     *            - field name to match value. But retrieves a double attribute
     * @param value
     *            - Double value to match in subset
     * @return
     */
    public MetricsSet lookupDouble(String key, Double value) {
        MetricsSet grpset = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // Only stored Double values can match; an Integer 5 does not equal Double 5.0.
            if (row.containsKey(key) && row.get(key).equals(value)) grpset.add(row);
        }
        return grpset;
    }

    /**
     * Returns a sub-set of items matching a specific key-value lookup pair.
     * 
     * @param key
     *            - field name to match value. But retrieves a Long attribute
     * @param value
     *            - Long value to match in subset
     * @return
     */
    public MetricsSet lookupLong(String key, Long value) {
        MetricsSet grpset = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // Only stored Long values can match; an Integer 5 does not equal Long 5L.
            if (row.containsKey(key) && row.get(key).equals(value)) grpset.add(row);
        }
        return grpset;
    }

    /**
     * Return the first item containing a matching key-value pair.
     * 
     * @param key
     * @param value
     * @return
     */
    public Item find(String key, Object value) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // Returns the first match in list order, or null when none matches.
            if (row.containsKey(key) && row.get(key).equals(value)) return row;
        }
        return null;
    }

    /**
     * Class of the first non-null value found for the tag.
     * 
     * @param tag
     * @return
     */
    public Class<?> getSampleDataType(String tag) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            Object val = row.get(tag);
            // Null values are skipped. Returns null when no row has a non-null value, including on
            // an empty set.
            if (val != null) return val.getClass();
        }
        return null;
    }

    @Override
    public Object clone() {
        // ArrayList.clone copies the list shallowly, and this subclass's fields are copied by
        // reference. The clone therefore shares the type map, tag list, renderers and subset cache
        // with the original.
        return (MetricsSet) super.clone();
    }

    /**
     * Generate a clone of this set, with cloned items (preventing shallow copy behavior when using clone.)
     * 
     * @return
     */
    public MetricsSet deepClone() {
        // Each original is removed by equals and its clone appended. After the loop the clone
        // holds copies in the original order.
        MetricsSet clone = (MetricsSet) this.clone();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            clone.remove(row);
            clone.add((Item) row.clone());
        }
        return clone;
    }

    public Renderer getRenderer(String type) {
        return renderers.get(type);
    }

    public void setRenderer(String type, Renderer r) {
        renderers.put(type, r);
    }

    public File render(String type, KeyProvider xmlMap) {
        // Returns null when no renderer is registered for the type.
        Renderer renderer = getRenderer(type);
        if (renderer == null) {
            return null;
        }
        File result = renderer.render(this, xmlMap);
        return result;
    }

    /**
     * Sort the set by timestamp in ascending order.
     * 
     */
    public void sortByTimestamp() {
        // Ascending by metadata timestamp. Collections.sort is stable, so equal timestamps keep
        // their order.
        Collections.sort(this, new ItemTimestampComparator());
    }

    /**
     * Sort the set by any number of fields. Uses natural ordering of items.
     * 
     * @param fields
     */
    public void sort(SortDirection direction, String... fields) {
        // Fields are compared in the given priority order, and the one direction applies to all of
        // them.
        Collections.sort(this, new ItemMultiFieldComparator(direction, fields));
    }

    /**
     * Sort the set by any field. Uses natural ordering of items.
     * 
     * @param field
     */
    public void sort(String field, SortDirection direction) {
        Collections.sort(this, new ItemComparator(field, direction));
    }

    /**
     * Drop from this set the rows that do not contain all the mentioned fields.
     * 
     * @param tags
     */
    public void dropWithout(String... tags) {
        // Rows are collected first and removed afterwards, since removing while iterating would
        // throw ConcurrentModificationException. removeAll matches by equals, so any row equal to
        // a dropped row also goes.
        ArrayList<Item> dropouts = new ArrayList<Item>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            for (String tag : tags) {
                if (!row.containsKey(tag)) {
                    dropouts.add(row);
                    break;
                }
            }
        }
        this.removeAll(dropouts);
        // numberFound is reset to the remaining size, replacing any count set earlier.
        this.setNumberFound(this.size());
    }

    /**
     * Returns newly generated set containing items with any of the tags.
     * 
     * @param tags
     */
    public MetricsSet hasAny(String... tags) {
        // With no tags no row matches. The new set holds the same Item instances.
        MetricsSet newSet = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            for (String tag : tags) {
                if (row.containsKey(tag)) {
                    newSet.add(row);
                    break;
                }
            }
        }
        return newSet;
    }

    /**
     * Returns newly generated set containing a rows containing all of the tags.
     * 
     * @param tags
     */
    public MetricsSet hasAll(String... tags) {
        MetricsSet newSet = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // With no tags every row is kept.
            boolean containsAll = true;
            for (String tag : tags) {
                containsAll &= row.containsKey(tag);
            }
            if (containsAll) {
                newSet.add(row);
            }
        }
        return newSet;
    }

    /**
     * Purge a set of fields from all rows in the set.
     * 
     * @param tags
     */
    public void dropTags(String... tags) {
        // Rows are changed in place. Sets built by filter, hasAny, hasAll, the lookup methods and
        // getSelected hold the same Item instances, so they see the change.
        for (String tag : tags) {
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                row.remove(tag);
            }
        }
    }

    @SneakyThrows
    public void putToItem(String name, Object val, Item row) {
        // The name must carry a recognised type suffix. It is stored without the suffix in both
        // the type map and the row.
        FieldType solrType = Workspace.findSuffixType(name);
        if (solrType != null) name = Workspace.stripSuffix(name);
        else throw new ValidationException("Couldn't determine data type from tag: " + name);
        if (types.containsKey(name)) {

            // A conflicting type is only logged, and the type put last wins.
            if (types.get(name) != solrType) {
                logger.debug("Tag has multiple solr data types in same set: " + name + " cannot be both " + solrType.toString() + " and "
                        + types.get(name).toString());
            }
        }
        types.put(name, solrType);
        row.put(name, val);
    }

    /**
     * Get the Solr data type associated with the field.
     * 
     * @param tag
     * @return
     */
    public FieldType getType(String tag) {
        // Inference runs only while the type map is empty. Once putToItem or an earlier call has
        // added any type, tags missing from the map stay null.
        if (types.size() == 0) {
            for (String t : tags) {
                for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                    Item row = it.next();
                    if (row.containsKey(t)) {
                        // only the first row holding the tag decides its type
                        Object val = row.get(t);
                        if (val instanceof Integer) {
                            types.put(t, FieldType.INT);
                        } else if (val instanceof Double) {
                            types.put(t, FieldType.DOUBLE);
                        } else if (val instanceof String) {
                            types.put(t, FieldType.STRING);
                        } else if (val instanceof Long) {
                            types.put(t, FieldType.LONG);
                        }
                        // A value of any other class, including null, leaves the tag untyped, and
                        // later rows are not consulted.
                        break;
                    }
                }
            }
        }
        return types.get(tag);
    }

    /**
     * Get a solr tag by appending the data type suffix of the field to its name.
     * 
     * @param name
     * @return
     */
    public String getSolrTag(String name) {
        StringBuilder solrName = new StringBuilder();
        solrName.append(name);
        // The name must already have a type in the map, entered by putToItem or getType.
        solrName.append(types.get(name).suffix);
        return solrName.toString();
    }

    /**
     * Retain only the items containing all of the tags mentioned.
     * 
     * @param tags
     */
    public void retainWith(String... tags) {
        // Filters into a new set, then refills this one in the same row order.
        MetricsSet newSet = hasAll(tags);
        this.clear();
        this.addAll(newSet);
    }

    /**
     * Retain a set excluding any of the tags mentioned.
     * 
     * @param tags
     */
    public void retainWithout(String... tags) {
        // Removes every row holding any of the tags; removeAll matches by equals.
        MetricsSet newSet = hasAny(tags);
        this.removeAll(newSet);
    }

    /**
     * "Slice" a set using a view-onto perspective of a subset of tags. Any rows with zero attributes following slicing will
     * be removed from the set.
     * 
     * @param tags
     */
    public void retainTags(String... tags) {
        MetricsSet newSet = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            // New rows hold only the chosen fields. Rows left with none are dropped.
            Item newRow = new Item();
            for (String tag : tags) {
                if (row.containsKey(tag)) {
                    newRow.put(tag, row.get(tag));
                }
            }
            if (newRow.size() > 0) {
                newSet.add(newRow);
            }
        }
        this.clear();
        this.addAll(newSet);
    }

    public static enum OP {
        GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, LESS_THAN, LESS_THAN_OR_EQUAL_TO, EQUAL_TO, BOUNDED_BY_INCLUSIVE, BOUNDED_BY_EXCLUSIVE
    };

    /**
     * Retain subset of items matching a set of criteria, for instance of some tag is equal to, or less than, a value.
     * 
     * @param tag
     * @param op
     * @param constraints
     */
    public void retain(String tag, OP op, double... constraints) {
        // Rows without a double value for the tag are dropped under every operator. constraints[0]
        // is the threshold, or the lower bound for the BOUNDED ops, with constraints[1] as the
        // upper bound. Too few constraints throw ArrayIndexOutOfBoundsException before the set is
        // cleared, which leaves it unchanged.
        MetricsSet newSet = new MetricsSet();
        switch (op) {
        case GREATER_THAN:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) > constraints[0]) {
                        newSet.add(row);
                    }
            }
            break;
        case GREATER_THAN_OR_EQUAL_TO:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) >= constraints[0]) {
                        newSet.add(row);
                    }
            }
            break;
        case LESS_THAN:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) < constraints[0]) {
                        newSet.add(row);
                    }
            }
            break;
        case LESS_THAN_OR_EQUAL_TO:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) <= constraints[0]) {
                        newSet.add(row);
                    }
            }
            break;
        case EQUAL_TO:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                // EQUAL_TO uses exact double equality, so a stored 0.1 + 0.2 does not equal 0.3.
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) == constraints[0]) {
                        newSet.add(row);
                    }
            }
            break;
        // With bounds 1.0 and 5.0, inclusive keeps 1.0, 3.0 and 5.0, while exclusive keeps only
        // 3.0.
        case BOUNDED_BY_INCLUSIVE:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) >= constraints[0] && row.getDouble(tag) <= constraints[1]) {
                        newSet.add(row);
                    }
            }
            break;
        case BOUNDED_BY_EXCLUSIVE:
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();
                if (row.hasDouble(tag))
                    if (row.getDouble(tag) > constraints[0] && row.getDouble(tag) < constraints[1]) {
                        newSet.add(row);
                    }
            }
            break;
        default:
            break;
        }
        this.clear();
        this.addAll(newSet);
    }

    public boolean hasTag(String tag) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            if (row.containsKey(tag)) return true;
        }
        return false;
    }

    public void keepTags(String... tags) {
        // Tag matching is exact and case-sensitive. Rows left with no kept field are dropped, and
        // each new row takes the old row's metadata through setMetaData.
        HashSet<String> keepTags = new HashSet<String>();
        MetricsSet newList = new MetricsSet();
        for (String str : tags) {
            keepTags.add(str);
        }
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            Item newRow = new Item();
            newRow.setMetaData(row);

            for (String tag : row.keySet()) {
                if (keepTags.contains(tag)) newRow.put(tag, row.get(tag));
            }
            if (!newRow.isEmpty()) newList.add(newRow);
        }
        this.clear();
        this.addAll(newList);
    }

    /**
     * Change all rows with an attribute name to have a new attribute name.
     * 
     * @param oldName
     * @param newName
     */
    public void changeTag(String oldName, String newName) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            if (row.containsKey(oldName)) {
                // An existing value under newName is overwritten. When both names are equal, the
                // row ends unchanged.
                row.put(newName, row.remove(oldName));
            }
        }
    }

    /**
     * Delete all items that are considered blank.
     * 
     */
    public void deleteEmptyItems() {
        ArrayList<Item> nullItems = new ArrayList<Item>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            if (row.isEmpty()) nullItems.add(row);
        }
        this.removeAll(nullItems);
    }

    public void inferTypes() {
        // Passes an empty excludeTags array, so no tag is excluded.
        inferTypes(false);
    }

    /**
     * Discover the data types for values of this MetricsSet, beginning with int, then double, then time, then date.
     */
    public void inferTypes(boolean preferTime, String... excludeTags) {
        tags = this.getTags();
        tagSequence: for (String tag : tags) {

            // Exclusions compare case-insensitively.
            if (excludeTags != null) {
                for (String etag : excludeTags) {
                    if (etag.equalsIgnoreCase(tag)) continue tagSequence;
                }
            }

            // Tiers are tried in the order int, double, time, date, and a tag gets the first tier
            // that every string value passes. Rows without a string value for the tag are ignored.
            // If no row has one, the int tier trivially passes and changes nothing.
            boolean parseInt = true;
            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                Item row = it.next();

                try {
                    if (row.hasString(tag)) {
                        Object num = Model.parseNumericValue(row.getString(tag));
                        parseInt &= num instanceof Integer;
                    }
                } catch (Exception e) {
                    // Any parse failure rules the tier out, and the scan stops at the first
                    // failing row.
                    parseInt = false;
                }
                if (!parseInt) {
                    break;
                }
            }
            if (parseInt) {
                for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                    Item row = it.next();
                    if (row.hasString(tag)) {
                        Object num = Model.parseNumericValue(row.getString(tag));
                        row.put(tag, num);
                    }
                }
            } else {
                // Integer results also count as Number here. A mix such as "2" and "2.5" lands in
                // this tier, and every value, "2" included, becomes a Double.
                boolean parseDouble = true;
                for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                    Item row = it.next();
                    try {
                        if (row.hasString(tag)) {
                            Object num = Model.parseNumericValue(row.getString(tag));
                            parseDouble &= num instanceof Number;
                        }
                    } catch (Exception e) {
                        parseDouble = false;
                    }
                    if (!parseDouble) {
                        break;
                    }
                }
                if (parseDouble) {
                    for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                        Item row = it.next();
                        if (row.hasString(tag)) {
                            // Values are reparsed with Double.parseDouble after
                            // simplifyNumericFormatting, not taken from parseNumericValue.
                            row.put(tag, Double.parseDouble(Model.simplifyNumericFormatting(row.getString(tag))));
                        }
                    }
                } else {
                    boolean parseTime = true;
                    for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                        Item row = it.next();
                        if (row.hasString(tag)) parseTime &= Model.isTime(row.getString(tag));
                        if (!parseTime) {
                            break;
                        }
                    }
                    if (parseTime) {
                        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                            Item row = it.next();
                            if (row.hasString(tag)) {
                                try {
                                    // A value that passed isTime but fails to parse is left as its
                                    // string.
                                    row.put(tag, Model.parseTime(row.getString(tag)));
                                } catch (Exception e) {
                                    ;
                                }
                            }
                        }
                    } else {
                        boolean parseDate = true;
                        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                            Item row = it.next();
                            if (row.hasString(tag)) parseDate &= Model.isDate(row.getString(tag));
                            if (!parseDate) {
                                break;
                            }
                        }
                        if (parseDate) {
                            for (Iterator<Item> it = this.iterator(); it.hasNext();) {
                                Item row = it.next();
                                if (row.hasString(tag)) {
                                    try {
                                        // With preferTime, date-like values are parsed as times
                                        // instead of dates. Failures leave the string.
                                        if (preferTime) {
                                            row.put(tag, Model.parseTime(row.getString(tag)));
                                        } else {
                                            row.put(tag, Model.parseDate(row.getString(tag)));
                                        }
                                    } catch (Exception e) {
                                        ;
                                    }
                                }
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * A string that isNumeric becomes a number; otherwise one that isDate becomes a date. Other
     * strings and non-string values are left as they are.
     */
    public void recastValues() throws ValidationException {
        // change the empirical data type by parsing the values
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            final Item row = it.next();
            for (Iterator<Map.Entry<String, Object>> it2 = row.entrySet().iterator(); it2.hasNext();) {
                Map.Entry<String, Object> entry = it2.next();
                Object obj = entry.getValue();
                if (obj instanceof String) {
                    if (Model.isNumeric((String) obj)) {
                        row.put(entry.getKey(), Model.parseNumericValue((String) obj));
                    } else if (Model.isDate((String) obj)) {
                        row.put(entry.getKey(), Model.parseDate((String) obj));
                    }
                }
            }
        }
    }

    /**
     * Ensures that the JAVA data type assigned to tags is the same, forcefully converting according to hierarchal
     * order of precedence, of String >(overrides) Double >(overrides) Long.
     * 
     */
    public void recastSolrTypes() {
        HashMap<String, HashSet<String>> dataTypes = new HashMap<String, HashSet<String>>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            for (String key : row.keySet()) {
                if (!dataTypes.containsKey(key)) dataTypes.put(key, new HashSet<String>());
                // Every value must be non-null here, as getClass is called on it.
                dataTypes.get(key).add(row.get(key).getClass().getCanonicalName());
            }
        }
        for (String key : dataTypes.keySet()) {
            HashSet<String> types = dataTypes.get(key);
            // Tags whose values share one class are left alone.
            if (types.size() > 1) {
                boolean containsDouble = false, containsString = false, containsLong = false;
                for (Iterator<String> it = types.iterator(); it.hasNext();) {
                    String str = it.next();
                    // Classes are matched by a substring of the canonical name, such as
                    // "java.lang.Double".
                    containsDouble |= str.contains("Double");
                    containsString |= str.contains("String");
                    containsLong |= str.contains("Long");
                }
                // A tag holding Long 3 and Double 2.5 becomes 3.0 and 2.5, and Integer mixed with
                // Long becomes all Long. A mix with no String, Double or Long, such as Integer
                // with Date, is left unchanged.
                if (containsString) {
                    stringifyValues(key);
                } else if (containsDouble) {
                    convertToDoubles(key);
                } else if (containsLong) {
                    convertToLongs(key);
                }
            }
        }
    }

    /**
     * Convert an attribute to a String. This will ensure all rows in this set containing that attribute hold it as a
     * string and handle any data type collisions.
     * 
     * @param tag
     *            raw tag, without any Solr data type indicator.
     */
    private void stringifyValues(String tag) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            Object val;
            if (row.containsKey(tag)) {
                // Any non-string value is replaced by its toString().
                if (!((val = row.get(tag)) instanceof String)) {
                    row.remove(tag);
                    row.put(tag, val.toString());
                }
            }

        }
    }

    /**
     * Convert an attribute to a Double in all rows containing it. Values that cannot be converted are dropped.
     * 
     * @param tag
     *            raw tag, without any Solr data type indicator.
     */
    private void convertToDoubles(String tag) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            Object val;
            if (row.containsKey(tag)) {
                if (!((val = row.get(tag)) instanceof Double)) {
                    // The old value is removed first, so a value that fails to convert leaves the
                    // row without the tag.
                    row.remove(tag);
                    try {
                        row.put(tag, new Double(val.toString()));
                    } catch (Exception e) {
                        logger.warn("Could not convert to double: tag = " + tag + "; val = " + val.toString());
                    }
                }
            }
        }
    }

    /**
     * Convert an attribute to a Long in all rows containing it. Values that cannot be converted are dropped.
     * 
     * @param tag
     *            raw tag, without any Solr data type indicator.
     */
    private void convertToLongs(String tag) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item row = it.next();
            Object val;
            if (row.containsKey(tag)) {
                if (!((val = row.get(tag)) instanceof Long)) {
                    // The old value is removed first. A Double 2.5 gives "2.5", which new Long
                    // rejects, so the tag is dropped from that row.
                    row.remove(tag);
                    try {
                        row.put(tag, new Long(val.toString()));
                    } catch (Exception e) {
                        logger.warn("Could not convert to long: tag = " + tag + "; val = " + val.toString());
                    }
                }
            }
        }
    }

    public void setDisplayOrder(String tag, SortDirection direction) {
        this.displayOrderTag = tag;
        this.displayOrderDirection = direction;
    }

    public boolean hasDisplayOrder() {
        // Only NONE counts as no display order, and NONE is the default.
        if (displayOrderDirection != SortDirection.NONE) {
            return true;
        }
        return false;
    }

    public String getDisplayOrderTag() {
        return displayOrderTag;
    }

    private String displayOrderTag;

    public SortDirection getDisplayOrderDirection() {
        return displayOrderDirection;
    }

    private SortDirection displayOrderDirection = SortDirection.NONE;

    public enum SortDirection {
        ASCENDING, DESCENDING, NONE;

        /**
         * NONE reverses to DESCENDING.
         */
        public final SortDirection reverse() {
            switch (this) {
            case ASCENDING:
                return DESCENDING;
            case DESCENDING:
                return ASCENDING;
            default:
                return DESCENDING;
            }
        }
    }

    public class MetricsSetComparator implements Comparator<Item> {
        private String sortField;
        private int direction;

        public MetricsSetComparator(String sortField, SortDirection sortDirection) {
            this.sortField = sortField;
            // Anything but ASCENDING, NONE included, sorts descending.
            if (sortDirection == SortDirection.ASCENDING) this.direction = 1;
            else this.direction = -1;
        }

        @Override
        public int compare(Item d1, Item d2) {
            return d1.compare(d2, sortField) * direction;
        }
    }

    /**
     * Sort all items by the meta-data field timestamp from least recent to most recent.
     * 
     */
    public class ItemTimestampComparator implements Comparator<Item> {

        @Override
        public int compare(Item d1, Item d2) {
            // Both items must have a non-null metadata timestamp.
            return d1.getMetaDataTimestamp().compareTo(d2.getMetaDataTimestamp());
        }
    }

    /**
     * Compare a single field in each item, and sort appropriately.
     * 
     */
    public class ItemComparator implements Comparator<Item> {
        private String[] sortField;
        private int direction = 1;

        public ItemComparator(String s) {
            sortField = new String[1];
            sortField[0] = s;
        }

        public ItemComparator(String s, boolean isAscending) {
            sortField = new String[1];
            sortField[0] = s;
            if (isAscending) direction = 1;
            else direction = -1;
        }

        public ItemComparator(String s, SortDirection sortDirection) {
            sortField = new String[1];
            sortField[0] = s;
            // Anything but ASCENDING, NONE included, sorts descending.
            if (sortDirection == SortDirection.ASCENDING) direction = 1;
            else direction = -1;
        }

        @Override
        public int compare(Item d1, Item d2) {
            try {
                // Any exception, such as a missing field, a null value or values of different
                // classes, makes the pair compare as equal.
                return ((Comparable) d1.get(sortField[0])).compareTo(((Comparable) d2.get(sortField[0]))) * direction;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * An item comparator where a number of fields are taken into account.
     * 
     */
    public class ItemMultiFieldComparator implements Comparator<Item> {
        private String[] sortFields;
        private int direction = 1;

        public ItemMultiFieldComparator(SortDirection sortDirection, String... sortFields) {
            this.sortFields = sortFields;
            if (sortDirection == SortDirection.ASCENDING) direction = 1;
            else direction = -1;
        }

        @Override
        public int compare(Item d1, Item d2) {
            int comp = 0;
            try {
                for (String sortField : sortFields) {
                    // Fields are tried in order, and the first non-zero result decides. An
                    // exception on any field makes the pair equal, and an empty field list gives
                    // 0.
                    if ((comp = ((Comparable) d1.get(sortField)).compareTo(((Comparable) d2.get(sortField))) * direction) != 0) return comp;
                }
            } catch (Exception e) {
                return 0;
            }
            return comp;
        }
    }

    public MetricsSet getSelected(boolean isSelected) {
        MetricsSet selected = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item v = it.next();
            // The result holds the same Item instances, not copies.
            if (v.isSelected() == isSelected) selected.add(v);
        }
        return selected;

    }

    public void selectAll() {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item v = it.next();
            v.setSelected(true);
        }
    }

    public void deselectAll() {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item v = it.next();
            v.setSelected(false);
        }
    }

    /**
     * Returns a new set of the items accepted by the filter.
     * 
     * @param filter
     */
    public MetricsSet filter(ItemFilter filter) {
        MetricsSet filtered = new MetricsSet();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item d = it.next();
            if (filter.accept(d)) {
                filtered.add(d);
            }
        }
        return filtered;
    }

    public void addOnlyUniqueItems(MetricsSet list) {
        // Ids are taken from this set before anything is added, so two items with the same id in
        // list are both added. The add override still rejects empty rows.
        HashSet<String> unique = new HashSet<String>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            unique.add(item.getSolrId());
        }
        for (Iterator<Item> it = list.iterator(); it.hasNext();) {
            Item item = it.next();
            if (!unique.contains(item.getSolrId())) {
                this.add(item);
            }
        }
    }

    /**
     * Retrieve item by it's solr identifier
     * 
     * @param id
     * @return
     */
    public Item lookupBySolrId(String id) {
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            // Returns the first match in list order, or null when none matches.
            if (item.getSolrId().equals(id)) return item;
        }
        return null;
    }

    /**
     * The writer is neither flushed nor closed here; the caller owns it. Each item's XML is
     * written between the set tags exactly as toXml returns it.
     */
    public void toXml(FileWriter fw) throws IOException {
        fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        fw.write("<set>\n");
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            fw.write(item.toXml());
        }
        fw.write("</set>\n");
    }

    public String toString(int maxLength) {
        boolean isFirst;
        StringBuilder out = new StringBuilder();
        // The header row is the tag list, tab-separated. Each item is then one line with a column
        // per tag in that same order.
        ArrayList<String> tags = getTags();
        isFirst = true;
        for (String tag : tags) {
            if (!isFirst) out.append("\t");
            else isFirst = false;
            out.append(tag);
        }
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            out.append("\n");
            isFirst = true;
            for (String tag : tags) {
                if (!isFirst) out.append("\t");
                else isFirst = false;
                String val = DataFormatter.getInstance().format(item.get(tag));
                // With maxLength 10, a 15-character value becomes its first 9 characters plus
                // "...", 12 in all. maxLength must be at least 1 when any value is longer than it,
                // or substring throws.
                if (val.length() > maxLength) val = val.substring(0, maxLength - 1) + "...";
                out.append(val);
            }
        }
        return out.toString();
    }

    public long checksum() {
        // Summing makes the result independent of row order, and long overflow wraps.
        long checksum = 0;
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            checksum += item.checksum();
        }
        return checksum;
    }

    private Date cachedMostRecentTimestamp = null;
    private Date cachedLeastRecentTimestamp = null;

    /**
     * Lazy cached get most Recent Timestamp
     */
    public Date getMostRecentTimestampCached() {
        // Computed on the first call and kept. Later changes to the set are not reflected.
        if (cachedMostRecentTimestamp == null) {
            cachedMostRecentTimestamp = getMostRecentTimestamp();
        }
        return cachedMostRecentTimestamp;
    }

    public Date getMostRecentTimestamp() {
        if (this.size() == 0) {
            // An empty set yields the epoch, Date(0).
            return new Date(0);
        }
        Long recent = 0L;
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            recent = Math.max(item.getMetaDataTimestamp().getTime(), recent);
        }
        return new Date(recent);
    }

    /**
     * Lazy cached get least Recent Timestamp
     */
    public Date getLeastRecentTimestampCached() {
        // Computed on the first call and kept. Later changes to the set are not reflected.
        if (cachedLeastRecentTimestamp == null) {
            cachedLeastRecentTimestamp = getLeastRecentTimestamp();
        }
        return cachedLeastRecentTimestamp;
    }

    public Date getLeastRecentTimestamp() {
        if (this.size() == 0) {
            return new Date(0);
        }
        // Starts at Long.MAX_VALUE so that the first item sets the minimum.
        Long recent = Long.MAX_VALUE;
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            recent = Math.min(item.getMetaDataTimestamp().getTime(), recent);
        }
        return new Date(recent);
    }

    public HashMap<Object, Item> getMap(String field) {
        HashMap<Object, Item> map = new HashMap<Object, Item>();
        for (Iterator<Item> it = this.iterator(); it.hasNext();) {
            Item item = it.next();
            if (item.containsKey(field)) {
                // A later item with the same value replaces the earlier one. Items without the
                // field are skipped.
                map.put(item.get(field), item);
            }
        }
        return map;
    }
}
