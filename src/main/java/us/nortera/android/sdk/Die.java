/*
 * Holds one Bluetooth die: its device and its signal strength from discovery, the socket and
 * streams once connected, and device details such as face and LED counts, versions, status, model
 * number and UID. These details stay null until set. Identity is the Bluetooth address alone,
 * because equals and hashCode use only getAddress. Two Die objects for the same device therefore
 * count as one in the sets the scanner keeps. valueDescriptions is a public mutable map shared by
 * whoever holds the die.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

public class Die {
	private static final String TAG = Die.class.getSimpleName();
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	// cached device info
	private Integer faceCount = null;
	private Integer ledCount = null;
	private SoftwareVersion softwareVersion = null;
	private HardwareVersion hardwareVersion = null;
	private Integer animFps = null;
	private Integer status = null;
	private Long modelNumber = null;
	private String uid = null;

	/**
	 * Only read and written through isSeen and setSeen.
	 */
	private boolean seen = false;
	/**
	 * Volatile so a change made on one thread is visible to the worker threads that read it.
	 */
	private volatile boolean disconnectRequested = false;
	/**
	 * Short.MIN_VALUE when no reading was available, as for bonded dice.
	 */
	private short rssi;

	/**
	 * The reference is final but the map is public, mutable and not synchronized.
	 */
	public final Map<Integer, PStorageRecordDescription> valueDescriptions = new HashMap<Integer, PStorageRecordDescription>();

	public short getRSSI() {
		return rssi;
	}

	@Deprecated
	public boolean isSeen() {
		return seen;
	}

	@Deprecated
	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	/**
	 * Throws NullPointerException if no device is set.
	 */
	public String getAddress(){
		return device.getAddress();
	}

	@Deprecated
	public BluetoothDevice getDevice() {
		return device;
	}

	@Deprecated
	public void setSocket(BluetoothSocket socket) {
		// A null socket leaves the earlier socket and streams unchanged. A stream failure is
		// dropped, yet the socket is still stored, and a stream not fetched keeps its earlier
		// value.
		if (socket != null) {

			try {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (IOException ignore) {
			}
			this.socket = socket;
		}
	}

	@Deprecated
	public BluetoothSocket getSocket() {
		return socket;
	}

	@Override
	public String toString() {
		return device.getAddress();
	}

	@Override
	public boolean equals(Object other) {
		boolean equals;
		// instanceof is already false for null.
		if (other instanceof Die && other != null) {
			Die that = (Die) other;
			// Compares addresses only; RSSI, socket and the cached details do not count.
			equals = this.getAddress().equals(that.getAddress());
		} else {
			equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Hashes the same address that equals compares, so equal dice share a hash.
		return (getAddress() != null ? getAddress().hashCode() : 0);
	}

	@Deprecated
	Die(BluetoothDevice bluetoothDev, short rssi) {
		device = bluetoothDev;
		this.rssi = rssi;
	}

	@Deprecated
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	@Deprecated
	public InputStream getInputStream() {
		return inputStream;
	}

	@Deprecated
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public Integer getFaceCount() {
		return faceCount;
	}

	@Deprecated
	public void setFaceCount(Integer faceCount) {
		this.faceCount = faceCount;
	}

	public Integer getAnimFps() {
		return animFps;
	}

	@Deprecated
	public void setAnimFps(Integer animFps) {
		this.animFps = animFps;
	}

	public Integer getStatus() {
		return status;
	}

	@Deprecated
	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getUID() {
		return uid;
	}

	@Deprecated
	public void setUid(int[] uidParts) {
		// Needs at least three parts; each prints as 8 lowercase hex digits, e.g. {1, 0xABC, -1}
		// gives "00000001-00000abc-ffffffff".
		uid = String.format("%08x-%08x-%08x", uidParts[0], uidParts[1], uidParts[2]);
	}

	public Integer getLedCount() {
		return ledCount;
	}

	@Deprecated
	public void setLedCount(Integer ledCount) {
		this.ledCount = ledCount;
	}

	public SoftwareVersion getSoftwareVersion() {
		return softwareVersion;
	}

	@Deprecated
	public void setSoftwareVersion(SoftwareVersion softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public HardwareVersion getHardwareVersion() {
		return hardwareVersion;
	}

	@Deprecated
	public void setHardwareVersion(HardwareVersion hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public Long getModelNumber() {
		return modelNumber;
	}

	@Deprecated
	public void setModelNumber(Long modelNumber) {
		this.modelNumber = modelNumber;
	}

	/**
	 * Set by DiceController.disconnectDie: the handshake that follows is not answered and the die
	 * is forgotten.
	 */
	@Deprecated
	public void setDisconnectRequested(boolean disconnectRequested) {
		this.disconnectRequested = disconnectRequested;
	}

	@Deprecated
	public boolean isDisconnectRequested() {
		return disconnectRequested;
	}
}
