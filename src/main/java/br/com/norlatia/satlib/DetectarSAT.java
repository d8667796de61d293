/*
 * Finds the SAT device among the attached USB devices and tells the serial model from the Ethernet
 * model by vendor and product ids. For the serial model it obtains USB permission and opens a
 * port. The constructor runs Init_DLL at once and records the outcome in tipoSAT; AbrirPortaSerial
 * opens the port, stores it in the static sPort and restarts the background I/O manager through
 * onDeviceStateChange. The permission receiver can also open the port later, after Init_DLL has
 * already returned. WritetoPrinter and ReadtoPrinter then use whatever sPort holds at that moment.
 */
package br.com.norlatia.satlib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import br.com.norlatia.satlib.libserial.SerialInputOutputManager;
import br.com.norlatia.satlib.libserial.UsbPrinterDriver;
import br.com.norlatia.satlib.libserial.UsbPrinterPort;
import br.com.norlatia.satlib.libserial.UsbPrinterProber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetectarSAT {

	/**
	 * A single worker thread, so a newly submitted I/O manager starts running only after the
	 * previous manager's task has returned.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private SerialInputOutputManager mSerialIoManager;
	public TipoSAT tipoSAT;
	private final int ID_SAT = 0x525;
	private final int pSAT_SERIAL = 0xA4A7;
	private final int pSAT_ETHERNET = 0xA492;
	/**
	 * Static, so the open port is shared by every DetectarSAT instance; a later detection that
	 * opens a different port closes the previous one.
	 */
	private static UsbPrinterPort sPort;
	private Context ctx_app;
	/**
	 * The same action string is used for the permission PendingIntent and for the receiver's
	 * filter, so the two must stay identical.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public enum TipoSAT {
		Nenhum,
		Ethernet,
		Serial,
		Falha
	}
	
	/**
	 * Detection runs inside the constructor and can block the caller for about five seconds while
	 * it waits for permission. Any exception, including interruption, is only printed, and tipoSAT
	 * keeps whatever value Init_DLL had set by then.
	 */
	public DetectarSAT(Context context)
	{
		tipoSAT = TipoSAT.Nenhum;
		ctx_app = context;
		try {
			Init_DLL();
		} catch (Exception ex) {
			System.out.println("Excess\u00e3o: " + ex.getMessage());
		}
	}

	/**
	 * Returns 1 when the serial port was opened, -5 when permission was still missing after the
	 * wait, and 0 in every other case, including the Ethernet model and no SAT present, so callers
	 * must read tipoSAT to tell these apart. Only the first matching device is handled, because
	 * each matching branch returns.
	 */
	public int Init_DLL() throws InterruptedException {
		final UsbManager manager = (UsbManager) ctx_app.getSystemService(Context.USB_SERVICE);
		final HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice device = null;

		// Failure is assumed until a branch below succeeds, so with no matching device tipoSAT
		// ends as Falha, not Nenhum.
		tipoSAT = TipoSAT.Falha;
		while (deviceIterator.hasNext()) {

			device = deviceIterator.next();
			if (device.getVendorId() == ID_SAT && device.getProductId() == pSAT_SERIAL) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_USB_PERMISSION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				// From API 33 the receiver is registered as not exported, so only the system and
				// this app can deliver broadcasts to it.
				if (Build.VERSION.SDK_INT >= 33)
					ctx_app.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				else
					ctx_app.registerReceiver(mUsbReceiver, filter);
				if (manager.hasPermission(device)) {
					// Permission is already held, so no permission broadcast will arrive and the
					// receiver is removed at once.
					ctx_app.unregisterReceiver(mUsbReceiver);

				} else {
					// setPackage limits the permission result broadcast to this app.
					Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(ctx_app.getPackageName());
					// The PendingIntent is mutable so the system can add the device and grant
					// extras that the receiver reads.
					manager.requestPermission(device, PendingIntent.getBroadcast(ctx_app, 0, intent, PendingIntent.FLAG_MUTABLE));

					// wait up to five seconds for the user to grant access
					for (int i = 0; i < 5; i++) {
						// Polls once a second for five tries. The receiver stays registered, so it
						// can still open the port if the grant arrives after this loop gives up.
						Thread.sleep(1000);
						if (manager.hasPermission(device))
							break;
					}
					if (!manager.hasPermission(device)) {
						return -5;

					}
				}

				// AbrirPortaSerial already assigns sPort on success; this assignment also stores
				// null when opening fails.
				sPort = AbrirPortaSerial(device, manager);
				if (sPort != null) {
					tipoSAT = TipoSAT.Serial;
					return 1;
				} else {

					return 0;
				}
			} else if (device.getVendorId() == ID_SAT && device.getProductId() == pSAT_ETHERNET) {
				// The Ethernet model needs no port here. Its 0 return is shared with the failure
				// cases, so only tipoSAT marks it.
				tipoSAT = TipoSAT.Ethernet;
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Probes for a driver, picks the port whose device equals the given one, opens a connection
	 * and configures it. A null at any of these steps returns null without touching sPort.
	 */
	private UsbPrinterPort AbrirPortaSerial(UsbDevice device, UsbManager manager) {
		UsbPrinterProber prober = UsbPrinterProber.getDefaultProber();
		if (prober == null)
			return null;
		UsbPrinterDriver driver = prober.probeDevice(device);
		if (driver == null)
			return null;

		List<UsbPrinterPort> ports = driver.getPorts();
		if (ports == null)
			return null;

		UsbPrinterPort port = null;
		for (final Iterator<UsbPrinterPort> iterator = ports.iterator(); iterator.hasNext();) {
			UsbPrinterPort candidate = iterator.next();

			if (candidate.getDriver().getDevice().equals(device)) {
				port = candidate;
				break;
			}
		}

		if (port == null)
			return null;

		UsbDeviceConnection connection = manager.openDevice(port.getDriver().getDevice());
		if (connection == null) {
			System.out.println("SAI pq o opendevice falhou = " + device.getVendorId());
			return null;
		}

		try {
			port.open(connection);
			// Configuration happens before the old port is replaced, so an IOException here leaves
			// the previous sPort and its I/O manager running.
			port.setParameters(115200, 8, 1, 0);

			if (sPort != null && sPort != port) {
				// The I/O manager is stopped before the old port is closed, so its task is not
				// left reading from a closed port.
				stopIoManager();
				try {
					sPort.close();
				} catch (IOException e2) {
					System.out.println("Falha ao fechar a porta anterior = " + device.getVendorId());
				}
			}
			sPort = port;
			// Restarts the I/O manager so it reads from the newly stored port.
			onDeviceStateChange();
			return port;
		} catch (final IOException e) {
			try {
				// Closes the half-opened port; null is returned whether or not this close
				// succeeds.
				port.close();
			} catch (IOException e1) {
				System.out.println("SAI pq deu exception na tentativa de abrir a porta2 = " + device.getVendorId());
				return null;
			}
			System.out.println("SAI pq deu exception na tentativa de abrir a porta = " + device.getVendorId());
			return null;
		}
	}

	/**
	 * Does nothing when no manager is running, so it can be called before the first start.
	 */
	public void stopIoManager() {
		if (mSerialIoManager != null) {

			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	protected void startIoManager() {
		// Starts nothing when no port is open; otherwise the new manager is queued on the single
		// executor thread.
		if (sPort != null) {

			mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
			mExecutor.submit(mSerialIoManager);
		}
	}

	protected void onDeviceStateChange() {
		stopIoManager();
		startIoManager();
	}

	final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

		public void onRunError(Exception e) {
		}

		public void onNewData(final byte[] data) {
		}
	};

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks on the receiver object itself.
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						// call method to set up device communication
						if (device.getVendorId() == ID_SAT && device.getProductId() == pSAT_SERIAL) {
							// Unregisters on the first permission result for the serial SAT,
							// whether permission was granted or denied, so later results are not
							// received.
							ctx_app.unregisterReceiver(this);
							boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
							if (granted) {
								// Opening the port here does not change tipoSAT, so an instance
								// whose Init_DLL returned -5 keeps reporting Falha even if this
								// call succeeds.
								sPort = AbrirPortaSerial(device, manager);
							}
						}
					}

				}
			}
		}
	};

	/**
	 * Returns -1 when no port is open or when the write throws; otherwise returns the port's write
	 * result, with 2000 passed as its second argument.
	 */
	public int WritetoPrinter(byte[] buffer) {
		try {
			if (sPort == null) {
				return -1;
			}
			return sPort.write(buffer, 2000);
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Returns 0 both when no port is open and on any exception, so a 0 result cannot tell a
	 * failure from an empty read. esperar is passed straight to the port's read.
	 */
	public int ReadtoPrinter(byte[] bytes, int esperar) {
		try {
			if (sPort == null) {
				return 0;
			}
			return sPort.read(bytes, esperar);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

}
