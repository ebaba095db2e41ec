/*
 * Stores a string-to-string map on a connected device as JSON and reads it back. Writing turns the
 * map into JSON with Gson and sends a clear command. It then splits the bytes into chunks of at
 * most MAX_BUFFER_SIZE and writes each chunk as a separate property write, and
 * CompoundWriteCallback joins those writes into one outcome. Reading first resets the device's
 * data pointer, then asks for chunks one after another until an empty chunk arrives, and parses
 * the joined bytes back into a map. Both public methods return a CallbackHandlerImpl at once, and
 * results arrive later through the callback it wraps.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.CallbackHandlerImpl;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class StorageManagerImpl implements StorageManager {

    /**
     * Link to the device connection; every step checks it with isAttached() or reaches the
     * protocol through get().
     */
    protected final DeviceConnectionInternalLink connection;
    protected final SettingId settingId = SettingId.STORAGE;


    /**
     * Payload written to the storage command property to erase the stored data before a new write.
     */
    private static final byte[] CLEAR_STORAGE_CMD = new byte[] {(byte)0x01};
    /**
     * Four zero bytes written to the pointer property so that the chunk reads that follow start
     * from the first stored byte.
     */
    private static final byte[] RESET_POINTER_CMD = new byte[] {0, 0, 0, 0};

    /**
     * Largest chunk per property write. 0x40 is 64 bytes, so a 150-byte JSON text goes out as
     * chunks of 64, 64 and 22 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 0x40;

    StorageManagerImpl(DeviceSettingBuilder builder) {
        this.connection = builder.connection;
    }

    StorageManagerImpl(DeviceConnectionInternalLink connection) {
        this.connection = connection;
    }

    @Override
    public CallbackHandler readStorage(StorageManager.ReadCallback callback) {
        // The handler goes back to the caller while the pointer reset and the chunk reads finish
        // later; every outcome passes through the wrapped callback.
        CallbackHandlerImpl handler = new CallbackHandlerImpl();
        final StorageManager.ReadCallback wrappedCallback = handler.wrap(callback);

        // A detached connection fails at once, before any property is touched.
        if (!connection.isAttached()) {
            wrappedCallback.onFailure(new DeviceConnectionException("Cannot write values - your " +
                    "DeviceConnection object was destroyed."));
            return handler;
        }

        // Reading starts only after the pointer reset succeeds; a failed reset goes straight to
        // the caller and no chunk is read.
        resetDataPointerOnDevice(new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> statuses) {
                readBufferedDataFromDevice(new Protocol.ReadCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        // Bytes that are no JSON object of strings fail the read: Gson reports
                        // them as a JsonParseException or an IllegalStateException.
                        try {
                            wrappedCallback.onSuccess(convertBytesToMap(data));
                        } catch(IllegalStateException | JsonParseException e) {
                            wrappedCallback.onFailure(new DeviceConnectionException("Cannot read values - unable to convert bytes to map."));
                        }
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                        wrappedCallback.onFailure(exception);
                    }
                });
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                wrappedCallback.onFailure(exception);
            }
        });

        return handler;
    }

    @Override
    public CallbackHandler writeStorage(final Map<String, String> data, StorageManager.WriteCallback callback) {
        CallbackHandlerImpl handler = new CallbackHandlerImpl();
        final StorageManager.WriteCallback wrappedCallback = handler.wrap(callback);

        // Null data fails before the connection is even checked.
        if (data == null) {
            wrappedCallback.onFailure(new DeviceConnectionException("Data to save cannot be null"));
            return handler;
        }

        if (!connection.isAttached()) {
            wrappedCallback.onFailure(new DeviceConnectionException("Cannot write value - your " +
                    "DeviceConnection object was destroyed."));
            return handler;
        }

        try {
            // The map is turned into JSON before anything is sent, so a JsonIOException is
            // reported without clearing the device. Even an empty map becomes "{}", so at least
            // one chunk is written.
            final byte[] bytes = convertMapToBytes(data);

            // Chunks are sent only after the clear command is confirmed; a failed clear is passed
            // to the caller and no chunk is sent.
            clearAllDataOnDevice(new Protocol.WriteCallback() {
                @Override
                public void onSuccess(Set<Packet.StatusType> statuses) {
                    writeBufferedDataToDevice(MAX_BUFFER_SIZE, bytes, new Protocol.WriteCallback() {
                        @Override
                        public void onSuccess(Set<Packet.StatusType> statuses) {
                            wrappedCallback.onSuccess();
                        }

                        @Override
                        public void onFailure(DeviceConnectionException exception) {
                            wrappedCallback.onFailure(exception);
                        }
                    });
                }

                @Override
                public void onFailure(DeviceConnectionException exception) {
                    wrappedCallback.onFailure(exception);
                }
            });


        } catch (JsonIOException e) {
            wrappedCallback.onFailure(new DeviceConnectionException("Invalid data type to store on device."));
        }

        return handler;
    }


    /**
     * Gson writes the map as one JSON object, for example {"a":"1"}, and getBytes() encodes it
     * with the platform default charset.
     */
    private byte[] convertMapToBytes(Map<String, String> data) {
        return new Gson().toJson(data).getBytes();
    }

    /**
     * Zero bytes give an empty HashMap. Otherwise the text is parsed into a JsonObject and then
     * converted to a Map of strings, with a TypeToken so Gson knows the generic type.
     */
    private Map convertBytesToMap(byte[] bytes) {


        if (bytes.length > 0) {
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(new String(bytes), JsonObject.class);

            Type typeOfHashMap = new TypeToken<Map<String, String>>() {}.getType();

            return gson.fromJson(data, typeOfHashMap);
        } else {
            return new HashMap<>();
        }


    }

    private void clearAllDataOnDevice(final Protocol.WriteCallback callback) {

        connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_CMD,
                CLEAR_STORAGE_CMD,
                callback);

    }

    private void resetDataPointerOnDevice(final Protocol.WriteCallback callback) {

        connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_POINTER_POSITION,
                RESET_POINTER_CMD,
                callback);

    }

    /**
     * Reads the data through a ByteArrayInputStream in pieces of bufferSize. copyOfRange trims the
     * last piece so only the bytes actually read are sent. All writes are issued in the loop
     * without waiting for earlier ones, and each gets its own callback from one
     * CompoundWriteCallback.
     */
    private void writeBufferedDataToDevice(int bufferSize, byte[] dataToBeWritten, Protocol.WriteCallback callback) {

        final CompoundWriteCallback compoundWriteCallback = new CompoundWriteCallback(callback);
        final InputStream is = new ByteArrayInputStream(dataToBeWritten);

        byte[] buffer = new byte[bufferSize];
        int bytesRead = 0;
        try{
            while ((bytesRead = is.read(buffer)) > 0) {
                connection.get().writeProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK,
                        Arrays.copyOfRange(buffer, 0, bytesRead),
                        compoundWriteCallback.createCallback());
            }
        } catch(IOException e) {
            callback.onFailure(new DeviceConnectionException("Unable to write buffered data to storage"));
        }
    }

    /**
     * The anonymous callback keeps its own ByteArrayOutputStream and passes itself to the next
     * readProperty call, so chunks are appended in the order they arrive.
     */
    private void readBufferedDataFromDevice(Protocol.ReadCallback callback) {

        connection.get().readProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK, new Protocol.ReadCallback() {

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            @Override
            public void onSuccess(byte[] value) {
                // Keep reading chunks until the device returns an empty one
                if(value != null && value.length > 0) {
                    try {
                        os.write(value);
                        connection.get().readProperty(DevicePropertyIds.ESTISTORAGE_DATA_CHUNK, this);
                    } catch(IOException e) {
                        callback.onFailure(new DeviceConnectionException("Unable to write buffered data to storage"));
                    }
                } else {
                    // A null or empty chunk ends the read, and the joined bytes go to the caller;
                    // if nothing was stored, they are zero bytes.
                    callback.onSuccess(os.toByteArray());
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }



    /**
     * Counts outstanding write callbacks. Success goes to the master callback when the count
     * returns to zero without a failure. The first failure goes straight to the master callback.
     */
    private class CompoundWriteCallback {
        /**
         * Number of chunk writes issued whose callbacks have not yet arrived.
         */
        private int counter = 0;
        /**
         * Set on the first failure so that later outcomes never reach the master callback.
         */
        private boolean failed;
        private Protocol.WriteCallback masterCallback;

        CompoundWriteCallback(Protocol.WriteCallback masterCallback) {
            this.masterCallback = masterCallback;
        }


        synchronized Protocol.WriteCallback createCallback() {
            return createCallback(null);
        }

        /**
         * Each call counts one more outstanding write; the optional internal callback hears every
         * outcome before the count changes.
         */
        synchronized Protocol.WriteCallback createCallback(final Protocol.WriteCallback internalCallback) {
            this.counter++;
            return new Protocol.WriteCallback() {
                @Override
                public void onSuccess(Set<Packet.StatusType> statuses) {
                    if (internalCallback != null) {
                        internalCallback.onSuccess(statuses);
                    }

                    counter--;
                    // Example: three chunks raise the count to 3. The master callback hears
                    // success only when the third success brings the count back to 0 with no
                    // failure seen.
                    if (counter == 0 && !failed) {
                        masterCallback.onSuccess(statuses);
                    }
                }

                @Override
                public void onFailure(DeviceConnectionException exception) {
                    if (internalCallback != null) {
                        internalCallback.onFailure(exception);
                    }

                    // The first failure forwards right away without waiting for other outstanding
                    // callbacks; later outcomes are not reported.
                    counter--;
                    if (!failed) {
                        failed = true;
                        masterCallback.onFailure(exception);
                    }
                }
            };
        }
    }

}
