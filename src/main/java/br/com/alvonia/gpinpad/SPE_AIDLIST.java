/*
 * Holds up to 128 distinct records, each a two-digit acquirer followed by a two-character record
 * index, stored back to back at 4 bytes per record. Records can come from Record objects, from
 * their 4-character text form, or from a received Parameter through FACTORY. All three paths fill
 * the same insertion-ordered set. The two building constructors then write that set into the
 * parameter data.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A composite data storage parameter to store information about the applications aid identification list.
 * A maximum of 128 entries can be specified.
 */
public final class SPE_AIDLIST extends Parameter
{
    public static final int ID = 0x12;

    /**
     * 128 records of 4 bytes give at most 512 bytes of data.
     */
    static final int MAX_RECORDS = 128;

    static final Parameter.Factory FACTORY = new Factory()
    {
        @Override
        public Parameter getInstance(Parameter parameter)
        {
            return new SPE_AIDLIST(parameter);
        }
    };

    public static final class Record
    {
        /**
         * Reads 2 digits, then 2 characters. On failure the source is rewound to where this record
         * began, so the caller never sees a half-read record.
         */
        static Record readFrom(AbecsBuffer source)
        {
            final AbecsBuffer.State cleanupState = source.mark();

            try
            {
                final int acquirer = source.readN(2).intValue();
                final String recordIndex = source.readA(2);

                return new Record(acquirer, recordIndex);
            }
            catch (RuntimeException re)
            {
                source.reset(cleanupState);
                throw re;
            }
        }


        public final int acquirer;
        public final String recordIndex;

        /**
         * The index is encoded to US-ASCII and must come out as exactly 2 bytes within RANGE_A.
         * For example, index "A" fails the length check.
         */
        public Record(int acquirer, String recordIndex)
        {
            if ((acquirer < SPE_ACQREF.MIN_ACQUIRER_ID) || (acquirer > SPE_ACQREF.MAX_ACQUIRER_ID))
            {
                throw new IndexOutOfBoundsException(String.format("Invalid acquirer: %d (min: %d, max: %d)", acquirer, SPE_ACQREF.MIN_ACQUIRER_ID, SPE_ACQREF.MAX_ACQUIRER_ID));
            }

            final byte[] latin1Data = recordIndex.getBytes(StandardCharsets.US_ASCII);

            if (latin1Data.length != 2)
            {
                throw new IllegalArgumentException(String.format("Invalid record index length: %d (expected: %d)", latin1Data.length, 2));
            }

            final int invalidIndex = Utils.getInvalidIndex(latin1Data, AbecsBuffer.RANGE_A);

            if (invalidIndex != -1)
            {
                throw new IllegalArgumentException(String.format("record index: Invalid byte (0x%02X) at index %d", latin1Data[invalidIndex] & 0xff, invalidIndex));
            }

            this.acquirer = acquirer;
            this.recordIndex = recordIndex;
        }

        /**
         * Parses the toString form, for example "05A1" gives acquirer 5 and index "A1". Only the
         * 4-char length is checked up front; the 1 to 99 range is checked after parsing.
         */
        public Record(String record)
        {
            if ((record == null) || record.isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty record");
            }

            if (record.length() != 4)
            {
                throw new IllegalArgumentException(String.format("Invalid length: %d (expected: 4)", record.length()));
            }

            final AbecsBuffer source = new AbecsBuffer(record.getBytes(StandardCharsets.US_ASCII), false);

            try
            {
                this.acquirer = source.readN(2).intValue();
            }
            catch (RuntimeException re)
            {
                throw new IllegalArgumentException(String.format("Invalid acquirer: %s", record.substring(0, 2)));
            }

            if ((this.acquirer < SPE_ACQREF.MIN_ACQUIRER_ID) || (this.acquirer > SPE_ACQREF.MAX_ACQUIRER_ID))
            {
                throw new IllegalArgumentException(String.format("Invalid acquirer: %s", record.substring(0, 2)));
            }

            try
            {
                this.recordIndex = source.readA(2);
            }
            catch (RuntimeException re)
            {
                throw new IllegalArgumentException(String.format("Invalid record index: %s", record.substring(2, 4)));
            }
        }

        /**
         * Writes the same 4-byte layout that readFrom parses.
         */
        void writeInto(AbecsBuffer target)
        {
            target.writeN(2, this.acquirer);
            target.writeA(2, this.recordIndex);
        }

