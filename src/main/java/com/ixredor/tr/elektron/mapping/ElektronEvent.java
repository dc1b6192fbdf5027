/*
 * Turns a raw Elektron response message into a typed market event. getInstance tries each concrete
 * subclass in turn, building it from the message and calling its validate(), and returns the first
 * that passes. The base constructor copies the message name and field map, then derives trade
 * date, timestamp, instrument id, contributor, a random UUID and the sequence number, so
 * subclasses validate against values that are already set. Field lookups go through ReutersField
 * codes into the shared field map, and missing or unparseable numbers and dates mostly come back
 * as MAX_VALUE sentinels rather than exceptions.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.calculator.AnalyticObject;
import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.ResponseField;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Description: Generic Reuters Elektron event 
 */

public abstract class ElektronEvent extends AnalyticObject implements IMarketEvent
{
    /**
     * Known field ids of a response message; each code is the key used in the message's field map,
     * with UNKNOWN (-1) as the placeholder id.
     */
    public enum ReutersField
    {
        ASK(25),
        BID(22),
        BID_YIELD(362),
        CLASS_CODE(3308),
        CTB_2A_1(2437),
        CTB_2A_1LL(2443),
        CTBTR_1(831),
        CURRENCY(15),
        DEALT_VL1(791),
        GV4_TEXT(1003),
        ISMA_B_YLD(3342),
        ISSUE_DATE(107),
        LONGLINK1(800),
        LONGPREVLR(814),
        LONGNEXTLR(815),
        MATUR_DATE(68),
        OFFICIAL_CODE(78),
        PRIMACT_1(393),
        RECORD_TYPE(259),
        RT_YIELD_1(356),
        SEC_VOL1(985),
        SETTLEDATE(288),
        TRADE_DATE(16),
        TICKER(3398),
        VALUE_TS1(1010),
        YIELD(35),
        UNKNOWN(-1);

        public static boolean isUnknown(short fieldNumber)
        {
            if ( fieldNumber == UNKNOWN.code ) return true;
            return false;
        }

        /**
         * Kept as a short so that boxing it for a map lookup gives a Short, matching the field
         * map's key type.
         */
        short code;
        
