package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Mesh direct message helper.
 * <p>
 * It contains raw bytes to send directly to device.
 */
public class MeshDirectMessage {

    private static final byte[] DISABLE_GPIO_DATA = {0};
    private static final byte[] ENABLE_GPIO_DATA = {1};

    private final DeviceId destinationAddress;
    private final short regId;
    private final byte[] value;

    private MeshDirectMessage(DeviceId destinationAddress, short regId, byte[] value) {
        this.destinationAddress = destinationAddress;
        this.regId = regId;
        this.value = value;
    }

    /**
     * Create mesh direct message which enables port with number zero for given destination address.
     *
     * @param destinationAddress - return {@link MeshDirectMessage} - see {@link MeshDirectMessage}
     */
    public static MeshDirectMessage enableFirstGpioMessage(DeviceId destinationAddress) {
        return getMeshDirectMessage(destinationAddress, ENABLE_GPIO_DATA);
    }

    /**
     * Create mesh direct message which disables port with number zero for given destination address.
     *
     * @param destinationAddress - return {@link MeshDirectMessage} - see {@link MeshDirectMessage}
     */
    public static MeshDirectMessage disableFirstGpioMessage(DeviceId destinationAddress) {
        return getMeshDirectMessage(destinationAddress, DISABLE_GPIO_DATA);
    }

    /**
     * Creates MeshDirectMessage from byte array.
     *
     * @param bytes - {@code destinationAddress + regId + data}
     * @return {@link MeshDirectMessage}
     */
    public static MeshDirectMessage fromBytes(byte... bytes) {
        // Layout is 8 address bytes, a 2-byte register id, then the data. Input shorter than 10
        // bytes throws. Exactly 10 bytes gives an empty data array.
        byte[] deviceIdBytes = Arrays.copyOfRange(bytes, 0, 8);
        byte[] regIdBytes = Arrays.copyOfRange(bytes, 8, 10);
        byte[] dataBytes = Arrays.copyOfRange(bytes, 10, bytes.length);
        return new MeshDirectMessage(
                DeviceId.fromBytes(deviceIdBytes), getRegIdFromBytes(regIdBytes), dataBytes);
    }

    /**
     * Returns byte array representing message.
     *
     * @return this message as a byte array: {@code destinationAddress + regId + data}
     */
    public byte[] toBytes() {
        // Put order here must mirror fromBytes: address, then register id, then data. Total size
        // is 10 + value.length.
        return ByteBuffer.allocate(getRegIdBytes(regId).length + getDestinationAddressBytes().length + value.length)
                .put(getDestinationAddressBytes())
                .put(getRegIdBytes(regId))
                .put(value)
                .array();
    }

    private byte[] getDestinationAddressBytes() {
        // Always exactly 8 bytes. A shorter id is zero-padded and a longer one is cut, so the
        // offsets in fromBytes line up.
        return Arrays.copyOfRange(destinationAddress.toBytes(), 0, 8);
    }

    /**
     * The register id goes out little-endian, so 0x0102 becomes {0x02, 0x01}. This order must
     * match getRegIdFromBytes or the round trip breaks.
     */
    private byte[] getRegIdBytes(Short regId) {
        return ByteBuffer
                .allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(regId)
                .array();
    }

    private static short getRegIdFromBytes(byte[] regIdBytes) {
        return ByteBuffer
                .wrap(regIdBytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort();
    }

    private static MeshDirectMessage getMeshDirectMessage(DeviceId destinationAddress, byte[] gpioData) {
        // The register is always the GPIO port data property. The one-byte value is 1 to enable
        // and 0 to disable.
        return new MeshDirectMessage(
                destinationAddress, DevicePropertyIds.ESTIGPIO_PORT_DATA.id.shortValue(), gpioData);
    }

    public DeviceId getDestinationAddress() {
        return destinationAddress;
    }

    public short getRegId() {
        return regId;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MeshDirectMessage that = (MeshDirectMessage) o;

        if (regId != that.regId) return false;
        if (!destinationAddress.equals(that.destinationAddress)) return false;
        return Arrays.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        int result = destinationAddress.hashCode();
        result = 31 * result + regId;
        // The value is compared by content in equals, so its hash must use Arrays.hashCode too.
        result = 31 * result + Arrays.hashCode(value);
        return result;
    }
}
