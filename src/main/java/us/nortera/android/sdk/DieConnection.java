/*
 * Owns the threads that serve one die. A dispatch thread takes queued packets and passes each to
 * DiceController.startListenerThread. A packet reader is built with DiceController's response
 * parsers, and a packet dispatcher with DiceController.ACK_TIMEOUT_MS. A polling connector is
 * supplied from outside. send hands packets to the dispatcher, addListener queues packets for the
 * dispatch thread, and close clears running and interrupts each thread still alive.
 */
package us.nortera.android.sdk;

import dice.link.BluetoothConnector;
import dice.link.Packet;
import dice.link.PacketDispatcher;
import dice.link.PacketReader;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the worker threads for one die. The dispatch thread starts in the constructor; the reader
 * and sender start only in open.
 */
class DieConnection {
  private static final String tag = DieConnection.class.getSimpleName();
  private Die die;

  private LinkedBlockingQueue<Packet> pendingCommands;
  private DispatchThread dispatchThread;
  private PacketDispatcher sendThread;
  private PacketReader receiveThread;
  private BluetoothConnector pollingThread;

	/**
	 * Checked by the dispatch loop on each pass; only close clears it.
	 */
	private boolean running = true;

  DieConnection(Die die) {
    this.die = die;
    pendingCommands = new LinkedBlockingQueue<Packet>();
    dispatchThread = new DispatchThread();
    dispatchThread.start();
  }

  /**
   * A second call starts another reader and dispatcher and drops the references to the first pair.
   */
  void open() {
    receiveThread = new PacketReader(die, DiceController.getResponseParsers());
    receiveThread.start();
    sendThread = new PacketDispatcher(die, DiceController.ACK_TIMEOUT_MS);
    sendThread.start();
  }

	void setPollingThread(BluetoothConnector pollingThread) {
		this.pollingThread = pollingThread;
	}

	/**
	 * Dropped silently when open has not run yet.
	 */
	synchronized void send(Packet command) {
    if (sendThread != null) {
      sendThread.addPacket(command);
    }
  }

	/**
	 * The queue is unbounded, so this never blocks.
	 */
	synchronized void addListener(Packet command) {
	  pendingCommands.add(command);
  }

	private boolean isActive(Thread thread) {
    // A thread already interrupted or finished counts as inactive; it is not interrupted again,
    // and its field keeps the reference.
    return thread != null && !thread.isInterrupted() && thread.isAlive();
	}

  /**
   * The dispatch thread ends because interrupting take throws, and the loop then finds running
   * false.
   */
  synchronized void close() {
    running = false;
    if (isActive(pollingThread)) {
      pollingThread.interrupt();
      pollingThread = null;
    }
	  if (isActive(receiveThread)) {
	  	receiveThread.interrupt();
	  	receiveThread = null;
	  }
	  if (isActive(sendThread)) {
	  	sendThread.interrupt();
	  	sendThread = null;
	  }
	  if (isActive(dispatchThread)) {
	  	dispatchThread.interrupt();
	  	dispatchThread = null;
	  }
  }

	class DispatchThread extends Thread {
    @Override
    public void run() {
      while (running) {
        try {
          // Blocks until a packet is queued; an interrupt is swallowed, and the loop checks
          // running again.
          Packet command = pendingCommands.take();
          DiceController.startListenerThread(die, command);
        } catch (InterruptedException ignore) {
        }
      }
    }
  }


}
