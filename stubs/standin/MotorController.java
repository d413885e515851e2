/*
 * This code plays a Bluetooth LE motor controller inside Robolectric. advertise adds it to the
 * scanner and intercepts GATT connections. On each connection it supplies service ffe0 and wraps
 * the app's callback in PhoneStack, which passes every write to onWrite and reposts the callbacks
 * on the main looper. onWrite collects bytes into 7E…E7 frames, and take checks each body's CRC,
 * logs it in requests, and updates state and answers according to the command byte. answer frames
 * the reply, unless answering is false, and notifyApp queues it in 20-byte pieces spaced after any
 * earlier ones. deliver drops a piece if there is no connection or the app has not enabled
 * notifications.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the motor controller, a Bluetooth LE device that is not rebuilt here. It advertises
 * under a name in Robolectric's scanner, accepts the app's GATT connection (service ffe0: ffe4
 * notifies, ffe1 is written), reassembles the app's request frames, checks their CRC and answers
 * from its own state: password, version text, bootloader mode, categories, parameters, real-time
 * items and the firmware image it received.
 *
 * <p>Frames: 7E, body length, body, E7. Body: head, command, 2-byte frame length, data, and a
 * CRC-16/MODBUS of every body byte before it, high byte first.
 */
public class MotorController implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PIECE = 20;
    private static final long ANSWER_DELAY_MS = 20;

    /** A parameter: gears by label, or by value (value x multiplier / divisor, with a unit). */
    public static class Param {
        final String name;
        final int category;
        final String[] labels;
        final int[] values;
        final int multiplier;
        final int divisor;
        final String unit;
        final int defaultGear;
        public int gear;

        /** Gears that are labels only, e.g. "Off", "On". */
        public Param(String name, int category, int defaultGear, String... labels) {
            this(name, category, defaultGear, labels, null, 0, 1, "");
        }

        /** Gears that are values; labels[i], where not null, names gear i instead of its value. */
        public Param(String name, int category, int defaultGear, String[] labels, int[] values,
                     int multiplier, int divisor, String unit) {
            this.name = name;
            this.category = category;
            this.labels = labels;
            this.values = values;
            this.multiplier = multiplier;
            this.divisor = divisor;
            this.unit = unit;
            this.defaultGear = defaultGear;
            this.gear = defaultGear;
        }
    }

    /** A real-time item; its value, in tenths, moves by step after every read. */
    public static class RealItem {
        final String title;
        final String unit;
        public int tenths;
        final int step;

        public RealItem(String title, String unit, int tenths, int step) {
            this.title = title;
            this.unit = unit;
            this.tenths = tenths;
            this.step = step;
        }
    }

    public final String name;
    public final String address;
    public int password = 0;
    public String version = "FREEESC01\nHW V1.2\nFW V2.3\nESC-1 V2.3";
    public boolean bootloader = false;
    /** False: the controller hears the app but answers nothing, like one that hangs. */
    public boolean answering = true;
    public final List<String> categories = new ArrayList<>();
    public final List<Param> params = new ArrayList<>();
    public final List<RealItem> realItems = new ArrayList<>();
    /** The image taken by the last upgrade (21 starts it, 22 adds groups, 23 completes it). */
    public byte[] firmware = new byte[0];
    public boolean firmwareComplete = false;
    /** Every request frame body taken, as hex, in order. */
    public final List<String> requests = new ArrayList<>();

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private ByteArrayOutputStream upgrade = new ByteArrayOutputStream();
    private int nextGroup;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private long answerAt;

    public MotorController(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** A controller with two categories, labelled and computed parameters and four items. */
    public static MotorController standard() {
        MotorController c = new MotorController("ESC-1", "00:11:22:33:44:55");
        c.categories.add("Basic");
        c.categories.add("Advanced");
        c.params.add(new Param("Running Mode", 0, 0, "Forward", "Fwd/Rev", "Fwd/Br"));
        c.params.add(new Param("Battery Type", 0, 1, "LiPo", "NiMH"));
        c.params.add(new Param("Cutoff Voltage", 1, 2, new String[]{"Off", null, null, null},
                new int[]{0, 26, 28, 30}, 1, 10, "V"));
        c.params.add(new Param("Timing", 1, 1, new String[]{"Auto", null, null},
                new int[]{0, 15, 30}, 1, 1, "deg"));
        c.realItems.add(new RealItem("Voltage", "V", 118, 1));
        c.realItems.add(new RealItem("Current", "A", -15, -2));
        c.realItems.add(new RealItem("Temperature", "C", 325, 5));
        c.realItems.add(new RealItem("Throttle", "%", 0, 10));
        return c;
    }

    static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Comes in range: every later scan of the phone's adapter sees it. */
    public MotorController advertise() {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this);
        shadowOf(adapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
        return this;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new PhoneStack(appCallback, this));
        synchronized (this) {
            gatt = newGatt;
            incoming.reset();
        }
        radio.postDelayed(() -> shadow.notifyConnection(address), ANSWER_DELAY_MS);
    }

    /** Whether the app holds an open GATT connection to this controller. */
    public synchronized boolean connected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    synchronized void onDisconnected() {
        gatt = null;
        incoming.reset();
    }

    /** One write of the app, as the radio hands it over. */
    synchronized void onWrite(byte[] piece) {
        incoming.write(piece, 0, piece.length);
        byte[] buf = incoming.toByteArray();
        int start = 0;
        while (start < buf.length && (buf[start] & 0xff) != 0x7E) {
            start++;
        }
        while (buf.length - start >= 2) {
            int len = buf[start + 1] & 0xff;
            if (buf.length - start < len + 3) {
                break;
            }
            if ((buf[start + len + 2] & 0xff) == 0xE7) {
                take(Arrays.copyOfRange(buf, start + 2, start + 2 + len));
                start += len + 3;
            } else {
                start++;
            }
            while (start < buf.length && (buf[start] & 0xff) != 0x7E) {
                start++;
            }
        }
        incoming.reset();
        incoming.write(buf, start, buf.length - start);
    }

    static int crc(byte[] bytes, int length) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private void take(byte[] body) {
        int n = body.length;
        if (n < 6 || crc(body, n - 2) != (((body[n - 2] & 0xff) << 8) | (body[n - 1] & 0xff))) {
            return;
        }
        requests.add(hex(body));
        byte[] data = Arrays.copyOfRange(body, 4, n - 2);
        int index = data.length > 4 ? data[4] & 0xff : 0;
        switch (body[1] & 0xff) {
            case 0x00:
                ByteArrayOutputStream hello = new ByteArrayOutputStream();
                hello.write(0);
                hello.write(0);
                hello.write(password >> 8);
                hello.write(password & 0xff);
                hello.writeBytes(new byte[7]);
                hello.writeBytes(version.getBytes(StandardCharsets.US_ASCII));
                answer(bootloader ? 0x01 : 0x00, hello.toByteArray());
                break;
            case 0x10:
                if (index < categories.size()) {
                    answer(0x10, join(new byte[4], new byte[]{(byte) index}, text(categories.get(index))));
                } else {
                    answer(0x11, new byte[4]);
                }
                break;
            case 0x12:
                if (index < params.size()) {
                    answer(0x12, join(new byte[4], describe(index, params.get(index))));
                } else {
                    answer(0x13, new byte[4]);
                }
                break;
            case 0x14:
                for (int i = 0; i + 4 < data.length && i < params.size(); i++) {
                    Param p = params.get(i);
                    int gear = data[i + 4] & 0xff;
                    if (gear < p.labels.length) {
                        p.gear = gear;
                    }
                }
                answer(0x14, new byte[4]);
                break;
            case 0x15:
                for (Param p : params) {
                    p.gear = p.defaultGear;
                }
                answer(0x14, new byte[4]);
                break;
            case 0x30:
                if (index < realItems.size()) {
                    RealItem item = realItems.get(index);
                    answer(0x30, join(new byte[4], new byte[]{(byte) index}, text(item.unit),
                            new byte[]{(byte) 0xFF}, text(item.title)));
                } else {
                    answer(0x31, new byte[4]);
                }
                break;
            case 0x31:
                byte[] values = new byte[realItems.size() * 2];
                for (int i = 0; i < realItems.size(); i++) {
                    RealItem item = realItems.get(i);
                    values[i * 2] = (byte) (item.tenths >> 8);
                    values[i * 2 + 1] = (byte) item.tenths;
                    item.tenths += item.step;
                }
                answer(0x32, values);
                break;
            case 0x05:
                password = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
                answer(0x05, new byte[4]);
                break;
            case 0x20:
                bootloader = true;
                answer(0x20, new byte[4]);
                break;
            case 0x21:
                upgrade = new ByteArrayOutputStream();
                nextGroup = 0;
                firmwareComplete = false;
                answer(0x21, new byte[4]);
                break;
            case 0x22:
                int group = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                if (group == nextGroup) {
                    upgrade.write(data, 2, data.length - 2);
                    nextGroup++;
                }
                if (group < nextGroup) {
                    answer(0x22, new byte[4]);
                }
                break;
            case 0x23:
                firmware = upgrade.toByteArray();
                firmwareComplete = true;
                bootloader = false;
                answer(0x23, new byte[4]);
                break;
            default:
                break;
        }
    }

    /** [index, gear, default] FF [data length, category, (multiplier, divisor, unit)] FF name FF labels (FF values). */
    private static byte[] describe(int index, Param p) {
        ByteArrayOutputStream labels = new ByteArrayOutputStream();
        for (int i = 0; i < p.labels.length; i++) {
            if (p.labels[i] != null) {
                if (labels.size() > 0) {
                    labels.write(0xFE);
                }
                labels.write(i);
                labels.writeBytes(text(p.labels[i]));
            }
        }
        byte[] head = {(byte) index, (byte) p.gear, (byte) p.defaultGear};
        byte[] ff = {(byte) 0xFF};
        if (p.values == null) {
            return join(head, ff, new byte[]{1, (byte) p.category}, ff, text(p.name), ff, labels.toByteArray());
        }
        byte[] values = new byte[p.values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) p.values[i];
        }
        return join(head, ff, new byte[]{1, (byte) p.category, (byte) p.multiplier, (byte) p.divisor},
                text(p.unit), ff, text(p.name), ff, labels.toByteArray(), ff, values);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Frames an answer and sends it in 20-byte notifications, a moment after the request. */
    private void answer(int cmd, byte[] data) {
        if (!answering) {
            return;
        }
        int length = data.length + 6;
        byte[] body = join(new byte[]{(byte) 0xF0, (byte) cmd, (byte) (length >> 8), (byte) length}, data, new byte[2]);
        int crc = crc(body, body.length - 2);
        body[body.length - 2] = (byte) (crc >> 8);
        body[body.length - 1] = (byte) crc;
        notifyApp(join(new byte[]{0x7E, (byte) body.length}, body, new byte[]{(byte) 0xE7}));
    }

    /** Sends raw bytes to the app in 20-byte notifications, a moment later and in order. */
    public synchronized void notifyApp(byte[] frame) {
        answerAt = Math.max(answerAt, android.os.SystemClock.uptimeMillis()) + ANSWER_DELAY_MS;
        for (int i = 0; i < frame.length; i += PIECE) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE));
            radio.postAtTime(() -> deliver(piece), answerAt);
        }
    }

    private void deliver(byte[] piece) {
        BluetoothGatt target;
        synchronized (this) {
            target = gatt;
        }
        BluetoothGattDescriptor config = notifyCharacteristic == null ? null
                : notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
        if (target == null || config == null
                || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        notifyCharacteristic.setValue(piece);
        appCallback.onCharacteristicChanged(target, notifyCharacteristic, piece);
    }

    /**
     * The phone's Bluetooth stack between Robolectric's BluetoothGatt and the app's callback: it
     * hands each write to the controller as it happens, and calls the app back later, on the main
     * thread, never inside the app's own call, and no more once the app has closed that handle.
     */
    static class PhoneStack extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final MotorController controller;
        private final Handler main = new Handler(Looper.getMainLooper());

        PhoneStack(BluetoothGattCallback app, MotorController controller) {
            this.app = app;
            this.controller = controller;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                controller.onDisconnected();
            }
            main.post(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    app.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    app.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            controller.onWrite(characteristic.getValue().clone());
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }
    }
}
