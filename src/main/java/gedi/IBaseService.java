/*
 * Defines a Binder interface and its client side for calls to a remote service. Each proxy method
 * writes its arguments into a Parcel in a fixed order and sends them under one transaction code to
 * a remote IBinder. It then reads back an int, a String or nothing. Callers get an implementation
 * through BaseServiceStub.asInterface, which returns the local object when the service lives in
 * the same process and otherwise wraps the binder in BaseServiceProxy. Caller-allocated output
 * arrays are sent only as their lengths, with -1 for null, and are filled in place from the reply
 * once the service's exception header has been checked. Every proxy call passes flag 0, so it
 * blocks the calling thread until the reply arrives.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Lists the operations the service exposes. Most return an int taken straight from the reply.
 * Array parameters named out… are output buffers that the proxy fills in place, so their lengths
 * form part of the contract with the service, not just their types.
 */
public interface IBaseService extends IInterface {

    /**
     * Two kinds of array appear here. input and extra are sent whole, with their lengths sent
     * again as inputLength and extraLength. outData and outStatus are sent only as sizes and come
     * back filled. For example, a 64-byte outData and a 1-int outStatus put 64 and 1 into the
     * request, and the reply must hold arrays of exactly those sizes.
     */
    int exchangeBlocks(byte channel, int timeout, int type, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * Takes no input array. Its payload is the leading channel, timeout and type plus the three
     * trailing ints, and its result arrives in outData and outStatus.
     */
    int processData(byte channel, int timeout, int type, byte[] outData, int[] outStatus, int param, int mode, int extra) throws RemoteException;

    /**
     * Has the same parameter list as sendRaw. The proxy builds the same request for both and
     * differs only in the transaction code, so choosing one over the other chooses which service
     * handler runs.
     */
    int sendCommand(byte channel, int timeout, int type, byte[] outData, int[] outStatus, String command) throws RemoteException;

    int queryRange(int type, int position) throws RemoteException;

    int setParam(int key, int value, int length) throws RemoteException;

    int setRegion(int timeout, int type, int width, int height, int options) throws RemoteException;

    int setWindow(int timeout, int type, int width, int height, int offsetX, int offsetY, int options) throws RemoteException;

    /**
     * Both src and dst are sent to the service as input. Only outData and outStatus are written
     * back to the caller.
     */
    int transferBlocks(int timeout, int type, int fromPosition, int toPosition, int mode, byte[] src, int srcOffset, byte[] dst, int dstOffset, byte[] outData, int[] outStatus) throws RemoteException;

    int transferPair(int sourceType, int destType, int srcStartPos, int position, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readBlock(int timeout, int type, int position, int offset, byte[] outData, int[] outStatus) throws RemoteException;

    int writeBlock(int timeout, int type, int size, byte[] input) throws RemoteException;

    /**
     * Has three output pairs, each listed status array first and data array second. The proxy
     * writes all six sizes and reads all six arrays in that order, so reordering these parameters
     * means reordering both sides of the parcel.
     */
    int exchangeFrames(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, int extraLength, int param1, int param2, int[] outStatus1, byte[] outData1, int[] outStatus2, byte[] outData2, int[] outStatus3, byte[] outData3) throws RemoteException;

    int exchangeData(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * Unlike exchangeSecureData, it has no outStatus, so only outData comes back besides the int
     * result. extra also has no separate length value.
     */
    int exchangeSecure(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, byte[] outData) throws RemoteException;

    int exchangeSecureData(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, byte[] outData, int[] outStatus) throws RemoteException;

    int transferQuad(int timeout, int type, int mode, byte[] first, byte[] second, byte[] third, byte[] fourth, int length, byte[] outData, int[] outStatus) throws RemoteException;

    int transferQuadData(int timeout, int type, int mode, byte[] first, byte[] second, byte[] third, byte[] outData, int[] outStatus) throws RemoteException;

    int transferTriple(int timeout, int type, int mode, byte[] first, byte[] second, byte[] outData, int[] outStatus) throws RemoteException;

    int transferPairData(int timeout, int type, int mode, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readSector(int timeout, int type, int offset, byte[] outData, int[] outStatus) throws RemoteException;

    int readRecord(int timeout, int type, int offset, byte[] outData, int[] outStatus, String name) throws RemoteException;

    /**
     * Lists outStatus before outData and adds a third output, outLength, which is an int array
     * filled after outData. The proxy keeps this order in both the request and the reply.
     */
    int readIndexedStatus(int timeout, int type, int index, int[] outStatus, byte[] outData, int[] outLength) throws RemoteException;

    int writeRegion(int timeout, int type, String label, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    int readPair(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * Status comes before data here as well, in both the sizes sent and the arrays read back.
     */
    int readIndexed(int type, int index, int[] outStatus, byte[] outData) throws RemoteException;

    /**
     * Sends the callback's binder so the service can call back into the caller's process. A null
     * callback travels as a null binder.
     */
    int registerCallback(int type, ICallback callback) throws RemoteException;

    /**
     * Mixes a String, six ints and two byte arrays with a listener binder. Only input is followed
     * by a separate length value; extra is not.
     */
    int notifyListener(int type, String id, int subType, int code, int param0, int param1, byte[] input, int inputLength, byte[] extra, IListener listener) throws RemoteException;

    int setKey(int key, byte[] input) throws RemoteException;

    int writeKeyed(int keyIndex, byte[] input, int length) throws RemoteException;

    int readKeyed(int keyIndex, byte[] input, int inputLength, byte[] outData, int[] outStatus) throws RemoteException;

    int readPairKeyed(int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readKeyedData(int type, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * The proxy precedes the bitmap with a 1 marker, or sends only a 0 marker when the bitmap is
     * null, so the service can tell the two cases apart.
     */
    int sendBitmap(Bitmap bitmap, int x, int y) throws RemoteException;

    int sendBitmapRegion(Bitmap bitmap, int x, int y, int width, int height) throws RemoteException;

    int registerRemoteCallback(IRemoteCallback callback) throws RemoteException;

    /**
     * Floats and ints travel in a fixed order with no field names. The three booleans are sent at
     * the end as ints 1 or 0.
     */
    int startPrint(String text, int baseline, float matrix, float fontSize, float align, int flags, int extra, int offset, boolean start, boolean end, boolean force) throws RemoteException;

    int printText(String text, int spacing, float matrix, float fontSize, int flags, int extra, int offset, boolean color, boolean width, boolean align) throws RemoteException;

    int printLine(String text, int spacing, float matrix, float fontSize, int flags, int extra, boolean color, boolean width, boolean align) throws RemoteException;

    int openDevice(String path, int section, int dataType, int length) throws RemoteException;

    int queryDevice(String command, int length, int count, int status, int mask) throws RemoteException;

    int setOption(String name, int category, int flags, boolean firstTag, boolean lastTag) throws RemoteException;

    /**
     * The proxy builds the same request for exchangeNamedRaw under a different code.
     * exchangeNamedData builds the same request without timeout.
     */
    int exchangeNamed(String name, int timeout, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    int setFlag(String options, int key, boolean enabled) throws RemoteException;

    int exchangeNamedData(String name, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    int registerNamedCallback(String name, ICallback callback) throws RemoteException;

    int printFormatted(String text, String format, float size, int flags, int extra, int offset, boolean start, boolean end, boolean force) throws RemoteException;

    int bindDevice(String name, String address, int type, int mode) throws RemoteException;

    /**
     * Every key and value must be of a type Parcel.writeValue can write, or building the request
     * throws before anything is sent.
     */
    int sendMap(Map map) throws RemoteException;

    int writeData(byte[] input) throws RemoteException;

    int writeDataAt(byte[] input, int offset) throws RemoteException;

    int exchangeDouble(byte[] input, int length, int param, byte[] extra, byte[] outData, int[] outStatus) throws RemoteException;

    int exchangeIndexedData(byte[] input, int index, byte[] outData, int[] outStatus) throws RemoteException;

    int transferData(byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readSlot(byte[] outData, int[] outStatus) throws RemoteException;

    int exchangeBuffers(byte[] outData1, int[] outStatus1, byte[] outData2, int[] outStatus2) throws RemoteException;

    int readIntArray(int[] outStatus) throws RemoteException;

    /**
     * Returns the String the service writes into the reply, read with readString.
     */
    String getAddress() throws RemoteException;

    /**
     * Returns nothing, but the proxy still waits for the reply and reads its exception header, so
     * a failure reported by the service still reaches the caller.
     */
    void setName(String name) throws RemoteException;

    int getId() throws RemoteException;

    int sendRaw(byte channel, int timeout, int type, byte[] outData, int[] outStatus, String command) throws RemoteException;

    int getSlot(int index) throws RemoteException;

    int configure(int option, int timeout) throws RemoteException;

    int readRegion(int timeout, int type, int width, int height, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * The proxy marshals this exactly like writeRegion, only under another code.
     */
    int writeRegionData(int timeout, int type, String label, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    int exchangeConfig(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readRegionBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException;

    int registerListener(int type, String id, int subType, int param0, int param1, int flags, byte[] key, int channelMask, byte[] extra, IListener listener) throws RemoteException;

    int readRaw(int type, byte[] outData) throws RemoteException;

    int exchangeRaw(int timeout, byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException;

    int transferRaw(int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readRawBuffer(int timeout, byte[] outData, int[] outStatus) throws RemoteException;

    int queryRemote(String command, int length, int count, int status, int mask) throws RemoteException;

    int exchangeNamedRaw(String name, int timeout, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException;

    int readData(byte[] outData) throws RemoteException;

    int writeIndexed(byte[] input, int index) throws RemoteException;

    int exchangeInput(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException;

    int transferDataPair(byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readType(byte[] outData, int[] outStatus) throws RemoteException;

    int exchangeDataBuffers(byte[] outData1, int[] outStatus1, byte[] outData2, int[] outStatus2) throws RemoteException;

    /**
     * Like every other no-argument getter here, it sends only the interface token and returns the
     * int the service writes.
     */
    int getFeature() throws RemoteException;

    int getLevel(int index) throws RemoteException;

    int setConfig(int index, int value) throws RemoteException;

    int readConfigRegion(int timeout, int type, int width, int height, byte[] outData, int[] outStatus) throws RemoteException;

    int transferPairRegion(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException;

    int readConfigBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * outData is an output only. The proxy sends its length, not its contents, and overwrites it
     * from the reply.
     */
    int writeConfig(int index, byte[] outData) throws RemoteException;

    int readSized(int type, byte[] outData, int[] outStatus) throws RemoteException;

    int setTag(String tag) throws RemoteException;

    int getHash(byte[] outData) throws RemoteException;

    int writeBuffer(byte[] input, int mode) throws RemoteException;

    int exchangeChunk(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException;

    int readLevel(byte[] outData, int[] outStatus) throws RemoteException;

    int getOption() throws RemoteException;

    int getSize(int index) throws RemoteException;

    int writeSized(int type, byte[] input) throws RemoteException;

    int readConfigData(int type, byte[] outData, int[] outStatus) throws RemoteException;

    int readBytes(byte[] outData) throws RemoteException;

    int writeRecord(byte[] input, int mode) throws RemoteException;

    int exchangeRecord(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException;

    int readDataBuffer(byte[] outData, int[] outStatus) throws RemoteException;

    int getChannel() throws RemoteException;

    int getIndex(int index) throws RemoteException;

    int writeLevel(byte[] input) throws RemoteException;

    int readDataSized(byte[] outData, int[] outStatus) throws RemoteException;

    int getRevision() throws RemoteException;

    int queryState(int state) throws RemoteException;

    int readPairData(byte[] outData, int[] outStatus) throws RemoteException;

    /**
     * Returns nothing. The input array is sent whole, and only the exception header is read back.
     */
    void writeType(byte[] input) throws RemoteException;

    int getConfig(int index) throws RemoteException;

    int readDataPair(byte[] outData, int[] outStatus) throws RemoteException;

    String getInfo() throws RemoteException;

    int getPort() throws RemoteException;

    int setTimeout(int timeout) throws RemoteException;

    int readStatus(byte[] outData, int[] outStatus) throws RemoteException;

    int readCapacity(byte[] outData, int[] outStatus) throws RemoteException;

    String getName() throws RemoteException;

    int getCount() throws RemoteException;

    int setCapacity(int capacity) throws RemoteException;

    int readTimeout(byte[] outData, int[] outStatus) throws RemoteException;

    int getType() throws RemoteException;

    int readAddress(byte[] outData, int[] outStatus) throws RemoteException;

    int readPower(byte[] outData, int[] outStatus) throws RemoteException;

    String getSerial() throws RemoteException;

    int getMode() throws RemoteException;

    int getVersion() throws RemoteException;

    int getLimit() throws RemoteException;

    int getCapacity() throws RemoteException;

    int getPower() throws RemoteException;

    int getStatus() throws RemoteException;

    /**
     * Sends only the interface token and returns the int the service writes, like the other
     * no-argument getters.
     */
    int getHardwareId() throws RemoteException;


    /**
     * Receiving side of the interface. An implementation extends this Binder and registers itself
     * under the descriptor string. The static asInterface turns any IBinder a client holds into a
     * usable IBaseService.
     */
    abstract class BaseServiceStub extends Binder implements IBaseService {

        /**
         * Registers the implementation under the descriptor, so asInterface gives a caller in the
         * same process the implementation itself.
         */
        public BaseServiceStub() {
            attachInterface(this, "wangpos.sdk4.base.IBaseService");
        }

        /**
         * Client-side implementation used when the service's object is not local. It keeps no
         * state besides the remote binder, and each call obtains its own parcels, so concurrent
         * calls share nothing within the proxy.
         */
        private static class BaseServiceProxy implements IBaseService {

            /**
             * The service's binder that every call goes through. It is set once in the constructor
             * and never reassigned in this class.
             */
            private IBinder remote;

            /**
             * Built only by asInterface, which has already returned null for a null binder, so
             * remote is non-null whenever the proxy is constructed there.
             */
            BaseServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the wrapped binder, so the proxy can be written into another parcel with
             * writeStrongBinder or compared with other binders by identity.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends under code 55: the channel byte, timeout, type, size and offset, then input
             * and extra each followed by its length value, then the sizes of both outputs. It then
             * copies the reply into outData and outStatus. For example, an 8-byte input with
             * inputLength 8, a 4-byte extra with extraLength 4, a 256-byte outData and a 1-int
             * outStatus end the request with 8, 4, 256, 1 after the arrays.
             */
            @Override
            public int exchangeBlocks(byte channel, int timeout, int type, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                // Both parcels come from Parcel's pool and are returned in the finally block
                // however the call ends. Neither may be kept after the method returns, because a
                // recycled parcel can be handed to another caller.
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first so the receiving side can check, with
                    // enforceInterface, that the request was meant for this descriptor. Every
                    // proxy method starts the same way.
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByte(channel);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(size);
                    _data.writeInt(offset);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    // Only the size of outData goes out, with -1 standing for null. The caller's
                    // bytes never cross the process boundary, and the service learns how large an
                    // array to write back.
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    // Flag 0 makes this a two-way call: the thread waits until the service has
                    // written the reply. A dead service process surfaces here as a
                    // RemoteException.
                    remote.transact(55, _data, reply, 0);
                    // Reads the exception header the service wrote first. If the service reported
                    // an exception, it is rethrown here, and none of the outputs below are
                    // touched.
                    reply.readException();
                    // The int result comes before the output arrays in the reply, so it must be
                    // read before them.
                    int result = reply.readInt();
                    // Copies into the caller's own array instead of allocating a new one. A reply
                    // array whose length differs from outData.length makes Parcel throw a
                    // RuntimeException.
                    reply.readByteArray(outData);
                    // Read after outData because the service writes outStatus second. Swapping
                    // these two reads would misparse the reply.
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    // The order of the two recycle calls does not matter. What matters is that
                    // both run in finally, after every read from reply has finished.
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 67. The request carries channel, timeout and type, then the two output sizes,
             * and only then param, mode and extra. The output sizes therefore sit in the middle of
             * the scalar arguments rather than at the end. outData and then outStatus come back
             * filled.
             */
            @Override
            public int processData(byte channel, int timeout, int type, byte[] outData, int[] outStatus, int param, int mode, int extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByte(channel);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeInt(param);
                    _data.writeInt(mode);
                    _data.writeInt(extra);
                    remote.transact(67, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 154. The command string is written last, after the output sizes. The reply
             * fills outData and then outStatus as in exchangeBlocks. sendRaw builds an identical
             * request under code 3.
             */
            @Override
            public int sendCommand(byte channel, int timeout, int type, byte[] outData, int[] outStatus, String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByte(channel);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeString(command);
                    remote.transact(154, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 100. Two ints go in and one int comes out, with no output arrays. Any exception
             * the service reports is rethrown before the result is read, so a returned value
             * always comes from a reply without an exception.
             */
            @Override
            public int queryRange(int type, int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(position);
                    remote.transact(100, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 81. Sends key, value and length as three plain ints. Here length is just a
             * number passed on; no array travels with this call.
             */
            @Override
            public int setParam(int key, int value, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(key);
                    _data.writeInt(value);
                    _data.writeInt(length);
                    remote.transact(81, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 47. Sends five ints in the order timeout, type, width, height, options.
             * setWindow sends the same first four and inserts two offsets before options.
             */
            @Override
            public int setRegion(int timeout, int type, int width, int height, int options) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(options);
                    remote.transact(47, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 77. Sends seven ints, with offsetX and offsetY between height and options.
             * Parcels carry no field names, so passing the two offsets in the wrong order would
             * reach the service as a different window without any error.
             */
            @Override
            public int setWindow(int timeout, int type, int width, int height, int offsetX, int offsetY, int options) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(offsetX);
                    _data.writeInt(offsetY);
                    _data.writeInt(options);
                    remote.transact(77, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 68. After five scalar ints, src and dst travel whole, each followed by its
             * offset. dst goes out as input and is not written back; only outData and outStatus
             * are filled from the reply.
             */
            @Override
            public int transferBlocks(int timeout, int type, int fromPosition, int toPosition, int mode, byte[] src, int srcOffset, byte[] dst, int dstOffset, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(fromPosition);
                    _data.writeInt(toPosition);
                    _data.writeInt(mode);
                    _data.writeByteArray(src);
                    _data.writeInt(srcOffset);
                    _data.writeByteArray(dst);
                    _data.writeInt(dstOffset);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(68, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 106. Sends four ints, then the input array, then the two output sizes. The
             * reply yields the result and then fills outData and outStatus in that order.
             */
            @Override
            public int transferPair(int sourceType, int destType, int srcStartPos, int position, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(sourceType);
                    _data.writeInt(destType);
                    _data.writeInt(srcStartPos);
                    _data.writeInt(position);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(106, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 63. Only scalars and sizes go out. With a 16-byte outData and a 2-int
             * outStatus, the request ends 16, 2, and the reply must hold a 16-byte array followed
             * by a 2-int array after the result.
             */
            @Override
            public int readBlock(int timeout, int type, int position, int offset, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(position);
                    _data.writeInt(offset);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(63, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 101. Sends the input array whole after three ints and gets back only the int
             * result. size travels as its own value, separate from the length the array carries
             * inside the parcel.
             */
            @Override
            public int writeBlock(int timeout, int type, int size, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(size);
                    _data.writeByteArray(input);
                    remote.transact(101, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 149. The request lists the six output sizes in parameter order, status before
             * data for each pair, and the reply is read in the same order. For example, outStatus1
             * of 1, outData1 of 32, outStatus2 of 1, outData2 of 32, outStatus3 of 1 and outData3
             * of 0 send 1, 32, 1, 32, 1, 0.
             */
            @Override
            public int exchangeFrames(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, int extraLength, int param1, int param2, int[] outStatus1, byte[] outData1, int[] outStatus2, byte[] outData2, int[] outStatus3, byte[] outData3) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(param1);
                    _data.writeInt(param2);
                    // The six sizes follow param1 and param2 directly. A pair that is not needed
                    // can be passed as null, which sends -1 for that slot.
                    _data.writeInt(outStatus1 == null ? -1 : outStatus1.length);
                    _data.writeInt(outData1 == null ? -1 : outData1.length);
                    _data.writeInt(outStatus2 == null ? -1 : outStatus2.length);
                    _data.writeInt(outData2 == null ? -1 : outData2.length);
                    _data.writeInt(outStatus3 == null ? -1 : outStatus3.length);
                    _data.writeInt(outData3 == null ? -1 : outData3.length);
                    remote.transact(149, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Reading alternates int and byte arrays to mirror the order of the sizes
                    // above. Each array must match its caller-supplied length, or the read throws
                    // partway through.
                    reply.readIntArray(outStatus1);
                    reply.readByteArray(outData1);
                    reply.readIntArray(outStatus2);
                    reply.readByteArray(outData2);
                    reply.readIntArray(outStatus3);
                    reply.readByteArray(outData3);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 69. Like exchangeBlocks without channel, size and offset, but with a mode int
             * after type. Both input arrays are still followed by their length values, and the
             * outputs return as outData then outStatus.
             */
            @Override
            public int exchangeData(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(69, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 98. There is a single output: after the result, the reply holds only outData.
             * In the request, no length value follows extra, unlike exchangeData.
             */
            @Override
            public int exchangeSecure(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(98, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 60. Sends the same request as exchangeSecure plus the size of outStatus, and
             * the reply adds outStatus after outData. The two methods therefore differ in both
             * request and reply layout, not just in code.
             */
            @Override
            public int exchangeSecureData(int timeout, int type, int mode, byte[] input, int inputLength, byte[] extra, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(60, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 109. Four byte arrays are written back to back, with one length value after the
             * fourth. Each array still carries its own length inside the parcel, so length is
             * extra information for the service, not what delimits the arrays.
             */
            @Override
            public int transferQuad(int timeout, int type, int mode, byte[] first, byte[] second, byte[] third, byte[] fourth, int length, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(first);
                    _data.writeByteArray(second);
                    _data.writeByteArray(third);
                    _data.writeByteArray(fourth);
                    _data.writeInt(length);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(109, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 110. Sends three arrays, first through third, after timeout, type and mode,
             * with no separate length value. The outputs return as outData then outStatus.
             */
            @Override
            public int transferQuadData(int timeout, int type, int mode, byte[] first, byte[] second, byte[] third, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(first);
                    _data.writeByteArray(second);
                    _data.writeByteArray(third);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(110, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 108. Sends two arrays, first and second, after timeout, type and mode. The
             * reply holds the result, then outData, then outStatus.
             */
            @Override
            public int transferTriple(int timeout, int type, int mode, byte[] first, byte[] second, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(first);
                    _data.writeByteArray(second);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(108, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 107. Sends a single input array after timeout, type and mode, followed by the
             * two output sizes. The reply is read as in transferTriple.
             */
            @Override
            public int transferPairData(int timeout, int type, int mode, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(107, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 19. Sends three ints, then both output sizes. No input data goes out, so all
             * the service learns about the buffers is their sizes.
             */
            @Override
            public int readSector(int timeout, int type, int offset, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(offset);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(19, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 7. Same layout as readSector, with a name string appended after the output
             * sizes. The reply is unchanged: result, outData, outStatus.
             */
            @Override
            public int readRecord(int timeout, int type, int offset, byte[] outData, int[] outStatus, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(offset);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeString(name);
                    remote.transact(7, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 88. Has three outputs, ordered outStatus, outData, outLength for both the sizes
             * sent and the arrays read back. For example, sizes 1, 128 and 1 go out, and the reply
             * must hold a 1-int array, a 128-byte array and a 1-int array in that order.
             */
            @Override
            public int readIndexedStatus(int timeout, int type, int index, int[] outStatus, byte[] outData, int[] outLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(index);
                    // Status size goes first to match the parameter order. The service must write
                    // its arrays in this same order.
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outLength == null ? -1 : outLength.length);
                    remote.transact(88, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readIntArray(outStatus);
                    reply.readByteArray(outData);
                    reply.readIntArray(outLength);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 65. A label string sits between type and size. Otherwise the request matches
             * exchangeBlocks without the leading channel byte. writeRegionData sends the same
             * layout under code 54.
             */
            @Override
            public int writeRegion(int timeout, int type, String label, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeString(label);
                    _data.writeInt(size);
                    _data.writeInt(offset);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(65, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 62. Sends one input array between the scalars and the output sizes.
             * exchangeConfig (112) and transferPairRegion (150) build the same layout under their
             * own codes.
             */
            @Override
            public int readPair(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(62, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 94. Sends only timeout, type and the two output sizes. readRegionBuffer (75)
             * and readConfigBuffer (104) send the same four values.
             */
            @Override
            public int readBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(94, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 78. Status comes before data: the outStatus size is written first, and
             * outStatus is read from the reply before outData.
             */
            @Override
            public int readIndexed(int type, int index, int[] outStatus, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(index);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(78, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readIntArray(outStatus);
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 90. The callback object itself does not travel, only its binder, so the service
             * receives a handle it can call across processes. A null callback sends a null binder
             * instead of failing in the proxy.
             */
            @Override
            public int registerCallback(int type, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    // asBinder supplies the binder that represents the callback. Writing it as a
                    // strong binder lets the service hold a reference to it.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(90, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 48. Sends ten arguments in declaration order, with the listener binder last.
             * inputLength follows input, but nothing follows extra, so the service learns extra's
             * size only from the array itself.
             */
            @Override
            public int notifyListener(int type, String id, int subType, int code, int param0, int param1, byte[] input, int inputLength, byte[] extra, IListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeString(id);
                    _data.writeInt(subType);
                    _data.writeInt(code);
                    _data.writeInt(param0);
                    _data.writeInt(param1);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(48, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 80. Sends an int and a byte array and returns only the status int. The array is
             * sent whole, so a large input enlarges the transaction by the same amount.
             */
            @Override
            public int setKey(int key, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(key);
                    _data.writeByteArray(input);
                    remote.transact(80, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 44. Sends keyIndex, the whole input array, and then length as a separate int.
             * Only the int result comes back.
             */
            @Override
            public int writeKeyed(int keyIndex, byte[] input, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(input);
                    _data.writeInt(length);
                    remote.transact(44, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 4. Opens the same way as writeKeyed, with keyIndex, input and its length,
             * followed by the two output sizes. The reply fills outData and then outStatus.
             */
            @Override
            public int readKeyed(int keyIndex, byte[] input, int inputLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(4, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 103. Sends type, input, then the output sizes. transferRaw (102) builds the
             * same layout under a different code.
             */
            @Override
            public int readPairKeyed(int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(103, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 111. Sends type and the two output sizes. readSized (135) and readConfigData
             * (61) send the same three values, so only the code routes these calls apart.
             */
            @Override
            public int readKeyedData(int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(111, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 29. The leading marker tells the reader whether a Bitmap follows. x and y are
             * written after the bitmap data, so the reader must consume the bitmap before it can
             * reach them.
             */
            @Override
            public int sendBitmap(Bitmap bitmap, int x, int y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    // The 1 or 0 marker is needed because writeToParcel cannot be called on a null
                    // bitmap. The reader checks the marker before trying to read one.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(x);
                    _data.writeInt(y);
                    remote.transact(29, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 30. Uses the same bitmap encoding as sendBitmap, followed by x, y, width and
             * height. With a null bitmap, the request is the token, a 0 and the four ints.
             */
            @Override
            public int sendBitmapRegion(Bitmap bitmap, int x, int y, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(x);
                    _data.writeInt(y);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    remote.transact(30, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 121. The only argument is the callback's binder, or null when callback is null.
             * The reply carries just the int result.
             */
            @Override
            public int registerRemoteCallback(IRemoteCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(121, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 73. Sends eleven values: text, baseline, three floats, three ints, then start,
             * end and force as 1 or 0. For example, start true, end false and force true put 1, 0,
             * 1 at the end.
             */
            @Override
            public int startPrint(String text, int baseline, float matrix, float fontSize, float align, int flags, int extra, int offset, boolean start, boolean end, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(text);
                    _data.writeInt(baseline);
                    _data.writeFloat(matrix);
                    _data.writeFloat(fontSize);
                    _data.writeFloat(align);
                    _data.writeInt(flags);
                    _data.writeInt(extra);
                    _data.writeInt(offset);
                    // Parcel has no boolean write used here, so each flag becomes an int. The
                    // reader must treat non-zero as true.
                    _data.writeInt(start ? 1 : 0);
                    _data.writeInt(end ? 1 : 0);
                    _data.writeInt(force ? 1 : 0);
                    remote.transact(73, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 27. Sends text, spacing, two floats, three ints, then color, width and align as
             * ints. printLine (28) sends the same fields without offset.
             */
            @Override
            public int printText(String text, int spacing, float matrix, float fontSize, int flags, int extra, int offset, boolean color, boolean width, boolean align) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(text);
                    _data.writeInt(spacing);
                    _data.writeFloat(matrix);
                    _data.writeFloat(fontSize);
                    _data.writeInt(flags);
                    _data.writeInt(extra);
                    _data.writeInt(offset);
                    _data.writeInt(color ? 1 : 0);
                    _data.writeInt(width ? 1 : 0);
                    _data.writeInt(align ? 1 : 0);
                    remote.transact(27, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 28. Like printText but without offset, so the booleans follow extra directly.
             * Sending printText's layout under this code would shift every later field by one
             * slot.
             */
            @Override
            public int printLine(String text, int spacing, float matrix, float fontSize, int flags, int extra, boolean color, boolean width, boolean align) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(text);
                    _data.writeInt(spacing);
                    _data.writeFloat(matrix);
                    _data.writeFloat(fontSize);
                    _data.writeInt(flags);
                    _data.writeInt(extra);
                    _data.writeInt(color ? 1 : 0);
                    _data.writeInt(width ? 1 : 0);
                    _data.writeInt(align ? 1 : 0);
                    remote.transact(28, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 85. Sends a path string followed by three ints. Only the result int is
             * returned.
             */
            @Override
            public int openDevice(String path, int section, int dataType, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(path);
                    _data.writeInt(section);
                    _data.writeInt(dataType);
                    _data.writeInt(length);
                    remote.transact(85, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 32. Sends a string and four ints in the order command, length, count, status,
             * mask. queryRemote sends the same fields under code 142.
             */
            @Override
            public int queryDevice(String command, int length, int count, int status, int mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(command);
                    _data.writeInt(length);
                    _data.writeInt(count);
                    _data.writeInt(status);
                    _data.writeInt(mask);
                    remote.transact(32, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 26. Sends name, category and flags, then firstTag and lastTag as 1 or 0. The
             * reply carries only the int result.
             */
            @Override
            public int setOption(String name, int category, int flags, boolean firstTag, boolean lastTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeInt(category);
                    _data.writeInt(flags);
                    _data.writeInt(firstTag ? 1 : 0);
                    _data.writeInt(lastTag ? 1 : 0);
                    remote.transact(26, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 57. name comes first, then timeout, type, and both input arrays each followed
             * by its length. exchangeNamedRaw (64) sends the same request, and exchangeNamedData
             * (56) drops timeout.
             */
            @Override
            public int exchangeNamed(String name, int timeout, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(57, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 31. Sends the options string, key, and enabled encoded as 1 or 0, then returns
             * the int the service writes.
             */
            @Override
            public int setFlag(String options, int key, boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(options);
                    _data.writeInt(key);
                    _data.writeInt(enabled ? 1 : 0);
                    remote.transact(31, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 56. The same as exchangeNamed without timeout: name, type, input, inputLength,
             * extra, extraLength, then the output sizes. The reply fills outData and then
             * outStatus.
             */
            @Override
            public int exchangeNamedData(String name, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(56, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 137. A name string precedes the callback binder. Compared with
             * registerCallback, the name takes the place of the int type.
             */
            @Override
            public int registerNamedCallback(String name, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(137, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 72. Sends two strings, one float, three ints and three booleans as 1 or 0, in
             * that order. The reply carries only the result.
             */
            @Override
            public int printFormatted(String text, String format, float size, int flags, int extra, int offset, boolean start, boolean end, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(text);
                    _data.writeString(format);
                    _data.writeFloat(size);
                    _data.writeInt(flags);
                    _data.writeInt(extra);
                    _data.writeInt(offset);
                    _data.writeInt(start ? 1 : 0);
                    _data.writeInt(end ? 1 : 0);
                    _data.writeInt(force ? 1 : 0);
                    remote.transact(72, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 84. Sends two strings and then two ints, and returns the int result.
             */
            @Override
            public int bindDevice(String name, String address, int type, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeString(address);
                    _data.writeInt(type);
                    _data.writeInt(mode);
                    remote.transact(84, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 141. writeMap writes the entry count and then each key and value through
             * writeValue. An entry Parcel cannot write makes the call throw before transact is
             * reached, and the finally block still recycles both parcels.
             */
            @Override
            public int sendMap(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeMap(map);
                    remote.transact(141, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 35. Sends only the input array, with no separate length value and no outputs.
             */
            @Override
            public int writeData(byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    remote.transact(35, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 43. Sends the input array followed by offset. writeIndexed (50), writeBuffer
             * (143) and writeRecord (92) use the same array-then-int layout.
             */
            @Override
            public int writeDataAt(byte[] input, int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(offset);
                    remote.transact(43, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 76. Sends input, length, param and extra, then the output sizes. Both length
             * and param follow input, and extra has no length value of its own.
             */
            @Override
            public int exchangeDouble(byte[] input, int length, int param, byte[] extra, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(length);
                    _data.writeInt(param);
                    _data.writeByteArray(extra);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(76, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 89. Sends input, index and the two output sizes. exchangeInput (51),
             * exchangeChunk (52) and exchangeRecord (134) share this layout, each naming its int
             * differently.
             */
            @Override
            public int exchangeIndexedData(byte[] input, int index, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(index);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(89, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 113. Sends one input array and the two output sizes. transferDataPair (96)
             * sends the same request.
             */
            @Override
            public int transferData(byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(113, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 99. Sends only the two sizes: with an outData of 10 and an outStatus of 1, the
             * request is the token, 10, 1. readType, readLevel, readDataBuffer, readDataSized,
             * readPairData, readDataPair, readStatus, readCapacity, readTimeout, readAddress and
             * readPower follow the same pattern under their own codes.
             */
            @Override
            public int readSlot(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(99, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 132. Has two output pairs, data before status in each. The sizes go out as
             * outData1, outStatus1, outData2, outStatus2, and the reply is read in that order.
             * exchangeDataBuffers (131) is identical apart from the code.
             */
            @Override
            public int exchangeBuffers(byte[] outData1, int[] outStatus1, byte[] outData2, int[] outStatus2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData1 == null ? -1 : outData1.length);
                    _data.writeInt(outStatus1 == null ? -1 : outStatus1.length);
                    _data.writeInt(outData2 == null ? -1 : outData2.length);
                    _data.writeInt(outStatus2 == null ? -1 : outStatus2.length);
                    remote.transact(132, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData1);
                    reply.readIntArray(outStatus1);
                    reply.readByteArray(outData2);
                    reply.readIntArray(outStatus2);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 22. Has one int array, used as output only. The reply must hold an int array of
             * exactly outStatus.length entries after the result.
             */
            @Override
            public int readIntArray(int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(22, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 152. Sends only the token. The return value is whatever String the service
             * wrote after its exception header, and readString gives null if the service wrote
             * null.
             */
            @Override
            public String getAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(152, _data, reply, 0);
                    reply.readException();
                    // Read only after readException, because the string follows the exception
                    // header in the reply.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 118. Returns nothing, but the call is still two-way and still reads the
             * exception header, so a failure reported by the service reaches the caller.
             */
            @Override
            public void setName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    remote.transact(118, _data, reply, 0);
                    // This is the only read from the reply. Without it, an exception written by
                    // the service would go unnoticed.
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 86. Sends the token alone and returns the int the service wrote. Only the code
             * separates this request from the other getters.
             */
            @Override
            public int getId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(86, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 3. Marshals exactly as sendCommand does: channel, timeout, type, the two sizes,
             * then command. The reply fills outData and then outStatus.
             */
            @Override
            public int sendRaw(byte channel, int timeout, int type, byte[] outData, int[] outStatus, String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByte(channel);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    _data.writeString(command);
                    remote.transact(3, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 126. One int goes in and one comes out. getLevel (123), getSize (124), getIndex
             * (125), getConfig (24) and queryState (128) have the same shape.
             */
            @Override
            public int getSlot(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    remote.transact(126, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 6. Sends option and then timeout. setConfig (70) also sends two ints, but under
             * its own code.
             */
            @Override
            public int configure(int option, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(option);
                    _data.writeInt(timeout);
                    remote.transact(6, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 105. Sends four ints, then the two sizes. readConfigRegion (151) sends an
             * identical request.
             */
            @Override
            public int readRegion(int timeout, int type, int width, int height, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(105, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 54. Sends the same fields in the same order as writeRegion. Only the code
             * differs, so the service alone decides what separates the two.
             */
            @Override
            public int writeRegionData(int timeout, int type, String label, int size, int offset, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeString(label);
                    _data.writeInt(size);
                    _data.writeInt(offset);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(54, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 112. Sends timeout, type, input and the output sizes, matching readPair's
             * request.
             */
            @Override
            public int exchangeConfig(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(112, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 75. The same request as readBuffer: timeout, type and the two sizes. The
             * outputs return in the same order.
             */
            @Override
            public int readRegionBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(75, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 66. Sends ten values ending with the listener binder. key and extra are byte
             * arrays sent whole, with channelMask written between them.
             */
            @Override
            public int registerListener(int type, String id, int subType, int param0, int param1, int flags, byte[] key, int channelMask, byte[] extra, IListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeString(id);
                    _data.writeInt(subType);
                    _data.writeInt(param0);
                    _data.writeInt(param1);
                    _data.writeInt(flags);
                    _data.writeByteArray(key);
                    _data.writeInt(channelMask);
                    _data.writeByteArray(extra);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(66, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 53. Sends type and the size of outData. Like readData and readBytes, it has no
             * status array, so the reply holds just the result and outData.
             */
            @Override
            public int readRaw(int type, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(53, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 120. Sends timeout, input and param, then the sizes. The int after input is
             * param, not a length.
             */
            @Override
            public int exchangeRaw(int timeout, byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeByteArray(input);
                    _data.writeInt(param);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(120, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 102. Sends type, input and the sizes, the same as readPairKeyed.
             */
            @Override
            public int transferRaw(int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(102, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 79. Sends only timeout and the two sizes. For example, an outData of 20 and an
             * outStatus of 1 make the request the token, timeout, 20, 1.
             */
            @Override
            public int readRawBuffer(int timeout, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(79, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 142. Sends the same fields as queryDevice: command, length, count, status,
             * mask.
             */
            @Override
            public int queryRemote(String command, int length, int count, int status, int mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(command);
                    _data.writeInt(length);
                    _data.writeInt(count);
                    _data.writeInt(status);
                    _data.writeInt(mask);
                    remote.transact(142, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 64. Sends the same request as exchangeNamed. The outputs arrive as outData then
             * outStatus.
             */
            @Override
            public int exchangeNamedRaw(String name, int timeout, int type, byte[] input, int inputLength, byte[] extra, int extraLength, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(name);
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(inputLength);
                    _data.writeByteArray(extra);
                    _data.writeInt(extraLength);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(64, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 34. Has a single output buffer: its size goes out, and the result and its
             * contents come back. readBytes (37) and getHash (129) do the same.
             */
            @Override
            public int readData(byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(34, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 50. Sends input followed by index, and only the result comes back.
             */
            @Override
            public int writeIndexed(byte[] input, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(index);
                    remote.transact(50, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 51. Sends input, param and the sizes, as in exchangeIndexedData.
             */
            @Override
            public int exchangeInput(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(param);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(51, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 96. The same as transferData: the input array, then the sizes.
             */
            @Override
            public int transferDataPair(byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(96, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5. Sends only the sizes. For example, an outData of 4 and an outStatus of 1
             * require a reply holding a 4-byte array and then a 1-int array after the result.
             */
            @Override
            public int readType(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(5, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 131. Has two output pairs, data before status, exactly like exchangeBuffers.
             */
            @Override
            public int exchangeDataBuffers(byte[] outData1, int[] outStatus1, byte[] outData2, int[] outStatus2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData1 == null ? -1 : outData1.length);
                    _data.writeInt(outStatus1 == null ? -1 : outStatus1.length);
                    _data.writeInt(outData2 == null ? -1 : outData2.length);
                    _data.writeInt(outStatus2 == null ? -1 : outStatus2.length);
                    remote.transact(131, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData1);
                    reply.readIntArray(outStatus1);
                    reply.readByteArray(outData2);
                    reply.readIntArray(outStatus2);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 45. Sends the token only and returns an int. getId, getOption, getChannel,
             * getRevision, getPort, getCount, getType, getMode, getVersion, getLimit, getCapacity,
             * getPower, getStatus and getHardwareId share this shape, so their codes alone route
             * them.
             */
            @Override
            public int getFeature() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(45, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 123. Sends index and returns the int the service writes.
             */
            @Override
            public int getLevel(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    remote.transact(123, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 70. Sends index and then value. Both are plain ints, so a call that swaps them
             * cannot be caught here.
             */
            @Override
            public int setConfig(int index, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    _data.writeInt(value);
                    remote.transact(70, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 151. Sends the same request as readRegion: timeout, type, width, height and the
             * two sizes.
             */
            @Override
            public int readConfigRegion(int timeout, int type, int width, int height, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(151, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 150. Sends the same request as readPair: timeout, type, input and the two
             * sizes.
             */
            @Override
            public int transferPairRegion(int timeout, int type, byte[] input, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(150, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 104. Sends the same request as readBuffer: timeout, type and the two sizes.
             */
            @Override
            public int readConfigBuffer(int timeout, int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(104, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 97. outData is sent as a size only and filled from the reply, so any bytes the
             * caller placed in it are overwritten, not delivered.
             */
            @Override
            public int writeConfig(int index, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    // Only the length of outData is written. Its contents stay in the caller's
                    // process.
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(97, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Replaces outData's contents with the service's bytes. This throws if the
                    // reply array's length differs from outData.length.
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 135. Sends type and both sizes, and fills the outputs as in readKeyedData.
             */
            @Override
            public int readSized(int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(135, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 33. Sends one string and returns the int the service writes.
             */
            @Override
            public int setTag(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeString(tag);
                    remote.transact(33, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 129. Only outData's size is sent, and its contents are replaced by the reply's
             * array. For example, a 32-byte outData sends 32 and requires a 32-byte array back.
             */
            @Override
            public int getHash(byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(129, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 143. Sends the input array and then mode, and returns only the result.
             */
            @Override
            public int writeBuffer(byte[] input, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(mode);
                    remote.transact(143, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 52. Sends input, param and the sizes, sharing exchangeIndexedData's layout.
             */
            @Override
            public int exchangeChunk(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(param);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(52, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 153. Sends the sizes only and reads back the result, outData and outStatus.
             */
            @Override
            public int readLevel(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(153, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 138. Sends the token only and returns the int the service writes.
             */
            @Override
            public int getOption() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(138, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 124. Sends index in and returns an int, like getSlot and getLevel.
             */
            @Override
            public int getSize(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    remote.transact(124, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 130. Sends type and then the input array. Here the int comes before the array,
             * the reverse of writeIndexed.
             */
            @Override
            public int writeSized(int type, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeByteArray(input);
                    remote.transact(130, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 61. Sends type and the two sizes, the same request as readKeyedData and
             * readSized.
             */
            @Override
            public int readConfigData(int type, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(type);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(61, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 37. Sends the single output size, then copies the reply's array into outData
             * after the result.
             */
            @Override
            public int readBytes(byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    remote.transact(37, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 92. Sends input and then mode, and returns only the result.
             */
            @Override
            public int writeRecord(byte[] input, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(mode);
                    remote.transact(92, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 134. Sends input, param and the sizes, like exchangeChunk.
             */
            @Override
            public int exchangeRecord(byte[] input, int param, byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    _data.writeInt(param);
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(134, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 71. Sends the sizes only. The reply fills outData and then outStatus.
             */
            @Override
            public int readDataBuffer(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(71, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 127. Sends the token only and returns an int.
             */
            @Override
            public int getChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(127, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 125. Sends one int and returns one int.
             */
            @Override
            public int getIndex(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    remote.transact(125, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 91. Sends only the input array, like writeData, and returns the result.
             */
            @Override
            public int writeLevel(byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    remote.transact(91, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 93. Sends the sizes only. The reply must match both lengths exactly.
             */
            @Override
            public int readDataSized(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(93, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 49. Sends the token only and returns an int.
             */
            @Override
            public int getRevision() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(49, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 128. Sends state and returns the int the service writes.
             */
            @Override
            public int queryState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(state);
                    remote.transact(128, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 8. Sends the sizes only, and the outputs are read as outData then outStatus.
             */
            @Override
            public int readPairData(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(8, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 115. Returns nothing. The input array is sent whole, and the reply is read only
             * for its exception header.
             */
            @Override
            public void writeType(byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeByteArray(input);
                    remote.transact(115, _data, reply, 0);
                    // This is the only read from the reply. A failure reported by the service is
                    // still rethrown here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 24. Sends index and returns the int the service writes.
             */
            @Override
            public int getConfig(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(index);
                    remote.transact(24, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 41. Sends the sizes only. The reply fills outData and then outStatus.
             */
            @Override
            public int readDataPair(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(41, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 133. Sends the token only and returns the String the service wrote, which may
             * be null.
             */
            @Override
            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(133, _data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 82. Sends the token only and returns an int.
             */
            @Override
            public int getPort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(82, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 87. Sends one int, timeout, and returns the int result. The value travels
             * as-is, with no check here.
             */
            @Override
            public int setTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(timeout);
                    remote.transact(87, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 38. Sends the sizes only. An outStatus of 2 requires a 2-int array in the
             * reply.
             */
            @Override
            public int readStatus(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(38, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 36. Sends the sizes only, and outputs are read in the usual
             * outData-then-outStatus order.
             */
            @Override
            public int readCapacity(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(36, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 116. Sends the token only and returns the String the service wrote, which may
             * be null.
             */
            @Override
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(116, _data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 2. Sends the token only and returns an int.
             */
            @Override
            public int getCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(2, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 46. Sends one int and returns the int result.
             */
            @Override
            public int setCapacity(int capacity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(capacity);
                    remote.transact(46, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 40. Sends the sizes only, with no timeout value despite the method's name. The
             * outputs come back filled.
             */
            @Override
            public int readTimeout(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(40, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 83. Sends the token only and returns an int.
             */
            @Override
            public int getType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(83, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 148. Sends the sizes only. The reply fills outData and then outStatus.
             */
            @Override
            public int readAddress(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(148, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 39. Sends the sizes only, and the outputs are read in the usual order.
             */
            @Override
            public int readPower(byte[] outData, int[] outStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    _data.writeInt(outData == null ? -1 : outData.length);
                    _data.writeInt(outStatus == null ? -1 : outStatus.length);
                    remote.transact(39, _data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(outData);
                    reply.readIntArray(outStatus);
                    return result;
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 95. Sends the token only and returns the String the service wrote, which may be
             * null.
             */
            @Override
            public String getSerial() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(95, _data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 42. Sends the token only and returns an int.
             */
            @Override
            public int getMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(42, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 23. Sends the token only and returns an int.
             */
            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(23, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 1. Sends the token only and returns an int.
             */
            @Override
            public int getLimit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(1, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 74. Sends the token only and returns an int.
             */
            @Override
            public int getCapacity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(74, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 136. Sends the token only and returns an int.
             */
            @Override
            public int getPower() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(136, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 25. Sends the token only and returns an int.
             */
            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(25, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 122. Sends the token only and returns the int the service wrote. Like every
             * proxy call here, it blocks until the reply arrives.
             */
            @Override
            public int getHardwareId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
                    remote.transact(122, _data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Turns a binder into an IBaseService in three cases. A null binder gives null. A binder
         * whose process holds the implementation gives that object directly. Any other binder is
         * wrapped in a new proxy.
         */
        public static IBaseService asInterface(IBinder binder) {

            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns the object registered with attachInterface in the stub's
            // constructor, but only when the descriptor matches and the binder is local. For a
            // binder from another process it returns null.
            IInterface iInterface = binder.queryLocalInterface("wangpos.sdk4.base.IBaseService");
            // Using the local object directly skips parcels altogether, so same-process callers
            // call the implementation directly rather than through a transaction.
            if (iInterface != null && iInterface instanceof IBaseService) {
                return (IBaseService) iInterface;
            }
            // Creates a new proxy on each call. Proxies hold nothing but the binder, so several
            // proxies for one binder behave identically.
            return new BaseServiceProxy(binder);
        }

    }
}