        @Override
        public boolean equals(Object another)
        {
            if (this == another)
            {
                return true;
            }

            if ((another == null) || (getClass() != another.getClass()))
            {
                return false;
            }

            final Record that = (Record) another;
            // Equality and hashing use both fields, so the record set drops only exact duplicates.
            return (this.acquirer == that.acquirer) && this.recordIndex.equals(that.recordIndex);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(this.acquirer, this.recordIndex);
        }

        @Override
        public String toString()
        {
            // Zero-pads the acquirer: acquirer 5 with index "A1" prints "05A1", the same form the
            // String constructor accepts.
            return String.format("%02d%s", this.acquirer, this.recordIndex);
        }
    }

    /**
     * LinkedHashSet keeps first-seen order for encoding and toString, and silently drops
     * duplicates.
     */
    final Set<Record> records = new LinkedHashSet<>();
    /**
     * Read-only live view of records, returned by getRecords.
     */
    final Set<Record> roRecords = Collections.unmodifiableSet(this.records);

    SPE_AIDLIST(Parameter parameter)
    {
        super(ID, parameter);

        final AbecsBuffer readBuffer = this.getParamData();
        final AbecsBuffer.State cleanupState = readBuffer.mark();

        // The data must be at most 512 bytes and a multiple of 4. For example, 8 bytes give two
        // records, while 6 bytes are rejected.
        if (readBuffer.availableRead() > MAX_RECORDS * 4)
        {
            throw new ProtocolException("Invalid data length: %d (max: %d)", readBuffer.availableRead(), MAX_RECORDS * 4);
        }

        if ((readBuffer.availableRead() % 4) != 0)
        {
            throw new ProtocolException("Invalid data length: %d (not a multiple of 4)", readBuffer.availableRead());
        }

        try
        {
            // Duplicate records in the received data collapse into one set entry.
            while (readBuffer.availableRead() > 0)
            {
                this.records.add(Record.readFrom(readBuffer));
            }
        }
        finally
        {
            readBuffer.reset(cleanupState);
        }
    }

    public SPE_AIDLIST(Record ... records)
    {
        // Reserves room for the full 512 bytes, whatever the number of records given.
        super(ID, MAX_RECORDS * 4);

        if (records.length == 0)
        {
            throw new IllegalArgumentException("Missing records");
        }

        int indexInValidation = 0;

        for (final Record element : records)
        {
            if (element == null)
            {
                throw new IllegalArgumentException("Null record at index " + indexInValidation);
            }

            // add returns false for a duplicate, so only distinct records count toward the limit;
            // the 129th distinct record throws.
            if (this.records.add(element) && (this.records.size() > MAX_RECORDS))
            {
                throw new IllegalArgumentException("Too many records");
            }

            ++indexInValidation;
        }

        // Writing happens only after every record has passed validation. It follows set order, so
        // each distinct record is encoded once.
        final AbecsBuffer writeBuffer = this.getParamData();

        for (final Record element : this.records)
        {
            element.writeInto(writeBuffer);
        }
    }

    public SPE_AIDLIST(String ... rawRecords)
    {
        super(ID, MAX_RECORDS * 4);

        if (rawRecords.length == 0)
        {
            throw new IllegalArgumentException("Missing records");
        }

        int indexInValidation = 0;

        for (final String rawRecord : rawRecords)
        {
            if ((rawRecord == null) || rawRecord.isEmpty())
            {
                throw new IllegalArgumentException("Null/Empty raw record at index " + indexInValidation);
            }

            final Record record;

            try
            {
                record = new Record(rawRecord);
            }
            catch (RuntimeException re)
            {
                // Any parse failure is rethrown with the raw text and its position, for example
                // index 0 for the first argument.
                throw new IllegalArgumentException(String.format("Invalid raw record (%s) at index %d: %s", rawRecord, indexInValidation, re.getMessage()));
            }

            if (this.records.add(record) && (this.records.size() > MAX_RECORDS))
            {
                throw new IllegalArgumentException("Too many records");
            }

            ++indexInValidation;
        }

        final AbecsBuffer writeBuffer = this.getParamData();

        for (final Record element : this.records)
        {
            element.writeInto(writeBuffer);
        }
    }


    public Set<Record> getRecords()
    {
        return this.roRecords;
    }

    @Override
    public String toString()
    {
        final StringBuilder stringBuilder = new StringBuilder();
        int i = 0;

        stringBuilder.append('[');

        for (final Record record : this.records)
        {
            // i counts appended records, so the separator goes only between entries; an empty set
            // prints "[]".
            if (i++ > 0)
            {
                stringBuilder.append(", ");
            }

            stringBuilder.append(record);
        }

        stringBuilder.append(']');
        return stringBuilder.toString();
    }
}