        ReutersField(int code)
        {
            this.code = (short)code;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(ElektronEvent.class);

    /**
     * Set once when the object is built, independent of any time carried in the message.
     */
    private final Date createdTime = new Date();
    /**
     * Keyed by field id; stays null when the no-argument constructor is used, and among the
     * lookups only getDebugText checks for that.
     */
    private HashMap<Short,ResponseField> fieldMap;

    public String name;
    public long sequence_number;
    private UUID uuid;
    public int trade_date;
    public String instrument_id;
    public String original_request_id;
    public String contributor;
    public double size;
    public double price;
    // indicated time or timestamp, depending on the source
    public Date trade_time = null;

    public static final short UNKNOWN_RECORD_TYPE = -1; // ensure that no real record type gets mapped to this fake type
    public static final String UNKNOWN_CONTRIBUTOR = "UNKNOWN";

    /**
     * Attempts to create an ElektronEvent instance from an ElektronResponseMsg.  Strategy is to try each expected
     * type in order, throwing an exception if none of the types match.
     * 
     */
    public static ElektronEvent getInstance(final ElektronResponseMsg msg)
    {
        // TraceBondPriceUpdate is a subclass of BondPriceUpdate, so the more specific type gets
        // the first chance. Each failure, whether from construction or from validate(), is
        // swallowed and the next type is tried.
        try {
            final TraceBondPriceUpdate obj = new TraceBondPriceUpdate(msg);
            obj.validate();
            return obj;
        } catch (Exception e) { }
        try {
            final BondPriceUpdate obj = new BondPriceUpdate(msg);
            obj.validate();
            return obj;
        } catch (Exception e) { }
        try {
            final BondRateUpdate obj = new BondRateUpdate(msg);
            obj.validate();
            return obj;
        } catch (Exception e) { }
        try {
            final RicChain obj = new RicChain(msg);
            obj.validate();
            // A chain can span several records; when this one names a next link, that name is
            // passed to ElektronConnection as a further snapshot request so the rest of the chain
            // is fetched. An exception from that call also counts as a detection failure.
            if ( obj.hasNextLinkInChain() ) {
                logger.info("Found additional link in RIC chain: " + obj.getField(ReutersField.LONGNEXTLR).getValue());
                ElektronConnection.getInstance().addSnapshotRequests(obj.getField(ReutersField.LONGNEXTLR).getValue());
            }
            return obj;
        } catch (Exception e) {
            // Last candidate: the ValidationException is thrown unchecked through sneakyThrow,
            // carrying the name and data fields for diagnosis.
            throw sneakyThrow(new ValidationException("Cannot detect ElektronEvent type from source: " + msg.getName() +
                    " { " + msg.getDataFields() + " }"));
        }
    }

    protected ElektronEvent()
    {
    }
    
    /**
     * Order matters: the field map must be set before any parse call, and trade_date before the
     * timestamp, which is placed on that date. parseOfficialCode and parseContributor can be
     * overridden, so a subclass's versions run here, before that subclass's own constructor body.
     */
    protected ElektronEvent(ElektronResponseMsg msg)
    {
        // low level data members
        this.name = msg.getName();
        this.fieldMap = msg.getDataMap();

        this.trade_date = parseTradeDate(); // set to today if not available
        // If the time field is missing or unparseable, setTimestamp receives null and trade_time
        // falls back to the current time, so after construction it is not null.
        this.setTimestamp(parseTimestamp(this.getTradeDate(),this.getValue(ReutersField.VALUE_TS1)));

        // get official code
        try { instrument_id = parseOfficialCode(); } catch (Exception e) {
            logger.debug("Could not parse official code for " + getDebugText());
        }
        // get contributor
        try { this.contributor = parseContributor(); } catch (Exception e) {
            logger.debug("Could not parse contributor for " + getDebugText());
        }
        
        this.uuid = UUID.randomUUID();
        this.sequence_number = msg.getSeqNum();

        // A contributor that cannot be parsed ends up as UNKNOWN_CONTRIBUTOR rather than null.
        try {
            this.contributor = parseContributor();
        } catch (Exception e) {
            this.contributor = UNKNOWN_CONTRIBUTOR;
        }
    }

    protected abstract void validate() throws ValidationException;
    
    /**
     * Parses space-separated "day month year" text, with the month as a short name resolved by
     * UsBondMarketCalendar, into a Model int date. Null, fewer than three tokens or any bad token
     * gives Integer.MAX_VALUE.
     */
    protected static int parseDate(final String value)
    {
        if ( value == null ) return Integer.MAX_VALUE;
        try {
            final String[] tokens = value.split("\\s+");
            final int day = Integer.parseInt(tokens[0]);
            final int month = UsBondMarketCalendar.MonthShortNames.getMonthAsInt(tokens[1]);
            final int year = Integer.parseInt(tokens[2]);
            return Model.date(year, month, day);
        } catch (Exception e) {
            // do not throw an exception, just return Integer.MAX_VALUE (caller should know what to do)
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Builds a UTC instant from an int date and an "HH:MM" or "HH:MM:SS" time; for example "14:05"
     * gives 14:05:00.000 UTC on that date. The time text is read from VALUE_TS1 itself, and a null
     * value skips parsing. Any parse failure returns null.
     */
    private Date parseTimestamp(final int date, final String value) {
        if ( value == null ) return null;
        try {
            final String[] tokens = getField(ReutersField.VALUE_TS1).getValue().split(":");
            final int hours = Integer.parseInt(tokens[0]);
            final int minutes = Integer.parseInt(tokens[1]);
            final int seconds = tokens.length > 2 ? Integer.parseInt(tokens[2]) : 0;

            // interpret the date and time as UTC
            final Calendar cal = Calendar.getInstance(Model.UTC);
            cal.set(Calendar.YEAR, Model.year(date));
            // Calendar months run from zero, hence the minus one.
            cal.set(Calendar.MONTH, Model.month(date) - 1 );
            cal.set(Calendar.DAY_OF_MONTH, Model.day(date) );
            cal.set(Calendar.HOUR_OF_DAY, hours);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.SECOND, seconds);
            cal.set(Calendar.MILLISECOND, 0);

            return cal.getTime();
        } catch (Exception e) {
            // do not throw an exception, just return null (caller should know what to do)
            return null;
        }
    }

    /**
     * A present but malformed TRADE_DATE yields Integer.MAX_VALUE, not today; only an absent field
     * falls back to the current date.
     */
    public int parseTradeDate() {
        if ( hasField(ReutersField.TRADE_DATE) ) return getDate(ReutersField.TRADE_DATE);
        return Model.dateToIntDate(new Date()); // return today by default
    }

    @Override
    public String parseOfficialCode() throws ValidationException {
        // The message name takes priority, its left part being the code. Without a name,
        // CTB_2A_1LL's text before "=" is used, else OFFICIAL_CODE; if that is also absent,
        // getField returns null and the call throws, which the constructor logs.
        if ( getName() != null ) return getNameLeftValue();
        if ( hasField(ReutersField.CTB_2A_1LL) ) return getField(ReutersField.CTB_2A_1LL).getValue().split("=")[0];

        return getField(ReutersField.OFFICIAL_CODE).getValue();
    }

    @Override
    public String parseContributor() throws ValidationException {
        // Same precedence as parseOfficialCode but taking right-hand parts: the name's right part,
        // then CTB_2A_1 after "=", then CTBTR_1 as is.
        if ( getName() != null ) return getNameRightValue();
        if ( hasField(ReutersField.CTB_2A_1) ) return getField(ReutersField.CTB_2A_1).getValue().split("=")[1];
        return getField(ReutersField.CTBTR_1).getValue();
    }

    @Override
    public String getContributor()
    {
        return contributor;
    }

    @Override
    public Date getCreatedTime() {
        return createdTime;
    }

    public int getDate(ReutersField field)
    {
        // Integer.MAX_VALUE results both when the field is absent and when its text cannot be
        // parsed.
        if ( hasField(field) )
            return parseDate(getValue(field));
        return Integer.MAX_VALUE;
    }

    @Override
    public String getDebugText()
    {
        if ( this.fieldMap != null ) return this.getName() + " { " + this.fieldMap.toString() + " }";
        return "No debug text available for: " + this.getClass().getName();
    }

    public double getDouble(ReutersField field)
    {
        // An absent field gives Double.MAX_VALUE; a present value that is not a number throws
        // NumberFormatException to the caller.
        if ( hasField(field) )
            return Double.parseDouble(getValue(field));
        return Double.MAX_VALUE;
    }

    public ResponseField getField(ReutersField field)
    {
        // field.code is a short, so it boxes to Short and matches the map's keys; the result is
        // null when the field is absent.
        return fieldMap.get(field.code);
    }

    public ResponseField getFieldId(short fieldId)
    {
        return fieldMap.get(fieldId);
    }

    @Override
    public String getInstrumentId()
    {
        return instrument_id;
    }

    public int getInt(ReutersField field)
    {
        try{
            // Absent and non-numeric both give Integer.MAX_VALUE, so a literal value equal to
            // Integer.MAX_VALUE cannot be told apart from a missing one.
            if ( ! hasField(field) ) return Integer.MAX_VALUE;
            return Integer.parseInt(getValue(field));
        } catch( Exception e ) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getNameLeftValue() throws ValidationException
    {
        try {
            if ( getName() == null ) return null;
            // For example "ABC=XY" and "ABC.XY" both give "ABC"; a name with neither separator is
            // returned whole.
            if ( getName().contains("=") ) {
                return getName().split("=")[0].trim();
            }
            return getName().split("\\.")[0].trim();
        } catch( Exception e ) {
            throw new ValidationException("Cannot parse name into left and right values: " + getName());
        }
    }

    @Override
    public String getNameRightValue() throws ValidationException
    {
        try {
            if ( getName() == null ) throw new ValidationException("Cannot parse name into left and right values; name is null");
            // For example "ABC=XY" gives "XY"; a name with neither separator has no second part,
            // and the index error becomes a ValidationException.
            if ( getName().contains("=") ) {
                return getName().split("=")[1].trim();
            }
            return getName().split("\\.")[1].trim();
        } catch( Exception e ) {
            throw new ValidationException("Cannot parse name into left and right values: " + getName() );
        }
    }

    @Override
    public String getOfficialCode()
    {
        return instrument_id;
    }

    @Override
    public String getOriginalRequestId()
    {
        return original_request_id;
    }

    @Override
    public int getRecordType() {
        int recordType;

        // A missing or non-numeric RECORD_TYPE both map to UNKNOWN's code, -1.
        if ( hasField(ReutersField.RECORD_TYPE) ) {
            if ( ( recordType = getInt(ReutersField.RECORD_TYPE) ) != Integer.MAX_VALUE )
                return recordType;
            else
                return ReutersField.UNKNOWN.code;
        }

        return ReutersField.UNKNOWN.code;
    }

    @Override
    public String getRequestId()
    {
        return name;
    }

    @Override
    public String getSequenceIdentifier()
    {
        return Long.toString(sequence_number);
    }

    /**
     * Source sequence number of the message.
     *
     * @return source sequence number
     */
    public long getSequenceNumber() {
        return sequence_number;
    }

    @Override
    public long getSignature() {
        return getContentSignature();
    }

    @Override
    public int getTradeDate()
    {
        return trade_date;
    }

    public String getValue(ReutersField field)
    {
        if ( hasField(field) )
            return getField(field).getValue();
        return null;
    }

    public boolean hasField(ReutersField field) { return fieldMap.containsKey(field.code); }

    /**
     * Takes a short for the same reason as ReutersField.code: an int argument would box to Integer
     * and never match a Short key.
     */
    public boolean hasFieldId(short fid)
    {
        return fieldMap.containsKey(fid);
    }

    /**
     * Check if the trade time was set.
     * @return true if trade_time is not null, false otherwise
     */
    public boolean hasTradeTime() { return trade_time != null; };

    @Override
    public UUID getUuid() { return uuid; }

    @Override
    public Date getTradeTime() { return trade_time; }

    /**
     * Always allocates a new Date and copies the milliseconds, so trade_time does not share the
     * caller's object; null leaves it at the current time.
     */
    public void setTimestamp(final Date timestamp) {
        this.trade_time = new Date();
        if (timestamp != null) this.trade_time.setTime(timestamp.getTime());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call, so a checked exception can be thrown
        // without a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }

}
