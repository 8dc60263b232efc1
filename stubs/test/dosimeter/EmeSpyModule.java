/*
 * Stand-in for the EME Spy dosimeter's Bluetooth module, a device that can't be had here. It plays
 * the module over Robolectric's Bluetooth shadows: the command mode on the socket the phone opens,
 * then one connection a period to the phone's server socket with the line
 * "battery,v1,...,vn". Its battery and values come from whoever drives it.
 */
package dosimeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class EmeSpyModule {
    private final BluetoothDevice device;
    private volatile String measure;
    private volatile boolean switchedOn = true;
    private String phoneAddress;
    private int period;

    /** A module named as its model wants: ES_... for EME Spy 200 and 201, DE_... for 140. */
    public EmeSpyModule(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.module = this;
    }

    /** Pairs it with the phone, whose Bluetooth is on and has the given address. */
    public EmeSpyModule pair(String address) {
        BluetoothAdapter phone = BluetoothAdapter.getDefaultAdapter();
        shadowOf(phone).setEnabled(true);
        shadowOf(phone).setAddress(address);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(phone.getBondedDevices());
        bonded.add(device);
        shadowOf(phone).setBondedDevices(bonded);
        return this;
    }

    /** What it sends from now on: its battery, then one value a band in thousandths of V/m. */
    public void measure(int battery, int... values) {
        StringBuilder line = new StringBuilder().append(battery);
        for (int value : values)
            line.append(',').append(value);
        measure = line.toString();
    }

    /** What it sends from now on, as given, such as a garbled line. */
    public void send(String line) {
        measure = line;
    }

    /** A module that is off refuses the phone's connection. */
    public void switchOff() {
        switchedOn = false;
    }

    private BluetoothSocket open() throws IOException {
        final BluetoothSocket link = Shadow.newInstanceOf(BluetoothSocket.class);
        if (!switchedOn || !paired())
            link.close();
        else {
            Thread module = new Thread(new Runnable() {
                public void run() {
                    if (commandMode(shadowOf(link)))
                        measurements();
                }
            }, "EmeSpyModule");
            module.setDaemon(true);
            module.start();
        }
        return link;
    }

    private boolean paired() {
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device);
    }

    /** Answers each command with a line, until the phone leaves; true once measurements were asked. */
    private boolean commandMode(ShadowBluetoothSocket link) {
        StringBuilder command = new StringBuilder();
        boolean started = false;
        try {
            InputStream in = link.getOutputStreamSink();
            OutputStream out = link.getInputStreamFeeder();
            int c;
            while ((c = in.read()) != -1) {
                String s = command.append((char) c).toString();
                String answer = null;
                if (s.equals("$$$"))
                    answer = "CMD";
                else if (s.startsWith("sr,") && s.endsWith("\r")) {
                    phoneAddress = s.substring(3, s.length() - 1);
                    answer = "AOK";
                } else if (s.startsWith("se,") && s.endsWith("\r"))
                    answer = s.matches("se,\\p{XDigit}{32}\r") ? "AOK" : "ERR";
                else if (s.equals("---\r"))
                    answer = "END";
                else if (s.startsWith("mesbt ") && s.endsWith(">")) {
                    period = Integer.parseInt(s.substring(6, s.length() - 1));
                    started = phoneAddress != null;
                    answer = started ? "AOK" : "ERR";
                } else if (s.endsWith("\r"))
                    answer = "ERR";
                if (answer != null) {
                    out.write((answer + "\n").getBytes());
                    out.flush();
                    command.setLength(0);
                }
            }
        } catch (IOException linkDropped) {
        }
        return started;
    }

    /** Each period: connects to the phone's server, sends its line and goes on while told 'c'. */
    private void measurements() {
        try {
            while (true) {
                Thread.sleep(period * 1000L);
                BluetoothAdapter phone = BluetoothAdapter.getDefaultAdapter();
                ShadowAdapter shadow = Shadow.extract(phone);
                if (!paired() || shadow.server == null || !phoneAddress.equals(phone.getAddress().replaceAll(":", "")))
                    return;
                ShadowBluetoothSocket link = shadowOf(shadowOf(shadow.server).deviceConnected(device));
                link.getInputStreamFeeder().write((measure + "\n").getBytes());
                link.getInputStreamFeeder().flush();
                InputStream reply = link.getOutputStreamSink();
                for (int wait = 0; reply.available() == 0; wait += 100) {
                    if (wait > period * 1000)
                        return;
                    Thread.sleep(100);
                }
                if (reply.read() != 'c')
                    return;
            }
        } catch (IOException | InterruptedException linkDropped) {
        }
    }

    /** The module's side of its Bluetooth device: the socket the phone opens reaches the module. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDevice extends ShadowBluetoothDevice {
        EmeSpyModule module;

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            if (module == null)
                throw new IOException("Not a module");
            return module.open();
        }
    }

    /** The phone's one adapter, which keeps the server socket it listens on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapter extends ShadowBluetoothAdapter {
        private static BluetoothAdapter adapter;
        private static Application application;
        volatile BluetoothServerSocket server;

        @Implementation
        protected static synchronized BluetoothAdapter getDefaultAdapter() {
            if (adapter == null)
                adapter = ShadowBluetoothAdapter.getDefaultAdapter();
            // Robolectric resets no custom shadow: each test's new application finds the phone unpaired, Bluetooth off.
            if (application != RuntimeEnvironment.getApplication()) {
                application = RuntimeEnvironment.getApplication();
                ShadowAdapter shadow = Shadow.extract(adapter);
                shadow.setBondedDevices(new HashSet<BluetoothDevice>());
                shadow.setEnabled(false);
                shadow.server = null;
            }
            return adapter;
        }

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }
}
