package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Parameter is a class containing an ABECS parameter. It can be constructed through a factory or directly from the
 * underlying data ({@code writeXXX}). <p>
 * <b>Note:</b>{@link Parameter#registerParamFactory(int id, Factory factory)} fails if a factory is already registered
 * for the given ID, including the built-in ones.
 */
@SuppressWarnings("WeakerAccess")
public class Parameter {
	
	/**
	 * Maximum parameter capacity. Defined by ABECS protocol
	 */
	public static final int MAX_CAPACITY = 995;
	
	/**
	 * ParamFactory is used to construct parameters
	 */
	public interface Factory {
		/**
		 * The factory receives the raw parameter, with its data buffer at the start. Any
		 * RuntimeException it throws is wrapped in InvalidParameterException by readParameter.
		 */
		Parameter getInstance(Parameter rawParameter);
	}
	
	/**
	 * Map of IDs/factories
	 */
	private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
	
	/**
	 * Defined in ABECS protocol
	 */
	static final int MIN_ID = 0x0000;
	
	/**
	 * Defined in ABECS protocol
	 */
	static final int MAX_ID = 0xFFFF;
	
	/**
	 * If {@code true}, default factories must be registered via {@link Parameter#registerDefaultFactories()}
	 */
	private static boolean registerDefaultFactories = true;
	
	/**
	 * Parameter ID
	 */
	private final int id;
	
	/**
	 * Parameter data
	 */
	private final AbecsBuffer paramData;
	
	/**
	 * Registers a factory for a particular parameter ID.
	 *
	 * @param id      ID of the parameter to register factory to
	 * @param factory factory to be registered
	 * @throws IllegalStateException if a factory is already registered for {@code id}
	 */
	private static void _registerParamFactory(int id, Factory factory) {
		// The check and the put happen under the same lock, so two threads cannot both register
		// the same ID. On a duplicate, the existing factory stays in place.
		synchronized (FACTORY_MAP) {
			if (FACTORY_MAP.containsKey(id)) {
				final String message = String.format("A factory for id %d (0x%04x) is already registered", id, id);
				throw new IllegalStateException(message);
			} else {
				FACTORY_MAP.put(id, factory);
			}
		}
	}
	
	/**
	 * Registers default factories. Registration is done lazily and only once, while holding the factory map lock.
	 */
	private static void registerDefaultFactories() {
		// The flag is read and written only while holding this lock, so concurrent first uses
		// register the defaults exactly once.
		synchronized (FACTORY_MAP) {
			// Register default factories just once
			if (registerDefaultFactories) {
				try {
					// SPE class ID factories
					_registerParamFactory(0x0001, SPE_IDLIST.FACTORY);
					_registerParamFactory(0x000C, SPE_TIMEOUT.FACTORY);
					_registerParamFactory(0x001B, SPE_DSPMSG.FACTORY);
					_registerParamFactory(0x0020, SPE_MNUOPT.FACTORY);
					_registerParamFactory(0x001E, SPE_MFNAME.FACTORY);
					_registerParamFactory(0x001F, SPE_MFINFO.FACTORY);
					_registerParamFactory(0x000F, SPE_DATAIN.FACTORY);
					_registerParamFactory(0x0006, SPE_CEXOPT.FACTORY);
					_registerParamFactory(0x0023, SPE_PANMASK.FACTORY);
					_registerParamFactory(0x0009, SPE_KEYIDX.FACTORY);
					_registerParamFactory(0x0003, SPE_MTHDDAT.FACTORY);
					_registerParamFactory(0x000A, SPE_WKENC.FACTORY);
					_registerParamFactory(0x001D, SPE_IVCBC.FACTORY);
					_registerParamFactory(0x000B, SPE_MSGIDX.FACTORY);
					_registerParamFactory(0x000D, SPE_MINDIG.FACTORY);
					_registerParamFactory(0x000E, SPE_MAXDIG.FACTORY);
					_registerParamFactory(0x0008, SPE_OPNDIG.FACTORY);
					_registerParamFactory(0x0025, SPE_PBKEXP.FACTORY);
					_registerParamFactory(0x0024, SPE_PBKMOD.FACTORY);
					_registerParamFactory(0x0007, SPE_TRACKS.FACTORY);
					_registerParamFactory(0x0015, SPE_TRNDATE.FACTORY);
					_registerParamFactory(0x0016, SPE_TRNTIME.FACTORY);
					_registerParamFactory(0x0021, SPE_TRNTYPE.FACTORY);
					_registerParamFactory(0x0010, SPE_ACQREF.FACTORY);
					_registerParamFactory(0x0012, SPE_AIDLIST.FACTORY);
					_registerParamFactory(0x0011, SPE_APPTYPE.FACTORY);
					_registerParamFactory(0x0013, SPE_AMOUNT.FACTORY);
					_registerParamFactory(0x0014, SPE_CASHBACK.FACTORY);
					_registerParamFactory(0x0022, SPE_TRNCURR.FACTORY);
					_registerParamFactory(0x0017, SPE_GCXOPT.FACTORY);
					_registerParamFactory(0x0005, SPE_EMVDATA.FACTORY);
					_registerParamFactory(0x0004, SPE_TAGLIST.FACTORY);
					_registerParamFactory(0x0018, SPE_GOXOPT.FACTORY);
					_registerParamFactory(0x0002, SPE_MTHDPIN.FACTORY);
					_registerParamFactory(0x001A, SPE_TRMPAR.FACTORY);
					_registerParamFactory(0x0019, SPE_FCXOPT.FACTORY);
					_registerParamFactory(0x001C, SPE_ARC.FACTORY);
					
					// PP class factories
					_registerParamFactory(0x8001, PP_SERNUM.FACTORY);
					_registerParamFactory(0x8002, PP_PARTNBR.FACTORY);
					_registerParamFactory(0x8003, PP_MODEL.FACTORY);
					_registerParamFactory(0x8004, PP_MNNAME.FACTORY);
					_registerParamFactory(0x8005, PP_CAPAB.FACTORY);
					_registerParamFactory(0x8006, PP_SOVER.FACTORY);
					_registerParamFactory(0x8007, PP_SPECVER.FACTORY);
					_registerParamFactory(0x8008, PP_MANVERS.FACTORY);
					_registerParamFactory(0x8009, PP_APPVERS.FACTORY);
					_registerParamFactory(0x800A, PP_GENVERS.FACTORY);
					
					_registerParamFactory(0x8010, PP_KRNLVER.FACTORY);
					_registerParamFactory(0x8011, PP_CTLSVER.FACTORY);
					_registerParamFactory(0x8012, PP_MCTLSVER.FACTORY);
					_registerParamFactory(0x8013, PP_VCTLSVER.FACTORY);
					_registerParamFactory(0x8014, PP_AECTLSVER.FACTORY);
					_registerParamFactory(0x8015, PP_DPCTLSVER.FACTORY);
					_registerParamFactory(0x8016, PP_PUREVER.FACTORY);
					
					_registerParamFactory(0x8020, PP_DSPTXTSZ.FACTORY);
					_registerParamFactory(0x8021, PP_DSPGRSZ.FACTORY);
					_registerParamFactory(0x8022, PP_MFSUP.FACTORY);
					
					_registerParamFactory(0x8030, PP_MKDESP.FACTORY);
					_registerParamFactory(0x8031, PP_MKDESD.FACTORY);
					_registerParamFactory(0x8032, PP_MKTDESP.FACTORY);
					_registerParamFactory(0x8033, PP_MKTDESD.FACTORY);
					_registerParamFactory(0x8034, PP_DKPTDESP.FACTORY);
					_registerParamFactory(0x8035, PP_DKPTTDESP.FACTORY);
					_registerParamFactory(0x8036, PP_DKPTTDESD.FACTORY);
					
					_registerParamFactory(0x805A, PP_BIGRAND.FACTORY);
					_registerParamFactory(0x8062, PP_TLRMEM.FACTORY);
					
					// Four blocks of 100 IDs with indexes 0 to 99, matching
					// RangedParameter.MAX_INDEX. Index 99 is 0x63, so 0x9000 runs up to 0x9063 and
					// never reaches the next base at 0x9100.
					for (int i = 0; i <= 99; i++) {
						// Indexed parameters: base ID + index
						_registerParamFactory(0x9000 + i, PP_KSNDESPnn.FACTORY);
						_registerParamFactory(0x9100 + i, PP_KSNTDESPnn.FACTORY);
						_registerParamFactory(0x9200 + i, PP_KSNTDESDnn.FACTORY);
						_registerParamFactory(0x9300 + i, PP_TABVERnn.FACTORY);
					}
					
					// PS action (SPE or card feature) result factories
					_registerParamFactory(0x804D, PP_VALUE.FACTORY);
					_registerParamFactory(0x805E, PP_MFNAME.FACTORY);
					
					// Misc factories
					_registerParamFactory(0x8040, PP_EVENT.FACTORY);
					_registerParamFactory(0x8041, PP_TRK1INC.FACTORY);
					_registerParamFactory(0x8042, PP_TRK2INC.FACTORY);
					_registerParamFactory(0x8043, PP_TRK3INC.FACTORY);
					_registerParamFactory(0x804E, PP_DATAOUT.FACTORY);
					_registerParamFactory(0x804C, PP_KSN.FACTORY);
					_registerParamFactory(0x804A, PP_ENCPAN.FACTORY);
					
					// MSR factories
					_registerParamFactory(0x8044, PP_TRACK1.FACTORY);
					_registerParamFactory(0x8045, PP_TRACK2.FACTORY);
					_registerParamFactory(0x8046, PP_TRACK3.FACTORY);
					
					_registerParamFactory(0x8047, PP_TRK1KSN.FACTORY);
					_registerParamFactory(0x8048, PP_TRK2KSN.FACTORY);
					_registerParamFactory(0x8049, PP_TRK3KSN.FACTORY);
					_registerParamFactory(0x804B, PP_ENCPANKSN.FACTORY);
					
					_registerParamFactory(0x8063, PP_ENCKRAND.FACTORY);
					
					// ICC factories
					_registerParamFactory(0x804F, PP_CARDTYPE.FACTORY);
					_registerParamFactory(0x8050, PP_ICCSTAT.FACTORY);
					_registerParamFactory(0x8051, PP_AIDTABINFO.FACTORY);
					_registerParamFactory(0x8052, PP_PAN.FACTORY);
					_registerParamFactory(0x8053, PP_PANSEQNO.FACTORY);
					_registerParamFactory(0x8055, PP_CHNAME.FACTORY);
					_registerParamFactory(0x805B, PP_LABEL.FACTORY);
					_registerParamFactory(0x805C, PP_ISSCNTRY.FACTORY);
					_registerParamFactory(0x805D, PP_CARDEXP.FACTORY);
					_registerParamFactory(0x8054, PP_EMVDATA.FACTORY);
					_registerParamFactory(0x8060, PP_DEVTYPE.FACTORY);
					_registerParamFactory(0x8056, PP_GOXRES.FACTORY);
					_registerParamFactory(0x8057, PP_PINBLK.FACTORY);
					_registerParamFactory(0x8058, PP_FCXRES.FACTORY);
					_registerParamFactory(0x8059, PP_ISRESULTS.FACTORY);
				} finally {
					// The flag is cleared in finally. If any registration throws, it is never
					// retried, and the entries after the failing one stay unregistered.
					registerDefaultFactories = false;
				}
			}
		}
	}
	
	/**
	 * Registers a factory for a particular parameter ID. This can be used to register card features.
	 *
	 * @param id      ID of the parameter to register factory to
	 * @param factory factory to be registered
	 */
	public static void registerParamFactory(int id, Factory factory) {
		// Check parameters
		if (id < MIN_ID || id > MAX_ID) {
			// IDs are 16-bit values, so anything outside 0x0000 to 0xFFFF cannot be encoded by
			// writeInto.
			throw new IllegalArgumentException("Invalid id: " + id);
		} else if (factory == null) {
			throw new IllegalArgumentException("Factory cannot be null");
		}
		
		// Register default factory
		registerDefaultFactories();
		// Defaults are registered before the caller's factory. That way, a factory for a built-in
		// ID fails here with IllegalStateException instead of later breaking the built-in
		// registration.
		_registerParamFactory(id, factory);
	}
	
	/**
	 * Parameter construction through {@code buffer}
	 *
	 * @param buffer buffer with data to be parsed
	 * @param <P>    Parameter class type
	 * @return parameter instance
	 */
	@SuppressWarnings("unchecked")
	static <P extends Parameter> P readParameter(final AbecsBuffer buffer) {
		// Any other failure restores this mark, so the caller sees the buffer unchanged, as if
		// nothing had been read.
		final Buffer.State bufferState = buffer.mark();
		Parameter parameter;
		
		try {
			// Read data
			final int id = buffer.readX(2).intValue();
			final byte[] data = buffer.readBytes(buffer.readX(2).intValue());
			
			// Construct parameter
			parameter = new Parameter(id, data);
			
			// Register default factories
			registerDefaultFactories();
			
			// Return instance
			final Factory factory;
			
			// Only the lookup holds the lock; the factory runs outside it.
			synchronized (FACTORY_MAP) {
				factory = FACTORY_MAP.get(id);
			}
			
			// IDs with no factory come back as a plain Parameter. The cast to P is unchecked, so a
			// type mismatch shows up as a ClassCastException where the caller assigns the result.
			if (factory == null) {
				return (P) parameter;
			} else {
				try {
					return (P) factory.getInstance(parameter);
				} catch (final RuntimeException exception) {
					// The raw parameter is kept with the failure so callers can still measure and
					// skip it.
					throw new InvalidParameterException(parameter, exception);
				}
			}
		} catch (final InvalidParameterException exception) {
			// No reset here: the buffer stays past the bad parameter, and readParameters depends
			// on that to skip it and go on with the next one.
			throw exception;
		} catch (final RuntimeException exception) {
			// Restore buffer on error
			buffer.reset(bufferState);
			throw exception;
		}
	}
	
	/**
	 * Reads raw parameter TLs from {@code dataBuffer}.
	 *
	 * @param dataBuffer               buffer
	 * @param rewind                   if {@code true}, data buffer position will not be changed; {@code false}
	 *                                 otherwise
	 * @param discardInvalidParameters if {@code true}, parameters that cannot be built are skipped; otherwise the
	 *                                 failure is rethrown
	 * @return Map of parameters
	 */
	static Map<Integer, List<Parameter>> readParameters(final AbecsBuffer dataBuffer, boolean rewind,
														boolean discardInvalidParameters) {
		// With rewind, the position is restored in the finally block, even when an exception
		// escapes, so a failed read leaves the buffer as it was.
		Buffer.State bufferState = rewind ? dataBuffer.mark() : null;
		final Map<Integer, List<Parameter>> parameterMap = new LinkedHashMap<>();
		try {
			// Groups follow one another until the buffer is empty. Parameters with the same ID are
			// collected into one list, in the order they were read.
			while (dataBuffer.availableRead() > 0) {
				// A group starts with a 3-digit decimal total length, so a group is at most 999
				// bytes. That is exactly one MAX_CAPACITY parameter: 995 data bytes plus its
				// 4-byte header.
				int paramTotalLen = dataBuffer.readN(3).intValue();
				
				// Each parameter costs 4 header bytes (2 for the ID, 2 for the length) plus its
				// data, so a 6-byte date removes 10 from the group length. The subtraction uses
				// the data's unread size, which relies on every factory leaving the shared data
				// buffer at its start.
				while (paramTotalLen > 0) {
					Parameter parameter;
					
					try {
						parameter = readParameter(dataBuffer);
						
						// Store value
						List<Parameter> parameters = parameterMap.get(parameter.getId());
						
						if (parameters == null) {
							parameters = new ArrayList<>();
							parameterMap.put(parameter.getId(), parameters);
						}
						parameters.add(parameter);
					} catch (final InvalidParameterException exception) {
						// The raw parameter was fully read before the factory failed, so using it
						// keeps the length countdown correct and skips just that one entry.
						if (discardInvalidParameters) {
							parameter = exception.invalidRawParameter;
						} else {
							// The cause is the RuntimeException thrown by the factory.
							throw (RuntimeException) exception.getCause();
						}
					}
					
					// Update length
					paramTotalLen -= 4 + parameter.getParamData().availableRead();
				}
			}
		} finally {
			// Reset data buffer indexes
			if (bufferState != null) {
				// This also runs when an exception escapes, so the mark is always restored when
				// rewind was requested.
				dataBuffer.reset(bufferState);
			}
		}
		return parameterMap;
	}
	
	/**
	 * Constructor
	 *
	 * @param id        parameter id
	 * @param paramData parameter data
	 * @throws ProtocolException if {@code id} is {@code < }{@link #MIN_ID} or {@code > }{@link #MAX_ID}
	 */
	Parameter(final int id, final byte[] paramData) throws ProtocolException {
		// Raw data longer than MAX_CAPACITY is an IllegalArgumentException, while a bad ID is a
		// ProtocolException. Inside readParameter, both cause the buffer to be reset.
		if (id < MIN_ID || id > MAX_ID) {
			throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
		} else if (paramData == null) {
			throw new IllegalArgumentException("Parameter data cannot be null");
		} else if (paramData.length > MAX_CAPACITY) {
			throw new IllegalArgumentException("Data is too big");
		} else {
			this.id = id;
			this.paramData = new AbecsBuffer(paramData, false);
		}
	}
	
	/**
	 * Constructor
	 *
	 * @param id      parameter id
	 * @param rawData raw parameter
	 * @throws ProtocolException if the ID of {@code rawData} is different than {@code id}
	 */
	Parameter(final int id, final Parameter rawData) {
		// Java requires this() to come first, so the fields are copied before the ID check. A
		// mismatch still throws, so the object is never returned.
		this(rawData);
		
		if (id != rawData.getId()) {
			throw new ProtocolException("Unexpected ID: 0x%04x", rawData.getId());
		}
	}
	
	/**
	 * Constructor
	 *
	 * @param rawData raw parameter
	 */
	protected Parameter(final Parameter rawData) {
		if (rawData == null) {
			throw new IllegalArgumentException("Missing raw parameter");
		} else {
			this.id = rawData.id;
			// The data buffer is shared, not copied. Every subclass that reads from it marks first
			// and resets afterwards, so that getParamData().availableRead() still gives the full
			// data length.
			this.paramData = rawData.paramData;
		}
	}
	
	/**
	 * Constructor
	 *
	 * @param id parameter ID
	 */
	protected Parameter(final int id) throws ProtocolException {
		this(id, MAX_CAPACITY);
	}
	
	/**
	 * Constructor
	 *
	 * @param id       parameter ID
	 * @param capacity buffer capacity
	 */
	protected Parameter(final int id, final int capacity) {
		// Capacity is the most the buffer will hold. Subclasses size it to their fixed field
		// length, for example 6 for dates and times or 12 for amounts.
		if (id < MIN_ID || id > MAX_ID) {
			throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
		} else if (capacity > MAX_CAPACITY) {
			throw new ProtocolException("Maximum capacity for a parameter exceeded");
		} else {
			this.id = id;
			this.paramData = new AbecsBuffer(capacity);
		}
	}
	
	/**
	 * Retrieves parameter ID
	 *
	 * @return parameter ID
	 */
	public final int getId() {
		return id;
	}
	
	/**
	 * Retrieves data buffer
	 *
	 * @return ABECS data buffer
	 */
	protected final AbecsBuffer getParamData() {
		return paramData;
	}
	
	/**
	 * Writes parameter into {@code dataBuffer}.
	 *
	 * @param dataBuffer data buffer
	 */
	final void writeInto(final AbecsBuffer dataBuffer) {
		// If a write fails partway, the mark restore removes any partial header or data from
		// dataBuffer.
		final Buffer.State bufferState = dataBuffer.mark();
		try {
			// The short cast keeps the low 16 bits, which is the whole ID because IDs never exceed
			// MAX_ID. For example, 0x8001 is written as the bytes 0x80 0x01.
			dataBuffer.writeX(2, (short) id);
			// The length written is the unread part of paramData, so its position must be at the
			// start of the data.
			dataBuffer.writeX(2, paramData.availableRead());
			dataBuffer.write(paramData);
		} catch (final RuntimeException exception) {
			// Restore buffer on error
			dataBuffer.reset(bufferState);
			throw exception;
		}
	}
	
	/**
	 * InvalidParameterException is thrown when default factories are unable to construct a subclass of {@link
	 * Parameter} with raw parameter data.
	 */
	static final class InvalidParameterException extends ProtocolException {
		/**
		 * The raw parameter that the factory rejected. Its data length is what readParameters
		 * subtracts when discarding.
		 */
		final Parameter invalidRawParameter;
		
		InvalidParameterException(Parameter rawParameter, Throwable throwable) {
			super(throwable);
			this.invalidRawParameter = rawParameter;
		}
	}
	
	/**
	 * RawDataParameter is a class representing a parameter with its data already copied into an instance-owned data
	 * buffer.
	 */
	public static class RawDataParameter extends Parameter {
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData raw data parameter
		 * @param minSize   minimum expected data length
		 * @param maxSize   maximum expected data length
		 */
		RawDataParameter(final int id, final Parameter paramData, int minSize, final int maxSize) {
			// This path checks data received from the pinpad, so size errors are
			// ProtocolException. The byte-array constructors below throw IllegalArgumentException
			// for caller input instead.
			super(id, paramData);
			
			if (minSize < 0) {
				throw new IllegalArgumentException("minSize: negative value");
			} else if (maxSize < 0) {
				throw new IllegalArgumentException("maxSize: negative value");
			} else if (minSize > maxSize) {
				throw new IllegalArgumentException("minSize > maxSize");
			}
			
			final int dataLen = this.getParamData().availableRead();
			
			if (dataLen < minSize || dataLen > maxSize) {
				final String format;
				final Object[] args;
				
				// The message shape depends on the limits. With min 0 only the maximum is shown.
				// With equal limits it reads, for example, "Invalid data size: 8 (expected: 10)".
				// Otherwise both limits are shown.
				if (minSize != maxSize) {
					if (minSize == 0) {
						// Maximum
						format = "Invalid data size: %d (max: %d)";
						args = new Object[]{dataLen, maxSize};
					} else {
						// Range
						format = "Invalid data size: %d (min: %d, max: %d)";
						args = new Object[]{dataLen, minSize, maxSize};
					}
				} else {
					// Fixed length
					format = "Invalid data size: %d (expected: %d)";
					args = new Object[]{dataLen, minSize};
				}
				throw new ProtocolException(format, args);
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id         parameter ID
		 * @param dataBuffer data queue
		 * @param dataOffset data offset
		 * @param dataLen    data length
		 * @param minSize    minimum expected data length
		 * @param maxSize    maximum expected data length
		 */
		RawDataParameter(final int id, final byte[] dataBuffer, final int dataOffset, final int dataLen,
						 int minSize, final int maxSize) {
			// The buffer capacity is maxSize, so a maxSize above MAX_CAPACITY fails here with
			// ProtocolException, before the argument checks below.
			super(id, maxSize);
			
			if (dataBuffer == null) {
				throw new IllegalArgumentException("Data cannot be null");
			} else if (dataOffset < 0) {
				throw new IllegalArgumentException("dataOffset: negative value");
			} else if (dataLen < 0) {
				throw new IllegalArgumentException("dataLen: negative value");
			} else if ((dataOffset + dataLen) > dataBuffer.length) {
				throw new ArrayIndexOutOfBoundsException();
			} else if (minSize < 0) {
				throw new IllegalArgumentException("minSize: negative value");
			} else if (maxSize < 0) {
				throw new IllegalArgumentException("maxSize: negative value");
			} else if (minSize > maxSize) {
				throw new IllegalArgumentException("minSize > maxSize");
			}
			
			// Check data length
			if (dataLen < minSize || dataLen > maxSize) {
				final String message;
				
				if (minSize != maxSize) {
					if (minSize == 0) {
						// Maximum
						message = String.format("Invalid data size: %d (max: %d)", dataLen, maxSize);
					} else {
						// Range
						message = String.format("Invalid data size: %d (min: %d, max: %d)", dataLen, minSize, maxSize);
					}
				} else {
					// Fixed length
					message = String.format("Invalid data size: %d (expected: %d)", dataLen, minSize);
				}
				throw new IllegalArgumentException(message);
			}
			
			// Write data
			getParamData().write(dataBuffer, dataOffset, dataLen);
		}
		
		/**
		 * Constructor
		 *
		 * @param id       parameter ID
		 * @param data     raw data to be copied
		 * @param minSize  minimum expected data length
		 * @param fieldLen maximum expected data length
		 */
		RawDataParameter(int id, byte[] data, int minSize, int fieldLen) {
			// A null array is passed through with length 0, so the null check in the full
			// constructor reports it.
			this(id, data, 0, data == null ? 0 : data.length, minSize, fieldLen);
		}
		
		/**
		 * Constructor
		 *
		 * @param id     parameter ID
		 * @param hex    HEX value matching parameter capacity
		 * @param minLen minimum message length
		 * @param maxLen maximum message length
		 */
		RawDataParameter(int id, String hex, int minLen, int maxLen) {
			this(id, Utils.Hex.fromHex(hex), minLen, maxLen);
		}
		
		/**
		 * Retrieves raw data
		 *
		 * @return raw data
		 */
		public final byte[] getData() {
			Buffer paramData = getParamData();
			// getData reads a copy of the bytes and then resets, so repeated calls, toString,
			// equals and hashCode all see the same bytes.
			Buffer.State state = paramData.mark();
			
			try {
				return paramData.readBytes();
			} finally {
				paramData.reset(state);
			}
		}
		
		/**
		 * Retrieves data length
		 *
		 * @return return raw data length
		 */
		public final int getDataLength() {
			return getParamData().availableRead();
		}
		
		@Override
		public final String toString() {
			return Utils.Hex.toHex(this.getData());
		}
		
		@Override
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null || getClass() != o.getClass()) {
				return false;
			} else {
				// Equality needs the exact same class and the same bytes. The ID is not compared.
				return Arrays.equals(this.getData(), ((RawDataParameter) o).getData());
			}
		}
		
		@Override
		public final int hashCode() {
			return Arrays.hashCode(this.getData());
		}
	}
	
	/**
	 * StringParameter is a class describing any kind of parameter containing a string.
	 */
	@SuppressWarnings("unused")
	public static class StringParameter extends Parameter {
		/**
		 * The three encodings of string fields. N ignores justification on both write and read.
		 */
		enum StringType {
			A, S, N;
			
			private void writeField(final AbecsBuffer dataBuffer, final int fieldLen, final String value,
									final boolean leftJustified) {
				switch (this) {
					case A:
						dataBuffer.writeA(fieldLen, value, leftJustified);
						break;
					case S:
						dataBuffer.writeS(fieldLen, value, leftJustified);
						break;
					case N:
						dataBuffer.writeN(fieldLen, value);
						break;
					default:
						throw new UnsupportedOperationException("Unsupported string type: " + this.name());
				}
			}
			
			private void writeField(final AbecsBuffer dstBuffer, final int fieldLen, final String value) {
				writeField(dstBuffer, fieldLen, value, false);
			}
			
			private String readField(final AbecsBuffer dstBuffer, final int fieldLen, final boolean leftJustified) {
				switch (this) {
					case A:
						return dstBuffer.readA(fieldLen, leftJustified);
					case S:
						return dstBuffer.readS(fieldLen, leftJustified);
					case N:
						// Numeric fields are always read without left justification, whatever the
						// caller passed.
						return dstBuffer.readN(fieldLen, false);
					default:
						throw new UnsupportedOperationException("Unsupported string type: " + this.name());
				}
			}
			
			private String readField(final AbecsBuffer dstBuffer, final int fieldLen) {
				return readField(dstBuffer, fieldLen, false);
			}
		}
		
		/**
		 * String value
		 */
		private final String value;
		
		/**
		 * @param value  string
		 * @param minLen minimum string length
		 * @param maxLen maximum string length
		 */
		static void checkValueLength(final String value, final int minLen, final int maxLen) {
			// A null value is checked as an empty string, so it passes whenever minLen is 0.
			final String string = value == null ? "" : value;
			
			if (string.length() < minLen || string.length() > maxLen) {
				final String message;
				
				if (minLen != maxLen) {
					if (minLen == 0) {
						// Maximum
						message = String.format("Invalid value length: %d (max: %d)", string.length(), maxLen);
					} else {
						// Range
						message = String.format("Invalid value length: %d (min: %d, max: %d)", string.length(), minLen,
								maxLen);
					}
				} else {
					// Fixed length
					message = String.format("Invalid value length: %d (expected: %d)", string.length(), maxLen);
				}
				throw new IllegalArgumentException(message);
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData raw parameter
		 * @param type      string type
		 * @param minLen    minimum string length
		 * @param maxLen    maximum string length
		 * @param trimmed   whether read value should be trimmed or not
		 */
		StringParameter(final Parameter paramData, final int id, final StringType type, final int minLen,
						final int maxLen, final boolean trimmed) {
			super(id, paramData);
			
			if (id < MIN_ID || id > MAX_ID) {
				throw new ProtocolException(String.format("Expected ID is out of range: 0x%04x", id));
			} else if (minLen < 0) {
				throw new IllegalArgumentException("Negative minimum length");
			} else if (maxLen < 0) {
				throw new IllegalArgumentException("Negative maximum length");
			} else if (minLen > maxLen) {
				throw new IllegalArgumentException("Minimum length is greater than maximum one");
			} else {
				final AbecsBuffer buffer = this.getParamData();
				final Buffer.State bufferState = this.getParamData().mark();
				// For a fixed length, the field is read as exactly maxLen. Otherwise the whole
				// available data is read. The check below makes both equal to the data length.
				final int len = minLen == maxLen ? maxLen : buffer.availableRead();
				
				if (this.getParamData().availableRead() < minLen || this.getParamData().availableRead() > maxLen) {
					final String format;
					final Object[] args;
					
					if (minLen != maxLen) {
						if (minLen == 0) {
							// Maximum
							format = "Invalid data length: %d (max: %d)";
							args = new Object[]{buffer.availableRead(), maxLen};
						} else {
							// Range
							format = "Invalid data length: %d (min: %d, max: %d)";
							args = new Object[]{buffer.availableRead(), minLen, maxLen};
						}
					} else {
						// Fixed length
						format = "Invalid data length: %d (expected: %d)";
						args = new Object[]{buffer.availableRead(), maxLen};
					}
					throw new ProtocolException(format, args);
				} else {
					try {
						// The trimmed flag is passed as the justification argument of readField.
						// The finally block puts the shared buffer back at its start.
						this.value = type.readField(buffer, len, trimmed);
					} finally {
						// Restore buffer state
						buffer.reset(bufferState);
					}
				}
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param paramData parameter containing data
		 * @param id        parameter ID
		 * @param type      string type
		 * @param minLen    minimum string length
		 * @param maxLen    maximum string length
		 */
		StringParameter(final Parameter paramData, final int id, final StringType type, final int minLen,
						final int maxLen) {
			this(paramData, id, type, minLen, maxLen, false);
		}
		
		/**
		 * Constructor
		 *
		 * @param id       parameter ID
		 * @param type     string type
		 * @param fieldLen maximum string length. if {@code fieldLen < 0} the buffer is sized to the string length and
		 *                 not padded
		 * @param value    string value
		 */
		StringParameter(final int id, final StringType type, final int fieldLen, final String value,
						final boolean leftJustified) {
			// For fieldLen -1 the capacity is the string length (0 for null), for example "ABC"
			// gives 3. Otherwise the capacity is fieldLen.
			super(id, fieldLen < 0 ? value == null ? 0 : value.length() : fieldLen);
			
			// -1 is the only negative fieldLen accepted, and it means "no padding".
			if (fieldLen < 0 && fieldLen != -1) {
				throw new IllegalArgumentException("Invalid fieldLen: " + fieldLen);
			} else {
				final String string = value == null ? "" : value;
				
				if (fieldLen >= 0 && string.length() > fieldLen) {
					throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)",
							string.length(), fieldLen));
				}
				
				// Write data to the buffer
				try {
					// With fieldLen -1 the field is exactly as long as the string, so nothing is
					// padded.
					type.writeField(this.getParamData(), fieldLen < 0 ? string.length() : fieldLen, string,
							leftJustified);
				} catch (final ProtocolException exception) {
					// Encoding errors come from caller input here, so they are reported as
					// IllegalArgumentException.
					throw new IllegalArgumentException(exception.getMessage());
				}
				// The stored value is the unpadded input, with null as "", not the padded field.
				this.value = string;
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id       parameter ID
		 * @param type     string type
		 * @param fieldLen maximum string length. if {@code fieldLen < 0} the buffer is sized to the string length and
		 *                 not padded
		 * @param value    string value
		 */
		StringParameter(final int id, final StringType type, final int fieldLen, final String value) {
			this(id, type, fieldLen, value, false);
		}
		
		/**
		 * Retrieves string value
		 *
		 * @return string value
		 */
		@Override
		public final String toString() {
			// Carriage returns are shown as the two characters backslash and r. For example, "AB",
			// CR, "C" prints as AB\rC.
			return value.replaceAll(Pattern.quote("\r"), "\\\\r");
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null || getClass() != o.getClass()) {
				return false;
			} else {
				// Equality and hashing use only the value and the exact class, not the ID.
				return Objects.equals(this.value, ((StringParameter) o).value);
			}
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(this.value);
		}
	}
	
	/**
	 * KeyMapParameter holds a bitmap with the status for the just written KSNs. Each {@link KeyStatus} is associated
	 * with each written KSN.
	 */
	public static class KeyMapParameter extends StringParameter {
		/**
		 * Fixed 100-character field, one status character per KSN index, index 0 first.
		 */
		static final int FIELD_LEN = 100;/* maximum number of KSNs is 100*/
		
		/**
		 * KSN status within a bitmap
		 */
		@SuppressWarnings({"unused", "SpellCheckingInspection"})
		public enum KeyStatus {
			// Each status is the character at a KSN's position in the bitmap.
			NOT_FOUND('0'),
			FOUND('1'),
			NOT_SUPPORTED('2');
			
			/**
			 * Map of key statuses
			 */
			private static final Map<Character, KeyStatus> MAP = new HashMap<>();
			
			static {
				// Enum constants are built before other static fields, so the lookup map can only
				// be filled here, not in the constructor.
				for (KeyStatus keyStatus : KeyStatus.values()) {
					MAP.put(keyStatus.character, keyStatus);
				}
			}
			
			/**
			 * Retrieves the {@link KeyStatus} associated with a particular {@code character}
			 *
			 * @param character character
			 * @return {@link KeyStatus} associated with {@code character}
			 */
			static KeyStatus getInstance(final char character) {
				// Returns null for any character other than '0', '1' or '2'.
				return MAP.get(character);
			}
			
			/**
			 * Character value associated with this {@link KeyStatus}
			 */
			private final char character;
			
			KeyStatus(final char character) {
				this.character = character;
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData raw parameter
		 */
		KeyMapParameter(final int id, final Parameter paramData) {
			super(paramData, id, StringType.A, FIELD_LEN, FIELD_LEN);
		}
		
		/**
		 * Constructor
		 *
		 * @param id       parameter ID
		 * @param keyBitMap KSN bitmap
		 */
		KeyMapParameter(final int id, final String keyBitMap) {
			super(id, StringType.A, FIELD_LEN, keyBitMap);
		}
		
		/**
		 * Retrieves the {@link KeyStatus} from position {@code ksnIndex}
		 *
		 * @param ksnIndex ksn index
		 * @return {@link KeyStatus} for {@code ksnIndex} or {@code null} if the current KSN bitmap does not contain
		 * this index
		 */
		public final KeyStatus getKeyStatus(final int ksnIndex) {
			// Index 100 is accepted but always returns null, because the bitmap holds positions 0
			// to 99.
			if (ksnIndex < 0 || ksnIndex > FIELD_LEN) {
				throw new IllegalArgumentException("Invalid position: " + ksnIndex);
			} else {
				final String bitmap = this.toString();
				// For example, with the bitmap "102", index 0 is FOUND, 1 is NOT_FOUND and 2 is
				// NOT_SUPPORTED.
				return bitmap.length() < ksnIndex + 1 ? null : KeyStatus.getInstance(bitmap.charAt(ksnIndex));
			}
		}
	}
	
	/**
	 * RangedParameter is a class for parameters identified by id/index pairs.
	 */
	public static class RangedParameter extends Parameter {
		
		/**
		 * Maximum range index
		 */
		static final int MAX_INDEX = 99;
		
		/**
		 * Base ID for the parameter range
		 */
		private final int baseId;
		
		/**
		 * Constructor
		 *
		 * @param baseId   parameter base ID
		 * @param index    parameter index. {@code id + index = parameter id}
		 * @param capacity buffer capacity
		 * @throws ProtocolException if {@code index > }{@link #MAX_INDEX}
		 */
		RangedParameter(final int baseId, final int index, final int capacity) {
			// The ID is checked by super before the index checks run. For example, baseId 0x9100
			// with index 5 gives ID 0x9105.
			super(baseId + index, capacity);
			
			if (baseId < 0) {
				throw new ProtocolException("baseId cannot be negative");
			} else if (index < 0 || index > MAX_INDEX) {
				// Index 0 to 99 means each base covers 100 consecutive IDs.
				throw new ProtocolException("Invalid index (min: 0, max: %d, passed: %d)", MAX_INDEX, index);
			} else {
				this.baseId = baseId;
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param baseId base ID
		 * @param rawData raw parameter
		 */
		RangedParameter(final int baseId, final Parameter rawData) {
			super(rawData);
			
			// A received ID is accepted from baseId to baseId + 99, the same span as MAX_INDEX.
			if (baseId < 0) {
				throw new ProtocolException("baseId cannot be negative");
			} else if (this.getId() < baseId || this.getId() > baseId + 99) {
				throw new ProtocolException("Unexpected ID: 0x%04x", this.getId());
			} else {
				this.baseId = baseId;
			}
		}
		
		/**
		 * Retrieves key index
		 *
		 * @return key index
		 */
		public final int getIndex() {
			// For example, ID 0x9105 with base 0x9100 gives index 5.
			return this.getId() - this.baseId;
		}
	}
	
	/**
	 * KsnRangedParameter is a class for parameters identified by id/ksn pairs.
	 */
	public static class KsnRangedParameter extends RangedParameter {
		
		/**
		 * Constructor
		 *
		 * @param indexedParameterBaseId indexed parameter base ID
		 * @param index                  ksn index
		 * @param ksn                    ksn
		 * @throws ProtocolException if the length of the parameter data is different than {@link
		 *                           KsnParameter#KSN_SIZE} or {@code index > }{@link
		 *                           KsnRangedParameter#MAX_INDEX}
		 */
		KsnRangedParameter(int indexedParameterBaseId, int index, byte[] ksn) {
			// The buffer capacity is exactly one KSN (10 bytes).
			super(indexedParameterBaseId, index, KsnParameter.KSN_SIZE);
			
			// Only an exact 10-byte KSN is written. Anything else throws before the buffer is
			// touched.
			if (ksn.length != KsnParameter.KSN_SIZE) {
				throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)", KsnParameter.KSN_SIZE,
						ksn.length);
			} else {
				this.getParamData().write(ksn);
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param indexedParameterBaseId indexed parameter base ID
		 * @param rawData raw parameter
		 */
		KsnRangedParameter(final int indexedParameterBaseId, final Parameter rawData) {
			super(indexedParameterBaseId, rawData);
		}
		
		/**
		 * Retrieves ksn
		 *
		 * @return ksn
		 */
		public final byte[] getKsn() {
			Buffer.State state = this.getParamData().mark();
			
			try {
				return this.getParamData().readBytes();
			} finally {
				this.getParamData().reset(state);
			}
		}
		
		@Override
		public final String toString() {
			return String.format("index: %d, KSN: %s", this.getIndex(), Utils.Hex.toHex(this.getKsn()));
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null || getClass() != o.getClass()) {
				return false;
			} else {
				final KsnRangedParameter that = (KsnRangedParameter) o;
				return this.getIndex() == that.getIndex() && Arrays.equals(this.getKsn(), that.getKsn());
			}
		}
		
		@Override
		public int hashCode() {
			// The index and the KSN bytes are combined, matching equals, which needs both to be
			// equal.
			return 31 * Objects.hash(this.getIndex()) + Arrays.hashCode(this.getKsn());
		}
	}
	
	/**
	 * AmountParameter represents a parameter containing a 12 positions monetary amount. The last 2 positions concern the
	 * fractional part, for example: "0100" means 1,00, "0999" means 9,99.
	 */
	public static class AmountParameter extends Parameter implements Comparable<AmountParameter> {
		
		/**
		 * Numeric value associated with the amount. The last two digits correspond to decimal places. For example: 9.99
		 * corresponds to 999. 5 corresponds to 500 though.
		 */
		final long amount;
		
		/**
		 * Constructor
		 *
		 * @param amount the long value associated with the monetary amount
		 * @throws IllegalArgumentException if amount is negative or has more than 12 digits
		 */
		AmountParameter(final int id, final long amount) {
			// Always 12 numeric digits, zero-padded.
			super(id, 12);
			
			// 999999999999 is the largest value that fits in 12 digits.
			if (amount < 0) {
				throw new IllegalArgumentException("Negative amount");
			} else if (amount > 999999999999L) {
				throw new IllegalArgumentException("Amount is too big");
			} else {
				this.amount = amount;
				// For example, 999 is written as "000000000999", which means 9,99.
				this.getParamData().writeN(12, amount);
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData compressed parameter data
		 */
		AmountParameter(final int id, final Parameter paramData) {
			super(paramData);
			// The ID is checked after super(paramData) because the Java constructor call must come
			// first.
			if (this.getId() != id) {
				throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)", this.getId(), id);
			}
			
			final AbecsBuffer buffer = this.getParamData();
			final Buffer.State bufferState = this.getParamData().mark();
			
			// Received amounts must be exactly 12 digits. Shorter fields are rejected, not padded.
			if (buffer.availableRead() != 12) {
				throw new ProtocolException("Invalid data length: %d (expected: 12)", buffer.availableRead());
			} else {
				try {
					// The finally block puts the shared buffer back at its start, so writeInto and
					// readParameters still see all 12 bytes.
					this.amount = buffer.readN(12).longValue();
				} finally {
					// Restore buffer state
					buffer.reset(bufferState);
				}
			}
		}
		
		/**
		 * Retrieves the amount
		 *
		 * @return amount
		 */
		public final long getAmount() {
			return amount;
		}
		
		@Override
		public final String toString() {
			return String.valueOf(amount);
		}
		
		@Override
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null || getClass() != o.getClass()) {
				return false;
			} else {
				// Only the amount is compared. Two amounts with different IDs but the same value
				// are equal.
				return this.amount == ((AmountParameter) o).amount;
			}
		}
		
		@Override
		public final int hashCode() {
			return Objects.hash(this.amount);
		}
		
		@Override
		public int compareTo(AmountParameter other) {
			// Orders by numeric amount only, ignoring the ID.
			return Long.compare(this.amount, other.amount);
		}
	}
	
	/**
	 * DateParameter represents a parameter containing a 6 digits string representing a date {@code YYMMDD}
	 */
	public static class DateParameter extends Parameter implements Comparable<DateParameter> {
		/**
		 * Parameter length
		 */
		static final int DATE_LENGTH = 6;
		
		/**
		 * @param date date
		 * @return passed {@code date} after its successful validation
		 * @throws IllegalArgumentException if {@code date} is not valid
		 */
		static byte[] validate(String date) {
			if (date == null || date.isEmpty()) {
				throw new IllegalArgumentException("Null/Empty date");
			}
			
			final byte[] data = date.getBytes(StandardCharsets.US_ASCII);
			// Characters are checked before length. So "12AB56" reports the bad character at index
			// 2 rather than a length error.
			final int invalidCharIdx = Utils.getInvalidIndex(data, AbecsBuffer.RANGE_N);
			String message = "";
			
			if (invalidCharIdx != -1) {
				message = String.format("Invalid char (0x%02X) at index %d", data[invalidCharIdx] & 0xFF, invalidCharIdx);
				throw new IllegalArgumentException(message);
			} else if (date.length() != DATE_LENGTH) {
				// Check date length
				message = String.format("Invalid date length: %d (expected: %d)", date.length(), DATE_LENGTH);
				throw new IllegalArgumentException(message);
			} else {
				int year, month, day;
				String fieldName = null;
				
				try {
					fieldName = "year";
					// Each parsed substring is kept in message, so the error names the failing
					// field and its text, for example "Invalid month: 13".
					year = Integer.parseInt(message = date.substring(0, 2));
					
					fieldName = "month";
					month = Integer.parseInt(message = date.substring(2, 4));
					if (month < 1 || month > 12) {
						// Range failures reuse NumberFormatException so that one catch builds the
						// field-specific message.
						throw new NumberFormatException();
					}
					
					fieldName = "day";
					day = Integer.parseInt(message = date.substring(4, 6));
					
					if (day < 1 || day > 31) {
						throw new NumberFormatException();
					}
				} catch (final NumberFormatException exception) {
					throw new IllegalArgumentException(String.format("Invalid %s: %s", fieldName, message));
				}
				
				try {
					switch (month) {
						// Months 1, 3, 5, 7, 8, 10 and 12 need no extra check, because day 31 was
						// already allowed above.
						case 2:
							// February length
							if (day > 29 || day == 29 && year % 4 != 0) {
								throw new IllegalArgumentException();
							}
							break;
						case 4:
						case 6:
						case 9:
						case 11:
							// 30 days months
							if (day > 30) {
								throw new IllegalArgumentException();
							}
					}
				} catch (final RuntimeException exception) {
					// Month-length failures get a message naming the whole date, not a single
					// field.
					throw new IllegalArgumentException("Invalid date: " + date);
				}
			}
			return data;
		}
		
		/**
		 * Year in two digit format
		 */
		final int year;
		
		/**
		 * Month in two digit format
		 */
		final int month;
		
		/**
		 * Day of the month in two digit format
		 */
		final int day;
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData parameter data
		 */
		DateParameter(int id, Parameter paramData) {
			super(id, paramData);
			
			final AbecsBuffer buffer = this.getParamData();
			final Buffer.State bufferState = this.getParamData().mark();
			
			if (buffer.availableRead() != DATE_LENGTH) {
				throw new ProtocolException("Invalid data length: %d (expected: %d)", buffer.availableRead(),
						DATE_LENGTH);
			} else {
				try {
					// The field is read as a number, so leading zeros are lost. %06d puts them
					// back: 10203 becomes "010203", which can then be validated and split.
					final String date = String.format("%06d", buffer.readN(DATE_LENGTH).intValue());
					validate(date);
					
					this.year = Integer.parseInt(date.substring(0, 2));
					this.month = Integer.parseInt(date.substring(2, 4));
					this.day = Integer.parseInt(date.substring(4, 6));
				} catch (final NumberFormatException exception) {
					// NumberFormatException is a subclass of IllegalArgumentException, so its
					// catch must come first. Either way, data from the pinpad turns into a
					// ProtocolException.
					throw new ProtocolException("Invalid payload data");
				} catch (final IllegalArgumentException exception) {
					throw new ProtocolException(exception.getMessage());
				} finally {
					// Always rewinds the shared buffer, including on failure.
					buffer.reset(bufferState);
				}
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id   parameter ID
		 * @param date date
		 */
		DateParameter(int id, String date) {
			super(id, DATE_LENGTH);
			
			// Validating first guarantees six digits, so the substrings below cannot fail.
			final byte[] data = validate(date);
			this.getParamData().write(data);
			
			// Set date fields
			this.year = Integer.parseInt(date.substring(0, 2));
			this.month = Integer.parseInt(date.substring(2, 4));
			this.day = Integer.parseInt(date.substring(4, 6));
		}
		
		/**
		 * Constructor
		 *
		 * @param id    parameter ID
		 * @param year  year (only two digits)
		 * @param month month [1-12]
		 * @param day   day of month [01-31]
		 */
		DateParameter(int id, int year, int month, int day) {
			super(id, DATE_LENGTH);
			// These range checks come first. validate then still rejects month-length errors such
			// as 31 April or 30 February.
			if (year < 0 || year > 99) {
				throw new IllegalArgumentException("Invalid year: " + year);
			} else if (month <= 0 || month > 12) {
				throw new IllegalArgumentException("Invalid month: " + month);
			} else if (day <= 0 || day > 31) {
				throw new IllegalArgumentException("Invalid day: " + day);
			} else {
				// Create date string
				final byte[] data = validate(String.format("%02d%02d%02d", year, month, day));
				this.getParamData().write(data);
				
				// Set date fields
				this.year = year;
				this.month = month;
				this.day = day;
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id parameter ID
		 */
		DateParameter(int id) {
			super(id, DATE_LENGTH);
			
			final Calendar calendar = Calendar.getInstance();
			// Only the last two digits of the year are kept, for example 2031 becomes 31.
			this.year = calendar.get(Calendar.YEAR) % 100;
			// Calendar months count from 0, so 1 is added to get 1 to 12.
			this.month = calendar.get(Calendar.MONTH) + 1;
			this.day = calendar.get(Calendar.DAY_OF_MONTH);
			
			final byte[] data = validate(String.format("%02d%02d%02d", year, month, day));
			this.getParamData().write(data);
		}
		
		/**
		 * Retrieves date
		 *
		 * @return date
		 */
		public final String getDate() {
			return String.format("%02d%02d%02d", this.year, this.month, this.day);
		}
		
		/**
		 * Retrieves year in two digit format
		 *
		 * @return year
		 */
		public final int getYear() {
			return year;
		}
		
		/**
		 * Retrieves month in two digit format
		 *
		 * @return month
		 */
		public final int getMonth() {
			return month;
		}
		
		/**
		 * Retrieves day of the month in two digit format
		 *
		 * @return day
		 */
		public final int getDay() {
			return day;
		}
		
		@Override
		public final String toString() {
			return this.getDate();
		}
		
		@Override
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o == null || getClass() != o.getClass()) {
				return false;
			} else {
				final DateParameter that = (DateParameter) o;
				// Only the date fields are compared, not the ID.
				return this.year == that.year && this.month == that.month && this.day == that.day;
			}
		}
		
		@Override
		public final int hashCode() {
			return Objects.hash(this.year, this.month, this.day);
		}
		
		@Override
		public final int compareTo(DateParameter other) {
			// Compares YYMMDD as a number, so ordering is by two-digit year first. For example,
			// 991231 sorts after 000101.
			return Integer.compare(Integer.parseInt(this.getDate()), Integer.parseInt(other.getDate()));
		}
	}
	
	/**
	 * TimeParameter represents a parameter containing a 6 digits string representing a hour/duration {@code [hhmmss]}
	 */
	public static class TimeParameter extends Parameter implements Comparable<TimeParameter> {
		/**
		 * Time length
		 */
		static final int TIME_LENGTH = 6;
		
		/**
		 * Validates a time string with the following format: 'hhmmss'.
		 *
		 * @param time time to be validated
		 * @return passed {@code time} after its successful validation
		 * @throws IllegalArgumentException if {@code time} is not valid
		 */
		static byte[] validate(String time, boolean timeDuration) {
			if (time == null || time.isEmpty()) {
				throw new IllegalArgumentException("Null/Empty timestamp");
			}
			
			final byte[] data = time.getBytes(StandardCharsets.US_ASCII);
			final int invalidCharIdx = Utils.getInvalidIndex(data, AbecsBuffer.RANGE_N);
			String message = "";
			
			if (invalidCharIdx != -1) {
				message = String.format("Invalid char (0x%02X) at index %d", data[invalidCharIdx] & 0xFF, invalidCharIdx);
				throw new IllegalArgumentException(message);
			} else if (time.length() != TIME_LENGTH) {
				// Check hour length
				message = String.format("Invalid time length: %d (expected: %d)", time.length(), TIME_LENGTH);
				throw new IllegalArgumentException(message);
			} else {
				int hour, minute, second;
				String fieldName = null;
				
				try {
					fieldName = "hour";
					hour = Integer.parseInt(message = time.substring(0, 2));
					// Durations may use any two-digit hour. "250000" is valid as a duration but
					// rejected as a time of day.
					if (hour > 23 && !timeDuration) {
						throw new NumberFormatException();
					}
					
					fieldName = "minute";
					minute = Integer.parseInt(message = time.substring(2, 4));
					if (minute > 59) {
						throw new NumberFormatException();
					}
					
					fieldName = "second";
					second = Integer.parseInt(message = time.substring(4, 6));
					if (second > 59) {
						throw new NumberFormatException();
					}
				} catch (final NumberFormatException exception) {
					throw new IllegalArgumentException(String.format("Invalid %s: %s", fieldName, message));
				}
			}
			return data;
		}
		
		/**
		 * Hour
		 */
		final int hour;
		
		/**
		 * Minute
		 */
		final int minute;
		
		/**
		 * Second
		 */
		final int second;
		
		/**
		 * Determines whether this time represents a duration or not
		 */
		final boolean isDuration;
		
		/**
		 * Constructor
		 *
		 * @param id        parameter ID
		 * @param paramData parameter data
		 */
		TimeParameter(int id, boolean timeDuration, Parameter paramData) {
			super(id, paramData);
			
			final AbecsBuffer buffer = this.getParamData();
			final Buffer.State bufferState = this.getParamData().mark();
			
			if (buffer.availableRead() != TIME_LENGTH) {
				throw new ProtocolException("Invalid data length: %d (expected: %d)", buffer.availableRead(),
						TIME_LENGTH);
			} else {
				try {
					// %06d puts back the leading zeros lost by the numeric read, for example 5
					// becomes "000005".
					String time = String.format("%06d", buffer.readN(TIME_LENGTH).intValue());
					validate(time, timeDuration);
					
					this.hour = Integer.parseInt(time.substring(0, 2));
					this.minute = Integer.parseInt(time.substring(2, 4));
					this.second = Integer.parseInt(time.substring(4, 6));
					this.isDuration = timeDuration;
				} catch (final NumberFormatException exception) {
					// NumberFormatException must be caught before IllegalArgumentException, its
					// superclass. Both become ProtocolException for data from the pinpad.
					throw new ProtocolException("Invalid payload data");
				} catch (final IllegalArgumentException exception) {
					throw new ProtocolException(exception.getMessage());
				} finally {
					buffer.reset(bufferState);
				}
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id    parameter ID
		 * @param value time
		 */
		TimeParameter(int id, boolean timeDuration, String value) {
			super(id, TIME_LENGTH);
			
			// Validation guarantees six digits before the substrings are parsed.
			final byte[] data = validate(value, timeDuration);
			this.getParamData().write(data);
			
			// Set time fields
			this.hour = Integer.parseInt(value.substring(0, 2));
			this.minute = Integer.parseInt(value.substring(2, 4));
			this.second = Integer.parseInt(value.substring(4, 6));
			this.isDuration = timeDuration;
		}
		
		/**
		 * Constructor
		 *
		 * @param id     parameter ID
		 * @param hour   hour [0-23], up to 99 for durations
		 * @param minute minute [0-59]
		 * @param second second [0-59]
		 */
		TimeParameter(int id, boolean timeDuration, int hour, int minute, int second) {
			super(id, TIME_LENGTH);
			
			// Hours above 23 are accepted only for durations, and never above 99, since the field
			// has two digits.
			if (hour < 0 || (hour > 23 && !timeDuration) || hour > 99) {
				throw new IllegalArgumentException("Invalid hour: " + hour);
			} else if (minute < 0 || minute > 59) {
				throw new IllegalArgumentException("Invalid minute: " + minute);
			} else if (second < 0 || second > 59) {
				throw new IllegalArgumentException("Invalid second: " + second);
			} else {
				// Create time string
				final byte[] data = validate(String.format("%02d%02d%02d", hour, minute, second), timeDuration);
				this.getParamData().write(data);
				
				// Set time fields
				this.hour = hour;
				this.minute = minute;
				this.second = second;
				this.isDuration = timeDuration;
			}
		}
		
		/**
		 * Constructor
		 *
		 * @param id parameter ID
		 */
		TimeParameter(int id) {
			super(id, TIME_LENGTH);
			
			final Calendar calendar = Calendar.getInstance();
			// HOUR_OF_DAY is 0 to 23, so the current time always passes validation as a
			// non-duration.
			this.hour = calendar.get(Calendar.HOUR_OF_DAY);
			this.minute = calendar.get(Calendar.MINUTE);
			this.second = calendar.get(Calendar.SECOND);
			this.isDuration = false;
			
			// Create time string
			final byte[] data = validate(String.format("%02d%02d%02d", hour, minute, second), false);
			this.getParamData().write(data);
		}
		
		/**
		 * Retrieves time
		 *
		 * @return time in {@code hhmmss} format
		 */
		public String getTime() {
			return String.format("%02d%02d%02d", this.hour, this.minute, this.second);
		}
		
		/**
		 * @see #getTime()
		 */
		public final int getHour() {
			return hour;
		}
		
		/**
		 * @see #getTime()
		 */
		public final int getMinute() {
			return minute;
		}
		
		/**
		 * @see #getTime()
		 */
		public final int getSecond() {
			return second;
		}
		
		/**
		 * @see #getTime()
		 */
		final boolean isDuration() {
			return isDuration;
		}
		
		@Override
		public final String toString() {
			return this.getTime();
		}
		
		@Override
		public final boolean equals(Object other) {
			if (this == other) {
				return true;
			} else if (other == null || getClass() != other.getClass()) {
				return false;
			} else {
				final TimeParameter that = (TimeParameter) other;
				// The duration flag and the ID are ignored, so a time and a duration with the same
				// digits are equal.
				return this.hour == that.hour && this.minute == that.minute && this.second == that.second;
			}
		}
		
		@Override
		public final int hashCode() {
			return Objects.hash(this.hour, this.minute, this.second);
		}
		
		@Override
		public final int compareTo(TimeParameter other) {
			// Compares hhmmss as a number, so durations with hours above 23 sort after every time
			// of day.
			return Integer.compare(Integer.parseInt(this.getTime()), Integer.parseInt(other.getTime()));
		}
	}
	
	/**
	 * KsnParameter represents a parameter containing a 10 bytes KSN.
	 */
	public static class KsnParameter extends RawDataParameter {
		/**
		 * Size of a KSN
		 */
		static final int KSN_SIZE = 10;
		
		/**
		 * Constructor
		 *
		 * @param id   parameter ID
		 * @param ksn  parameter KSN
		 */
		KsnParameter(final int id, final Parameter ksn) {
			// A KSN is exactly 10 bytes. Any other length is rejected.
			super(id, ksn, KSN_SIZE, KSN_SIZE);
		}
		
		/**
		 * Constructor
		 *
		 * @param id          parameter id
		 * @param paramBuffer byte buffer
		 */
		KsnParameter(final int id, final byte[] paramBuffer) {
			super(id, paramBuffer, KSN_SIZE, KSN_SIZE);
		}
		
		/**
		 * Constructor
		 *
		 * @param id       parameter id
		 * @param hexValue hex value representing ksn
		 */
		KsnParameter(final int id, final String hexValue) {
			super(id, hexValue, KSN_SIZE, KSN_SIZE);
		}
	}
}
