/*
 * Converts between Avro logical-type numbers (epoch millis or micros, time of day, epoch days) and
 * ISO or XML Schema date and time strings, in both directions. Formatting methods turn a number
 * into text, either through javax.xml.bind's DatatypeConverter on a default-zone Calendar or
 * through java.time formatters, and the parsing methods turn text back into numbers. The "local"
 * variants treat the number as a UTC wall clock and print no offset. The plain timestamp variants
 * print an offset taken from the system default zone. The class keeps no mutable state; its only
 * fields are immutable formatters.
 */
package com.torrimex.avro.reader.visitor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

/**
 * <code>FormatHandler</code>
 *
 */
public final class FormatHandler {

    /**
     * ZONED prints offset-bearing timestamps and parses them back. It also serves as the fallback
     * parser when a LocalDateTime is wanted, in which case the offset in the text is dropped.
     */
    private static final DateTimeFormatter ZONED = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
    private static final DateTimeFormatter TIME_MILLIS = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final DateTimeFormatter TIME_MICROS = DateTimeFormatter.ofPattern("HH:mm:ss.SSSSSS");
    private static final DateTimeFormatter TIMESTAMP_MICROS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");
    private static final DateTimeFormatter TIMESTAMP_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private FormatHandler() {
    }

    public static String timestampMillis(long epochMillis) {
        // The Calendar carries the JVM default zone, so the printed text holds that zone's offset
        // for the given instant.
        return DatatypeConverter.printDateTime(toCalendar(epochMillis));
    }

    public static String timestampMicros(long epochMicros) {
        // Splits micros into whole seconds and a nanosecond remainder, for example 1_500_000 gives
        // 1 second plus 500_000 micros, that is 500_000_000 nanos.
        Instant instant = Instant.ofEpochSecond(epochMicros / 1_000_000, (int) TimeUnit.MICROSECONDS.toNanos(epochMicros % 1_000_000));
        // Uses the default zone's offset as it stands at call time, through currentOffset.
        OffsetDateTime offsetDateTime = instant.atOffset(currentOffset());
        return ZONED.format(offsetDateTime);
    }

    public static String localTimestampMillis(long epochMillis) {
        // floorDiv and floorMod keep the nano part non-negative before the epoch: -1 ms becomes
        // second -1 plus 999_000_000 nanos, printed as 23:59:59.999 on the day before the epoch.
        LocalDateTime ldt = LocalDateTime.ofEpochSecond(Math.floorDiv(epochMillis, 1000), (int) TimeUnit.MILLISECONDS.toNanos(Math.floorMod(epochMillis, 1000)),
                ZoneOffset.UTC);
        return TIMESTAMP_MILLIS.format(ldt);
    }

    public static String localTimestampMicros(long epochMicros) {
        // Same flooring as the millis variant, with 1_000_000 micros per second; the output always
        // has six fraction digits.
        LocalDateTime ldt = LocalDateTime.ofEpochSecond(Math.floorDiv(epochMicros, 1_000_000), (int) TimeUnit.MICROSECONDS.toNanos(Math.floorMod(epochMicros, 1_000_000)),
                ZoneOffset.UTC);
        return TIMESTAMP_MICROS.format(ldt);
    }

    public static String timeMillis(int millis) {
        // Only the time fields are overwritten below, so the date and zone of this Calendar are
        // those of the current moment in the default zone.
        Calendar calendar = Calendar.getInstance();
        // Breaks millis since midnight into fields: 3_723_004 gives 4 ms, 3 s, 2 min and 1 h, that
        // is 01:02:03.004, and % 24 wraps anything past one day.
        int ms = millis % 1000;
        int seconds = millis / 1000 % 60;
        int minutes = millis / 60000 % 60;
        int hours = millis / 3600000 % 24;
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, ms);
        return DatatypeConverter.printDateTime(calendar);
    }

    public static String timeMicros(long micros) {
        // ofNanoOfDay rejects values outside one day, so negative or over-long micros throw
        // DateTimeException.
        LocalTime lt = LocalTime.ofNanoOfDay(micros * 1000);
        return TIME_MICROS.format(lt);
    }

    public static String dateFromEpochDays(int days) {
        // The day count is scaled in long arithmetic so large counts do not overflow int; day 1 is
        // 86_400_000 ms.
        Calendar cal = toCalendar(days * 86400000L);
        // Epoch days count UTC days, so the date is printed in UTC.
        cal.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        return DatatypeConverter.printDate(cal);
    }

    public static long toTimestampMillis(String xmlDateTime) {
        Calendar cal = DatatypeConverter.parseDateTime(xmlDateTime);
        return cal.getTimeInMillis();
    }

    public static long toTimestampMicros(String xmlDateTime) {
        try {
            // Text with an offset is read as an absolute instant, and ChronoUnit.MICROS.between
            // counts whole micros from the epoch.
            return ChronoUnit.MICROS.between(Instant.EPOCH, OffsetDateTime.parse(xmlDateTime, ZONED).toInstant());
        } catch (DateTimeParseException e) {
            // Text without an offset fails the first parse and is then read as a UTC wall clock.
            LocalDateTime localDateTime = LocalDateTime.parse(xmlDateTime, LOCAL);
            return ChronoUnit.MICROS.between(Instant.EPOCH, localDateTime.toInstant(ZoneOffset.UTC));
        }
    }

    public static long toLocalTimestampMillis(String xmlDateTime) {
        try {
            // The local form is tried first. Text with an offset falls through to ZONED, where the
            // offset is discarded and only the wall-clock fields are converted as UTC.
            LocalDateTime localDateTime = LocalDateTime.parse(xmlDateTime, LOCAL);
            return localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            LocalDateTime localDateTime = LocalDateTime.parse(xmlDateTime, ZONED);
            return localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    public static long toLocalTimestampMicros(String xmlDateTime) {
        LocalDateTime ldt;
        try {
            ldt = LocalDateTime.parse(xmlDateTime, LOCAL);
        } catch (DateTimeParseException e) {
            ldt = LocalDateTime.parse(xmlDateTime, ZONED);
        }
        long seconds = ldt.toEpochSecond(ZoneOffset.UTC);
        // Integer division truncates sub-microsecond nanos, so 1_999 nanos gives 1 micro.
        int micros = ldt.getNano() / 1000;
        return seconds * 1_000_000 + micros;
    }

    public static int toTimeMillis(String time) {
        Calendar calendar = DatatypeConverter.parseTime(time);
        // "now" is the parsed time, not the clock. Subtracting the same Calendar reset to midnight
        // leaves millis since midnight in the Calendar's zone, so 00:00:01.500 gives 1500.
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long passed = now - calendar.getTimeInMillis();
        return (int) passed;
    }

    public static long toTimeMicros(String time) {
        // Tried in order: a bare time with an optional six-digit fraction, then local and offset
        // date-times, from which only the time of day is kept.
        final List<DateTimeFormatter> formatters =
                List.of(DateTimeFormatter.ofPattern("HH:mm:ss[.SSSSSS]"), DateTimeFormatter.ISO_LOCAL_DATE_TIME, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        for (DateTimeFormatter formatter : formatters) {
            try {
                LocalTime lt = LocalTime.parse(time, formatter);
                return lt.toNanoOfDay() / 1000;
            } catch (DateTimeParseException ignored) {
                // try the next formatter
            }
        }
        // Reached only after all three formatters have failed.
        throw new RuntimeException("Unable to parse datetime: " + time);
    }

    public static int toEpochDays(String xmlDate) {
        // The zero-based Calendar month gets + 1 below, and toEpochDay counts days from the epoch
        // date, which is day 0.
        Calendar cal = DatatypeConverter.parseDate(xmlDate);
        // The date as written, whatever its zone.
        return (int) LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).toEpochDay();
    }

    private static Calendar toCalendar(long epochMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochMillis);
        return cal;
    }

    private static ZoneOffset currentOffset(){
        // Offset of the default zone at the current instant; timestampMicros uses it.
        return ZoneId.systemDefault().getRules().getOffset(Instant.now());
    }
}
